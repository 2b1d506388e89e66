/*
 * Checks the SNMP Configuration page and its agent profile editor. Profiles are created, edited,
 * duplicated and deleted through the page's buttons, and each step is checked in the database's
 * profile table. The second test covers the editor's refusals: a malformed address, an empty read
 * community, and a question before it replaces an address that already has a profile. The teardown
 * deletes both test addresses' profiles.
 */
package com.solbeza.nms.preferences;

import static com.solbeza.nms.preferences.PreferencesFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solbeza.nms.NMSMainFrame;
import com.solbeza.nms.resource.NMSResource;

import java.sql.ResultSet;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

/** The SNMP Configuration page: agent profiles through SnmpAgentProfileEditor. */
public class PrefSnmpConfigurationPanelTest {
	/**
	 * Two test agent addresses; the second receives the duplicate, or holds the existing profile
	 * in the replacing test.
	 */
	private static final String IP = "10.213.47.208", COPY = "10.213.47.209";
	private PreferencesFrame pf;

	@After
	public void removeProfiles() throws Exception {
		cancel(pf);
		NMSMainFrame.systemPreferences.removeSnmpAgentProfile(IP);
		NMSMainFrame.systemPreferences.removeSnmpAgentProfile(COPY);
	}

	/** Port and read community stored for the agent, null when there is no profile. */
	private static String stored(String ip) throws Exception {
		ResultSet rs = NMSMainFrame.systemPreferences.jdbSnmpConfiguration.getRowFromSnmpAgentProfileTb(ip);
		try {
			// Column 3 is the port and column 5 the read community, trimmed of padding; the two
			// are joined as, say, "161 public".
			return rs.next() ? rs.getInt(3) + " " + rs.getString(5).trim() : null;
		} finally {
			rs.close();
		}
	}

	/** Selects the agent's row and presses the page's button later. */
	private static void pressLater(PrefSnmpConfigurationPanel page, final String ip, String key) throws Exception {
		final JTable table = find(page, JTable.class, 0);
		onEdt(() -> {
			for (int row = 0; row < table.getRowCount(); row++)
				if (table.getValueAt(row, 0).equals(ip))
					table.setRowSelectionInterval(row, row);
			return null;
		});
		// clickLater because the button opens a dialog that the test thread then waits for.
		clickLater(button(page, NMSResource.getUIString(key)));
	}

	/** The editor the button opens. */
	private static JDialog press(PrefSnmpConfigurationPanel page, String ip, String key) throws Exception {
		pressLater(page, ip, key);
		return dialog("JetView Pro " + NMSResource.getUIString("snmp_agent_profile_editor"));
	}

	/**
	 * Types the address into field 0 and the port into field 1 when given, presses OK and asserts
	 * the editor closed, meaning the values were accepted.
	 */
	private static void ok(JDialog editor, String ip, String port) throws Exception {
		if (ip != null)
			type(find(editor, JTextField.class, 0), ip);
		if (port != null)
			type(find(editor, JTextField.class, 1), port);
		click(button(editor, NMSResource.getUIString("ok")));
		assertFalse(editor.isShowing());
	}

	@Test
	public void profilesAreAddedEditedDuplicatedAndRemoved() throws Exception {
		mainFrame();
		pf = openPreferences();
		PrefSnmpConfigurationPanel page = page(pf, NMSResource.getUIString("snmp_configuration"), PrefSnmpConfigurationPanel.class);
		final JDialog created = press(page, null, "new");
		// Fields 4 and 5 take the read and write communities; with the port left as it is, 161 is
		// stored.
		type(find(created, JTextField.class, 4), "public");
		type(find(created, JTextField.class, 5), "private");
		onEdt(() -> {
			find(created, JComboBox.class, 0).setSelectedIndex(1);
			return null;
		});
		ok(created, IP, null);
		assertEquals("161 public", stored(IP));

		ok(press(page, IP, "edit"), null, "1161");
		assertEquals("1161 public", stored(IP));
		// Duplicate keeps the port and community and only takes the new address.
		ok(press(page, IP, "duplicate"), COPY, null);
		assertEquals("1161 public", stored(COPY));

		pressLater(page, IP, "delete");
		// Delete asks first; after Yes the original is gone and the copy remains.
		answer("Yes");
		assertEquals(null, stored(IP));
		assertEquals("1161 public", stored(COPY));
	}

	@Test
	public void theEditorRefusesBadValuesAndAsksBeforeReplacingAProfile() throws Exception {
		mainFrame();
		// The existing profile for COPY is written straight to the database with port 161 and read
		// community "public".
		NMSMainFrame.systemPreferences.jdbSnmpConfiguration.addRow2SnmpAgentProfileTb(COPY, 161, (char) 0, "public", "private",
				"", (char) 0, "", (char) 0, "", 4, 5);
		pf = openPreferences();
		PrefSnmpConfigurationPanel page = page(pf, NMSResource.getUIString("snmp_configuration"), PrefSnmpConfigurationPanel.class);
		JDialog editor = press(page, null, "new");
		// Only three octets, refused as a format error.
		type(find(editor, JTextField.class, 0), "10.213.47");
		clickLater(button(editor, NMSResource.getUIString("ok")));
		assertEquals(NMSResource.getUIString("emsg_ip_format_error"), answer("OK"));
		type(find(editor, JTextField.class, 0), COPY);
		clickLater(button(editor, NMSResource.getUIString("ok")));
		// The address is valid now, but the read community is still empty.
		assertEquals(NMSResource.getUIString("emsg_read_comm_empty"), answer("OK"));
		type(find(editor, JTextField.class, 4), "other");
		type(find(editor, JTextField.class, 5), "other");
		clickLater(button(editor, NMSResource.getUIString("ok")));
		// No keeps the editor open and the stored profile unchanged; the second OK, answered Yes,
		// replaces it.
		assertEquals(NMSResource.getUIString("emsg_do_you_replace_it"), answer("No"));
		assertTrue(editor.isShowing());
		assertEquals("161 public", stored(COPY));
		clickLater(button(editor, NMSResource.getUIString("ok")));
		answer("Yes");
		assertEquals("161 other", stored(COPY));
	}
}
