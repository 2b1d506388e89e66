/*
 * Builds the language page of the preferences dialog and carries out a language change. The
 * constructor keeps the dialog, the main window and every other page so that Apply can relabel
 * them. initComponents builds the row and labels it, then initComboBoxItem fills the list from
 * LANGUAGES and selects the stored language. Apply reaches changeLanguage through actionPerformed;
 * it saves the choice, switches NMSResource, and then calls setCurrentLocale on each held
 * component, so all text is read again from NMSResource.
 */
package com.solbeza.nms.preferences;

import com.solbeza.nms.NMSMainFrame;
import com.solbeza.nms.map.JetDeviceTreeMenu;
import com.solbeza.nms.resource.NMSResource;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * The Select Language page. Apply stores the language, switches NMSResource to it and relabels
 * the preferences dialog, its pages and the main window.
 */
public class PrefSelectLanguagePanel extends PreferenceContentPanel implements ActionListener {
	/** The names NMSResource.setCurrentLocale(String) knows, each in its own language. */
	static final String[] LANGUAGES = {Preferences.DEFAULT_LANGUAGE, "\u7e41\u9ad4\u4e2d\u6587", "\u7b80\u4f53\u4e2d\u6587",
		"\u0440\u0443\u0441\u0441\u043a\u0438\u0439"};

	/**
	 * May be null; changeLanguage then skips relabelling the main window.
	 */
	private NMSMainFrame mf;
	private PreferencesFrame preferenceFrame;
	private Preferences preferences;
	private PrefLicensePanel licensePanel;
	private PrefApplicationsPanel applicationsPanel;
	private PrefDesktopBgPanel desktopBgPanel;
	private PrefEventPanel eventPanel;
	private PrefEventStatusColorsPanel eventStatusColorsPanel;
	private PrefRemoteAccessPanel remoteAccessPanel;
	private PrefSmtpConfigurationPanel smtpConfigurationPanel;
	private PrefSnmpTrapReceiverPanel snmpTrapReceiverPanel;
	private PrefEventActionsPanel eventActionsPanel;
	private PrefSnmpConfigurationPanel snmpConfigurationPanel;
	private JetDeviceTreeMenu jetDeviceTreeMenu;

	/**
	 * Index 0 is the section heading and index 1 the caption before the list.
	 */
	private JLabel[] jLabel = new JLabel[2];
	private JComboBox jComboBoxLanguage;
	private JButton jButtonApply;

	public PrefSelectLanguagePanel(NMSMainFrame mf, PreferencesFrame preferenceFrame, Preferences preferences,
			PrefLicensePanel licensePanel, PrefApplicationsPanel applicationsPanel, PrefDesktopBgPanel desktopBgPanel,
			PrefEventPanel eventPanel, PrefEventStatusColorsPanel eventStatusColorsPanel, PrefRemoteAccessPanel remoteAccessPanel,
			PrefSmtpConfigurationPanel smtpConfigurationPanel, PrefSnmpTrapReceiverPanel snmpTrapReceiverPanel,
			PrefEventActionsPanel eventActionsPanel, PrefSnmpConfigurationPanel snmpConfigurationPanel,
			JetDeviceTreeMenu jetDeviceTreeMenu){
		this.mf = mf;
		this.preferenceFrame = preferenceFrame;
		this.preferences = preferences;
		this.licensePanel = licensePanel;
		this.applicationsPanel = applicationsPanel;
		this.desktopBgPanel = desktopBgPanel;
		this.eventPanel = eventPanel;
		this.eventStatusColorsPanel = eventStatusColorsPanel;
		this.remoteAccessPanel = remoteAccessPanel;
		this.smtpConfigurationPanel = smtpConfigurationPanel;
		this.snmpTrapReceiverPanel = snmpTrapReceiverPanel;
		this.eventActionsPanel = eventActionsPanel;
		this.snmpConfigurationPanel = snmpConfigurationPanel;
		this.jetDeviceTreeMenu = jetDeviceTreeMenu;
		// The components are built before the list is filled, because initComboBoxItem needs
		// jComboBoxLanguage to exist. An exception is only printed, which leaves the page partly
		// built.
		try{
			initComponents();
			initComboBoxItem();
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	void initComponents() throws Exception {
		jPanelContent.setLayout(new BorderLayout());
		jLabel[0] = new JLabel();
		jLabel[1] = new JLabel();
		setFixedSize(jLabel[1], 120, 20);
		jComboBoxLanguage = new JComboBox();
		setFixedSize(jComboBoxLanguage, 160, 20);
		jButtonApply = new JButton();
		jButtonApply.addActionListener(this);

		Box box = Box.createVerticalBox();
		box.add(createSectionRow(jLabel[0]));
		box.add(createRow(jLabel[1], jComboBoxLanguage, jButtonApply));
		jPanelContent.add(box, BorderLayout.NORTH);
		// Runs last because it sets text on the labels and the button made above.
		setCurrentLocale();
	}

	/**
	 * Reads every caption again from NMSResource; changeLanguage calls it after switching the
	 * locale, so the page shows the new language.
	 */
	public void setCurrentLocale(){
		setTitle(NMSResource.getUIString("SelectLanguage"));
		jLabel[0].setText(NMSResource.getUIString("SelectLanguage"));
		jLabel[1].setText(NMSResource.getUIString("language") + ":");
		jButtonApply.setText(NMSResource.getUIString("apply"));
	}

	/**
	 * Refills the list and selects the language now in the preferences.
	 */
	public void initComboBoxItem(){
		// Clearing first lets the method be called again without doubling the entries.
		jComboBoxLanguage.removeAllItems();
		for (int i = 0; i < LANGUAGES.length; i++){
			jComboBoxLanguage.addItem(LANGUAGES[i]);
		}
		jComboBoxLanguage.setSelectedItem(preferences.Language);
		// Falls back to the first entry whenever the stored name left no entry selected.
		if (jComboBoxLanguage.getSelectedIndex() < 0){
			jComboBoxLanguage.setSelectedIndex(0);
		}
	}

	private void changeLanguage(){
		// The choice is saved before the locale switch, so it is stored even if the relabelling
		// below fails.
		preferences.Language = (String)jComboBoxLanguage.getSelectedItem();
		preferences.saveLanguagePref();
		// Must come before the setCurrentLocale calls below, since each of them reads its text
		// through NMSResource.getUIString.
		NMSResource.setCurrentLocale(preferences.Language);
		// the service reloads the preferences and follows the language
		NMSMainFrame.client.preferencesUpdate();

		// Relabels the dialog, this page and then every other page. A page added to the dialog
		// needs its own call here, or it keeps the old language.
		preferenceFrame.setCurrentLocale();
		setCurrentLocale();
		licensePanel.setCurrentLocale();
		applicationsPanel.setCurrentLocale();
		desktopBgPanel.setCurrentLocale();
		eventPanel.setCurrentLocale();
		eventStatusColorsPanel.setCurrentLocale();
		remoteAccessPanel.setCurrentLocale();
		smtpConfigurationPanel.setCurrentLocale();
		snmpTrapReceiverPanel.setCurrentLocale();
		eventActionsPanel.setCurrentLocale();
		snmpConfigurationPanel.setCurrentLocale();
		jetDeviceTreeMenu.setCurrentLocale();
		if (mf != null){
			mf.setCurrentLocale();
		}
		// Repaints the dialog once all of its text has been changed.
		preferenceFrame.repaint();
	}

	/**
	 * Only the Apply button is registered with this listener.
	 */
	public void actionPerformed(ActionEvent e){
		if (e.getSource() == jButtonApply){
			changeLanguage();
		}
	}
}
