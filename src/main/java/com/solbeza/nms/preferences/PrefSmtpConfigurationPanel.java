/*
 * Edits the SMTP settings held in a shared Preferences object. The constructor builds the fields
 * and copies the stored values into them. checkPreferencesSetting validates what was typed, and
 * applyPreferencesSetting writes the field values back into Preferences, so a caller runs the
 * check first and applies only when it returns true. Ticking the authentication box turns the user
 * name and password fields on or off through enableAuthentication.
 */
package com.solbeza.nms.preferences;

import com.solbeza.nms.resource.NMSResource;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * The SMTP Configuration page: the mail server and sender account the e-mail event actions use,
 * with optional authentication.
 */
public class PrefSmtpConfigurationPanel extends PreferenceContentPanel implements ActionListener {
	private Preferences preferences;

	/**
	 * Index 0 is the section heading; indexes 1 to 4 caption the server, account, user name and
	 * password fields.
	 */
	private JLabel[] jLabel = new JLabel[5];
	private JTextField jTextFieldSmtpServer;
	private JTextField jTextFieldMailAccount;
	private JCheckBox jCheckBoxAuthentication;
	private JTextField jTextFieldUserName;
	private JPasswordField jPasswordFieldPassword;

	public PrefSmtpConfigurationPanel(Preferences preferences){
		this.preferences = preferences;
		// The fields must exist before loadPreferencesSetting fills them; an exception is only
		// printed.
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
		jTextFieldSmtpServer = new JTextField();
		setFixedSize(jTextFieldSmtpServer, 240, 20);
		jTextFieldMailAccount = new JTextField();
		setFixedSize(jTextFieldMailAccount, 240, 20);
		jCheckBoxAuthentication = new JCheckBox();
		// Lets actionPerformed enable or disable the credential fields when the box is ticked.
		jCheckBoxAuthentication.addActionListener(this);
		jTextFieldUserName = new JTextField();
		setFixedSize(jTextFieldUserName, 200, 20);
		jPasswordFieldPassword = new JPasswordField();
		setFixedSize(jPasswordFieldPassword, 200, 20);

		Box box = Box.createVerticalBox();
		box.add(createSectionRow(jLabel[0]));
		box.add(createRow(jLabel[1], jTextFieldSmtpServer));
		box.add(createRow(jLabel[2], jTextFieldMailAccount));
		box.add(createRow(jCheckBoxAuthentication));
		box.add(createRow(jLabel[3], jTextFieldUserName));
		box.add(createRow(jLabel[4], jPasswordFieldPassword));
		jPanelContent.add(box, BorderLayout.NORTH);
		// Called last because it sets text on every label and on the checkbox made above.
		setCurrentLocale();
	}

	public void setCurrentLocale(){
		setTitle(NMSResource.getUIString("smtp_configuration"));
		jLabel[0].setText(NMSResource.getUIString("smtp_configuration"));
		jLabel[1].setText(NMSResource.getUIString("smtp_server") + ":");
		jLabel[2].setText(NMSResource.getUIString("mail_account") + ":");
		jCheckBoxAuthentication.setText(NMSResource.getUIString("smtp_authentication"));
		jLabel[3].setText(NMSResource.getUIString("user_name") + ":");
		jLabel[4].setText(NMSResource.getUIString("password") + ":");
	}

	private void loadPreferencesSetting(){
		jTextFieldSmtpServer.setText(preferences.smtpServer);
		jTextFieldMailAccount.setText(preferences.smtpMailAccount);
		jCheckBoxAuthentication.setSelected(preferences.smtpAuthentication);
		jTextFieldUserName.setText(preferences.smtpUserName);
		jPasswordFieldPassword.setText(preferences.smtpPassword);
		// Brings the enabled state of the credential fields in line with the stored authentication
		// flag.
		enableAuthentication();
	}

	private void enableAuthentication(){
		// Disabling only greys the fields out. Their text stays and is still written back by
		// applyPreferencesSetting.
		jTextFieldUserName.setEnabled(jCheckBoxAuthentication.isSelected());
		jPasswordFieldPassword.setEnabled(jCheckBoxAuthentication.isSelected());
	}

	/**
	 * The page may stay empty (no e-mail actions). Once a server is given the sender account is
	 * needed, and authentication needs a user name.
	 */
	public boolean checkPreferencesSetting(){
		String server = jTextFieldSmtpServer.getText().trim();
		String account = jTextFieldMailAccount.getText().trim();
		// The checks run in order and stop at the first failure, which shows a message and moves
		// focus to the field concerned.
		if (server.length() > 0 && account.length() == 0){
			Preferences.showMessage(this, 1, NMSResource.getUIString("emsg_mail_account_empty"));
			jTextFieldMailAccount.requestFocus();
			return false;
		}
		// The account needs an '@' after at least one character and no blank. 'admin@host' passes,
		// while '@host' (index 0) and 'a b@host' fail.
		if (account.length() > 0 && (account.indexOf('@') <= 0 || account.indexOf(' ') >= 0)){
			Preferences.showMessage(this, 1, NMSResource.getUIString("emsg_mail_account_wrong"));
			jTextFieldMailAccount.requestFocus();
			return false;
		}
		// With both fields empty, none of the checks above or here fails, so the page can be left
		// blank.
		if (account.length() > 0 && server.length() == 0){
			Preferences.showMessage(this, 1, NMSResource.getUIString("emsg_smtp_server_empty"));
			jTextFieldSmtpServer.requestFocus();
			return false;
		}
		// Runs even when no server is given, so a ticked box with no user name always blocks the
		// save.
		if (jCheckBoxAuthentication.isSelected() && jTextFieldUserName.getText().trim().length() == 0){
			Preferences.showMessage(this, 1, NMSResource.getUIString("emsg_user_name_empty"));
			jTextFieldUserName.requestFocus();
			return false;
		}
		return true;
	}

	/**
	 * Server, account and user name are trimmed, but the password is kept exactly as typed.
	 */
	public void applyPreferencesSetting(){
		preferences.smtpServer = jTextFieldSmtpServer.getText().trim();
		preferences.smtpMailAccount = jTextFieldMailAccount.getText().trim();
		preferences.smtpAuthentication = jCheckBoxAuthentication.isSelected();
		preferences.smtpUserName = jTextFieldUserName.getText().trim();
		// getPassword returns a char array, which is turned into the String field that Preferences
		// holds.
		preferences.smtpPassword = new String(jPasswordFieldPassword.getPassword());
	}

	public void actionPerformed(ActionEvent e){
		if (e.getSource() == jCheckBoxAuthentication){
			enableAuthentication();
		}
	}
}
