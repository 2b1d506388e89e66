package com.solbeza.nms.daemon;

import static com.solbeza.nms.daemon.ServiceProbe.*;
import static org.junit.Assert.*;

import com.solbeza.nms.TestNetwork;
import com.solbeza.nms.jetdb.JetDbConnection;
import com.solbeza.nms.jetdb.JetDbEventActionAlarm;
import com.solbeza.nms.jetview.TLV.TLVChain;
import com.solbeza.nms.jetview.TLV.TLVType;
import com.solbeza.nms.preferences.Preferences;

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
 * The trap receiver, the events it raises and the event alarms the preferences reload brings,
 * requested by the real TLVClient; traps come from snmp4j to the receiver's port (162).
 */
public class ServiceTrapEventTest implements TLVType {
	private TLVClient client;
	private ServiceProbe probe;

	@BeforeClass
	public static void service() throws Exception {
		TestNetwork.startService();
	}

	@Before
	public void login() throws Exception {
		client = client();
		probe = new ServiceProbe();
	}

	@After
	public void logout() throws Exception {
		probe.close();
		client.remoteAccessNoEditAuthenticate();
		client.remoteAccessNoMonitorAuthenticate();
	}

	private int trapStatus(Runnable request) throws Exception {
		client.trapReceiverStatus = 0;
		request.run();
		waitUntil(5000, new Condition() {
			public boolean holds() {
				return client.trapReceiverStatus != 0;
			}
		});
		return client.trapReceiverStatus;
	}

	private int start() throws Exception {
		return trapStatus(new Runnable() {
			public void run() {
				client.trapReceiverStart();
			}
		});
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
	public void trapReceiverStartsStopsAndReportsItsStatus() throws Exception {
		assertEquals(TLV_CMD_TRAPD_STATUS_RUNING, start());
		assertEquals(TLV_CMD_TRAPD_STATUS_RUNING, trapStatus(new Runnable() {
			public void run() {
				client.trapReceiverStatusGet();
			}
		}));
		assertEquals(TLV_CMD_TRAPD_STATUS_STOPPING, trapStatus(new Runnable() {
			public void run() {
				client.trapReceiverStop();
			}
		}));
		sendTrap("1.3.6.1.4.1.24062", "while stopped");
		assertNull("a stopped receiver stores nothing", probe.await(TLV_CMD_TRAP_UPDATE, null, 2000));
		// started again, on the same port
		assertEquals(TLV_CMD_TRAPD_STATUS_RUNING, start());
		sendTrap("1.3.6.1.4.1.24062", "Port 3 Link Down.");
		assertNotNull("a restarted receiver takes traps", probe.await(TLV_CMD_TRAP_UPDATE, null, 5000));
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
	}

	@Test
	public void preferencesReloadBringsANewEventAlarmWhosePopupReachesTheClients() throws Exception {
		JetDbConnection conn = new JetDbConnection();
		conn.connect();
		JetDbEventActionAlarm table = new JetDbEventActionAlarm(conn, false);
		String name = "service-test-popup";
		try {
			// as the preferences save an action and an alarm on it, then tell the service
			table.addRow2EventActionTb(name, Preferences.EVENT_ACTION_TYPE_POPUP, 0, 0, "", "", "", "");
			table.addRow2EventAlarmTb(name, true, (char) 0, (char) 0, "", "", "", "", "alarm-probe", "", name, "");
			client.preferencesUpdate();
			// answered after the reload, the service takes its requests in turn
			assertEquals(TLV_CMD_TRAPD_STATUS_RUNING, start());
			sendTrap("1.3.6.1.4.1.9", "alarm-probe");
			assertNotNull("popup of the alarm", probe.await(TLV_CMD_EVENT_ACTION_POPUP_MESSAGE, "alarm-probe", 5000));
		} finally {
			table.removeRowFromEventAlarmTb(name);
			table.removeRowFromEventActionTb(name);
			client.preferencesUpdate();
			conn.disconnect();
		}
	}
}
