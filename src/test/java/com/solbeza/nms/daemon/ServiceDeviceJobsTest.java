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

/**
 * The service's device jobs, requested by the real TLVClient and seen by a second logged-in
 * client, the database and the device stand-in. Devices used: .16 (JetPort5201) is removed and
 * found again, .15 (4508) removed and added again, .13 (4706) rebooted, .12 (4510) moved to .22
 * and back, .14 (5728G) blinks its LED.
 */
public class ServiceDeviceJobsTest implements TLVType {
	private static final String JETPORT = "10.213.47.16", SW4508 = "10.213.47.15", SW4706 = "10.213.47.13",
			SW4510 = "10.213.47.12", SW5728 = "10.213.47.14";
	private TLVClient client;
	private ServiceProbe probe;

	@BeforeClass
	public static void service() throws Exception {
		TestNetwork.startService();
	}

	@Before
	public void login() throws Exception {
		client = client();
		discovered(client, JETPORT, SW4508, SW4706, SW4510);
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
	public void discoveryFindsARemovedDeviceAgainWithItsModelAndMac() throws Exception {
		removed(client, JETPORT);
		assertEquals(-1, index(JETPORT));

		client.discovery("");
		TLVChain add = probe.await(TLV_CMD_ADD_DEVICE, JETPORT, 20000);
		assertNotNull("clients told of the new device", add);
		assertEquals(JETPORT + "|JetPort5201|", text(add).substring(text(add).indexOf('|') + 1));
		assertTrue("discovery end reported", scanEnds(10000));
		assertEquals("02:53:42:00:06:00", query("select DEVICE_MAC from JETVIEWDEVICETABLE where DEVICE_IP = ?", JETPORT));
		assertEquals(index(JETPORT), add.get(0).getValueInt());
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
	public void removeTellsTheOtherClientsAndPingSweepAddsTheDeviceBackAndPollsIt() throws Exception {
		int index = index(SW4508);
		client.removeDevice(index, SW4508);
		TLVChain remove = probe.await(TLV_CMD_REMOVE_DEVICE, SW4508, 5000);
		assertNotNull("the other client told", remove);
		assertEquals(index, remove.get(0).getValueInt());
		assertEquals("0", waitFor("0", 10000, "select count(*) from SNMPDEVICETABLE where DEVICE_IP = ?", SW4508));
		assertEquals(-1, index(SW4508));
		assertEquals("0", query("select count(*) from INTERFACETABLE where DEVICE_IP = ?", SW4508));
		// the remover runs a second time 3 s after the first; an address added before that is
		// removed again
		Thread.sleep(4000);

		// the manual add of the client is a sweep from the address to itself
		client.networkScan(SW4508, SW4508);
		assertNotNull("clients told of the new device", probe.await(TLV_CMD_ADD_DEVICE, SW4508, 10000));
		assertTrue("sweep end reported", scanEnds(10000));
		assertTrue(index(SW4508) > index);

		// the SNMP poll of the added device fills its tables
		assertEquals("JetNet4508-5", waitFor("JetNet4508-5", 15000, "select SYS_NAME from SNMPDEVICETABLE where DEVICE_IP = ?", SW4508));
		assertEquals("1", waitFor("1", 10000, "select SNMP_STATUS from JETVIEWDEVICETABLE where DEVICE_IP = ?", SW4508));
		assertEquals("02:53:42:00:05:00", waitFor("02:53:42:00:05:00", 5000, "select DEVICE_MAC from JETVIEWDEVICETABLE where DEVICE_IP = ?", SW4508));
		assertEquals("JetNet4508", query("select DEVICE_MODEL from JETVIEWDEVICETABLE where DEVICE_IP = ?", SW4508));
		assertNotEquals("0", query("select count(*) from INTERFACETABLE where DEVICE_IP = ?", SW4508));
		assertNotEquals("0", query("select count(*) from LLDPREMPORTTABLE where DEVICE_IP = ?", SW4508));
		assertNotEquals("0", query("select count(*) from STPPORTTABLE where DEVICE_IP = ?", SW4508));
		assertEquals("2", query("select RING_STATUS from MSRSTATUSTABLE where DEVICE_IP = ?", SW4508));
	}

	@Test
	public void stoppedPingSweepEndsAtOnce() throws Exception {
		// a whole sweep of these 150 silent addresses takes well over 20 s
		client.networkScan("10.213.47.100", "10.213.47.249");
		Thread.sleep(1000);
		assertTrue("sweep still running", client.isNetworkScanning);
		client.stopNetworkScan();
		assertTrue("sweep end reported", scanEnds(5000));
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
	public void changeIpMovesTheDeviceAndItsPollingAndBack() throws Exception {
		String mac = "02:53:42:00:02:00", moved = "10.213.47.22";
		try {
			client.changeIP(mac, moved, "255.255.255.0", SW4510);
			TLVChain changed = probe.await(TLV_CMD_UPDATE_AFTER_CHANGE_IP, moved, 8000);
			assertNotNull("clients told of the new address", changed);
			assertEquals(mac + "|" + moved + "|255.255.255.0|" + SW4510 + "|", text(changed));
			assertEquals(moved, query("select DEVICE_IP from JETVIEWDEVICETABLE where DEVICE_MAC = ?", mac));
			// the polling follows the device to its new address
			assertNotNull(probe.await(TLV_CMD_PING_STATUS, moved, 10000));
		} finally {
			client.changeIP(mac, SW4510, "255.255.255.0", moved);
		}
		assertNotNull(probe.await(TLV_CMD_UPDATE_AFTER_CHANGE_IP, SW4510 + "|", 8000));
		assertEquals(SW4510, query("select DEVICE_IP from JETVIEWDEVICETABLE where DEVICE_MAC = ?", mac));
	}

	@Test
	public void ledSignalReachesTheListedDevice() throws Exception {
		int log = TestNetwork.devicesLogSize();
		client.doLEDSignal(1, 2, new String[] {null, SW5728});
		try {
			assertTrue(TestNetwork.devicesLogged("[4 JetNet5728G-24P] LED signal on", log, 5000));
		} finally {
			client.doLEDSignal(0, 0, null);
		}
	}

	@Test
	public void moveGoesToTheOtherClients() throws Exception {
		client.moveDevice(7, 120, 80);
		TLVChain move = probe.await(TLV_CMD_MOVE_DEVICE, null, 5000);
		assertNotNull(move);
		assertEquals(7, move.get(0).getValueInt());
		assertEquals(120, move.get(1).getValueInt());
		assertEquals(80, move.get(2).getValueInt());
	}
}
