/*
 * Exercises the Event Action page through its action and alarm editors and checks what the service
 * does with the result. An application action creates a file in target, a popup action shows a
 * message, and an alarm tied to the trap receiver's start runs them. Each round ends with OK of
 * the preferences dialog and a stop and start of the receiver; which file appears or stays away
 * shows the action set the service now holds. The second test covers the editors' validation
 * messages. The teardown deletes the rows, pushes the preferences and stops the receiver if it was
 * not running before.
 */
package com.solbeza.nms.preferences;

import static com.solbeza.nms.preferences.PreferencesFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solbeza.nms.NMSMainFrame;
import com.solbeza.nms.TestNetwork;
import com.solbeza.nms.jetview.TLV.TLVType;
import com.solbeza.nms.resource.NMSResource;

import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

/**
 * The Event Action page: actions and alarms added, edited and removed there are what the service
 * runs when an event matches. The trap receiver's start is the event; it is left as found.
 */
public class PrefEventActionsPanelTest implements TLVType {
	private static final File DIR = new File(TestNetwork.ROOT, "target");
	private PreferencesFrame pf;
	/**
	 * Starts true so that the teardown leaves the receiver running when the test fails before
	 * reading its state.
	 */
	private boolean wasRunning = true;

	@After
	public void removeActionsAndAlarms() throws Exception {
		cancel(pf);
		Preferences p = NMSMainFrame.systemPreferences;
		p.jdbEventActionAlarm.removeRowFromEventAlarmTb("alarm-8");
		p.jdbEventActionAlarm.removeRowFromEventActionTb("touch-8");
		p.jdbEventActionAlarm.removeRowFromEventActionTb("popup-8");
		// Pushes the reduced tables to the service, so later events run none of the removed
		// actions.
		NMSMainFrame.client.preferencesUpdate();
		if (!wasRunning)
			NMSMainFrame.client.trapReceiverStop();
	}

	private PrefEventActionsPanel openPage() throws Exception {
		pf = openPreferences();
		return page(pf, NMSResource.getUIString("event_action"), PrefEventActionsPanel.class);
	}

	/** OK of the preferences dialog, then the event: the receiver stops (no match) and starts. */
	private void okAndStartTheTrapReceiver() throws Exception {
		click(button(pf, NMSResource.getUIString("ok")));
		Thread.sleep(500);
		NMSMainFrame.client.trapReceiverStop();
		NMSMainFrame.client.trapReceiverStart();
	}

	private static boolean appears(File file) throws InterruptedException {
		// Polls up to 50 times at 100 ms, about 5 s.
		for (int i = 0; i < 50 && !file.exists(); i++)
			Thread.sleep(100);
		return file.exists();
	}

	/** Opens the editor with the button and fills its text fields (null: leave as it is). */
	private static JDialog editor(javax.swing.AbstractButton button, String title, String... texts) throws Exception {
		// clickLater because the editor is a dialog that the test thread then finds by its title;
		// the texts fill the editor's text fields in their order.
		clickLater(button);
		final JDialog d = dialog(title);
		for (int i = 0; i < texts.length; i++)
			if (texts[i] != null)
				type(find(d, JTextField.class, i), texts[i]);
		return d;
	}

	/**
	 * Selects the row whose first column is the name; with several matches the last one stays
	 * selected.
	 */
	private static void select(final JTable table, final String name) throws Exception {
		onEdt(() -> {
			for (int row = 0; row < table.getRowCount(); row++)
				if (table.getValueAt(row, 0).equals(name))
					table.setRowSelectionInterval(row, row);
			return null;
		});
	}

	/** The cell of the named row, null when there is no such row. */
	private static Object cell(final JTable table, final String name, final int column) throws Exception {
		return onEdt(() -> {
			for (int row = 0; row < table.getRowCount(); row++)
				if (table.getValueAt(row, 0).equals(name))
					return table.getValueAt(row, column);
			return null;
		});
	}

	@Test
	public void theServiceRunsTheActionsOfTheAlarmsAsAddedEditedAndRemoved() throws Exception {
		mainFrame();
		// Status 0 means no answer yet: the request is sent, then the test polls up to about 5 s
		// for the reply to change the field.
		NMSMainFrame.client.trapReceiverStatus = 0;
		NMSMainFrame.client.trapReceiverStatusGet();
		for (int i = 0; i < 50 && NMSMainFrame.client.trapReceiverStatus == 0; i++)
			Thread.sleep(100);
		wasRunning = NMSMainFrame.client.trapReceiverStatus == TLV_CMD_TRAPD_STATUS_RUNING;
		File first = new File(DIR, "event-action-1"), second = new File(DIR, "event-action-2");
		// Both files are removed first, so any later appearance can only come from the actions.
		first.delete();
		second.delete();
		String add = NMSResource.getUIString("add"), edit = NMSResource.getUIString("edit"), ok = NMSResource.getUIString("ok");

		PrefEventActionsPanel page = openPage();
		final JDialog touch = editor(button(page, add, 0), NMSResource.getUIString("event_action"), "touch-8");
		onEdt(() -> {
			find(touch, JComboBox.class, 0).setSelectedIndex(Preferences.EVENT_ACTION_TYPE_APPLICATION);
			return null;
		});
		// Field 3 takes the program and field 4 its argument, the path of the first file.
		type(find(touch, JTextField.class, 3), "touch");
		type(find(touch, JTextField.class, 4), first.getPath());
		click(button(touch, ok));
		click(button(editor(button(page, add, 0), NMSResource.getUIString("event_action"), "popup-8"), ok));
		// The alarm's fields 3 and 4 get "SNMP Trap" and "started"; selecting list entries 0 and 1
		// ties both actions to it, which the alarm table's column 3 then lists as
		// "touch-8,popup-8".
		final JDialog alarm = editor(button(page, add, 1), NMSResource.getUIString("event_alarm"), "alarm-8", null, null, "SNMP Trap", "started");
		onEdt(() -> {
			find(alarm, JList.class, 0).setSelectionInterval(0, 1);
			return null;
		});
		click(button(alarm, ok));
		assertEquals("touch-8,popup-8", cell(find(page, JTable.class, 1), "alarm-8", 3));
		okAndStartTheTrapReceiver();
		assertTrue(appears(first));
		// The popup action's message begins with the alarm name and a newline; answering OK closes
		// it.
		assertTrue(answer("OK").startsWith("alarm-8\n"));

		page = openPage();
		select(find(page, JTable.class, 0), "touch-8");
		// Only field 4 changes, pointing the touch action at the second file.
		click(button(editor(button(page, edit, 0), NMSResource.getUIString("event_action"), null, null, null, null, second.getPath()), ok));
		select(find(page, JTable.class, 1), "alarm-8");
		final JDialog alarmEdit = editor(button(page, edit, 1), NMSResource.getUIString("event_alarm"));
		// The alarm keeps only the first list entry, and OK is pressed in the same event-thread
		// task as the selection.
		onEdt(() -> {
			find(alarmEdit, JList.class, 0).setSelectedIndex(0);
			button(alarmEdit, ok).doClick();
			return null;
		});
		okAndStartTheTrapReceiver();
		assertTrue(appears(second));

		page = openPage();
		select(find(page, JTable.class, 1), "alarm-8");
		// Delete asks for confirmation, hence clickLater and the Yes answer.
		clickLater(button(page, NMSResource.getUIString("delete"), 1));
		answer("Yes");
		assertEquals(null, cell(find(page, JTable.class, 1), "alarm-8", 0));
		// The second file is deleted so that, after the next restart, its absence after 2 s shows
		// the deleted alarm no longer runs the action.
		second.delete();
		okAndStartTheTrapReceiver();
		Thread.sleep(2000);
		assertFalse(second.exists());
	}

	/** OK of the editor with these texts in its fields; the message it shows, the editor staying open. */
	private static String refused(JDialog editor, String... texts) throws Exception {
		for (int i = 0; i < texts.length; i++)
			if (texts[i] != null)
				type(find(editor, JTextField.class, i), texts[i]);
		clickLater(button(editor, NMSResource.getUIString("ok")));
		String message = answer("OK");
		assertTrue(editor.isShowing());
		return message;
	}

	@Test
	public void editorsRefuseBadNamesAndMissingValues() throws Exception {
		mainFrame();
		PrefEventActionsPanel page = openPage();
		String add = NMSResource.getUIString("add"), ok = NMSResource.getUIString("ok");
		// A popup-8 action is stored first so the duplicate-name case has a name to collide with.
		click(button(editor(button(page, add, 0), NMSResource.getUIString("event_action"), "popup-8"), ok));

		final JDialog action = editor(button(page, add, 0), NMSResource.getUIString("event_action"));
		// One editor runs the cases in order, each input clearing the previous fault: an empty
		// name, a comma in the name, an existing name, then a new name with retries "-1" in field
		// 1.
		assertEquals(NMSResource.getUIString("emsg_name_empty"), refused(action, ""));
		assertEquals(NMSResource.getUIString("emsg_name_comma"), refused(action, "a,b"));
		assertEquals("popup-8 " + NMSResource.getUIString("emsg_name_is_existed"), refused(action, "popup-8"));
		assertEquals(NMSResource.getUIString("emsg_retries_wrong"), refused(action, "touch-8", "-1"));
		onEdt(() -> {
			find(action, JComboBox.class, 0).setSelectedIndex(Preferences.EVENT_ACTION_TYPE_APPLICATION);
			return null;
		});
		// With the application type chosen and retries 0, only the empty parameter remains to
		// refuse; the message is matched by its ending.
		assertTrue(refused(action, null, "0").endsWith(NMSResource.getUIString("emsg_parameter_empty")));
		click(button(action, NMSResource.getUIString("cancel")));

		JDialog alarm = editor(button(page, add, 1), NMSResource.getUIString("event_alarm"));
		assertEquals(NMSResource.getUIString("emsg_name_empty"), refused(alarm, ""));
		// An alarm with a name but no selected action is refused.
		assertEquals(NMSResource.getUIString("emsg_no_action_selected"), refused(alarm, "alarm-8"));
		click(button(alarm, NMSResource.getUIString("cancel")));
		// After both cancels, neither name was stored.
		assertEquals(null, cell(find(page, JTable.class, 0), "touch-8", 0));
		assertEquals(null, cell(find(page, JTable.class, 1), "alarm-8", 0));
	}
}
