package com.solbeza.nms.daemon;

import static com.solbeza.nms.daemon.ServiceProbe.*;
import static org.junit.Assert.*;

import com.solbeza.nms.TestNetwork;
import com.solbeza.nms.jetdb.JetDbConnection;
import com.solbeza.nms.jetdb.table.MsrSetupTable;
import com.solbeza.nms.jetview.TLV.TLVType;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The service's configuration jobs, requested by the real TLVClient. Devices used: .11
 * (5010G) gets its own ring settings again and saves them to flash, .13 (4706) is backed up,
 * restored and, once its MAC "changed", restored and rebooted by the service.
 */
public class ServiceConfigJobsTest implements TLVType {
	private static final String SW5010 = "10.213.47.11", SW4706 = "10.213.47.13";
	private TLVClient client;
	private ServiceProbe probe;

	@BeforeClass
	public static void service() throws Exception {
		TestNetwork.startService();
	}

	@Before
	public void login() throws Exception {
		client = client();
		discovered(client, SW5010, SW4706);
		probe = new ServiceProbe();
	}

	@After
	public void logout() throws Exception {
		probe.close();
		client.remoteAccessNoEditAuthenticate();
		client.remoteAccessNoMonitorAuthenticate();
	}

	@Test
	public void msrSetupSetsTheRingOfEachListedDeviceAndAcknowledges() throws Exception {
		// as the MSR group setup dialog lists the devices, then sends the ring values
		JetDbConnection conn = new JetDbConnection();
		conn.connect();
		MsrSetupTable table = new MsrSetupTable(conn, conn.getDbConnection());
		table.flush();
		table.updateRow(SW5010, "1.3.6.1.4.1.24062.2.2.1.4.4.1.1", 0);
		int log = TestNetwork.devicesLogSize();
		// ring 1 as the device has it: name, version 1, ports 1 and 2, dual homing off
		client.doMSRSetup(new String[] {"1", "1", "Ring1", "1", "1", "2", "2"});
		assertNotNull("clients told the setup ended", probe.await(TLV_CMD_UPDATE_AFTER_MSR_SETUP, "1", 30000));
		assertEquals("1", query("select SETUP_RESULT from MSRSETUPTABLE where DEVICE_IP = ?", SW5010));
		assertTrue(TestNetwork.devicesLogged("[1 JetNet5010G] SNMP set [1.3.6.1.4.1.24062.2.2.1.4.4.1.1.10.1 = 1]", log, 1000));
		table.flush();
		conn.disconnect();
	}

	@Test
	public void saveToFlashSetsTheSaveActionOfTheDevice() throws Exception {
		int log = TestNetwork.devicesLogSize();
		client.doSave2Flash(SW5010, "1.3.6.1.4.1.24062.2.2.1.12.1");
		assertTrue(TestNetwork.devicesLogged("[1 JetNet5010G] configuration saved to flash", log, 10000));
	}

	@Test
	public void rstpScanFillsTheStpTableAndAcknowledges() throws Exception {
		update("delete from STPTABLE where DEVICE_IP = ?", SW5010);
		client.getRstpMib();
		assertTrue("scan end reported", waitUntil(20000, new Condition() {
			public boolean holds() {
				return !client.isGettingRstpMib;
			}
		}));
		assertEquals("80:00:02:53:42:00:01:00", query("select STP_DESIGNATED_ROOT from STPTABLE where DEVICE_IP = ?", SW5010));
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
}
