/*
 * Tests the SNMP browser window as the client's device management opens it, against an answering
 * agent at DEVICE and an address with no agent at SILENT. Each test opens a browser and types into
 * its text fields by index: 0 address, 1 OID, 2 value. It presses buttons found by resource key,
 * then polls on the event thread for the result table, status label or a message box. Profile and
 * MIB file rows the tests add or change through config are set back in finally blocks and in
 * teardown. Teardown also disposes every window the test opened.
 */
package com.solbeza.nms.snmp.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solbeza.nms.NMSDeviceManagement;
import com.solbeza.nms.NMSMainFrame;
import com.solbeza.nms.TestClient;
import com.solbeza.nms.jetdb.JetDbSnmpConfiguration;
import com.solbeza.nms.resource.NMSResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The SNMP browser as the client opens it (NMSDeviceManagement.openSnmpBrowser), against the
 * device stand-in's agent at 10.213.47.13, whose sysLocation a test changes and sets back.
 * 10.213.47.17 is an address in the devices' network where no agent answers.
 */
public class SnmpBrowserFrameTest {
	/**
	 * The tests expect DEVICE's stored profile to be SNMPv1 on port 161; requests to SILENT get no
	 * answer and time out.
	 */
	static final String DEVICE = "10.213.47.13", SILENT = "10.213.47.17";
	/**
	 * Shared by all tests, and built only after the client frame is up, since it uses the daemon
	 * connection.
	 */
	static JetDbSnmpConfiguration config;
	/**
	 * Browsers opened by the running test, disposed in close.
	 */
	final List<Window> opened = new ArrayList<Window>();

	@BeforeClass
	public static void service() throws Exception {
		TestClient.frame();
		config = new JetDbSnmpConfiguration(NMSMainFrame.jdbconnDaemon, false);
	}

	@After
	public void close() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				for (Window w : opened)
					w.dispose();
			}
		});
		// Opening a browser stores a profile row for its address, as the first test checks.
		// Removing SILENT's row after every test means each test starts without it.
		config.removeRowFromSnmpAgentProfileTb(SILENT);
	}

	@Test
	public void opensOneBrowserPerDeviceWithItsDefaultProfile() throws Exception {
		// Spaces around the address check that it is trimmed before it fills the address field and
		// the title.
		SnmpBrowserFrame b = open(" " + DEVICE + " ");
		assertTrue(b.isShowing());
		assertEquals(DEVICE, fields(b).get(0).getText());
		assertTrue(b.getTitle().endsWith(" - " + DEVICE));
		// The label doubles as the failure message, so a mismatch shows its text.
		assertTrue(profileLabel(b), profileLabel(b).startsWith("SNMPv1, " + NMSResource.getUIString("port_no") + " 161"));
		ResultSet rs = config.getRowFromSnmpAgentProfileTb(DEVICE);
		assertTrue(rs.next());
		rs.close();
	}

	@Test
	public void getsOneOidByItsNameInTheStandardMibs() throws Exception {
		SnmpBrowserFrame b = open(DEVICE);
		request(b, "sysDescr.0", "snmp_get", 1);
		// A result row holds OID, name, type and value in its four columns.
		assertEquals(Arrays.asList("1.3.6.1.2.1.1.1.0", "sysDescr.0", "OCTET STRING", "JetNet4706"), row(b, 0));
	}

	@Test
	public void walksASubtree() throws Exception {
		SnmpBrowserFrame b = open(DEVICE);
		// The walk of the system group waits for seven rows, one per scalar named below in OID
		// order.
		request(b, "system", "snmp_walk", 7);
		String[] names = {"sysDescr", "sysObjectID", "sysUpTime", "sysContact", "sysName", "sysLocation", "sysServices"};
		for (int i = 0; i < 7; i++)
			assertEquals(Arrays.asList("1.3.6.1.2.1.1." + (i + 1) + ".0", names[i] + ".0"), row(b, i).subList(0, 2));
		assertEquals("7 " + NMSResource.getUIString("snmp_objects"), status(b));
	}

	@Test
	public void setsAWritableOidWithTheWriteCommunity() throws Exception {
		SnmpBrowserFrame b = open(DEVICE);
		request(b, "sysLocation.0", "snmp_get", 1);
		// The current value, kept so the finally block can set it back.
		final String before = row(b, 0).get(3);
		selectRow(b, 0);
		edit(b, 2, "i9 browser test");
		click(b, "snmp_set");
		// The set adds its own row after the get's, giving two. The next get makes three and the
		// restoring set four, so row 3 holds the restored value.
		waitRows(b, 2);
		try {
			assertEquals(NMSResource.getUIString("snmp_set_done") + ": 1.3.6.1.2.1.1.6.0", status(b));
			request(b, "1.3.6.1.2.1.1.6.0", "snmp_get", 3);
			assertEquals("i9 browser test", row(b, 2).get(3));
		} finally {
			edit(b, 2, before);
			click(b, "snmp_set");
			waitRows(b, 4);
		}
		assertEquals(before, row(b, 3).get(3));
	}

	@Test
	public void anUnknownOidGivesItsMessage() throws Exception {
		SnmpBrowserFrame b = open(DEVICE);
		edit(b, 1, "1.3.6.1.2.1.1.99.0");
		click(b, "snmp_get");
		// Under SNMPv1 an unknown OID comes back as the noSuchName error status, shown in brackets
		// after the OID.
		assertEquals(NMSResource.getUIString("emsg_snmp_unknown_oid") + ": 1.3.6.1.2.1.1.99.0 (No such name)", message());
	}

	@Test
	public void aTimeoutGivesItsMessage() throws Exception {
		config.addRow2SnmpAgentProfileTb(SILENT);
		// The profile is stored before open, because the browser reads its profile when it opens,
		// as the version 2c test shows.
		config.updateRow2SnmpAgentProfileTb(SILENT, 161, (char) 0, "public", "private", "", (char) 0, "", (char) 0, "", 0, 1);
		SnmpBrowserFrame b = open(SILENT);
		edit(b, 1, "1.3.6.1.2.1.1.5.0");
		click(b, "snmp_get");
		// With no agent the request runs out of time, and the message names the address.
		assertEquals(NMSResource.getUIString("emsg_snmp_request_timeout") + ": " + SILENT, message());
	}

	@Test
	public void editsTheAgentProfileItUses() throws Exception {
		final SnmpBrowserFrame b = open(SILENT);
		click(b, "snmp_edit_agent_profile");
		// The editor opens as a window of its own, so the test polls for it.
		final SnmpAgentProfileEditor editor = (SnmpAgentProfileEditor) waitWindow(SnmpAgentProfileEditor.class);
		final List<JTextField> f = fields(editor);
		assertEquals(SILENT, f.get(0).getText().trim());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Fields 2, 3 and 4 get 0, 1 and i9. The label check reads the first two as
				// retries and timeout in seconds; the database check reads the third as the
				// read-only community.
				f.get(2).setText("0");
				f.get(3).setText("1");
				f.get(4).setText("i9");
				button(editor, "ok").doClick();
			}
		});
		// The label changes after OK is handled, so it is polled rather than read once.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return profileLabel(b).endsWith(NMSResource.getUIString("retries") + " 0, " + NMSResource.getUIString("timeout") + " 1 s");
			}
		});
		ResultSet rs = config.getRowFromSnmpAgentProfileTb(SILENT);
		assertTrue(rs.next());
		assertEquals("i9", rs.getString("SNMP_RO_COMMUNITY"));
		rs.close();
	}

	@Test
	public void walksEndQuietlyAtTheEndOfTheAgentsMibInBothVersions() throws Exception {
		SnmpBrowserFrame b = open(DEVICE);
		request(b, "1.3.6.1.4.1", "snmp_walk", 1);
		// waitRows also waits for Get to be enabled and the status to be set, so the walk has
		// finished and this is its full count.
		int v1 = rows(b);
		try {
			// The third argument, 1 here, switches DEVICE to SNMPv2c, as the label check shows.
			// The browser is opened again because it reads the profile on opening.
			config.updateRow2SnmpAgentProfileTb(DEVICE, 161, (char) 1, "public", "private", "", (char) 0, "", (char) 0, "", 4, 5);
			b = open(DEVICE);
			assertTrue(profileLabel(b).startsWith("SNMPv2c"));
			request(b, "1.3.6.1.4.1", "snmp_walk", v1);
			// Under version 2c the walk stops quietly at the end of the agent's MIB and reaches
			// the same count as under version 1.
			assertEquals(v1 + " " + NMSResource.getUIString("snmp_objects"), status(b));
			edit(b, 1, "1.3.6.1.4.1.99.0");
			click(b, "snmp_get");
			// Version 2c reports a missing object as the noSuchObject exception value, not as an
			// error status.
			assertEquals(NMSResource.getUIString("emsg_snmp_unknown_oid") + ": 1.3.6.1.4.1.99.0 (noSuchObject)", message());
		} finally {
			// Sets DEVICE back to version 1, which the other tests expect.
			config.updateRow2SnmpAgentProfileTb(DEVICE, 161, (char) 0, "public", "private", "", (char) 0, "", (char) 0, "", 4, 5);
		}
	}

	@Test
	public void refusesBadInputAndReadOnlyObjects() throws Exception {
		SnmpBrowserFrame b = open(DEVICE);
		edit(b, 1, "no.such.name");
		click(b, "snmp_get");
		// A name no loaded MIB resolves is refused as a format error.
		assertEquals(NMSResource.getUIString("emsg_snmp_oid_format_error"), message());
		edit(b, 1, "1.3.6.1.2.1.1.7.0");
		edit(b, 2, "abc");
		click(b, "snmp_set");
		// A non-numeric value is refused for this OID. A number passes that check, and the agent
		// then refuses the write with no such name.
		assertEquals(NMSResource.getUIString("emsg_snmp_value_error"), message());
		edit(b, 2, "3");
		click(b, "snmp_set");
		assertEquals(NMSResource.getUIString("emsg_snmp_error") + ": No such name (1.3.6.1.2.1.1.7.0)", message());
		// None of the three refusals adds a result row.
		assertEquals(0, rows(b));
	}

	@Test
	public void namesOidsFromTheLoadedMibFilesOfTheMibTable() throws Exception {
		File mib = File.createTempFile("i9-browser", ".my");
		FileWriter w = new FileWriter(mib);
		// names the standard MIB files lack, for OIDs the agent answers
		w.write("TEST-MIB DEFINITIONS ::= BEGIN\nIMPORTS\n    MODULE-IDENTITY, OBJECT-TYPE, mib-2 FROM SNMPv2-SMI;\n"
				+ "testMIB MODULE-IDENTITY\n    DESCRIPTION \"not ::= { mib-2 9 }\" -- nor ::= { mib-2 8 }\n    ::= { mib-2 17 }\n"
				+ "testAddress OBJECT-TYPE\n    SYNTAX OCTET STRING\n    ::= { testMIB 1 1 }\n"
				+ "testPortEntry OBJECT-TYPE\n    SYNTAX TestPortEntry\n    INDEX { testPort }\n    ::= { testMIB 2 15 1 }\n"
				+ "TestPortEntry ::= SEQUENCE { testPort INTEGER, testPortId OBJECT IDENTIFIER }\n"
				+ "testPortState OBJECT-TYPE\n    SYNTAX INTEGER\n    ::= { testPortEntry 3 }\nEND\n");
		w.close();
		// Marked loaded, the file's names resolve in a browser opened afterwards. The quoted and
		// commented ::= clauses in its text must be skipped, as the asserted OIDs under mib-2 17
		// confirm.
		config.addRow2SnmpMibFileTb(mib.getPath(), JetDbSnmpConfiguration.MIB_FILE_FLAG_LOADED, "i9-test");
		try {
			SnmpBrowserFrame b = open(DEVICE);
			request(b, "testAddress.0", "snmp_get", 1);
			assertEquals(Arrays.asList("1.3.6.1.2.1.17.1.1.0", "testAddress.0"), row(b, 0).subList(0, 2));
			// Resolved through the table entry at testMIB 2 15 1, column 3, with index 3.
			request(b, "testPortState.3", "snmp_get", 2);
			assertEquals(Arrays.asList("1.3.6.1.2.1.17.2.15.1.3.3", "testPortState.3"), row(b, 1).subList(0, 2));
			// unticking the file unloads its names and stores the flag
			final JTable mibs = table(b, 2);
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					// Column 1 holds the MIB's name and column 0 its loaded tick box.
					for (int r = 0; r < mibs.getRowCount(); r++)
						if ("i9-test".equals(mibs.getValueAt(r, 1)))
							mibs.setValueAt(Boolean.FALSE, r, 0);
				}
			});
			ResultSet rs = config.getRowFromSnmpMibFileTb(mib.getPath());
			assertTrue(rs.next());
			// The untick is stored as the available flag.
			assertEquals(JetDbSnmpConfiguration.MIB_FILE_FLAG_AVAILABLE, rs.getInt("FILE_FLAG"));
			rs.close();
			edit(b, 1, "testAddress.0");
			click(b, "snmp_get");
			// With the file unloaded, the name no longer resolves and is refused like any unknown
			// name.
			assertEquals(NMSResource.getUIString("emsg_snmp_oid_format_error"), message());
		} finally {
			// Removes the MIB row and the file even when an assertion fails.
			config.removeRowFromSnmpMibFileTb(mib.getPath());
			mib.delete();
		}
	}

	// --- driving the windows

	SnmpBrowserFrame open(final String ip) throws Exception {
		// Windows that exist before the call are noted, so only the newly opened browser is
		// recorded.
		final List<Window> before = Arrays.asList(Window.getWindows());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				NMSDeviceManagement.openSnmpBrowser(null, new Vector<String>(Arrays.asList(ip)));
			}
		});
		for (Window w : Window.getWindows())
			if (w instanceof SnmpBrowserFrame && w.isShowing() && !before.contains(w))
				opened.add(w);
		// The last recorded window is the browser this call opened.
		return (SnmpBrowserFrame) opened.get(opened.size() - 1);
	}

	/**
	 * Collects text fields depth-first in component order; the tests' field indices count in this
	 * order.
	 */
	static List<JTextField> fields(Container c) {
		List<JTextField> found = new ArrayList<JTextField>();
		for (Component child : c.getComponents()) {
			if (child instanceof JTextField)
				found.add((JTextField) child);
			else if (child instanceof Container)
				found.addAll(fields((Container) child));
		}
		return found;
	}

	/**
	 * Matches the button's text against the key's resource string and returns the first match
	 * depth-first, or null.
	 */
	static AbstractButton button(Container c, String key) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && NMSResource.getUIString(key).equals(((AbstractButton) child).getText()))
				return (AbstractButton) child;
			if (child instanceof Container && button((Container) child, key) != null)
				return button((Container) child, key);
		}
		return null;
	}

	/**
	 * Returns the first table with that many columns: the results table has four, the MIB file
	 * table two.
	 */
	static JTable table(Container c, int columns) {
		for (Component child : c.getComponents()) {
			if (child instanceof JTable && ((JTable) child).getColumnCount() == columns)
				return (JTable) child;
			if (child instanceof Container && table((Container) child, columns) != null)
				return table((Container) child, columns);
		}
		return null;
	}

	static JTable results(Container c) {
		return table(c, 4);
	}

	static String status(SnmpBrowserFrame b) {
		// The status label is the content pane's SOUTH component.
		return ((JLabel) ((BorderLayout) b.getContentPane().getLayout()).getLayoutComponent(BorderLayout.SOUTH)).getText();
	}

	static String profileLabel(SnmpBrowserFrame b) {
		Container agentRow = fields(b).get(0).getParent();
		// The profile label is the fifth child of the panel holding the address field.
		return ((JLabel) agentRow.getComponent(4)).getText();
	}

	static int rows(SnmpBrowserFrame b) {
		return results(b).getRowCount();
	}

	static List<String> row(SnmpBrowserFrame b, int r) {
		List<String> cells = new ArrayList<String>();
		for (int c = 0; c < 4; c++)
			cells.add(results(b).getValueAt(r, c).toString());
		return cells;
	}

	static void edit(final Container c, final int field, final String text) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				fields(c).get(field).setText(text);
			}
		});
	}

	static void selectRow(final SnmpBrowserFrame b, final int r) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				results(b).setRowSelectionInterval(r, r);
			}
		});
	}

	/** Clicks later, as a user does, so that a modal message it opens does not block the test. */
	static void click(final Container c, final String key) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				button(c, key).doClick();
			}
		});
	}

	static void request(SnmpBrowserFrame b, String oid, String key, int rows) throws Exception {
		edit(b, 1, oid);
		click(b, key);
		waitRows(b, rows);
	}

	static void waitRows(final SnmpBrowserFrame b, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A request counts as finished only when enough rows are there, Get is enabled
				// again and the status has text.
				return rows(b) >= n && button(b, "snmp_get").isEnabled() && !status(b).trim().isEmpty();
			}
		});
	}

	static Window waitWindow(final Class<?> type) throws Exception {
		final Window[] found = new Window[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Window w : Window.getWindows())
					if (type.isInstance(w) && w.isShowing())
						found[0] = w;
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** The text of the message dialog that opens, which it then closes with OK. */
	static String message() throws Exception {
		final JOptionPane[] pane = new JOptionPane[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponentCount() > 0
							&& ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)
						pane[0] = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
				return pane[0] != null;
			}
		});
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Setting the pane's value closes its dialog as pressing OK would.
				pane[0].setValue("OK");
			}
		});
		return pane[0].getMessage().toString();
	}

	static void waitFor(final Callable<Boolean> condition) throws Exception {
		// Gives up after 15 seconds.
		long end = System.currentTimeMillis() + 15000;
		final boolean[] ok = new boolean[1];
		do {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					try {
						// The condition reads components on the event thread; an exception counts
						// as not yet true.
						ok[0] = condition.call();
					} catch (Exception e) {
						ok[0] = false;
					}
				}
			});
			if (ok[0])
				return;
			Thread.sleep(100);
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("timed out waiting");
	}
}
