package com.solbeza.nms.daemon;

import static com.solbeza.nms.daemon.ServiceProbe.*;
import static org.junit.Assert.*;

import com.solbeza.nms.TestNetwork;
import com.solbeza.nms.jetview.TLV.TLVChain;
import com.solbeza.nms.jetview.TLV.TLVType;
import com.solbeza.nms.jetview.Utility.KByteArrayOutputStream;
import com.solbeza.nms.resource.NMSResource;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the service's jobs rest on: it starts on the empty database TestNetwork gives it,
 * takes requests from logged-in clients only, and an unlicensed install adds no device beyond
 * its node limit. Device used: .16 (JetPort5201), removed and found again.
 */
public class ServiceRulesTest implements TLVType {
	private static final String JETPORT = "10.213.47.16";

	@BeforeClass
	public static void service() throws Exception {
		TestNetwork.startService();
	}

	@Test
	public void startsOnAnEmptyDatabaseInTheInstallFolder() throws Exception {
		assertTrue(new File(TestNetwork.INSTALL, "NmsDB").isDirectory());
		// the database is created, and the start is its first event
		assertEquals("JetView Pro Started", query("select EVENT_MESSAGE from JETVIEWEVENTTABLE where EVENT_INDEX = 1"));
		assertEquals("162", query("select TRAP_LISTEN_PORT from PREF_SNMP_TRAP_RECEIVER_TABLE"));
		// the program's user comes in with its password only
		try {
			DriverManager.getConnection("jdbc:derby://localhost:1527/NmsDB", "nms_user", "other").close();
			fail("database opened with another password");
		} catch (SQLException e) {
			assertEquals("08004", e.getSQLState());
		}
	}

	@Test
	public void requestsOfAClientNotLoggedInAreIgnored() throws Exception {
		ServiceProbe probe = new ServiceProbe();
		DatagramSocket stranger = new DatagramSocket();
		try {
			// a move from a host that never logged in is not handed on
			TLVChain chain = TLVServer.makeChain(TLV_CMD_MOVE_DEVICE, 9, 1, 1);
			KByteArrayOutputStream o = new KByteArrayOutputStream();
			chain.writeTLVChain(o, chain);
			stranger.send(new DatagramPacket(o.toByteArray(), o.size(), InetAddress.getByName("localhost"), TLVServer.TLV_SERVER_PORT));
			assertNull(probe.await(TLV_CMD_MOVE_DEVICE, null, 2000));
		} finally {
			stranger.close();
			probe.close();
		}
	}

	@Test
	public void aSweepBeyondTheNodeLimitAddsNothing() throws Exception {
		final TLVClient client = client();
		discovered(client, JETPORT);
		removed(client, JETPORT);
		ServiceProbe probe = new ServiceProbe();
		String lastEvent = query("select max(EVENT_INDEX) from JETVIEWEVENTTABLE");
		int devices = Integer.parseInt(query("select count(*) from JETVIEWDEVICETABLE"));
		String level = query("select AUTHORIZED_LEVEL from PREF_LICENSE_TABLE");
		try {
			update("update PREF_LICENSE_TABLE set AUTHORIZED_LEVEL = ?", devices);
			client.preferencesUpdate();
			client.networkScan(JETPORT, JETPORT);
			assertTrue(waitUntil(10000, new Condition() {
				public boolean holds() {
					return !client.isNetworkScanning;
				}
			}));
			assertNull(probe.await(TLV_CMD_ADD_DEVICE, JETPORT, 500));
			assertEquals(-1, index(JETPORT));
			assertEquals(NMSResource.getUIString("emsg_license_not_enough"), query("select EVENT_MESSAGE from JETVIEWEVENTTABLE"
					+ " where EVENT_INDEX > ? and EVENT_TYPE = '3'", Integer.valueOf(lastEvent)));
		} finally {
			update("update PREF_LICENSE_TABLE set AUTHORIZED_LEVEL = ?", Integer.valueOf(level));
			client.preferencesUpdate();
			client.discovery("");
			waitUntil(20000, new Condition() {
				public boolean holds() {
					return !client.isNetworkScanning;
				}
			});
			probe.close();
			client.remoteAccessNoEditAuthenticate();
			client.remoteAccessNoMonitorAuthenticate();
		}
	}
}
