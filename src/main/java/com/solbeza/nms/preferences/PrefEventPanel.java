package com.solbeza.nms.preferences;

import com.solbeza.nms.resource.NMSResource;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;

/**
 * The Events page: size of the event list and logging events to a folder. It is the layout of
 * ProgramAccessPanel with the values of Preferences behind it.
 */
public class PrefEventPanel extends ProgramAccessPanel implements ActionListener {
	private static final String[] EVENT_NUMBERS = {"100", "500", "1000", "2000", "5000", "10000"};

	private Preferences preferences;
	/**
	 * The value the page was opened with. PreferencesFrame compares it with the applied value to
	 * decide whether the event list must be reloaded.
	 */
	private int maxNumOfEvents;

	public PrefEventPanel(Preferences preferences){
		super();
		this.preferences = preferences;
		try{
			initEventComponents();
			loadPreferencesSetting();
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	// Not named initComponents: that would override the one ProgramAccessPanel's constructor calls.
	private void initEventComponents(){
		// The null layout of the content has no preferred size of its own; this keeps the reset
		// button reachable by scrolling.
		jPanelContent.setPreferredSize(new Dimension(420, 480));
		for (int i = 0; i < EVENT_NUMBERS.length; i++){
			jComboBoxEventNumber.addItem(EVENT_NUMBERS[i]);
		}
		jComboBoxEventNumber.setEditable(true);
		jCheckBoxEventLog.addActionListener(this);
		jButtonEventLogFileChooser.addActionListener(this);
		jButtonResetDefault.addActionListener(this);
		jButtonResetDefault.setBounds(20, 450, 160, 25);
		setCurrentLocale();
	}

	public void setCurrentLocale(){
		setTitle(NMSResource.getUIString("event"));
		jLabel[0].setText(NMSResource.getUIString("event"));
		jLabel[1].setText(NMSResource.getUIString("max_num_of_events") + ":");
		jCheckBoxEventLog.setText(" " + NMSResource.getUIString("event_log_to_file") + ":");
		jButtonResetDefault.setText(NMSResource.getUIString("reset_to_defaults"));
	}

	private void loadPreferencesSetting(){
		maxNumOfEvents = preferences.maxNumOfEvents;
		showSetting(preferences.maxNumOfEvents, preferences.eventLogToFile, preferences.eventLogDirName);
	}

	private void showSetting(int maxEvents, boolean logToFile, String logDir){
		jComboBoxEventNumber.setSelectedItem(String.valueOf(maxEvents));
		jCheckBoxEventLog.setSelected(logToFile);
		jTextFieldEventLogFile.setText(logDir == null ? "" : logDir.trim());
		jTextFieldEventLogFile.setEnabled(logToFile);
		jButtonEventLogFileChooser.setEnabled(logToFile);
	}

	public int getMaxNumOfEvents(){
		return maxNumOfEvents;
	}

	private String getEventNumberText(){
		Object item = jComboBoxEventNumber.getEditor().getItem();
		return item == null ? "" : item.toString().trim();
	}

	public boolean checkPreferencesSetting(){
		int number;
		try{
			number = Integer.parseInt(getEventNumberText());
		}catch (NumberFormatException e){
			number = 0;
		}
		if (number <= 0){
			Preferences.showMessage(this, 1, NMSResource.getUIString("emsg_max_events_wrong"));
			jComboBoxEventNumber.requestFocus();
			return false;
		}
		if (jCheckBoxEventLog.isSelected() && jTextFieldEventLogFile.getText().trim().length() == 0){
			Preferences.showMessage(this, 1, NMSResource.getUIString("emsg_log_dir_empty"));
			jTextFieldEventLogFile.requestFocus();
			return false;
		}
		return true;
	}

	/**
	 * Call only after checkPreferencesSetting passed.
	 */
	public void applyPreferencesSetting(){
		preferences.maxNumOfEvents = Integer.parseInt(getEventNumberText());
		preferences.eventLogToFile = jCheckBoxEventLog.isSelected();
		preferences.eventLogDirName = jTextFieldEventLogFile.getText().trim();
	}

	public void actionPerformed(ActionEvent e){
		Object source = e.getSource();
		if (source == jCheckBoxEventLog){
			jTextFieldEventLogFile.setEnabled(jCheckBoxEventLog.isSelected());
			jButtonEventLogFileChooser.setEnabled(jCheckBoxEventLog.isSelected());
		}else if (source == jButtonEventLogFileChooser){
			JFileChooser chooser = new JFileChooser(jTextFieldEventLogFile.getText().trim());
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION){
				jTextFieldEventLogFile.setText(chooser.getSelectedFile().getAbsolutePath());
			}
		}else if (source == jButtonResetDefault){
			showSetting(Preferences.MAX_NUM_OF_EVENTS, Preferences.EVENT_LOG_TO_FILE, Preferences.EVENT_LOG_DIR_NAME);
		}
	}
}
