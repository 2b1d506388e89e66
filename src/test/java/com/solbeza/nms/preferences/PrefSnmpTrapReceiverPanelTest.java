/*
 * Checks that a port typed on the trap receiver page and saved with OK is the port the service
 * then listens on. The test first makes sure the receiver runs, then saves the new port. It then
 * sends version 2c traps over UDP to the loopback address and polls the trap table for the
 * community it used. Teardown closes the dialog, writes the stored preferences back and stops the
 * receiver if the test had to start it.
 */
package com.solbeza.nms.preferences;

import static com.solbeza.nms.preferences.PreferencesFixture.*;
import static org.junit.Assert.assertTrue;

import com.solbeza.nms.NMSMainFrame;
import com.solbeza.nms.jetview.TLV.TLVType;
import com.solbeza.nms.resource.NMSResource;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/** The SNMP Trap Receiver page: the service receives traps on the port it is given. */
public class PrefSnmpTrapReceiverPanelTest implements TLVType {
	/**
	 * Typed into the page's first field, and the UDP port the traps are sent to.
	 */
	private static final int PORT = 16208;
	private Preferences before;
	private PreferencesFrame pf;
	/**
	 * Starts true, so a test that fails before reading the status never stops a receiver it did
	 * not start.
	 */
	private boolean wasRunning = true;

	@After
	public void restorePort() throws Exception {
		cancel(pf);
		// Null when the test failed before its first step, leaving nothing to restore.
		if (before != null)
			restore(before);
		if (!wasRunning)
			NMSMainFrame.client.trapReceiverStop();
	}

	/**
	 * True once at least one trap row has the community; count(*) always returns one row, so
	 * next() needs no check.
	 */
	private static boolean trapStored(String community) throws Exception {
		PreparedStatement select = NMSMainFrame.jdbconnDaemon.getDbConnection()
				.prepareStatement("select count(*) from SNMPTRAPTABLE where COMMUNITY = ?");
		select.setString(1, community);
		ResultSet rs = select.executeQuery();
		rs.next();
		return rs.getInt(1) > 0;
	}

	@Test
	public void trapsSentToTheNewPortAreReceived() throws Exception {
		before = stored();
		// Zero means no answer yet, so clearing it first lets the loop below tell when the service
		// has replied.
		NMSMainFrame.client.trapReceiverStatus = 0;
		NMSMainFrame.client.trapReceiverStatusGet();
		// Waits up to 50 × 100 ms, about five seconds.
		for (int i = 0; i < 50 && NMSMainFrame.client.trapReceiverStatus == 0; i++)
			Thread.sleep(100);
		// If no answer came, the status stays zero, the receiver counts as not running and is
		// started.
		wasRunning = NMSMainFrame.client.trapReceiverStatus == TLV_CMD_TRAPD_STATUS_RUNING;
		if (!wasRunning)
			NMSMainFrame.client.trapReceiverStart();

		pf = openPreferences();
		PrefSnmpTrapReceiverPanel traps = page(pf, NMSResource.getUIString("snmp_trap_receiver"), PrefSnmpTrapReceiverPanel.class);
		type(find(traps, JTextField.class, 0), String.valueOf(PORT));
		click(button(pf, NMSResource.getUIString("ok")));

		Snmp snmp = new Snmp(new DefaultUdpTransportMapping());
		CommunityTarget target = new CommunityTarget(new UdpAddress("127.0.0.1/" + PORT), new OctetString("trap-port-8"));
		target.setVersion(SnmpConstants.version2c);
		PDU trap = new PDU();
		trap.setType(PDU.TRAP);
		trap.add(new VariableBinding(SnmpConstants.sysUpTime, new TimeTicks(1)));
		trap.add(new VariableBinding(SnmpConstants.snmpTrapOID, new OID("1.3.6.1.6.3.1.1.5.1")));
		boolean stored = false;
		// A UDP trap can be lost, or can arrive before the receiver listens on the new port. So it
		// is resent every 500 ms, at most 20 times (about ten seconds), until a row appears.
		for (int i = 0; i < 20 && !stored; i++) {
			snmp.send(trap, target);
			Thread.sleep(500);
			stored = trapStored("trap-port-8");
		}
		snmp.close();
		assertTrue(stored);
	}
}
