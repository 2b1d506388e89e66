/*
 * Edits the SNMP trap receiver settings held in a shared Preferences object. showSetting puts a
 * set of values into the fields. It is used both for the stored values at construction and for the
 * Preferences defaults on Reset, and a reset changes only the fields until applyPreferencesSetting
 * writes them back. checkPreferencesSetting validates the port, the trap count and the log folder,
 * and a caller applies only after it returns true. The log checkbox enables the folder field and
 * its chooser button.
 */
package com.solbeza.nms.preferences;

import com.solbeza.nms.resource.NMSResource;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The SNMP Trap Receiver page: start with the service, the UDP port traps are received on, the
 * size of the trap list and logging traps to a folder. The service moves its receiver to a new
 * port when it reloads the preferences.
 */
public class PrefSnmpTrapReceiverPanel extends PreferenceContentPanel implements ActionListener {
	private Preferences preferences;

	/**
	 * Index 0 is the section heading; indexes 1 and 2 caption the port field and the maximum trap
	 * field.
	 */
	private JLabel[] jLabel = new JLabel[3];
	private JCheckBox jCheckBoxStartOnStart;
	private JTextField jTextFieldListenPort;
	private JTextField jTextFieldMaxTraps;
	private JCheckBox jCheckBoxTrapLog;
	private JTextField jTextFieldTrapLogDir;
	private JButton jButtonTrapLogDirChooser;
	private JButton jButtonResetDefault;

	public PrefSnmpTrapReceiverPanel(Preferences preferences){
		this.preferences = preferences;
		try{
			initComponents();
			loadPreferencesSetting();
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	void initComponents() throws Exception {
		jPanelContent.setLayout(new BorderLayout());
		for (int i = 0; i < jLabel.length; i++){
			jLabel[i] = new JLabel();
			setFixedSize(jLabel[i], 160, 20);
		}
		jCheckBoxStartOnStart = new JCheckBox();
		jTextFieldListenPort = new JTextField();
		setFixedSize(jTextFieldListenPort, 80, 20);
		jTextFieldMaxTraps = new JTextField();
		setFixedSize(jTextFieldMaxTraps, 80, 20);
		jCheckBoxTrapLog = new JCheckBox();
		jCheckBoxTrapLog.addActionListener(this);
		// Same width as the labels, so the folder field lines up with the fields in the rows
		// above.
		setFixedSize(jCheckBoxTrapLog, 160, 20);
		jTextFieldTrapLogDir = new JTextField();
		setFixedSize(jTextFieldTrapLogDir, 200, 20);
		jButtonTrapLogDirChooser = new JButton("...");
		jButtonTrapLogDirChooser.addActionListener(this);
		setFixedSize(jButtonTrapLogDirChooser, 30, 20);
		jButtonResetDefault = new JButton();
		jButtonResetDefault.addActionListener(this);

		Box box = Box.createVerticalBox();
		box.add(createSectionRow(jLabel[0]));
		box.add(createRow(jCheckBoxStartOnStart));
		box.add(createRow(jLabel[1], jTextFieldListenPort));
		box.add(createRow(jLabel[2], jTextFieldMaxTraps));
		box.add(createRow(jCheckBoxTrapLog, jTextFieldTrapLogDir, jButtonTrapLogDirChooser));
		box.add(Box.createVerticalStrut(20));
		box.add(createRow(jButtonResetDefault));
		jPanelContent.add(box, BorderLayout.NORTH);
		setCurrentLocale();
	}

	public void setCurrentLocale(){
		setTitle(NMSResource.getUIString("snmp_trap_receiver"));
		jLabel[0].setText(NMSResource.getUIString("snmp_trap_receiver"));
		jCheckBoxStartOnStart.setText(NMSResource.getUIString("start_trap_receiver_on_start"));
		jLabel[1].setText(NMSResource.getUIString("trap_listen_port") + ":");
		jLabel[2].setText(NMSResource.getUIString("max_num_of_traps") + ":");
		jCheckBoxTrapLog.setText(NMSResource.getUIString("trap_log_to_file") + ":");
		jButtonResetDefault.setText(NMSResource.getUIString("reset_to_defaults"));
	}

	private void loadPreferencesSetting(){
		showSetting(preferences.startTrapReceiverOnStart, preferences.trapListenPort, preferences.maxNumOfTraps,
				preferences.trapLogToFile, preferences.trapLogDirName);
	}

	private void showSetting(boolean startOnStart, int port, int maxTraps, boolean logToFile, String logDir){
		jCheckBoxStartOnStart.setSelected(startOnStart);
		jTextFieldListenPort.setText(String.valueOf(port));
		jTextFieldMaxTraps.setText(String.valueOf(maxTraps));
		jCheckBoxTrapLog.setSelected(logToFile);
		// A null folder is shown as an empty field.
		jTextFieldTrapLogDir.setText(logDir == null ? "" : logDir.trim());
		// The folder controls follow the log flag passed in, so a reset also resets their enabled
		// state.
		jTextFieldTrapLogDir.setEnabled(logToFile);
		jButtonTrapLogDirChooser.setEnabled(logToFile);
	}

	/**
	 * Returns the field as a number, or -1 when it is empty or not a number.
	 */
	private static int parseField(JTextField field){
		try{
			// Surrounding blanks are ignored: ' 8000 ' gives 8000, while '' or 'abc' gives -1.
			return Integer.parseInt(field.getText().trim());
		}catch (NumberFormatException e){
			return -1;
		}
	}

	public boolean checkPreferencesSetting(){
		int port = parseField(jTextFieldListenPort);
		// Accepts 1 to 65535. The -1 from an empty or non-numeric field fails here, as does 70000.
		if (port < 1 || port > 65535){
			Preferences.showMessage(this, 1, NMSResource.getUIString("emsg_trap_port_wrong"));
			jTextFieldListenPort.requestFocus();
			return false;
		}
		// Zero, negative or unparsable counts are rejected; 1 is the smallest count accepted.
		if (parseField(jTextFieldMaxTraps) <= 0){
			Preferences.showMessage(this, 1, NMSResource.getUIString("emsg_max_traps_wrong"));
			jTextFieldMaxTraps.requestFocus();
			return false;
		}
		// The folder is required only while logging is ticked; an unticked box with an empty
		// folder passes.
		if (jCheckBoxTrapLog.isSelected() && jTextFieldTrapLogDir.getText().trim().length() == 0){
			Preferences.showMessage(this, 1, NMSResource.getUIString("emsg_log_dir_empty"));
			jTextFieldTrapLogDir.requestFocus();
			return false;
		}
		return true;
	}

	public void applyPreferencesSetting(){
		preferences.startTrapReceiverOnStart = jCheckBoxStartOnStart.isSelected();
		// parseField runs again here, so the values are in range only if checkPreferencesSetting
		// passed first. An unparsable field would be stored as -1.
		preferences.trapListenPort = parseField(jTextFieldListenPort);
		preferences.maxNumOfTraps = parseField(jTextFieldMaxTraps);
		preferences.trapLogToFile = jCheckBoxTrapLog.isSelected();
		preferences.trapLogDirName = jTextFieldTrapLogDir.getText().trim();
	}

	public void actionPerformed(ActionEvent e){
		Object source = e.getSource();
		if (source == jCheckBoxTrapLog){
			// Mirrors the checkbox on the folder field and the chooser button, as showSetting
			// does.
			jTextFieldTrapLogDir.setEnabled(jCheckBoxTrapLog.isSelected());
			jButtonTrapLogDirChooser.setEnabled(jCheckBoxTrapLog.isSelected());
		}else if (source == jButtonTrapLogDirChooser){
			// The chooser opens at the folder typed in the field, and only folders can be picked.
			// Cancelling leaves the field unchanged.
			JFileChooser chooser = new JFileChooser(jTextFieldTrapLogDir.getText().trim());
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION){
				jTextFieldTrapLogDir.setText(chooser.getSelectedFile().getAbsolutePath());
			}
		}else if (source == jButtonResetDefault){
			// Fills the fields with the Preferences constants only; nothing is stored until
			// applyPreferencesSetting runs.
			showSetting(Preferences.START_TRAP_RECEIVER_ON_START, Preferences.TRAP_LISTEN_PORT, Preferences.MAX_NUM_OF_TRAPS,
					Preferences.TRAP_LOG_TO_FILE, Preferences.TRAP_LOG_DIR_NAME);
		}
	}
}
