/*
 * Edits the six external program settings held in Preferences, one row per program with a Default
 * check box, a path field and a file chooser button. The constructor builds the rows and then
 * copies the current Preferences values into them. checkPreferencesSetting validates the rows, and
 * applyPreferencesSetting writes them back without checking them itself. Each index constant ties
 * a row to the same slot in APPLICATION_KEYS, DEFAULT_APPLICATIONS and the four component arrays,
 * and actionPerformed finds the row of an event by comparing its source with those arrays.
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
 * The Applications page: the external programs started for telnet, SSH, web browser, ping, SMS
 * and PDF viewing. A program marked Default uses the built-in name from Preferences.
 */
public class PrefApplicationsPanel extends PreferenceContentPanel implements ActionListener {
	/**
	 * Row indexes. Each must match the position of its program in APPLICATION_KEYS,
	 * DEFAULT_APPLICATIONS and the component arrays, and APPLICATION_COUNT must equal the length
	 * of both string arrays.
	 */
	private static final int TELNET = 0;
	private static final int SSH = 1;
	private static final int WEB_BROWSER = 2;
	private static final int PING = 3;
	private static final int SMS = 4;
	private static final int PDF_VIEWER = 5;
	private static final int APPLICATION_COUNT = 6;
	/**
	 * Resource keys of the row labels; checkPreferencesSetting also uses them to name the program
	 * in its error message.
	 */
	private static final String[] APPLICATION_KEYS = {"telnet", "ssh", "webbrowser", "ping", "sms", "pdf_viewer"};
	/**
	 * Built-in program names shown and saved while Default is on. An entry of length zero lets the
	 * path stay empty when Default is off.
	 */
	private static final String[] DEFAULT_APPLICATIONS = {Preferences.TELNET_AP, Preferences.SSH_AP, Preferences.WEB_BROWSER_AP,
		Preferences.PING_AP, Preferences.SMS_AP, Preferences.PDF_VIWER_AP};

	/**
	 * Read by loadPreferencesSetting in the constructor and written only by
	 * applyPreferencesSetting.
	 */
	private Preferences preferences;

	private JLabel jLabelSection;
	/**
	 * Parallel arrays with one component per row, all filled by initComponents.
	 */
	private JLabel[] jLabel = new JLabel[APPLICATION_COUNT];
	private JCheckBox[] jCheckBoxDefault = new JCheckBox[APPLICATION_COUNT];
	private JTextField[] jTextFieldPath = new JTextField[APPLICATION_COUNT];
	private JButton[] jButtonChooser = new JButton[APPLICATION_COUNT];

	public PrefApplicationsPanel(Preferences preferences){
		this.preferences = preferences;
		try{
			// The components must exist before loadPreferencesSetting fills them. A failure in
			// either step is printed and leaves the panel partly built.
			initComponents();
			loadPreferencesSetting();
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	void initComponents() throws Exception {
		jPanelContent.setLayout(new BorderLayout());
		Box box = Box.createVerticalBox();
		jLabelSection = new JLabel();
		box.add(createSectionRow(jLabelSection));
		// The panel listens to the box and button of every row; actionPerformed tells the rows
		// apart by the event source.
		for (int i = 0; i < APPLICATION_COUNT; i++){
			jLabel[i] = new JLabel();
			setFixedSize(jLabel[i], 110, 20);
			jCheckBoxDefault[i] = new JCheckBox();
			jCheckBoxDefault[i].addActionListener(this);
			setFixedSize(jCheckBoxDefault[i], 90, 20);
			jTextFieldPath[i] = new JTextField();
			setFixedSize(jTextFieldPath[i], 260, 20);
			jButtonChooser[i] = new JButton("...");
			jButtonChooser[i].addActionListener(this);
			setFixedSize(jButtonChooser[i], 30, 20);
			box.add(createRow(jLabel[i], jCheckBoxDefault[i], jTextFieldPath[i], jButtonChooser[i]));
		}
		jPanelContent.add(box, BorderLayout.NORTH);
		// setCurrentLocale sets every text, so it can be called again later to relabel the page.
		setCurrentLocale();
	}

	public void setCurrentLocale(){
		setTitle(NMSResource.getUIString("applications"));
		jLabelSection.setText(NMSResource.getUIString("applications"));
		for (int i = 0; i < APPLICATION_COUNT; i++){
			jLabel[i].setText(NMSResource.getUIString(APPLICATION_KEYS[i]) + ":");
			jCheckBoxDefault[i].setText(NMSResource.getUIString("default"));
		}
	}

	private void loadPreferencesSetting(){
		showApplication(TELNET, preferences.telnetAP, preferences.telnetAPDefault);
		showApplication(SSH, preferences.sshAP, preferences.sshAPDefault);
		showApplication(WEB_BROWSER, preferences.webBrowserAP, preferences.webBrowserAPDefault);
		showApplication(PING, preferences.pingAP, preferences.pingAPDefault);
		showApplication(SMS, preferences.smsAP, preferences.smsAPDefault);
		showApplication(PDF_VIEWER, preferences.pdfViewerAP, preferences.pdfViewerAPDefault);
	}

	private void showApplication(int i, String path, boolean isDefault){
		jCheckBoxDefault[i].setSelected(isDefault);
		// With Default on, the field shows the built-in name instead of the stored path, and a
		// null path shows as empty. The field and the button are disabled, so only the check box
		// changes the choice.
		jTextFieldPath[i].setText(isDefault ? DEFAULT_APPLICATIONS[i] : (path == null ? "" : path.trim()));
		jTextFieldPath[i].setEnabled(!isDefault);
		jButtonChooser[i].setEnabled(!isDefault);
	}

	private String getApplication(int i){
		// With Default on, the built-in name is returned whatever the field holds.
		return jCheckBoxDefault[i].isSelected() ? DEFAULT_APPLICATIONS[i] : jTextFieldPath[i].getText().trim();
	}

	/**
	 * A program with a built-in default needs a path when Default is off. SSH and SMS have none,
	 * so they may stay unset.
	 */
	public boolean checkPreferencesSetting(){
		for (int i = 0; i < APPLICATION_COUNT; i++){
			// Only the first failing row is reported: it gets focus and the method returns false
			// at once. Example: Telnet with Default off and a blank field fails, while a row whose
			// built-in name has length zero passes in the same state.
			if (DEFAULT_APPLICATIONS[i].length() > 0 && !jCheckBoxDefault[i].isSelected()
					&& jTextFieldPath[i].getText().trim().length() == 0){
				Preferences.showMessage(this, 1, NMSResource.getUIString(APPLICATION_KEYS[i]) + ": "
						+ NMSResource.getUIString("emsg_application_path_empty"));
				jTextFieldPath[i].requestFocus();
				return false;
			}
		}
		return true;
	}

	public void applyPreferencesSetting(){
		// Each flag is written next to its path. getApplication reads the same check box, so the
		// pair always agrees.
		preferences.telnetAPDefault = jCheckBoxDefault[TELNET].isSelected();
		preferences.telnetAP = getApplication(TELNET);
		preferences.sshAPDefault = jCheckBoxDefault[SSH].isSelected();
		preferences.sshAP = getApplication(SSH);
		preferences.webBrowserAPDefault = jCheckBoxDefault[WEB_BROWSER].isSelected();
		preferences.webBrowserAP = getApplication(WEB_BROWSER);
		preferences.pingAPDefault = jCheckBoxDefault[PING].isSelected();
		preferences.pingAP = getApplication(PING);
		preferences.smsAPDefault = jCheckBoxDefault[SMS].isSelected();
		preferences.smsAP = getApplication(SMS);
		preferences.pdfViewerAPDefault = jCheckBoxDefault[PDF_VIEWER].isSelected();
		preferences.pdfViewerAP = getApplication(PDF_VIEWER);
	}

	public void actionPerformed(ActionEvent e){
		Object source = e.getSource();
		for (int i = 0; i < APPLICATION_COUNT; i++){
			if (source == jCheckBoxDefault[i]){
				boolean isDefault = jCheckBoxDefault[i].isSelected();
				// Turning Default off leaves the built-in name in the field as a value to edit.
				if (isDefault){
					jTextFieldPath[i].setText(DEFAULT_APPLICATIONS[i]);
				}
				jTextFieldPath[i].setEnabled(!isDefault);
				jButtonChooser[i].setEnabled(!isDefault);
			}else if (source == jButtonChooser[i]){
				JFileChooser chooser = new JFileChooser();
				chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				// Cancel leaves the field unchanged; an approved file fills it with its absolute
				// path.
				if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION){
					jTextFieldPath[i].setText(chooser.getSelectedFile().getAbsolutePath());
				}
			}
		}
	}
}
