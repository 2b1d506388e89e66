/*
 * Runs a small Swing dialog that creates, edits or copies one SNMP agent profile, a row keyed by
 * agent IP address in the JetDbSnmpConfiguration table. Each constructor stores the owner,
 * configuration, IP and mode flag, builds the form in initComponents, and then startEditor uses
 * the flag either to clear the IP field or to fill the form from the stored row through
 * loadAgentProfileFromDb. Pressing OK runs addOrUpdateAgentProfileToDb, which validates the fields
 * and writes them as an added or updated row. It then refreshes a PreferencesFrame owner and
 * closes the dialog by routing a synthetic closing event through processWindowEvent. The load
 * switch and getSNMPVersion keep the combo index and the stored version code in step.
 */
package com.solbeza.nms.snmp.browser;

import com.solbeza.nms.jetdb.JetDbSnmpConfiguration;
import com.solbeza.nms.preferences.Preferences;
import com.solbeza.nms.preferences.PreferencesFrame;
import com.solbeza.nms.resource.NMSResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

public class SnmpAgentProfileEditor extends JDialog implements ComponentListener, ActionListener {
	private static final long serialVersionUID = -2667451129531779604L;
	private JFrame parentFrame;
	private JDialog parentDialog;
	private JetDbSnmpConfiguration jdbSnmpConfiguration;
	/**
	 * IP of the profile to load. Only startEditor reads it, during construction, so calling
	 * setAgentIP afterwards does not reload the form.
	 */
	private String agentIP;
	/**
	 * Mode taken from the three constants below. startEditor uses it to prepare the form, and
	 * addOrUpdateAgentProfileToDb uses it to choose between insert-or-replace and a plain update.
	 * Any other value leaves the form at its defaults, and OK then closes the dialog after
	 * validation without saving anything.
	 */
	private int flag;
	public static final int NEW_SNMP_AGENT_PROFILE = 1;
	public static final int EDIT_SNMP_AGENT_PROFILE = 2;
	public static final int DUPLICATE_SNMP_AGENT_PROFILE = 3;
	private JPanel mainContentPane;
	private JSplitPane jSplitPaneTopBottom;
	private JPanel jPanelTopSplit;

	/**
	 * Holds ten labels; indexes 0 to 8 receive text in initComponents and setCurrentLocale.
	 */
	private JLabel[] jLabel = new JLabel[10];
	private JTextField jTextFieldAgentIP, jTextFieldAgentPort;
	/**
	 * Starts with only SNMPv1 and SNMPv2c. An SNMPv3 entry at index 2 is appended only when a
	 * loaded row has version code 3.
	 */
	private JComboBox jComboBoxSNMPVersion;
	private JTextField jTextFieldROCommunity, jTextFieldRWCommunity;
	private JTextField jTextFieldV3Username;
	private JComboBox jComboBoxV3Auth;
	private JTextField jTextFieldV3AuthPassword;
	private JComboBox jComboBoxV3Encryption;
	private JTextField jTextFieldV3EncryptionPassword;
	private JTextField jTextFieldRequestRetries, jTextFieldRequestTimeout;
	private JButton JButtonOk, JButtonCancel, JButtonHelp;

	/**
	 * Construct a new dialog of SnmpAgentProfileEditor.
	 * 
	 * @param parentFrame
	 *            the parentFrame of this dialog.
	 * @param flag
	 *            the flag NEW_SNMP_AGENT_PROFILE/EDIT_SNMP_AGENT_PROFILE/DUPLICATE_SNMP_AGENT_PROFILE.
	 */
	public SnmpAgentProfileEditor(JFrame parentFrame, JetDbSnmpConfiguration jdbSnmpConfiguration, String agentIP,
			int flag) {
		// Both constructors run the same sequence. An exception from initComponents is only
		// printed, and startEditor still runs afterwards on whatever components were created.
		super(parentFrame);
		this.parentFrame = parentFrame;
		this.parentDialog = null;
		this.jdbSnmpConfiguration = jdbSnmpConfiguration;
		this.agentIP = agentIP;
		this.flag = flag;
		try {
			initComponents();
		} catch (Exception e) {
			e.printStackTrace();
		}
		startEditor();
	}

	/**
	 * Construct a new dialog of SnmpAgentProfileEditor.
	 * 
	 * @param parentDialog
	 *            the owner dialog of this dialog.
	 * @param flag
	 *            the flag NEW_SNMP_AGENT_PROFILE/EDIT_SNMP_AGENT_PROFILE/DUPLICATE_SNMP_AGENT_PROFILE.
	 */
	public SnmpAgentProfileEditor(JDialog parentDialog, JetDbSnmpConfiguration jdbSnmpConfiguration, String agentIP,
			int flag) {
		// Same as the frame constructor, except the owner dialog is kept so that a
		// PreferencesFrame owner is refreshed after a save. With parentFrame null, no frame is
		// re-enabled on close.
		super(parentDialog);
		this.parentFrame = null;
		this.parentDialog = parentDialog;
		this.jdbSnmpConfiguration = jdbSnmpConfiguration;
		this.agentIP = agentIP;
		this.flag = flag;
		try {
			initComponents();
		} catch (Exception e) {
			e.printStackTrace();
		}
		startEditor();
	}

	private void startEditor() {
		// NEW leaves every field except the IP at the defaults set in initComponents. EDIT and
		// DUPLICATE first reject an IP that fails Preferences.checkIPAddrFormat, showing the error
		// and leaving a blank IP with default values. Otherwise they fill the form from the stored
		// row.
		if (flag == NEW_SNMP_AGENT_PROFILE) {
			jTextFieldAgentIP.setText("");

		} else if (flag == EDIT_SNMP_AGENT_PROFILE) {
			// check the ip address of agentIP
			if (Preferences.checkIPAddrFormat(agentIP) == false) {
				Preferences.showMessage(this, 1, NMSResource
						.getUIString("emsg_ip_format_error"));
				jTextFieldAgentIP.setText("");
			} else {
				loadAgentProfileFromDb(agentIP);
				// The IP is the row key, so editing locks it. The update in
				// addOrUpdateAgentProfileToDb then targets the same row that was loaded.
				jTextFieldAgentIP.setEnabled(false);
			}

		} else if (flag == DUPLICATE_SNMP_AGENT_PROFILE) {
			// check the ip address of agentIP
			if (Preferences.checkIPAddrFormat(agentIP) == false) {
				Preferences.showMessage(this, 1, NMSResource
						.getUIString("emsg_ip_format_error"));
				jTextFieldAgentIP.setText("");
			} else {
				loadAgentProfileFromDb(agentIP);
				// Duplicating keeps all loaded settings but blanks the IP. The user must enter a
				// new key, and the copy is saved through the insert path.
				jTextFieldAgentIP.setText("");
			}
		}
	}

	/**
	 * Only the field changes, not the Swing owner given to the constructor. This frame is what
	 * processWindowEvent re-enables on close.
	 */
	public void setOwner(JFrame parentFrame) {
		this.parentFrame = parentFrame;
	}

	/**
	 * Only the field changes. This dialog is what addOrUpdateAgentProfileToDb checks for a
	 * PreferencesFrame to refresh.
	 */
	public void setOwner(JDialog parentDialog) {
		this.parentDialog = parentDialog;
	}

	public void setAgentIP(String agentIP) {
		this.agentIP = agentIP;
	}

	/**
	 * Replaces the configuration used by later saves. The form that startEditor has already filled
	 * is not reloaded.
	 */
	public void setJetDbSnmpConfiguration(JetDbSnmpConfiguration jdbSnmpConfiguration) {
		this.jdbSnmpConfiguration = jdbSnmpConfiguration;
	}

	private void initComponents() throws Exception {
		// Components Initialization
		this.addComponentListener(this);
		// Preferred, minimum and maximum sizes are all 340 by 230 and resizing is off, so pack
		// yields that fixed size.
		this.setLocationByPlatform(true);
		this.setPreferredSize(new Dimension(340, 230));
		this.setMinimumSize(this.getPreferredSize());
		this.setMaximumSize(this.getPreferredSize());
		this.setResizable(false);
		this
				.setTitle("JetView Pro SNMP Agent Profile Editor");
		mainContentPane = (JPanel) this.getContentPane();
		mainContentPane.setLayout(new BorderLayout());
		mainContentPane.setOpaque(true);

		jSplitPaneTopBottom = new JSplitPane();
		jPanelTopSplit = new JPanel();

		for (int i = 0; i < 10; i++) {
			jLabel[i] = new JLabel();
		}

		JButtonOk = new JButton();
		JButtonCancel = new JButton();
		JButtonHelp = new JButton();

		// Initialize Top Split Component
		mainContentPane.add(jSplitPaneTopBottom, BorderLayout.CENTER);
		jSplitPaneTopBottom.add(jPanelTopSplit, JSplitPane.TOP);
		// A divider size of 0 hides the split bar, so the form and the button bar read as one
		// panel.
		jSplitPaneTopBottom.setOrientation(JSplitPane.VERTICAL_SPLIT);
		jSplitPaneTopBottom.setDividerSize(0);
		// Keeps 64 pixels under the divider for the button bar; for a 230 pixel high dialog the
		// divider sits at 166. Before pack the dialog has no real size yet, so componentResized
		// recomputes the same value whenever the size changes.
		jSplitPaneTopBottom.setDividerLocation(getSize().height - 64);
		jSplitPaneTopBottom.setBorder(null);

		jPanelTopSplit.setLayout(new BorderLayout());

		// SNMP agent profile preferences
		Box snmpAgentProfileBox = Box.createVerticalBox();
		Box snmpAgentProfileBoxRow1 = Box.createHorizontalBox();
		Box snmpAgentProfileBoxRow2 = Box.createHorizontalBox();
		Box snmpAgentProfileBoxRow3 = Box.createHorizontalBox();
		Box snmpAgentProfileBoxRow4 = Box.createHorizontalBox();
		Box snmpAgentProfileBoxRow5 = Box.createHorizontalBox();
		snmpAgentProfileBox.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.gray));
		snmpAgentProfileBox.add(snmpAgentProfileBoxRow1);
		snmpAgentProfileBox.add(snmpAgentProfileBoxRow2);
		snmpAgentProfileBox.add(snmpAgentProfileBoxRow3);
		snmpAgentProfileBox.add(snmpAgentProfileBoxRow4);
		snmpAgentProfileBox.add(snmpAgentProfileBoxRow5);
		snmpAgentProfileBox.add(Box.createVerticalStrut(20));
		snmpAgentProfileBox.setPreferredSize(new Dimension(400, 130));
		snmpAgentProfileBox.setMaximumSize(snmpAgentProfileBox.getPreferredSize());
		snmpAgentProfileBox.setMinimumSize(snmpAgentProfileBox.getPreferredSize());

		jLabel[0].setText("IP Address:");
		jLabel[0].setPreferredSize(new Dimension(70, 20));
		jLabel[0].setMaximumSize(jLabel[0].getPreferredSize());
		jLabel[0].setMinimumSize(jLabel[0].getPreferredSize());
		jTextFieldAgentIP = new JTextField();
		jTextFieldAgentIP.setPreferredSize(new Dimension(140, 20));
		jTextFieldAgentIP.setMaximumSize(jTextFieldAgentIP.getPreferredSize());
		jTextFieldAgentIP.setMinimumSize(jTextFieldAgentIP.getPreferredSize());
		jTextFieldAgentIP.setEnabled(true);

		jLabel[1].setText("Port No.:");
		jLabel[1].setPreferredSize(new Dimension(60, 20));
		jLabel[1].setMaximumSize(jLabel[1].getPreferredSize());
		jLabel[1].setMinimumSize(jLabel[1].getPreferredSize());
		// Port starts at Preferences.DEFAULT_AGENT_PORT, retries at 4 and timeout at 5, and the
		// timeout label gives its unit as seconds.
		jTextFieldAgentPort = new JTextField(String.valueOf(Preferences.DEFAULT_AGENT_PORT));
		jTextFieldAgentPort.setPreferredSize(new Dimension(50, 20));
		jTextFieldAgentPort.setMaximumSize(jTextFieldAgentPort.getPreferredSize());
		jTextFieldAgentPort.setMinimumSize(jTextFieldAgentPort.getPreferredSize());
		jTextFieldAgentPort.setEnabled(true);

		jLabel[2].setText("SNMP Version:");
		jLabel[2].setPreferredSize(new Dimension(90, 20));
		jLabel[2].setMaximumSize(jLabel[2].getPreferredSize());
		jLabel[2].setMinimumSize(jLabel[2].getPreferredSize());
		jComboBoxSNMPVersion = new JComboBox();
		jComboBoxSNMPVersion.addItem(new String("SNMPv1"));
		jComboBoxSNMPVersion.addItem(new String("SNMPv2c"));
		jComboBoxSNMPVersion.setPreferredSize(new Dimension(90, 20));
		jComboBoxSNMPVersion.setMaximumSize(jComboBoxSNMPVersion.getPreferredSize());
		// Index -1 means no version is selected for a new profile. getSNMPVersion maps that to
		// code 0, so saving without choosing a version stores SNMPv1.
		jComboBoxSNMPVersion.setSelectedIndex(-1);

		jLabel[3].setText("Retries:");
		jLabel[3].setPreferredSize(new Dimension(60, 20));
		jLabel[3].setMaximumSize(jLabel[3].getPreferredSize());
		jLabel[3].setMinimumSize(jLabel[3].getPreferredSize());
		jTextFieldRequestRetries = new JTextField(String.valueOf(4));
		jTextFieldRequestRetries.setPreferredSize(new Dimension(50, 20));
		jTextFieldRequestRetries.setMaximumSize(jTextFieldRequestRetries.getPreferredSize());
		jTextFieldRequestRetries.setMinimumSize(jTextFieldRequestRetries.getPreferredSize());
		jLabel[4].setText("Timeout(s):");
		jLabel[4].setPreferredSize(new Dimension(90, 20));
		jLabel[4].setMaximumSize(jLabel[4].getPreferredSize());
		jLabel[4].setMinimumSize(jLabel[4].getPreferredSize());
		jTextFieldRequestTimeout = new JTextField(String.valueOf(5));
		jTextFieldRequestTimeout.setPreferredSize(new Dimension(50, 20));
		jTextFieldRequestTimeout.setMaximumSize(jTextFieldRequestTimeout.getPreferredSize());
		jTextFieldRequestTimeout.setMinimumSize(jTextFieldRequestTimeout.getPreferredSize());

		jLabel[5].setText("Read Community:");
		jLabel[5].setPreferredSize(new Dimension(100, 20));
		jLabel[5].setMaximumSize(jLabel[5].getPreferredSize());
		jLabel[5].setMinimumSize(jLabel[5].getPreferredSize());
		jTextFieldROCommunity = new JTextField();
		jTextFieldROCommunity.setPreferredSize(new Dimension(100, 20));
		jTextFieldROCommunity.setMaximumSize(jTextFieldROCommunity.getPreferredSize());
		jTextFieldROCommunity.setMinimumSize(jTextFieldROCommunity.getPreferredSize());

		jLabel[6].setText("Write Community:");
		jLabel[6].setPreferredSize(new Dimension(100, 20));
		jLabel[6].setMaximumSize(jLabel[6].getPreferredSize());
		jLabel[6].setMinimumSize(jLabel[6].getPreferredSize());
		jTextFieldRWCommunity = new JTextField();
		jTextFieldRWCommunity.setPreferredSize(new Dimension(100, 20));
		jTextFieldRWCommunity.setMaximumSize(jTextFieldRWCommunity.getPreferredSize());
		jTextFieldRWCommunity.setMinimumSize(jTextFieldRWCommunity.getPreferredSize());

		// V3 configuration parameters
		jLabel[7].setText("V3 Username:");
		jLabel[7].setPreferredSize(new Dimension(100, 20));
		jLabel[7].setMaximumSize(jLabel[7].getPreferredSize());
		jLabel[7].setMinimumSize(jLabel[7].getPreferredSize());
		jTextFieldV3Username = new JTextField();
		jTextFieldV3Username.setPreferredSize(new Dimension(80, 20));
		jTextFieldV3Username.setMaximumSize(jTextFieldV3Username.getPreferredSize());
		jTextFieldV3Username.setMinimumSize(jTextFieldV3Username.getPreferredSize());

		jLabel[8].setText("V3 Password:");
		jLabel[8].setPreferredSize(new Dimension(100, 20));
		jLabel[8].setMaximumSize(jLabel[8].getPreferredSize());
		jLabel[8].setMinimumSize(jLabel[8].getPreferredSize());
		jTextFieldV3AuthPassword = new JTextField();
		jTextFieldV3AuthPassword.setPreferredSize(new Dimension(80, 20));
		jTextFieldV3AuthPassword.setMaximumSize(jTextFieldV3AuthPassword.getPreferredSize());
		jTextFieldV3AuthPassword.setMinimumSize(jTextFieldV3AuthPassword.getPreferredSize());

		// The five rows hold, in order: the IP; port and version; retries and timeout; the read
		// community; and the write community. Trailing glue in each row pushes its fields to the
		// left.
		snmpAgentProfileBoxRow1.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
		snmpAgentProfileBoxRow1.add(jLabel[0]);
		snmpAgentProfileBoxRow1.add(Box.createHorizontalStrut(5));
		snmpAgentProfileBoxRow1.add(jTextFieldAgentIP);
		snmpAgentProfileBoxRow1.add(Box.createHorizontalGlue());

		snmpAgentProfileBoxRow2.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
		snmpAgentProfileBoxRow2.add(jLabel[1]);
		snmpAgentProfileBoxRow2.add(Box.createHorizontalStrut(5));
		snmpAgentProfileBoxRow2.add(jTextFieldAgentPort);
		snmpAgentProfileBoxRow2.add(Box.createHorizontalStrut(10));
		snmpAgentProfileBoxRow2.add(jLabel[2]);
		snmpAgentProfileBoxRow2.add(Box.createHorizontalStrut(5));
		snmpAgentProfileBoxRow2.add(jComboBoxSNMPVersion);
		snmpAgentProfileBoxRow2.add(Box.createHorizontalGlue());

		snmpAgentProfileBoxRow3.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
		snmpAgentProfileBoxRow3.add(jLabel[3]);
		snmpAgentProfileBoxRow3.add(Box.createHorizontalStrut(5));
		snmpAgentProfileBoxRow3.add(jTextFieldRequestRetries);
		snmpAgentProfileBoxRow3.add(Box.createHorizontalStrut(10));
		snmpAgentProfileBoxRow3.add(jLabel[4]);
		snmpAgentProfileBoxRow3.add(Box.createHorizontalStrut(5));
		snmpAgentProfileBoxRow3.add(jTextFieldRequestTimeout);
		snmpAgentProfileBoxRow3.add(Box.createHorizontalGlue());

		snmpAgentProfileBoxRow4.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
		snmpAgentProfileBoxRow4.add(jLabel[5]);
		snmpAgentProfileBoxRow4.add(Box.createHorizontalStrut(5));
		snmpAgentProfileBoxRow4.add(jTextFieldROCommunity);
		snmpAgentProfileBoxRow4.add(Box.createHorizontalGlue());

		snmpAgentProfileBoxRow5.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
		snmpAgentProfileBoxRow5.add(jLabel[6]);
		snmpAgentProfileBoxRow5.add(Box.createHorizontalStrut(5));
		snmpAgentProfileBoxRow5.add(jTextFieldRWCommunity);
		snmpAgentProfileBoxRow5.add(Box.createHorizontalGlue());

		jSplitPaneTopBottom.add(snmpAgentProfileBox, JSplitPane.TOP);

		// JDialog Buttom
		JButtonOk.setText("OK");
		// All three buttons report to actionPerformed, which tells them apart by comparing the
		// event source with each field.
		JButtonOk.addActionListener(this);
		JButtonCancel.setText("Cancel");
		JButtonCancel.addActionListener(this);
		JButtonHelp.setText("Help");
		JButtonHelp.addActionListener(this);

		Box buttomBar = Box.createHorizontalBox();
		buttomBar.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
		// The leading glue pushes OK and Cancel to the right edge of the bar.
		buttomBar.add(Box.createHorizontalGlue());
		buttomBar.add(JButtonOk);
		buttomBar.add(Box.createHorizontalStrut(5));
		buttomBar.add(JButtonCancel);

		jSplitPaneTopBottom.add(buttomBar, JSplitPane.BOTTOM);

		// setCurrentLocale replaces the hard-coded title, label and button texts with resource
		// strings before pack lays out the dialog.
		setCurrentLocale();
		this.pack();
	}

	public void setCurrentLocale() {
		// Public so the texts can be reapplied later. It only sets text and does not repack, so
		// the fixed label sizes chosen in initComponents stay as they are.
		this.setTitle("JetView Pro " + NMSResource.getUIString("snmp_agent_profile_editor"));
		jLabel[0].setText(NMSResource.getUIString("ip_adderss") + ":");
		jLabel[1].setText(NMSResource.getUIString("port_no") + ":");
		jLabel[2].setText("SNMP " + NMSResource.getUIString("version") + ":");
		jLabel[3].setText(NMSResource.getUIString("retries") + ":");
		jLabel[4].setText(NMSResource.getUIString("timeout") + " (s)" + ":");
		jLabel[5].setText(NMSResource.getUIString("snmp_read_community") + ":");
		jLabel[6].setText(NMSResource.getUIString("snmp_write_community") + ":");
		jLabel[7].setText(NMSResource.getUIString("snmp_v3_username") + ":");
		jLabel[8].setText(NMSResource.getUIString("snmp_v3_password") + ":");
		JButtonOk.setText(NMSResource.getUIString("ok"));
		JButtonCancel.setText(NMSResource.getUIString("cancel"));
		JButtonHelp.setText(NMSResource.getUIString("help"));
	}

	protected void processWindowEvent(WindowEvent e) {
		// The superclass runs its normal close handling first. OK, Cancel and the window's own
		// close control all arrive here. Only a frame owner is re-enabled and given focus.
		super.processWindowEvent(e);
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			if (parentFrame != null) {
				parentFrame.setEnabled(true);
				parentFrame.requestFocus();
			}
		}
	}

	private boolean loadAgentProfileFromDb(String agentIP) {
		// Reads only the first row returned for the IP; if the query yields null or no row, the
		// form keeps its defaults. The boolean result is false on every path, and the one caller
		// ignores it.
		ResultSet rs = jdbSnmpConfiguration.getRowFromSnmpAgentProfileTb(agentIP);
		if (rs == null) {
			return false;
		}

		try {
			if (rs.next()) {
				// AgentIP
				jTextFieldAgentIP.setText(rs.getString(2));
				// Port No.
				jTextFieldAgentPort.setText(String.valueOf(rs.getInt(3)));
				// SNMP Version
				switch(rs.getInt(4)) {
				// Stored version codes 0, 1 and 3 map to combo indexes 0, 1 and 2, the inverse of
				// getSNMPVersion. Any other code falls back to SNMPv1 at index 0.
				case 0:
					jComboBoxSNMPVersion.setSelectedIndex(0);
					break;
				case 1:
					jComboBoxSNMPVersion.setSelectedIndex(1);
					break;
				case 3:
					// Index 2 must exist before it can be selected, so the SNMPv3 item is appended
					// first. startEditor calls this method at most once per dialog, so the item is
					// added only once.
					jComboBoxSNMPVersion.addItem(new String("SNMPv3"));
					jComboBoxSNMPVersion.setSelectedIndex(2);
					break;
				default:
					jComboBoxSNMPVersion.setSelectedIndex(0);		
				}
				
				
				// Columns 2 and 3 filled the IP and port. Columns 5, 6, 7, 9, 12 and 13 fill the
				// read community, write community, V3 username, V3 password, retries and timeout.
				// Columns 8, 10 and 11 are not read into the form.
				jTextFieldROCommunity.setText(rs.getString(5));
				jTextFieldRWCommunity.setText(rs.getString(6));
				jTextFieldV3Username.setText(rs.getString(7));
				jTextFieldV3AuthPassword.setText(rs.getString(9));
				jTextFieldRequestRetries.setText(String.valueOf(rs.getInt(12)));
				jTextFieldRequestTimeout.setText(String.valueOf(rs.getInt(13)));
			}
		} catch (SQLException e) {
			e.printStackTrace();
			Preferences.showMessage(this, 1, String.valueOf(e.getMessage()));
			// Disabling OK keeps a partly filled form from being written back. Cancel still closes
			// the dialog.
			JButtonOk.setEnabled(false);
		}
		return false;

	}
	
	private int getSNMPVersion(){
		
		// Turns the combo index back into the stored version code, so index 2 gives 3, not 2.
		// Index -1, with nothing selected, falls through to the final return and gives 0.
		switch (jComboBoxSNMPVersion.getSelectedIndex()) {
		case 0:
			return 0;     // SNMPv1
		case 1:
			return 1;     // SNMPv2c
		case 2:    
			return 3;     // SNMPv3
		}
		return 0;
	}

	/**
	 * Validates in field order. Each failure shows a message, focuses the offending field and
	 * returns with the dialog still open. Port, retries and timeout are checked for
	 * emptiness and then for plain integer text before anything is saved.
	 */
	private void addOrUpdateAgentProfileToDb() {
		// Check if editor information is OK or not
		if (jTextFieldAgentIP.getText().trim().length() == 0) {
			// The IP is trimmed before both the emptiness test and Preferences.checkIPAddrFormat.
			// The same trimmed text is later used as the row key for lookup and save.
			Preferences.showMessage(this, 1, NMSResource
					.getUIString("emsg_ip_empty"));
			jTextFieldAgentIP.requestFocus();
			return;
		}
		// check the ip address of agentIP
		if (Preferences.checkIPAddrFormat(jTextFieldAgentIP.getText().trim()) == false) {
			Preferences.showMessage(this, 1, NMSResource
					.getUIString("emsg_ip_format_error"));
			jTextFieldAgentIP.requestFocus();
			return;
		}
		if (jTextFieldAgentPort.getText().trim().length() == 0) {
			Preferences.showMessage(this, 1, NMSResource
					.getUIString("emsg_port_empty"));
			jTextFieldAgentPort.requestFocus();
			return;
		}
		if (jTextFieldRequestRetries.getText().trim().length() == 0) {
			Preferences.showMessage(this, 1, NMSResource
					.getUIString("emsg_retry_empty"));
			jTextFieldRequestRetries.requestFocus();
			return;
		}
		if (jTextFieldRequestTimeout.getText().trim().length() == 0) {
			Preferences.showMessage(this, 1, NMSResource
					.getUIString("emsg_timeout_empty"));
			jTextFieldRequestTimeout.requestFocus();
			return;
		}
		try {
			// Only parsing is checked, not range: "0", "-3" or "70000" passes, while "4.5" or
			// "99999999999", which overflows int, fails. On failure the exception message is shown
			// and no field gets focus.
			Integer.valueOf(jTextFieldAgentPort.getText().trim());
			Integer.valueOf(jTextFieldRequestRetries.getText().trim());
			Integer.valueOf(jTextFieldRequestTimeout.getText().trim());
		} catch (NumberFormatException e) {
			Preferences.showMessage(this, 1, String.valueOf(e.getMessage()));
			return;
		}
		// Index 2 exists only for a loaded SNMPv3 row, so every other selection, including none,
		// requires both communities instead. Each text must be 1 to 255 characters after trimming,
		// so a 256 character community is refused.
		if (jComboBoxSNMPVersion.getSelectedIndex() == 2) {	// SNMPv3
			if (jTextFieldV3Username.getText().trim().length() == 0) {
				Preferences.showMessage(this, 1, NMSResource
						.getUIString("emsg_v3_username_emtpy"));
				jTextFieldV3Username.requestFocus();
				return;
			} else if (jTextFieldV3Username.getText().trim().length() > 255) {
				Preferences.showMessage(this, 1, NMSResource
						.getUIString("emsg_v3_username_too_long"));
				jTextFieldV3Username.requestFocus();
				return;
			}
			if (jTextFieldV3AuthPassword.getText().trim().length() == 0) {
				Preferences.showMessage(this, 1, NMSResource
						.getUIString("emsg_v3_password_empty"));
				jTextFieldV3AuthPassword.requestFocus();
				return;
			} else if (jTextFieldV3AuthPassword.getText().trim().length() > 255) {
				Preferences.showMessage(this, 1, NMSResource
						.getUIString("emsg_v3_password_too_long"));
				jTextFieldV3AuthPassword.requestFocus();
				return;
			}
		} else {		// SNMPv1 or SNMPv2c
			if (jTextFieldROCommunity.getText().trim().length() == 0) {
				Preferences.showMessage(this, 1, NMSResource
						.getUIString("emsg_read_comm_empty"));
				jTextFieldROCommunity.requestFocus();
				return;
			} else if (jTextFieldROCommunity.getText().trim().length() > 255) {
				Preferences.showMessage(this, 1, NMSResource
						.getUIString("emsg_read_comm_len_too_long"));
				jTextFieldROCommunity.requestFocus();
				return;
			}
			if (jTextFieldRWCommunity.getText().trim().length() == 0) {
				Preferences.showMessage(this, 1, NMSResource
						.getUIString("emsg_write_comm_empty"));
				jTextFieldRWCommunity.requestFocus();
				return;
			} else if (jTextFieldRWCommunity.getText().trim().length() > 255) {
				Preferences.showMessage(this, 1, NMSResource
						.getUIString("emsg_write_comm_len_too_long"));
				jTextFieldRWCommunity.requestFocus();
				return;
			}
		}

		// New and duplicate profiles first look up the trimmed IP. A null result or an empty
		// result set means the key is free, and a row is inserted. The (char) 0 and "" arguments
		// are passed as the same fixed values on every save path.
		if (flag == NEW_SNMP_AGENT_PROFILE || flag == DUPLICATE_SNMP_AGENT_PROFILE) {
			ResultSet rs = jdbSnmpConfiguration.getRowFromSnmpAgentProfileTb(jTextFieldAgentIP
					.getText().trim());
			System.out.println("jTextFieldAgentIP=" + jTextFieldAgentIP.getText().trim());
			try {
				if (rs == null || rs.next() == false) {
					jdbSnmpConfiguration.addRow2SnmpAgentProfileTb(jTextFieldAgentIP.getText()
							.trim(), Integer.valueOf(jTextFieldAgentPort.getText().trim())
							.intValue(), (char)getSNMPVersion(), jTextFieldROCommunity
							.getText().trim(), jTextFieldRWCommunity.getText().trim(),
							jTextFieldV3Username.getText().trim(), (char) 0, jTextFieldV3AuthPassword
									.getText().trim(), (char) 0, "", Integer.valueOf(
									jTextFieldRequestRetries.getText().trim()).intValue(), Integer
									.valueOf(jTextFieldRequestTimeout.getText().trim()).intValue());
				} else {
					// An existing key brings up a Yes, No or Cancel prompt. Yes overwrites the
					// row, and No returns with the dialog still open so a different IP can be
					// entered. Cancel, or closing the prompt, skips the write but still falls
					// through to the refresh and closes the dialog.
					int result = JOptionPane.showConfirmDialog(this, NMSResource
							.getUIString("emsg_do_you_replace_it"), jTextFieldAgentIP.getText()
							.trim()
							+ NMSResource.getUIString("emsg_profile_is_existed"),
							JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE);
					if (result == JOptionPane.YES_OPTION) {
						jdbSnmpConfiguration.updateRow2SnmpAgentProfileTb(jTextFieldAgentIP
								.getText().trim(), Integer.valueOf(
								jTextFieldAgentPort.getText().trim()).intValue(), (char) getSNMPVersion(),
								jTextFieldROCommunity.getText().trim(),
								jTextFieldRWCommunity.getText().trim(),
								jTextFieldV3Username.getText().trim(), (char) 0,
								jTextFieldV3AuthPassword.getText().trim(), (char) 0, "",
								Integer.valueOf(jTextFieldRequestRetries.getText().trim()),
								Integer.valueOf(jTextFieldRequestTimeout.getText().trim()));
					} else if (result == JOptionPane.NO_OPTION) {
						return;
					}
				}
			} catch (SQLException e) {
				// An SQLException on this path shows its message and leaves the dialog open, so
				// nothing after it runs.
				e.printStackTrace();
				Preferences.showMessage(this, 1, String.valueOf(e.getMessage()));
				return;
			}
		} else if (flag == EDIT_SNMP_AGENT_PROFILE) {
			// Editing writes straight over the row for the locked IP, with no lookup or
			// confirmation.
			jdbSnmpConfiguration.updateRow2SnmpAgentProfileTb(jTextFieldAgentIP.getText().trim(),
					Integer.valueOf(jTextFieldAgentPort.getText().trim()).intValue(),
					(char) getSNMPVersion(),
					jTextFieldROCommunity.getText().trim(),
					jTextFieldRWCommunity.getText().trim(), jTextFieldV3Username.getText()
							.trim(), (char) 0, jTextFieldV3AuthPassword.getText().trim(),
					(char) 0, "", Integer.valueOf(jTextFieldRequestRetries.getText().trim()),
					Integer.valueOf(jTextFieldRequestTimeout.getText().trim()));
		}

		// The owner is matched by class name. When the name contains PreferencesFrame, the owner
		// is cast and updatePrefSnmpConfiguration is called on it after every completed pass
		// through the save logic.
		if (parentDialog != null
				&& parentDialog.getClass().toString().indexOf("PreferencesFrame") >= 0) {
			((PreferencesFrame) parentDialog).updatePrefSnmpConfiguration();
		}

		// Close dialog
		WindowEvent we = new WindowEvent(this, WindowEvent.WINDOW_CLOSING);
		// Closing reuses processWindowEvent, so a frame owner is re-enabled exactly as it is on
		// Cancel.
		processWindowEvent(we);
	}

	/** Invoked when an action occurs. */
	public void actionPerformed(ActionEvent event) {
		// OK leaves the dialog open whenever validation, a database error or a No answer stops
		// addOrUpdateAgentProfileToDb before its final close.
		Object source = event.getSource();
		if (source == JButtonOk) {
			addOrUpdateAgentProfileToDb();
		} else if (source == JButtonCancel) {
			WindowEvent we = new WindowEvent(this, WindowEvent.WINDOW_CLOSING);
			processWindowEvent(we);
		}
	}

	/** Invoked when the component has been made invisible. */
	public void componentHidden(ComponentEvent e) {
	}

	/** Invoked when the component's position changes. */
	public void componentMoved(ComponentEvent e) {
	}

	/** Invoked when the component's size changes. */
	public void componentResized(ComponentEvent e) {
		// Reset jSplitPaneTopBottom divider location
		jSplitPaneTopBottom.setDividerLocation(getSize().height - 64);
	}

	/** Invoked when the component has been made visible. */
	public void componentShown(ComponentEvent e) {
	}

}
