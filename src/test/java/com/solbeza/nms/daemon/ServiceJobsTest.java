package com.solbeza.nms.daemon;

import static com.solbeza.nms.daemon.ServiceProbe.*;
import static org.junit.Assert.*;

import com.solbeza.nms.TestNetwork;
import com.solbeza.nms.jetview.TLV.TLVChain;
import com.solbeza.nms.jetview.TLV.TLVType;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * The service's jobs that no client test takes, requested by the real TLVClient and seen by a
 * second logged-in client, the database and the device stand-in: the JetPort's search reply,
 * reboots, configuration backup and restore, and traps (from snmp4j to the receiver's port 162).
 * Devices used: .16 (JetPort5201) is removed and found again, .13 (4706) rebooted, backed up,
 * restored and, once its MAC "changed", restored and rebooted by the service.
 */
public class ServiceJobsTest implements TLVType {
	private static final String JETPORT = "10.213.47.16", SW4706 = "10.213.47.13";
	private TLVClient client;
	private ServiceProbe probe;

	@BeforeClass
	public static void service() throws Exception {
		TestNetwork.startService();
	}

	@Before
	public void login() throws Exception {
		client = client();
		discovered(client, JETPORT, SW4706);
		probe = new ServiceProbe();
	}

	@After
	public void logout() throws Exception {
		probe.close();
		client.remoteAccessNoEditAuthenticate();
		client.remoteAccessNoMonitorAuthenticate();
	}

	private boolean scanEnds(long millis) throws Exception {
		return waitUntil(millis, new Condition() {
			public boolean holds() {
				return !client.isNetworkScanning;
			}
		});
	}

	private boolean pingStatus(String ip, int status, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		for (TLVChain c; (c = probe.await(TLV_CMD_PING_STATUS, ip, end - System.currentTimeMillis())) != null;)
			if (c.get(1).getValueInt() == status)
				return true;
		return false;
	}

	@Test
	public void discoveryOnTheServiceInterfaceAddsAJetPortThatFirstGaveItsSearchReply() throws Exception {
		removed(client, JETPORT);
		// there the JetPort's search reply, without mask and version, comes before its full one
		client.discovery(TestNetwork.HOST);
		assertNotNull("clients told of the new device", probe.await(TLV_CMD_ADD_DEVICE, JETPORT, 20000));
		assertTrue("discovery end reported", scanEnds(10000));
		assertEquals("JetPort5201", query("select DEVICE_MODEL from JETVIEWDEVICETABLE where DEVICE_IP = ?", JETPORT));
	}

	@Test
	public void rebootMakesTheDeviceUnreachableAndBackInTheDatabaseAndClients() throws Exception {
		int log = TestNetwork.devicesLogSize();
		client.doRebootDevice("02:53:42:00:03:00", SW4706);
		TLVChain reboot = probe.await(TLV_CMD_UPDATE_AFTER_REBOOT_DEVICE, "02:53:42:00:03:00", 5000);
		assertNotNull("clients told of the reboot", reboot);
		assertEquals(index(SW4706), reboot.get(0).getValueInt());
		assertTrue(TestNetwork.devicesLogged("[3 JetNet4706] rebooting", log, 10000));

		// a refresh pings at once, once the device has left the network; the regular ping comes
		// only every minute
		Thread.sleep(1000);
		client.refreshDevice(SW4706);
		assertTrue("clients told it is unreachable", pingStatus(SW4706, 2, 8000));
		assertEquals("2", query("select ICMP_STATUS from JETVIEWDEVICETABLE where DEVICE_IP = ?", SW4706));
		assertTrue(TestNetwork.devicesLogged("[3 JetNet4706] up again", log, 10000));
		client.refreshDevice(SW4706);
		assertTrue("clients told it is back", pingStatus(SW4706, 1, 8000));
		assertEquals("1", query("select ICMP_STATUS from JETVIEWDEVICETABLE where DEVICE_IP = ?", SW4706));
	}

	@Test
	public void backupStoresTheConfigurationAndRestoreSendsItBack() throws Exception {
		update("delete from DEVICECFGTABLE where DEVICE_IP = ?", SW4706);
		client.doCfgBackup(index(SW4706));
		assertEquals("1", waitFor("1", 15000, "select count(*) from DEVICECFGTABLE where DEVICE_IP = ?", SW4706));
		int log = TestNetwork.devicesLogSize();
		client.doCfgRestore(SW4706);
		assertTrue(TestNetwork.devicesLogged("[3 JetNet4706] file /usr/etc/config/Quagga.conf written", log, 15000));
	}

	@Test
	public void aChangedMacWithAStoredConfigurationIsRestoredAndRebooted() throws Exception {
		if (query("select count(*) from DEVICECFGTABLE where DEVICE_IP = ?", SW4706).equals("0")) {
			client.doCfgBackup(index(SW4706));
			waitFor("1", 15000, "select count(*) from DEVICECFGTABLE where DEVICE_IP = ?", SW4706);
		}
		// the service knew another device at this address
		String lastEvent = query("select max(EVENT_INDEX) from JETVIEWEVENTTABLE");
		update("update JETVIEWDEVICETABLE set DEVICE_MAC = ? where DEVICE_IP = ?", "02:53:42:00:99:00", SW4706);
		int log = TestNetwork.devicesLogSize();
		client.refreshDevice(SW4706);
		assertEquals("02:53:42:00:03:00", waitFor("02:53:42:00:03:00", 10000,
				"select DEVICE_MAC from JETVIEWDEVICETABLE where DEVICE_IP = ?", SW4706));
		assertTrue(TestNetwork.devicesLogged("[3 JetNet4706] file /usr/etc/config/Quagga.conf written", log, 25000));
		assertTrue(TestNetwork.devicesLogged("[3 JetNet4706] rebooting", log, 5000));
		assertEquals("MAC address changed", query("select EVENT_MESSAGE from JETVIEWEVENTTABLE where EVENT_INDEX > ? and EVENT_SOURCE = ?"
				+ " and EVENT_COMP = ? order by EVENT_INDEX", Integer.valueOf(lastEvent), SW4706, "Auto Configuration Restore"));
		assertTrue(TestNetwork.devicesLogged("[3 JetNet4706] up again", log, 10000));
	}

	/** Starts the trap receiver; its status as the service answers. */
	private int start() throws Exception {
		client.trapReceiverStatus = 0;
		client.trapReceiverStart();
		waitUntil(5000, new Condition() {
			public boolean holds() {
				return client.trapReceiverStatus != 0;
			}
		});
		return client.trapReceiverStatus;
	}

	/** A v1 enterprise trap from a device's agent address, with one text binding. */
	private static void sendTrap(String enterprise, String text) throws Exception {
		PDUv1 pdu = new PDUv1();
		pdu.setType(PDUv1.V1TRAP);
		pdu.setEnterprise(new OID(enterprise));
		pdu.setAgentAddress(new IpAddress("10.213.47.11"));
		pdu.setGenericTrap(PDUv1.ENTERPRISE_SPECIFIC);
		pdu.setSpecificTrap(1);
		pdu.add(new VariableBinding(new OID(enterprise + ".4.3.1.0"), new OctetString(text)));
		CommunityTarget target = new CommunityTarget(GenericAddress.parse("udp:" + TestNetwork.HOST + "/162"), new OctetString("public"));
		target.setVersion(SnmpConstants.version1);
		Snmp snmp = new Snmp(new DefaultUdpTransportMapping());
		snmp.send(pdu, target);
		snmp.close();
	}

	@Test
	public void v1TrapIsStoredBecomesAnEventAndReachesTheClients() throws Exception {
		assertEquals(TLV_CMD_TRAPD_STATUS_RUNING, start());
		String lastEvent = query("select max(EVENT_INDEX) from JETVIEWEVENTTABLE");
		sendTrap("1.3.6.1.4.1.24062", "Port 3 Link Down.");
		TLVChain update = probe.await(TLV_CMD_TRAP_UPDATE, TestNetwork.HOST, 5000);
		assertNotNull("clients told of the trap", update);
		assertEquals("1.3.6.1.4.1.24062.4.3.1.0 = Port 3 Link Down.^", query(
				"select BINDINGS from SNMPTRAPTABLE where TRAP_INDEX = ?", update.get(0).getValueInt()));
		// the link down trap of the enterprise is an error event of its source
		assertEquals("Port 3 Link Down", query("select EVENT_MESSAGE from JETVIEWEVENTTABLE where EVENT_INDEX > ?"
				+ " and EVENT_SOURCE = ? and EVENT_TYPE = '3'", Integer.valueOf(lastEvent), TestNetwork.HOST));
		// a text without a closing '.' is the message up to its end
		lastEvent = query("select max(EVENT_INDEX) from JETVIEWEVENTTABLE");
		sendTrap("1.3.6.1.4.1.24062", "Port 3 Link Down");
		assertNotNull("clients told of the trap without a '.'", probe.await(TLV_CMD_TRAP_UPDATE, TestNetwork.HOST, 5000));
		assertEquals("Port 3 Link Down", query("select EVENT_MESSAGE from JETVIEWEVENTTABLE where EVENT_INDEX > ?"
				+ " and EVENT_SOURCE = ? and EVENT_TYPE = '3'", Integer.valueOf(lastEvent), TestNetwork.HOST));
	}
}
