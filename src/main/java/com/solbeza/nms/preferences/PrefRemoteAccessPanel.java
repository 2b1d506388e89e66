/*
 * Shows the remote client limit and two passwords, each entered in a field and again in a
 * confirmation field. checkPreferencesSetting validates the client count, then the monitor pair,
 * then the edit pair. It stops at the first fault after showing a message and focusing the
 * offending field. applyPreferencesSetting parses the count again and stores the first field of
 * each pair, so it relies on the check having passed.
 */
package com.solbeza.nms.preferences;

import com.solbeza.nms.resource.NMSResource;

import java.awt.BorderLayout;
import java.util.Arrays;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * The Remote Access page: how many remote clients the service accepts and the passwords of the
 * monitor and edit logins, each typed twice.
 */
public class PrefRemoteAccessPanel extends PreferenceContentPanel {
	private Preferences preferences;

	/**
	 * jLabel[0] is the section heading and jLabel[1] to jLabel[5] label the five rows in order;
	 * initComponents and setCurrentLocale both rely on these indexes.
	 */
	private JLabel[] jLabel = new JLabel[6];
	private JTextField jTextFieldMaxClients;
	private JPasswordField jPasswordFieldMonitor;
	private JPasswordField jPasswordFieldMonitorConfirm;
	private JPasswordField jPasswordFieldEdit;
	private JPasswordField jPasswordFieldEditConfirm;

	public PrefRemoteAccessPanel(Preferences preferences){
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
			setFixedSize(jLabel[i], 200, 20);
		}
		jTextFieldMaxClients = new JTextField();
		setFixedSize(jTextFieldMaxClients, 80, 20);
		jPasswordFieldMonitor = new JPasswordField();
		setFixedSize(jPasswordFieldMonitor, 200, 20);
		jPasswordFieldMonitorConfirm = new JPasswordField();
		setFixedSize(jPasswordFieldMonitorConfirm, 200, 20);
		jPasswordFieldEdit = new JPasswordField();
		setFixedSize(jPasswordFieldEdit, 200, 20);
		jPasswordFieldEditConfirm = new JPasswordField();
		setFixedSize(jPasswordFieldEditConfirm, 200, 20);

		Box box = Box.createVerticalBox();
		box.add(createSectionRow(jLabel[0]));
		box.add(createRow(jLabel[1], jTextFieldMaxClients));
		box.add(createRow(jLabel[2], jPasswordFieldMonitor));
		box.add(createRow(jLabel[3], jPasswordFieldMonitorConfirm));
		box.add(createRow(jLabel[4], jPasswordFieldEdit));
		box.add(createRow(jLabel[5], jPasswordFieldEditConfirm));
		jPanelContent.add(box, BorderLayout.NORTH);
		setCurrentLocale();
	}

	public void setCurrentLocale(){
		setTitle(NMSResource.getUIString("remote_access"));
		jLabel[0].setText(NMSResource.getUIString("remote_access"));
		jLabel[1].setText(NMSResource.getUIString("max_num_of_remote_clients") + ":");
		jLabel[2].setText(NMSResource.getUIString("monitor_client_password") + ":");
		jLabel[3].setText(NMSResource.getUIString("confirm_password") + ":");
		jLabel[4].setText(NMSResource.getUIString("edit_client_password") + ":");
		jLabel[5].setText(NMSResource.getUIString("confirm_password") + ":");
	}

	private void loadPreferencesSetting(){
		jTextFieldMaxClients.setText(String.valueOf(preferences.maxNumOfRemoteClients));
		// Both fields of a pair get the stored password, so an untouched page passes the match
		// check.
		jPasswordFieldMonitor.setText(preferences.monitorClientPassword);
		jPasswordFieldMonitorConfirm.setText(preferences.monitorClientPassword);
		jPasswordFieldEdit.setText(preferences.editClientPassword);
		jPasswordFieldEditConfirm.setText(preferences.editClientPassword);
	}

	/**
	 * Empty, non-numeric or out-of-int-range text such as "" or "abc" becomes -1, so the check's
	 * <= 0 test rejects it together with "0" and negative numbers.
	 */
	private int getMaxClients(){
		try{
			return Integer.parseInt(jTextFieldMaxClients.getText().trim());
		}catch (NumberFormatException e){
			return -1;
		}
	}

	/**
	 * Checks one password and its confirmation; shows the message and returns false on a fault.
	 */
	private boolean checkPassword(JPasswordField password, JPasswordField confirm){
		// Emptiness is tested first, so two empty fields are reported as an empty password rather
		// than accepted as matching.
		if (password.getPassword().length == 0){
			Preferences.showMessage(this, 1, NMSResource.getUIString("emsg_password_empty"));
			password.requestFocus();
			return false;
		}
		// Arrays.equals compares the characters exactly and nothing is trimmed, so "ab" and "ab "
		// do not match.
		if (!Arrays.equals(password.getPassword(), confirm.getPassword())){
			Preferences.showMessage(this, 1, NMSResource.getUIString("emsg_password_not_match"));
			confirm.requestFocus();
			return false;
		}
		return true;
	}

	public boolean checkPreferencesSetting(){
		if (getMaxClients() <= 0){
			Preferences.showMessage(this, 1, NMSResource.getUIString("emsg_max_clients_wrong"));
			jTextFieldMaxClients.requestFocus();
			return false;
		}
		if (!checkPassword(jPasswordFieldMonitor, jPasswordFieldMonitorConfirm)){
			return false;
		}
		return checkPassword(jPasswordFieldEdit, jPasswordFieldEditConfirm);
	}

	public void applyPreferencesSetting(){
		// After a passing check this value is positive. Only the first field of each pair is
		// stored, since the check made it equal to its confirmation.
		preferences.maxNumOfRemoteClients = getMaxClients();
		preferences.monitorClientPassword = new String(jPasswordFieldMonitor.getPassword());
		preferences.editClientPassword = new String(jPasswordFieldEdit.getPassword());
	}
}
