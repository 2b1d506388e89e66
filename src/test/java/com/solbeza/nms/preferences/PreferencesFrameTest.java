/*
 * Drives the Preferences dialog through the fixture's helpers. One test sets a value on each page,
 * presses OK and reads the preferences back from the database. The other types one bad value at a
 * time, checks the message box OK raises and checks that the dialog stays open. Each test starts
 * by taking the stored preferences and ends by cancelling the dialog and writing those back, so
 * typed values do not reach later tests.
 */
package com.solbeza.nms.preferences;

import static com.solbeza.nms.preferences.PreferencesFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solbeza.nms.resource.NMSResource;

import java.awt.Color;

import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Configuration > Preferences: the pages OK writes, and the values they refuse. */
public class PreferencesFrameTest {
	private Preferences before;
	private PreferencesFrame pf;

	@Before
	public void open() throws Exception {
		// stored() also brings the client up in edit mode, so it runs before any test opens a
		// window.
		before = stored();
	}

	@After
	public void close() throws Exception {
		// The open dialog is cancelled before the old values are saved and reloaded; cancel does
		// nothing when pf is null or already closed.
		cancel(pf);
		restore(before);
	}

	@Test
	public void okSavesEveryPageToTheDatabase() throws Exception {
		pf = openPreferences();
		final PrefEventPanel events = page(pf, NMSResource.getUIString("event"), PrefEventPanel.class);
		// Swing components are changed only on the event thread, hence onEdt around the selection.
		onEdt(() -> {
			find(events, JComboBox.class, 0).setSelectedItem("500");
			return null;
		});
		PrefEventStatusColorsPanel colors = page(pf, NMSResource.getUIString("status_color"), PrefEventStatusColorsPanel.class);
		// The colour button opens a modal chooser, so it is clicked later. A click inside onEdt
		// would block until the chooser closed.
		clickLater(button(colors, NMSResource.getUIString("background") + "..."));
		// Null takes any showing dialog other than the preferences dialog itself, here the
		// chooser.
		final JDialog chooser = dialog(null);
		onEdt(() -> {
			find(chooser, JColorChooser.class, 0).setColor(Color.magenta);
			// The chooser's OK carries the look and feel's own label, not one from the
			// application's resources.
			button(chooser, UIManager.getString("ColorChooser.okText")).doClick();
			return null;
		});
		PrefSmtpConfigurationPanel smtp = page(pf, NMSResource.getUIString("smtp_configuration"), PrefSmtpConfigurationPanel.class);
		type(find(smtp, JTextField.class, 0), "mail.test");
		type(find(smtp, JTextField.class, 1), "nms@mail.test");
		PrefSnmpTrapReceiverPanel traps = page(pf, NMSResource.getUIString("snmp_trap_receiver"), PrefSnmpTrapReceiverPanel.class);
		// Field 1 of the trap page holds the maximum number of traps, as the assertion on
		// maxNumOfTraps shows; field 0 is the port.
		type(find(traps, JTextField.class, 1), "700");
		PrefRemoteAccessPanel remote = page(pf, NMSResource.getUIString("remote_access"), PrefRemoteAccessPanel.class);
		type(find(remote, JTextField.class, 0), "4");
		PrefApplicationsPanel applications = page(pf, NMSResource.getUIString("applications"), PrefApplicationsPanel.class);
		// The assertions expect the telnet default flag to be false after this press plus the
		// typed path, and the PDF viewer to hold the class default.
		click(button(applications, NMSResource.getUIString("default")));
		type(find(applications, JTextField.class, 0), "/usr/bin/telnet");

		click(button(pf, NMSResource.getUIString("ok")));
		// The dialog closes only when every page's values pass.
		assertFalse(pf.isShowing());
		// A fresh load shows what OK wrote to the database rather than what the dialog holds.
		Preferences p = stored();
		assertEquals(500, p.maxNumOfEvents);
		assertEquals(Color.magenta, p.eventOkStatusBG);
		assertEquals("mail.test", p.smtpServer);
		assertEquals("nms@mail.test", p.smtpMailAccount);
		assertEquals(700, p.maxNumOfTraps);
		assertEquals(4, p.maxNumOfRemoteClients);
		assertFalse(p.telnetAPDefault);
		assertEquals("/usr/bin/telnet", p.telnetAP);
		assertEquals(Preferences.PDF_VIWER_AP, p.pdfViewerAP);
	}

	/** Clicks OK with the bad value in the field and returns the message shown; the dialog stays. */
	private String refused(JTextField field, String bad) throws Exception {
		// The old text is put back after the refusal, so each later case meets only its own bad
		// value.
		String good = field.getText();
		type(field, bad);
		// OK opens a modal message box, so it is clicked later; answer waits for the box, presses
		// its OK and returns its message.
		clickLater(button(pf, NMSResource.getUIString("ok")));
		String message = answer("OK");
		assertTrue(pf.isShowing());
		type(field, good);
		return message;
	}

	@Test
	public void okRefusesEmptyAndNonNumericValuesWithTheirMessage() throws Exception {
		pf = openPreferences();
		PrefEventPanel events = page(pf, NMSResource.getUIString("event"), PrefEventPanel.class);
		// The events count is an editable combo box, so the bad text goes into its editor's text
		// field.
		JTextField eventNumber = (JTextField) find(events, JComboBox.class, 0).getEditor().getEditorComponent();
		assertEquals(NMSResource.getUIString("emsg_max_events_wrong"), refused(eventNumber, "many"));
		PrefSnmpTrapReceiverPanel traps = page(pf, NMSResource.getUIString("snmp_trap_receiver"), PrefSnmpTrapReceiverPanel.class);
		// 70000 lies above 65535, the largest UDP port.
		assertEquals(NMSResource.getUIString("emsg_trap_port_wrong"), refused(find(traps, JTextField.class, 0), "70000"));
		assertEquals(NMSResource.getUIString("emsg_max_traps_wrong"), refused(find(traps, JTextField.class, 1), ""));
		PrefSmtpConfigurationPanel smtp = page(pf, NMSResource.getUIString("smtp_configuration"), PrefSmtpConfigurationPanel.class);
		assertEquals(NMSResource.getUIString("emsg_mail_account_wrong"), refused(find(smtp, JTextField.class, 1), "nobody"));
		PrefRemoteAccessPanel remote = page(pf, NMSResource.getUIString("remote_access"), PrefRemoteAccessPanel.class);
		assertEquals(NMSResource.getUIString("emsg_max_clients_wrong"), refused(find(remote, JTextField.class, 0), "x"));
		// The first password field emptied gives one message; the second set to text unlike the
		// first gives the other.
		assertEquals(NMSResource.getUIString("emsg_password_empty"), refused(find(remote, JPasswordField.class, 0), ""));
		assertEquals(NMSResource.getUIString("emsg_password_not_match"), refused(find(remote, JPasswordField.class, 1), "other"));
		PrefApplicationsPanel applications = page(pf, NMSResource.getUIString("applications"), PrefApplicationsPanel.class);
		click(button(applications, NMSResource.getUIString("default")));
		// endsWith, because the message carries text before the resource string.
		assertTrue(refused(find(applications, JTextField.class, 0), "").endsWith(NMSResource.getUIString("emsg_application_path_empty")));
		// None of the refused OKs wrote anything: the stored client count is unchanged.
		assertEquals(before.maxNumOfRemoteClients, stored().maxNumOfRemoteClients);
	}
}
