/*
 * Shows the event actions and alarms in two read-only tables backed by the eventActions and
 * eventAlarms vectors, which the load methods fill from preferences.jdbEventActionAlarm. Add and
 * Edit open a modal ActionEditor or AlarmEditor. Their save methods validate the fields and write
 * to the database, and OK then calls preferenceFrame.updatePrefEventAction, as both Remove paths
 * do. Row i of each table is element i of its vector, so the selected row picks the object to edit
 * or remove. Renaming or deleting an action rewrites, through joinActions, the action lists of
 * each alarm that names it.
 */
package com.solbeza.nms.preferences;

import com.solbeza.nms.event.EventManagement;
import com.solbeza.nms.jetdb.JetDbEventActionAlarm;
import com.solbeza.nms.jetdb.JetDbEventActionAlarm.EventAction;
import com.solbeza.nms.jetdb.JetDbEventActionAlarm.EventAlarm;
import com.solbeza.nms.resource.NMSResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

/**
 * The Event Action page: the actions (popup, e-mail, application, SMS, MSN) and the alarms that
 * run them when an event matches. Both are written to the database at once through
 * JetDbEventActionAlarm; the service reloads them when the dialog closes.
 * <p>Stored values: an action's TYPE is Preferences.EVENT_ACTION_TYPE_*, RETRY_DELAY is in
 * seconds, PARAMETER1 is the mail recipients, program path, phone number or MSN account,
 * PARAMETER2 the mail subject or the program arguments. An alarm's LANGUAGE is the index in
 * PrefSelectLanguagePanel.LANGUAGES, FILTER_TYPE an EventManagement.EVENT_TYPE_* (0 = all),
 * FILTER_CATEGORY "" (any) or an EventManagement.EVENT_CAT_* number, the other filters are texts
 * the event field must contain ("" = any), and the names of its actions are a comma separated
 * list, split on a name boundary over ACTIONS1 and ACTIONS2.</p>
 */
public class PrefEventActionsPanel extends PreferenceContentPanel implements ActionListener {
	/**
	 * Each action list column holds at most this many characters, commas included.
	 */
	private static final int MAX_ACTIONS_COLUMN_LENGTH = 255;
	/** Indexed by Preferences.EVENT_ACTION_TYPE_*. */
	private static final String[] ACTION_TYPE_KEYS = {"popup", "email", "application", "sms", "msn"};
	/** Indexed by EventManagement.EVENT_TYPE_*. */
	private static final String[] EVENT_TYPE_KEYS = {"all_events", "status_ok", "status_warning", "status_error", "status_normal"};
	/** "" and the EventManagement.EVENT_CAT_* codes, in the order of CATEGORY_KEYS. */
	private static final String[] CATEGORY_CODES = {"", String.valueOf(EventManagement.EVENT_CAT_BETTER),
		String.valueOf(EventManagement.EVENT_CAT_WORSE), String.valueOf(EventManagement.EVENT_CAT_INFO)};
	/**
	 * Translation keys of the categories. The same index picks the stored code in CATEGORY_CODES,
	 * so the two arrays must keep the same length and order.
	 */
	private static final String[] CATEGORY_KEYS = {"any", "status_better", "status_worse", "status_ap_info"};

	private PreferencesFrame preferenceFrame;
	private Preferences preferences;
	/**
	 * Taken once from preferences at construction.
	 */
	private JetDbEventActionAlarm jdbEventActionAlarm;

	/**
	 * Local copies of the stored rows. Their contents are replaced only by the load methods,
	 * although replaceActionInAlarms edits alarm action lists in place.
	 */
	private Vector<EventAction> eventActions = new Vector<EventAction>();
	private Vector<EventAlarm> eventAlarms = new Vector<EventAlarm>();

	private JLabel[] jLabel = new JLabel[2];
	private DefaultTableModel tableModelActions;
	private JTable jTableActions;
	private DefaultTableModel tableModelAlarms;
	private JTable jTableAlarms;
	private JButton jButtonAddAction, jButtonEditAction, jButtonRemoveAction;
	private JButton jButtonAddAlarm, jButtonEditAlarm, jButtonRemoveAlarm;

	public PrefEventActionsPanel(PreferencesFrame preferenceFrame, Preferences preferences){
		this.preferenceFrame = preferenceFrame;
		this.preferences = preferences;
		this.jdbEventActionAlarm = preferences.jdbEventActionAlarm;
		try{
			initComponents();
			// The tables must exist before the loads fill them.
			loadEventActionsFromDb();
			loadEventAlarmsFromDb();
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	private static DefaultTableModel createTableModel(int columns){
		// Column names start empty; setHeaders supplies the translated headers.
		return new DefaultTableModel(new Object[0][0], new Object[columns]){
			public boolean isCellEditable(int row, int column){
				return false;
			}
			// Lets the table render the Active column as a check box.
			public Class getColumnClass(int column){
				// The column class comes from the first row's value. Boolean in Active gives a
				// check box, and Integer right-aligns Retries and Delay; with no rows every column
				// is Object.
				return getRowCount() > 0 && getValueAt(0, column) != null ? getValueAt(0, column).getClass() : Object.class;
			}
		};
	}

	private JTable createTable(DefaultTableModel model, final boolean actionTable){
		JTable table = new JTable(model);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setRowHeight(Preferences.tableRowHeight);
		table.getTableHeader().setReorderingAllowed(false);
		table.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e){
				// A double click edits the current selection of that table, like its Edit button.
				if (e.getClickCount() == 2){
					if (actionTable){
						editAction();
					}else{
						editAlarm();
					}
				}
			}
		});
		return table;
	}

	private JButton createButton(){
		JButton button = new JButton();
		button.addActionListener(this);
		return button;
	}

	void initComponents() throws Exception {
		jPanelContent.setLayout(new BorderLayout());
		jLabel[0] = new JLabel();
		jLabel[1] = new JLabel();

		tableModelActions = createTableModel(5);
		jTableActions = createTable(tableModelActions, true);
		JScrollPane jScrollPaneActions = new JScrollPane(jTableActions);
		setFixedSize(jScrollPaneActions, 560, 150);
		tableModelAlarms = createTableModel(4);
		jTableAlarms = createTable(tableModelAlarms, false);
		JScrollPane jScrollPaneAlarms = new JScrollPane(jTableAlarms);
		setFixedSize(jScrollPaneAlarms, 560, 150);

		jButtonAddAction = createButton();
		jButtonEditAction = createButton();
		jButtonRemoveAction = createButton();
		jButtonAddAlarm = createButton();
		jButtonEditAlarm = createButton();
		jButtonRemoveAlarm = createButton();

		Box box = Box.createVerticalBox();
		box.add(createSectionRow(jLabel[0]));
		box.add(createRow(jScrollPaneActions));
		box.add(createRow(jButtonAddAction, jButtonEditAction, jButtonRemoveAction));
		box.add(createSectionRow(jLabel[1]));
		box.add(createRow(jScrollPaneAlarms));
		box.add(createRow(jButtonAddAlarm, jButtonEditAlarm, jButtonRemoveAlarm));
		jPanelContent.add(box, BorderLayout.NORTH);
		setCurrentLocale();
	}

	private static void setHeaders(JTable table, String[] keys){
		for (int i = 0; i < keys.length; i++){
			// keys must not outnumber the table's columns: the 5 action headers and 4 alarm
			// headers match the models built in initComponents.
			table.getColumnModel().getColumn(i).setHeaderValue(NMSResource.getUIString(keys[i]));
		}
		table.getTableHeader().repaint();
	}

	public void setCurrentLocale(){
		setTitle(NMSResource.getUIString("event_action"));
		jLabel[0].setText(NMSResource.getUIString("event_action"));
		jLabel[1].setText(NMSResource.getUIString("event_alarm"));
		setHeaders(jTableActions, new String[] {"name", "type", "retries", "delay", "parameter"});
		setHeaders(jTableAlarms, new String[] {"name", "active", "type", "event_action"});
		jButtonAddAction.setText(NMSResource.getUIString("add"));
		jButtonEditAction.setText(NMSResource.getUIString("edit"));
		jButtonRemoveAction.setText(NMSResource.getUIString("delete"));
		jButtonAddAlarm.setText(NMSResource.getUIString("add"));
		jButtonEditAlarm.setText(NMSResource.getUIString("edit"));
		jButtonRemoveAlarm.setText(NMSResource.getUIString("delete"));
		// The tables show translated type names.
		fillActionTable();
		fillAlarmTable();
	}

	private static String typeName(String[] keys, int type){
		// A code outside the key array shows as its bare number, so type 7 shows as "7".
		if (type < 0 || type >= keys.length){
			return String.valueOf(type);
		}
		return NMSResource.getUIString(keys[type]);
	}

	public void loadEventActionsFromDb(){
		// Cleared first so that a reload replaces the list; a null result leaves it empty.
		eventActions.clear();
		Vector<EventAction> stored = jdbEventActionAlarm.getEventActions();
		if (stored != null){
			eventActions.addAll(stored);
		}
		fillActionTable();
	}

	/**
	 * Splits the action names over the two 255 character columns, on a name boundary.
	 */
	private static String[] joinActions(Vector<String> names){
		StringBuilder actions1 = new StringBuilder();
		StringBuilder actions2 = new StringBuilder();
		for (int i = 0; i < names.size(); i++){
			String name = names.get(i);
			// A name goes into actions1 while it fits with a comma and nothing has spilled over
			// yet. After the first spill, all later names go to actions2, which keeps the order.
			// Example: with actions1 at 250 characters, a 10 character name gives 250 + 1 + 10 =
			// 261 > 255, so it starts actions2, and a following 2 character name joins actions2
			// even though it would fit.
			if (actions2.length() == 0 && actions1.length() + 1 + name.length() <= MAX_ACTIONS_COLUMN_LENGTH){
				if (actions1.length() > 0) actions1.append(',');
				actions1.append(name);
			}else{
				if (actions2.length() > 0) actions2.append(',');
				actions2.append(name);
			}
		}
		return new String[] {actions1.toString(), actions2.toString()};
	}

	public void loadEventAlarmsFromDb(){
		eventAlarms.clear();
		Vector<EventAlarm> stored = jdbEventActionAlarm.getEventAlarms();
		if (stored != null){
			eventAlarms.addAll(stored);
		}
		fillAlarmTable();
	}

	private void fillActionTable(){
		tableModelActions.setRowCount(0);
		for (int i = 0; i < eventActions.size(); i++){
			EventAction action = eventActions.get(i);
			// Rows are added in vector order, which keeps row i matched to eventActions element i.
			tableModelActions.addRow(new Object[] {action.name, typeName(ACTION_TYPE_KEYS, action.type),
				Integer.valueOf(action.retries), Integer.valueOf(action.delay), action.parameter1});
		}
	}

	private void fillAlarmTable(){
		tableModelAlarms.setRowCount(0);
		for (int i = 0; i < eventAlarms.size(); i++){
			EventAlarm alarm = eventAlarms.get(i);
			String[] actions = joinActions(alarm.actions);
			tableModelAlarms.addRow(new Object[] {alarm.name, Boolean.valueOf(alarm.active),
				typeName(EVENT_TYPE_KEYS, alarm.filterType),
				actions[1].length() == 0 ? actions[0] : actions[0] + "," + actions[1]});
		}
	}

	private EventAction getSelectedAction(){
		int row = jTableActions.getSelectedRow();
		// The row is used directly as a vector index. This holds because the tables are filled in
		// vector order and have no sorter.
		if (row < 0 || row >= eventActions.size()){
			Preferences.showMessage(this, 2, NMSResource.getUIString("emsg_not_select_item"));
			return null;
		}
		return eventActions.get(row);
	}

	private EventAlarm getSelectedAlarm(){
		int row = jTableAlarms.getSelectedRow();
		if (row < 0 || row >= eventAlarms.size()){
			Preferences.showMessage(this, 2, NMSResource.getUIString("emsg_not_select_item"));
			return null;
		}
		return eventAlarms.get(row);
	}

	private void addAction(){
		if (eventActions.size() >= Preferences.MAX_NUM_OF_EVENT_ACTIONS){
			Preferences.showMessage(this, 2, NMSResource.getUIString("emsg_too_many_actions") + " (" + Preferences.MAX_NUM_OF_EVENT_ACTIONS + ")");
			return;
		}
		// With null, the editor starts from a new EventAction, which save adds instead of
		// updating.
		new ActionEditor(null).setVisible(true);
	}

	private void editAction(){
		EventAction action = getSelectedAction();
		if (action != null){
			new ActionEditor(action).setVisible(true);
		}
	}

	/**
	 * Renames or drops an action in every alarm that runs it. newName null drops it.
	 */
	private void replaceActionInAlarms(String oldName, String newName){
		for (int i = 0; i < eventAlarms.size(); i++){
			EventAlarm alarm = eventAlarms.get(i);
			// Names match exactly through equals, and only the first occurrence in each alarm is
			// renamed or dropped.
			int position = alarm.actions.indexOf(oldName);
			if (position < 0){
				continue;
			}
			if (newName == null){
				alarm.actions.remove(position);
			}else{
				alarm.actions.set(position, newName);
			}
			// Each changed alarm is rewritten at once, with its new list split again over the two
			// columns; unchanged alarms are not written.
			String[] actions = joinActions(alarm.actions);
			jdbEventActionAlarm.updateActions2EventAlarmTb(alarm.name, actions[0], actions[1]);
		}
	}

	private void removeAction(){
		EventAction action = getSelectedAction();
		if (action == null){
			return;
		}
		if (JOptionPane.showConfirmDialog(this, NMSResource.getUIString("emsg_remove_question") + " " + action.name,
				NMSResource.getUIString("delete"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION){
			return;
		}
		// The action row is removed first, and then each alarm that names it is rewritten without
		// it.
		jdbEventActionAlarm.removeRowFromEventActionTb(action.name);
		replaceActionInAlarms(action.name, null);
		preferenceFrame.updatePrefEventAction();
	}

	private void addAlarm(){
		if (eventAlarms.size() >= Preferences.MAX_NUM_OF_EVENT_ALARMS){
			Preferences.showMessage(this, 2, NMSResource.getUIString("emsg_too_many_alarms") + " (" + Preferences.MAX_NUM_OF_EVENT_ALARMS + ")");
			return;
		}
		// An alarm must run at least one action, so the editor is refused while no action exists.
		if (eventActions.isEmpty()){
			Preferences.showMessage(this, 2, NMSResource.getUIString("emsg_no_action_defined"));
			return;
		}
		new AlarmEditor(null).setVisible(true);
	}

	private void editAlarm(){
		EventAlarm alarm = getSelectedAlarm();
		if (alarm != null){
			new AlarmEditor(alarm).setVisible(true);
		}
	}

	private void removeAlarm(){
		EventAlarm alarm = getSelectedAlarm();
		if (alarm == null){
			return;
		}
		if (JOptionPane.showConfirmDialog(this, NMSResource.getUIString("emsg_remove_question") + " " + alarm.name,
				NMSResource.getUIString("delete"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION){
			return;
		}
		jdbEventActionAlarm.removeRowFromEventAlarmTb(alarm.name);
		preferenceFrame.updatePrefEventAction();
	}

	public void actionPerformed(ActionEvent e){
		Object source = e.getSource();
		if (source == jButtonAddAction){
			addAction();
		}else if (source == jButtonEditAction){
			editAction();
		}else if (source == jButtonRemoveAction){
			removeAction();
		}else if (source == jButtonAddAlarm){
			addAlarm();
		}else if (source == jButtonEditAlarm){
			editAlarm();
		}else if (source == jButtonRemoveAlarm){
			removeAlarm();
		}
	}

	private static JLabel createLabel(String key){
		JLabel label = new JLabel(NMSResource.getUIString(key) + ":");
		setFixedSize(label, 120, 20);
		return label;
	}

	private static JTextField createTextField(String text, int width){
		JTextField field = new JTextField(text);
		setFixedSize(field, width, 20);
		return field;
	}

	/**
	 * Returns the field as a number, or -1 when it is empty, negative or not a number.
	 */
	private static int parseField(JTextField field){
		try{
			// Example: " 3 " gives 3, while "-2" and "abc" both give -1. Callers can therefore
			// reject every bad entry with a single negative check.
			int value = Integer.parseInt(field.getText().trim());
			return value < 0 ? -1 : value;
		}catch (NumberFormatException e){
			return -1;
		}
	}

	/**
	 * Base of the two modal editors: content rows on top, OK and Cancel below.
	 */
	private abstract class EditorDialog extends JDialog implements ActionListener {
		/**
		 * Subclasses add their rows here in the constructor, then call finish.
		 */
		protected Box rows = Box.createVerticalBox();
		private JButton jButtonOk = new JButton(NMSResource.getUIString("ok"));
		private JButton jButtonCancel = new JButton(NMSResource.getUIString("cancel"));

		EditorDialog(String title){
			// The dialog is modal and owned by the preferences frame, so setVisible blocks until
			// OK or Cancel closes it.
			super(preferenceFrame, title, true);
			rows.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
			jButtonOk.addActionListener(this);
			jButtonCancel.addActionListener(this);
			Box buttomBar = Box.createHorizontalBox();
			buttomBar.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			buttomBar.add(Box.createHorizontalGlue());
			buttomBar.add(jButtonOk);
			buttomBar.add(Box.createHorizontalStrut(5));
			buttomBar.add(jButtonCancel);
			this.getContentPane().setLayout(new BorderLayout());
			this.getContentPane().add(rows, BorderLayout.CENTER);
			this.getContentPane().add(buttomBar, BorderLayout.SOUTH);
		}

		protected void finish(){
			// Must run after the rows are added, because pack sizes the dialog to its current
			// content.
			this.pack();
			this.setLocationRelativeTo(preferenceFrame);
		}

		/** Checks and stores the values; true closes the editor. */
		abstract boolean save();

		public void actionPerformed(ActionEvent e){
			// OK closes only when save succeeds, and only then lets the frame refresh. Cancel
			// disposes without saving.
			if (e.getSource() == jButtonOk){
				if (!save()){
					return;
				}
				preferenceFrame.updatePrefEventAction();
			}
			this.dispose();
		}
	}

	/**
	 * Adds an action (action null) or edits one, by its index so it can be renamed.
	 */
	private class ActionEditor extends EditorDialog {
		/**
		 * The edited action, or a fresh EventAction for a new one. save tells the two apart by
		 * whether eventActions holds this object.
		 */
		private EventAction action;
		private JTextField jTextFieldName;
		private JComboBox jComboBoxType = new JComboBox();
		private JTextField jTextFieldRetries;
		private JTextField jTextFieldDelay;
		private JLabel jLabelParameter1 = new JLabel();
		private JLabel jLabelParameter2 = new JLabel();
		private JTextField jTextFieldParameter1;
		private JTextField jTextFieldParameter2;

		ActionEditor(EventAction action){
			super(NMSResource.getUIString("event_action"));
			this.action = action == null ? new EventAction() : action;
			jTextFieldName = createTextField(this.action.name, 240);
			for (int i = 0; i < ACTION_TYPE_KEYS.length; i++){
				jComboBoxType.addItem(NMSResource.getUIString(ACTION_TYPE_KEYS[i]));
			}
			// A stored type outside the known range falls back to the first type.
			jComboBoxType.setSelectedIndex(this.action.type >= 0 && this.action.type < ACTION_TYPE_KEYS.length ? this.action.type : 0);
			// The editor listens to this combo so that the parameter rows follow the chosen type.
			jComboBoxType.addActionListener(this);
			setFixedSize(jComboBoxType, 160, 20);
			jTextFieldRetries = createTextField(String.valueOf(this.action.retries), 60);
			jTextFieldDelay = createTextField(String.valueOf(this.action.delay), 60);
			setFixedSize(jLabelParameter1, 120, 20);
			setFixedSize(jLabelParameter2, 120, 20);
			jTextFieldParameter1 = createTextField(this.action.parameter1, 240);
			jTextFieldParameter2 = createTextField(this.action.parameter2, 240);

			rows.add(createRow(createLabel("name"), jTextFieldName));
			rows.add(createRow(createLabel("type"), jComboBoxType));
			rows.add(createRow(createLabel("retries"), jTextFieldRetries));
			rows.add(createRow(createLabel("delay"), jTextFieldDelay));
			rows.add(createRow(jLabelParameter1, jTextFieldParameter1));
			rows.add(createRow(jLabelParameter2, jTextFieldParameter2));
			showParameters();
			finish();
		}

		/** The parameter labels follow the type; a type without a parameter disables it. */
		private void showParameters(){
			String key1 = null, key2 = null;
			// Unlisted cases, the popup type here, leave both keys null, so both parameter fields
			// are disabled.
			switch (jComboBoxType.getSelectedIndex()){
			case Preferences.EVENT_ACTION_TYPE_EMAIL:
				key1 = "mail_to";
				key2 = "mail_subject";
				break;
			case Preferences.EVENT_ACTION_TYPE_APPLICATION:
				key1 = "program";
				key2 = "arguments";
				break;
			case Preferences.EVENT_ACTION_TYPE_SMS:
				key1 = "phone_number";
				break;
			case Preferences.EVENT_ACTION_TYPE_MSN:
				key1 = "msn_account";
				break;
			}
			jLabelParameter1.setText(key1 == null ? "" : NMSResource.getUIString(key1) + ":");
			jLabelParameter2.setText(key2 == null ? "" : NMSResource.getUIString(key2) + ":");
			jTextFieldParameter1.setEnabled(key1 != null);
			jTextFieldParameter2.setEnabled(key2 != null);
		}

		public void actionPerformed(ActionEvent e){
			// Type changes only relabel the fields; any other source is OK or Cancel, which
			// EditorDialog handles.
			if (e.getSource() == jComboBoxType){
				showParameters();
				return;
			}
			super.actionPerformed(e);
		}

		boolean save(){
			String name = jTextFieldName.getText().trim();
			int type = jComboBoxType.getSelectedIndex();
			int retries = parseField(jTextFieldRetries);
			int delay = parseField(jTextFieldDelay);
			// A disabled parameter is saved as empty, whatever text is left in it.
			String parameter1 = jTextFieldParameter1.isEnabled() ? jTextFieldParameter1.getText().trim() : "";
			String parameter2 = jTextFieldParameter2.isEnabled() ? jTextFieldParameter2.getText().trim() : "";

			if (name.length() == 0){
				Preferences.showMessage(this, 1, NMSResource.getUIString("emsg_name_empty"));
				return false;
			}
			// Alarms keep action names in a comma separated list.
			if (name.indexOf(',') >= 0){
				Preferences.showMessage(this, 1, NMSResource.getUIString("emsg_name_comma"));
				return false;
			}
			for (int i = 0; i < eventActions.size(); i++){
				EventAction other = eventActions.get(i);
				// The identity check lets an edited action keep its own name.
				if (other != action && other.name.equals(name)){
					Preferences.showMessage(this, 1, name + " " + NMSResource.getUIString("emsg_name_is_existed"));
					return false;
				}
			}
			if (retries < 0){
				Preferences.showMessage(this, 1, NMSResource.getUIString("emsg_retries_wrong"));
				return false;
			}
			if (delay < 0){
				Preferences.showMessage(this, 1, NMSResource.getUIString("emsg_delay_wrong"));
				return false;
			}
			// Only parameter 1 is required; parameter 2 may stay empty.
			if (jTextFieldParameter1.isEnabled() && parameter1.length() == 0){
				Preferences.showMessage(this, 1, jLabelParameter1.getText() + " " + NMSResource.getUIString("emsg_parameter_empty"));
				return false;
			}

			int result;
			// An edit is written by its stored index, so the row keeps its place while its name
			// changes. Alarms are renamed only after that update succeeds.
			if (eventActions.contains(action)){
				result = jdbEventActionAlarm.updateRow2EventActionTb(action.index, name, type, retries, delay, parameter1, parameter2, "", "");
				if (result == JetDbEventActionAlarm.ENTRY_ADD_SUCCESS && !name.equals(action.name)){
					replaceActionInAlarms(action.name, name);
				}
			}else{
				result = jdbEventActionAlarm.addRow2EventActionTb(name, type, retries, delay, parameter1, parameter2, "", "");
			}
			if (result != JetDbEventActionAlarm.ENTRY_ADD_SUCCESS){
				Preferences.showMessage(this, 1, NMSResource.getUIString("save") + NMSResource.getUIString("emsg_failed"));
				return false;
			}
			return true;
		}
	}

	/**
	 * Adds an alarm (alarm null) or edits one, by its index so it can be renamed.
	 */
	private class AlarmEditor extends EditorDialog {
		/**
		 * The edited alarm, or a fresh EventAlarm; save decides between update and add by whether
		 * eventAlarms holds this object.
		 */
		private EventAlarm alarm;
		private JTextField jTextFieldName;
		private JCheckBox jCheckBoxActive = new JCheckBox(NMSResource.getUIString("active"));
		private JComboBox jComboBoxLanguage = new JComboBox(PrefSelectLanguagePanel.LANGUAGES);
		private JComboBox jComboBoxType = new JComboBox();
		private JComboBox jComboBoxCategory = new JComboBox();
		private JTextField jTextFieldUser;
		private JTextField jTextFieldSource;
		private JTextField jTextFieldComponent;
		private JTextField jTextFieldFilterMessage;
		private JTextField jTextFieldMessage;
		private JList jListActions;

		AlarmEditor(EventAlarm alarm){
			super(NMSResource.getUIString("event_alarm"));
			this.alarm = alarm == null ? new EventAlarm() : alarm;
			jTextFieldName = createTextField(this.alarm.name, 240);
			jCheckBoxActive.setSelected(this.alarm.active);
			// Out-of-range stored language and type values leave each combo on its first entry.
			if (this.alarm.language >= 0 && this.alarm.language < PrefSelectLanguagePanel.LANGUAGES.length){
				jComboBoxLanguage.setSelectedIndex(this.alarm.language);
			}
			setFixedSize(jComboBoxLanguage, 160, 20);
			for (int i = 0; i < EVENT_TYPE_KEYS.length; i++){
				jComboBoxType.addItem(NMSResource.getUIString(EVENT_TYPE_KEYS[i]));
			}
			if (this.alarm.filterType >= 0 && this.alarm.filterType < EVENT_TYPE_KEYS.length){
				jComboBoxType.setSelectedIndex(this.alarm.filterType);
			}
			setFixedSize(jComboBoxType, 160, 20);
			for (int i = 0; i < CATEGORY_KEYS.length; i++){
				jComboBoxCategory.addItem(NMSResource.getUIString(CATEGORY_KEYS[i]));
				// The stored category is matched against CATEGORY_CODES; a value not among them
				// leaves the first entry, "any", selected.
				if (CATEGORY_CODES[i].equals(this.alarm.filterCategory)){
					jComboBoxCategory.setSelectedIndex(i);
				}
			}
			setFixedSize(jComboBoxCategory, 160, 20);
			jTextFieldUser = createTextField(this.alarm.filterUser, 240);
			jTextFieldSource = createTextField(this.alarm.filterSource, 240);
			jTextFieldComponent = createTextField(this.alarm.filterComponent, 240);
			jTextFieldFilterMessage = createTextField(this.alarm.filterMessage, 240);
			jTextFieldMessage = createTextField(this.alarm.message, 240);

			Vector<String> names = new Vector<String>();
			// The list shows every loaded action in table order, so list index i is eventActions
			// element i.
			for (int i = 0; i < eventActions.size(); i++){
				names.add(eventActions.get(i).name);
			}
			jListActions = new JList(names);
			jListActions.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			Vector<Integer> selected = new Vector<Integer>();
			for (int i = 0; i < names.size(); i++){
				// Names the alarm runs that are no longer defined are not shown. Since only
				// selected names are stored, save drops them.
				if (this.alarm.actions.contains(names.get(i))){
					selected.add(Integer.valueOf(i));
				}
			}
			int[] indices = new int[selected.size()];
			for (int i = 0; i < indices.length; i++){
				indices[i] = selected.get(i).intValue();
			}
			jListActions.setSelectedIndices(indices);
			JScrollPane jScrollPaneActions = new JScrollPane(jListActions);
			setFixedSize(jScrollPaneActions, 240, 100);
			JLabel jLabelActions = createLabel("event_action");
			// Top alignment keeps the label level with the top of the taller list.
			jLabelActions.setAlignmentY(0f);
			jScrollPaneActions.setAlignmentY(0f);

			rows.add(createRow(createLabel("name"), jTextFieldName));
			JLabel jLabelSpacer = new JLabel();
			setFixedSize(jLabelSpacer, 120, 20);
			rows.add(createRow(jLabelSpacer, jCheckBoxActive));
			rows.add(createRow(createLabel("language"), jComboBoxLanguage));
			rows.add(createRow(createLabel("type"), jComboBoxType));
			rows.add(createRow(createLabel("category"), jComboBoxCategory));
			rows.add(createRow(createLabel("user"), jTextFieldUser));
			rows.add(createRow(createLabel("source"), jTextFieldSource));
			rows.add(createRow(createLabel("component"), jTextFieldComponent));
			rows.add(createRow(createLabel("message"), jTextFieldFilterMessage));
			rows.add(createRow(createLabel("alarm_message"), jTextFieldMessage));
			rows.add(createRow(jLabelActions, jScrollPaneActions));
			finish();
		}

		boolean save(){
			String name = jTextFieldName.getText().trim();
			if (name.length() == 0){
				Preferences.showMessage(this, 1, NMSResource.getUIString("emsg_name_empty"));
				return false;
			}
			for (int i = 0; i < eventAlarms.size(); i++){
				EventAlarm other = eventAlarms.get(i);
				// The identity check lets an edited alarm keep its own name.
				if (other != alarm && other.name.equals(name)){
					Preferences.showMessage(this, 1, name + " " + NMSResource.getUIString("emsg_name_is_existed"));
					return false;
				}
			}
			// getSelectedValues returns the names in list order, so the stored order follows the
			// action table.
			Object[] selected = jListActions.getSelectedValues();
			if (selected.length == 0){
				Preferences.showMessage(this, 1, NMSResource.getUIString("emsg_no_action_selected"));
				return false;
			}
			Vector<String> actionNames = new Vector<String>();
			for (int i = 0; i < selected.length; i++){
				actionNames.add(selected[i].toString());
			}
			String[] actions = joinActions(actionNames);
			// The char values are small codes; the table binds them as numbers into char(1).
			char language = (char)jComboBoxLanguage.getSelectedIndex();
			char filterType = (char)jComboBoxType.getSelectedIndex();
			// The combo index picks the stored code, so index 0 stores "" for any category.
			String category = CATEGORY_CODES[jComboBoxCategory.getSelectedIndex()];
			Boolean active = Boolean.valueOf(jCheckBoxActive.isSelected());

			int result;
			// An existing alarm is updated by its stored index, which lets the name change while
			// the row stays the same.
			if (eventAlarms.contains(alarm)){
				result = jdbEventActionAlarm.updateRow2EventAlarmTb(alarm.index, name, active, language, filterType, category,
						jTextFieldUser.getText().trim(), jTextFieldSource.getText().trim(), jTextFieldComponent.getText().trim(),
						jTextFieldFilterMessage.getText().trim(), jTextFieldMessage.getText().trim(), actions[0], actions[1]);
			}else{
				result = jdbEventActionAlarm.addRow2EventAlarmTb(name, active, language, filterType, category,
						jTextFieldUser.getText().trim(), jTextFieldSource.getText().trim(), jTextFieldComponent.getText().trim(),
						jTextFieldFilterMessage.getText().trim(), jTextFieldMessage.getText().trim(), actions[0], actions[1]);
			}
			if (result != JetDbEventActionAlarm.ENTRY_ADD_SUCCESS){
				Preferences.showMessage(this, 1, NMSResource.getUIString("save") + NMSResource.getUIString("emsg_failed"));
				return false;
			}
			return true;
		}
	}
}
