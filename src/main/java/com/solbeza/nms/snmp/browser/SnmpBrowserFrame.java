/*
 * Provides a window that sends SNMP GET, GETNEXT walks and SET requests through SNMP4J to the one
 * agent given by setSnmpDeviceIPAddress. Port, version, communities, retries and timeout come from
 * that agent's profile row. Ticking a file in the left MIB table stores its flag and rebuilds two
 * maps between names and OIDs, parsed from the ticked files with regular expressions. These maps
 * let the user type names such as sysDescr.0 and label result rows. Button clicks check input on
 * the event thread, then a worker thread sends the request and posts rows, status and errors back
 * through SwingUtilities.invokeLater. The Snmp session opens on the first request, is shared by
 * later ones and is closed in dispose, which also sets the closed flag that ends a walk.
 */
package com.solbeza.nms.snmp.browser;

import com.solbeza.nms.NMSMainFrame;
import com.solbeza.nms.jetdb.JetDbConnection;
import com.solbeza.nms.jetdb.JetDbSnmpConfiguration;
import com.solbeza.nms.preferences.Preferences;
import com.solbeza.nms.resource.NMSResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.AbstractVariable;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * SNMP browser for one agent: get one OID, walk a subtree and set a value, with the settings of
 * the agent's profile in JetDbSnmpConfiguration. The loaded MIB files of the MIB table there
 * give the OIDs their names.
 */
public class SnmpBrowserFrame extends JFrame implements ActionListener {
	private static final long serialVersionUID = 4406209722381622551L;
	Logger logger = Logger.getLogger(SnmpBrowserFrame.class);

	// Types a value can be set as, in the order of the type combo box.
	private static final int[] SET_SYNTAXES = { SMIConstants.SYNTAX_INTEGER, SMIConstants.SYNTAX_OCTET_STRING,
			SMIConstants.SYNTAX_OBJECT_IDENTIFIER, SMIConstants.SYNTAX_IPADDRESS, SMIConstants.SYNTAX_COUNTER32,
			SMIConstants.SYNTAX_GAUGE32, SMIConstants.SYNTAX_TIMETICKS };

	// Nodes the MIB files import from the SMI modules, which are not in the MIB table.
	private static final String[][] SMI_NODES = { { "iso", "1" }, { "org", "1.3" }, { "dod", "1.3.6" },
			{ "internet", "1.3.6.1" }, { "mgmt", "1.3.6.1.2" }, { "mib-2", "1.3.6.1.2.1" },
			{ "experimental", "1.3.6.1.3" }, { "private", "1.3.6.1.4" }, { "enterprises", "1.3.6.1.4.1" },
			{ "snmpV2", "1.3.6.1.6" }, { "snmpModules", "1.3.6.1.6.3" } };

	// "name <macro> ... ::= { parent 1 2 }" of a MIB file; the name is a whole word, not the end of
	// a module name such as SNMPv2-TC before an imported macro, and "name OBJECT IDENTIFIER" only
	// counts when "::=" follows, not as a member of a SEQUENCE
	private static final Pattern MIB_DEFINITION = Pattern.compile("(?<![A-Za-z0-9-])([a-z][A-Za-z0-9-]*)\\s+"
			+ "(?:OBJECT\\s+IDENTIFIER(?=\\s*::=)|OBJECT-TYPE|MODULE-IDENTITY|OBJECT-IDENTITY|NOTIFICATION-TYPE|OBJECT-GROUP|"
			+ "NOTIFICATION-GROUP|MODULE-COMPLIANCE)\\b(?:(?!::=).)*::=\\s*\\{([^}]*)\\}", Pattern.DOTALL);

	private NMSMainFrame mainFrame;
	private JetDbSnmpConfiguration jdbSnmpConfiguration;
	/**
	 * Empty until setSnmpDeviceIPAddress is called; requests are refused while it fails
	 * checkIPAddrFormat.
	 */
	private String agentIP = "";

	// settings of the agent profile, the defaults are those of a new profile
	private int agentPort;
	/**
	 * Only SnmpConstants.version1 or version2c are ever set here.
	 */
	private int snmpVersion;
	private String readCommunity;
	private String writeCommunity;
	private int retries;
	/**
	 * In seconds; send multiplies it by 1000 for SNMP4J's milliseconds.
	 */
	private int timeout;

	/**
	 * Created by getSnmp on the first request and reused afterwards; read and replaced only under
	 * the lock on this.
	 */
	private Snmp snmp;
	/**
	 * Set by dispose. It is volatile because the walk thread and invokeLater callbacks read it
	 * without the lock.
	 */
	private volatile boolean closed = false;

	// MIB names: name to OID and OID to name
	private Map<String, OID> mibNames = new HashMap<String, OID>();
	/**
	 * Inverse of mibNames, rebuilt after it; when two names share an OID, only one of them is kept
	 * here.
	 */
	private Map<OID, String> mibOids = new HashMap<OID, String>();
	/**
	 * File path of each MIB table row at the same index as mibModel, so both are appended
	 * together.
	 */
	private List<String> mibPaths = new ArrayList<String>();

	private JTextField jTextFieldAgentIP;
	private JLabel jLabelProfile;
	private JButton jButtonProfile;
	private JTextField jTextFieldOID;
	private JTextField jTextFieldValue;
	private JComboBox jComboBoxType;
	private JButton jButtonGet, jButtonWalk, jButtonSet, jButtonClear;
	private DefaultTableModel resultModel;
	private JTable jTableResult;
	private DefaultTableModel mibModel;
	private JLabel jLabelStatus;

	public SnmpBrowserFrame(NMSMainFrame mainFrame, JetDbConnection jdbconn) {
		this.mainFrame = mainFrame;
		jdbSnmpConfiguration = new JetDbSnmpConfiguration(jdbconn, false);
		setProfileDefaults();
		try {
			initComponents();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Needs mibModel, so it must run after initComponents.
		loadMibList();
	}

	private void initComponents() throws Exception {
		setTitle(NMSResource.getUIString("snmpbrowser"));
		ImageIcon icon = NMSResource.getIcon("snmp");
		if (icon != null)
			setIconImage(icon.getImage());
		setSize(new Dimension(800, 500));
		setLocationRelativeTo(mainFrame);
		getContentPane().setLayout(new BorderLayout());

		// agent and its profile
		jTextFieldAgentIP = new JTextField();
		// The agent comes only from setSnmpDeviceIPAddress and cannot be typed here.
		jTextFieldAgentIP.setEditable(false);
		jTextFieldAgentIP.setPreferredSize(new Dimension(120, 20));
		// Maximum equal to preferred stops the horizontal box from stretching the field.
		jTextFieldAgentIP.setMaximumSize(jTextFieldAgentIP.getPreferredSize());
		jLabelProfile = new JLabel();
		jButtonProfile = new JButton(NMSResource.getUIString("snmp_edit_agent_profile"));
		jButtonProfile.addActionListener(this);

		Box agentRow = Box.createHorizontalBox();
		agentRow.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
		agentRow.add(new JLabel(NMSResource.getUIString("ip_adderss") + ":"));
		agentRow.add(Box.createHorizontalStrut(5));
		agentRow.add(jTextFieldAgentIP);
		agentRow.add(Box.createHorizontalStrut(10));
		agentRow.add(jLabelProfile);
		agentRow.add(Box.createHorizontalGlue());
		agentRow.add(jButtonProfile);

		// requests
		jTextFieldOID = new JTextField("1.3.6.1.2.1.1");
		jTextFieldOID.setPreferredSize(new Dimension(300, 20));
		// The large maximum lets this field take the spare width of its row, while the preferred
		// size sets its starting width.
		jTextFieldOID.setMaximumSize(new Dimension(2048, 20));
		jButtonGet = new JButton(NMSResource.getUIString("snmp_get"));
		jButtonGet.addActionListener(this);
		jButtonWalk = new JButton(NMSResource.getUIString("snmp_walk"));
		jButtonWalk.addActionListener(this);
		jButtonClear = new JButton(NMSResource.getUIString("snmp_clear"));
		jButtonClear.addActionListener(this);

		Box oidRow = Box.createHorizontalBox();
		oidRow.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
		oidRow.add(new JLabel(NMSResource.getUIString("snmp_oid") + ":"));
		oidRow.add(Box.createHorizontalStrut(5));
		oidRow.add(jTextFieldOID);
		oidRow.add(Box.createHorizontalStrut(10));
		oidRow.add(jButtonGet);
		oidRow.add(Box.createHorizontalStrut(5));
		oidRow.add(jButtonWalk);
		oidRow.add(Box.createHorizontalStrut(5));
		oidRow.add(jButtonClear);

		jTextFieldValue = new JTextField();
		jTextFieldValue.setPreferredSize(new Dimension(200, 20));
		jTextFieldValue.setMaximumSize(new Dimension(2048, 20));
		jComboBoxType = new JComboBox();
		// Item i of the combo box is SET_SYNTAXES[i]; makeVariable relies on this index match.
		for (int i = 0; i < SET_SYNTAXES.length; i++)
			jComboBoxType.addItem(AbstractVariable.getSyntaxString(SET_SYNTAXES[i]));
		jComboBoxType.setMaximumSize(jComboBoxType.getPreferredSize());
		jButtonSet = new JButton(NMSResource.getUIString("snmp_set"));
		jButtonSet.addActionListener(this);

		Box valueRow = Box.createHorizontalBox();
		valueRow.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
		valueRow.add(new JLabel(NMSResource.getUIString("snmp_value") + ":"));
		valueRow.add(Box.createHorizontalStrut(5));
		valueRow.add(jTextFieldValue);
		valueRow.add(Box.createHorizontalStrut(10));
		valueRow.add(new JLabel(NMSResource.getUIString("type") + ":"));
		valueRow.add(Box.createHorizontalStrut(5));
		valueRow.add(jComboBoxType);
		valueRow.add(Box.createHorizontalStrut(10));
		valueRow.add(jButtonSet);

		Box topBox = Box.createVerticalBox();
		topBox.add(agentRow);
		topBox.add(oidRow);
		topBox.add(valueRow);
		getContentPane().add(topBox, BorderLayout.NORTH);

		// results; a selected row fills the OID, value and type to set
		resultModel = new DefaultTableModel(new Object[] { NMSResource.getUIString("snmp_oid"),
				NMSResource.getUIString("Name"), NMSResource.getUIString("type"),
				NMSResource.getUIString("snmp_value") }, 0) {
			private static final long serialVersionUID = 1L;

			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		jTableResult = new JTable(resultModel);
		jTableResult.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jTableResult.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				int row = jTableResult.getSelectedRow();
				// Skips adjusting events and the -1 row that appears when the selection is
				// emptied, for example by Clear.
				if (e.getValueIsAdjusting() || row < 0)
					return;
				jTextFieldOID.setText(resultModel.getValueAt(row, 0).toString());
				// Column 2 holds the syntax string, the same text as the combo items. A type not
				// among the set types leaves the previous choice, because the combo is not
				// editable.
				jComboBoxType.setSelectedItem(resultModel.getValueAt(row, 2));
				jTextFieldValue.setText(resultModel.getValueAt(row, 3).toString());
			}
		});

		// MIB files of the MIB table; ticking one loads it
		mibModel = new DefaultTableModel(new Object[] { NMSResource.getUIString("snmp_mib_loaded"),
				NMSResource.getUIString("snmp_mib") }, 0) {
			private static final long serialVersionUID = 1L;

			public Class<?> getColumnClass(int column) {
				// Boolean as the column class makes column 0 render and edit as a check box.
				return column == 0 ? Boolean.class : String.class;
			}

			public boolean isCellEditable(int row, int column) {
				return column == 0;
			}
		};
		mibModel.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				// Only updates of the check box column react. addRow fires INSERT events, so
				// filling the table in loadMibList writes no flags back.
				if (e.getType() != TableModelEvent.UPDATE || e.getFirstRow() < 0 || e.getColumn() != 0)
					return;
				int row = e.getFirstRow();
				int flag = Boolean.TRUE.equals(mibModel.getValueAt(row, 0)) ? JetDbSnmpConfiguration.MIB_FILE_FLAG_LOADED
						: JetDbSnmpConfiguration.MIB_FILE_FLAG_AVAILABLE;
				// The model row indexes mibPaths directly. The whole name map is then rebuilt, not
				// just this file's part.
				jdbSnmpConfiguration.updateFlag2SnmpMibFileTb(mibPaths.get(row), flag, null);
				loadMibNames();
			}
		});
		JTable jTableMib = new JTable(mibModel);
		jTableMib.getColumnModel().getColumn(0).setMaxWidth(60);

		JSplitPane jSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(jTableMib),
				new JScrollPane(jTableResult));
		jSplitPane.setDividerLocation(200);
		getContentPane().add(jSplitPane, BorderLayout.CENTER);

		jLabelStatus = new JLabel(" ");
		jLabelStatus.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 10));
		getContentPane().add(jLabelStatus, BorderLayout.SOUTH);
	}

	/**
	 * Sets the agent to browse and takes the settings of its profile.
	 */
	public void setSnmpDeviceIPAddress(String ip) {
		// The lock keeps a worker inside send from reading agentIP and the profile fields in the
		// middle of the change.
		synchronized (this) {
			agentIP = ip;
			loadAgentProfile();
		}
		jTextFieldAgentIP.setText(ip);
		setTitle(NMSResource.getUIString("snmpbrowser") + " - " + ip);
	}

	// same values as JetDbSnmpConfiguration.addRow2SnmpAgentProfileTb(ip)
	private void setProfileDefaults() {
		agentPort = Preferences.DEFAULT_AGENT_PORT;
		snmpVersion = SnmpConstants.version1;
		readCommunity = "public";
		writeCommunity = "private";
		retries = 4;
		timeout = 5;
	}

	/**
	 * Reads the profile of the agent. An agent without one gets the default profile, so that it
	 * can be edited.
	 */
	private synchronized void loadAgentProfile() {
		// Defaults go first, so an agent with no row, or a failed read, does not keep the previous
		// agent's settings.
		setProfileDefaults();
		ResultSet rs = jdbSnmpConfiguration.getRowFromSnmpAgentProfileTb(agentIP);
		if (rs != null) {
			try {
				// Only the first matching row is used.
				if (rs.next()) {
					agentPort = rs.getInt("AGENT_PORT");
					// the profile editor stores 0 for SNMPv1 and 1 for SNMPv2c
					if (rs.getInt("AGENT_PROTOCOL") == 1)
						snmpVersion = SnmpConstants.version2c;
					readCommunity = rs.getString("SNMP_RO_COMMUNITY");
					writeCommunity = rs.getString("SNMP_RW_COMMUNITY");
					retries = rs.getInt("REQUEST_RETRIES");
					timeout = rs.getInt("REQUEST_TIMEOUT");
				} else if (Preferences.checkIPAddrFormat(agentIP)) {
					jdbSnmpConfiguration.addRow2SnmpAgentProfileTb(agentIP);
				}
				rs.close();
			} catch (SQLException e) {
				logger.error("Reading the SNMP agent profile of " + agentIP + " failed", e);
			}
		}
		// Shown after every load, defaults included, as version, port, retries and timeout, for
		// example "SNMPv1, … 4, … 5 s".
		jLabelProfile.setText((snmpVersion == SnmpConstants.version2c ? "SNMPv2c" : "SNMPv1") + ", "
				+ NMSResource.getUIString("port_no") + " " + agentPort + ", "
				+ NMSResource.getUIString("retries") + " " + retries + ", "
				+ NMSResource.getUIString("timeout") + " " + timeout + " s");
	}

	private void editAgentProfile() {
		SnmpAgentProfileEditor editor = new SnmpAgentProfileEditor(this, jdbSnmpConfiguration, agentIP,
				SnmpAgentProfileEditor.EDIT_SNMP_AGENT_PROFILE);
		editor.setModal(true);
		editor.setLocationRelativeTo(this);
		// The editor is modal, so this call blocks until it closes; the profile is then reloaded
		// to pick up any saved change.
		editor.setVisible(true);
		editor.dispose();
		loadAgentProfile();
	}

	private void loadMibList() {
		ResultSet rs = jdbSnmpConfiguration.getAllRowsFromSnmpMibFileTb();
		if (rs == null)
			return;
		try {
			while (rs.next()) {
				mibPaths.add(rs.getString("FILE_PATH"));
				// Column 0 is ticked only when FILE_FLAG equals the loaded flag.
				mibModel.addRow(new Object[] {
						Boolean.valueOf(rs.getInt("FILE_FLAG") == JetDbSnmpConfiguration.MIB_FILE_FLAG_LOADED),
						rs.getString("MIB_NAME") });
			}
			rs.close();
		} catch (SQLException e) {
			logger.error("Reading the MIB file table failed", e);
		}
		loadMibNames();
	}

	/**
	 * Rebuilds the names from the SMI nodes and the objects of the loaded MIB files. A definition
	 * gets its OID once its parent has one.
	 */
	private void loadMibNames() {
		Map<String, String[]> definitions = new HashMap<String, String[]>();
		// Only ticked files are read. A name defined again in a later file replaces the earlier
		// definition in the map.
		for (int i = 0; i < mibModel.getRowCount(); i++) {
			if (Boolean.TRUE.equals(mibModel.getValueAt(i, 0)))
				readMibFile(new File(mibPaths.get(i)), definitions);
		}
		mibNames.clear();
		for (int i = 0; i < SMI_NODES.length; i++)
			mibNames.put(SMI_NODES[i][0], new OID(SMI_NODES[i][1]));
		// Passes repeat until one resolves nothing, because a child can be met before its parent.
		// Example: sysDescr {system 1} seen before system {mib-2 1} is skipped in the first pass;
		// system then becomes 1.3.6.1.2.1.1, and the next pass gives sysDescr 1.3.6.1.2.1.1.1.
		// Definitions whose parent never resolves get no name.
		boolean resolved = true;
		while (resolved) {
			resolved = false;
			for (Iterator<Map.Entry<String, String[]>> it = definitions.entrySet().iterator(); it.hasNext();) {
				Map.Entry<String, String[]> definition = it.next();
				String[] parts = definition.getValue();
				// A numeric first part starts an absolute OID, for example {1 3 6} gives 1.3.6.
				OID parent = parts[0].matches("\\d+") ? new OID(parts[0]) : mibNames.get(parts[0]);
				if (parent == null)
					continue;
				OID oid = new OID(parent);
				for (int i = 1; i < parts.length; i++)
					oid.append(Integer.parseInt(parts[i]));
				mibNames.put(definition.getKey(), oid);
				// Removing through the iterator is what allows the map to shrink during the pass;
				// resolved marks that another pass is worth running.
				it.remove();
				resolved = true;
			}
		}
		// Built only once mibNames is final, so the reverse lookup matches it.
		mibOids.clear();
		for (Map.Entry<String, OID> name : mibNames.entrySet())
			mibOids.put(name.getValue(), name.getKey());
	}

	// Puts "name" -> {parent, sub-identifiers...} of every definition in the file.
	private void readMibFile(File file, Map<String, String[]> definitions) {
		// A missing file is logged at debug level and skipped, so the other ticked files still
		// load.
		if (!file.isFile()) {
			logger.debug("MIB file " + file + " not found");
			return;
		}
		try {
			// ISO-8859-1 maps every byte to one char, so any file decodes without error.
			String text = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
			// strings and comments may hold anything; whichever starts first hides the other
			Matcher hidden = Pattern.compile("\"[^\"]*\"|--[^\r\n]*").matcher(text);
			StringBuffer plain = new StringBuffer();
			while (hidden.find())
				hidden.appendReplacement(plain, hidden.group().startsWith("\"") ? "\"\"" : "");
			hidden.appendTail(plain);
			Matcher m = MIB_DEFINITION.matcher(plain);
			while (m.find()) {
				// Group 2 is the brace content, for example " mib-2 1 " splits into {mib-2, 1}.
				String[] parts = m.group(2).trim().split("\\s+");
				// "dod(6)" is parent dod as first part, sub-identifier 6 otherwise
				parts[0] = parts[0].replaceAll("\\(\\d+\\)$", "");
				// At least one sub-identifier is needed, and each must reduce to digits. For
				// example, {iso org(3) dod(6)} becomes {iso, 3, 6}.
				boolean valid = parts.length > 1;
				for (int i = 1; i < parts.length; i++) {
					parts[i] = parts[i].replaceAll("^.*\\((\\d+)\\)$", "$1");
					if (!parts[i].matches("\\d+"))
						valid = false;
				}
				if (valid)
					definitions.put(m.group(1), parts);
			}
		} catch (IOException e) {
			logger.error("Reading MIB file " + file + " failed", e);
		}
	}

	/**
	 * OID from dotted numbers or from a MIB name with an optional numeric suffix, as
	 * "sysDescr.0"; null if it is neither.
	 */
	private OID parseOid(String text) {
		// Accepts a leading dot, so ".1.3.6" works the same as "1.3.6".
		if (text.startsWith("."))
			text = text.substring(1);
		if (text.matches("\\d+(\\.\\d+)*"))
			return new OID(text);
		// A name and optional numeric suffixes: "sysDescr.0" gives group 1 "sysDescr" and group 2
		// ".0", whose leading dot is dropped before appending. Unknown names give null.
		Matcher m = Pattern.compile("([A-Za-z][A-Za-z0-9-]*)((\\.\\d+)*)").matcher(text);
		if (!m.matches() || !mibNames.containsKey(m.group(1)))
			return null;
		OID oid = new OID(mibNames.get(m.group(1)));
		if (m.group(2).length() > 0)
			oid.append(m.group(2).substring(1));
		return oid;
	}

	// MIB name of the longest known prefix of oid with the rest appended, "" if none is known.
	private String mibName(OID oid) {
		int[] value = oid.getValue();
		// Tries the whole OID first, then ever shorter prefixes. Example: 1.3.6.1.2.1.1.1.0, with
		// only sysDescr = 1.3.6.1.2.1.1.1 known, gives "sysDescr.0".
		for (int n = value.length; n > 0; n--) {
			String name = mibOids.get(new OID(value, 0, n));
			if (name != null)
				return n == value.length ? name : name + "." + new OID(value, n, value.length - n);
		}
		return "";
	}

	// Value of the type at index in the type combo box from text, null if text does not fit.
	private Variable makeVariable(int index, String text) {
		try {
			// A failed number parse throws NumberFormatException, which is an
			// IllegalArgumentException and is caught below. An octet string keeps the text
			// untrimmed, so its spaces are part of the value.
			switch (SET_SYNTAXES[index]) {
			case SMIConstants.SYNTAX_INTEGER:
				return new Integer32(Integer.parseInt(text.trim()));
			case SMIConstants.SYNTAX_OCTET_STRING:
				return new OctetString(text);
			case SMIConstants.SYNTAX_OBJECT_IDENTIFIER:
				return text.trim().matches("\\d+(\\.\\d+)*") ? new OID(text.trim()) : null;
			case SMIConstants.SYNTAX_IPADDRESS:
				return Preferences.checkIPAddrFormat(text.trim()) ? new IpAddress(text.trim()) : null;
			case SMIConstants.SYNTAX_COUNTER32:
				return new Counter32(Long.parseLong(text.trim()));
			case SMIConstants.SYNTAX_GAUGE32:
				return new Gauge32(Long.parseLong(text.trim()));
			case SMIConstants.SYNTAX_TIMETICKS:
				return new TimeTicks(Long.parseLong(text.trim()));
			}
		} catch (IllegalArgumentException e) {
			// not a number, or out of the type's range
		}
		return null;
	}

	private synchronized Snmp getSnmp() throws IOException {
		// After dispose no new session may be opened, so a late request fails with IOException
		// instead.
		if (closed)
			throw new IOException("SNMP browser closed");
		if (snmp == null) {
			snmp = new Snmp(new DefaultUdpTransportMapping());
			// listen starts receiving on the UDP transport, which send needs to get answers.
			snmp.listen();
		}
		return snmp;
	}

	// Sends one request with the profile's settings; null when no answer came in time.
	private PDU send(int type, VariableBinding vb, String community) throws IOException {
		CommunityTarget target = new CommunityTarget();
		// The profile is copied under the lock, so one request uses one consistent profile even if
		// it is reloaded meanwhile.
		synchronized (this) {
			// SET uses the write community; GET and GETNEXT use the read community.
			target.setCommunity(new OctetString(type == PDU.SET ? writeCommunity : readCommunity));
			target.setVersion(snmpVersion);
			target.setAddress(GenericAddress.parse("udp:" + agentIP + "/" + agentPort));
			target.setRetries(retries);
			// Seconds to milliseconds, for example 5 gives 5000.
			target.setTimeout(timeout * 1000L);
		}

		PDU request = new PDU();
		request.setType(type);
		request.add(vb);
		// The call waits for the answer, so it blocks the worker thread until a response arrives
		// or the retries run out. A null response means no answer came in time.
		ResponseEvent event = getSnmp().send(request, target);
		return event == null ? null : event.getResponse();
	}

	// Message for a missing answer, an error status or an unknown OID; null if response is good.
	private String errorText(PDU response, OID oid) {
		if (response == null)
			return NMSResource.getUIString("emsg_snmp_request_timeout") + ": " + agentIP;
		// noSuchName counts as an unknown OID; any other non-zero status is reported as a general
		// error.
		if (response.getErrorStatus() == PDU.noSuchName)
			return NMSResource.getUIString("emsg_snmp_unknown_oid") + ": " + oid + " (" + response.getErrorStatusText() + ")";
		if (response.getErrorStatus() != PDU.noError)
			return NMSResource.getUIString("emsg_snmp_error") + ": " + response.getErrorStatusText() + " (" + oid + ")";
		// Even with noError, an exception value such as noSuchObject or noSuchInstance means no
		// data for the OID.
		Variable variable = response.get(0).getVariable();
		if (variable.isException())
			return NMSResource.getUIString("emsg_snmp_unknown_oid") + ": " + oid + " (" + variable + ")";
		return null;
	}

	private void doGet(OID oid) throws IOException {
		PDU response = send(PDU.GET, new VariableBinding(oid), readCommunity);
		String error = errorText(response, oid);
		if (error != null) {
			showError(error);
			return;
		}
		// Each request carries one binding, so only the first one is shown.
		addResultRow(response.get(0));
		setStatus("1 " + NMSResource.getUIString("snmp_objects"));
	}

	// GETNEXT from root until the answer leaves the subtree or the agent's MIB ends.
	private void doWalk(OID root) throws IOException {
		OID next = root;
		int count = 0;
		// closed is checked before each request, so dispose ends a walk after the round trip in
		// progress.
		while (!closed) {
			PDU response = send(PDU.GETNEXT, new VariableBinding(next), readCommunity);
			// end of the MIB: noSuchName from SNMPv1 agents, endOfMibView from SNMPv2c ones
			if (response != null && (response.getErrorStatus() == PDU.noSuchName
					|| (response.getErrorStatus() == PDU.noError && response.get(0).getVariable().isException())))
				break;
			// A timeout or other error stops the walk with a message, and the rows added so far
			// are kept.
			String error = errorText(response, next);
			if (error != null) {
				showError(error);
				break;
			}
			VariableBinding vb = response.get(0);
			// Stops when the answer leaves the subtree, for example a walk of 1.3.6.1.2.1.1 ends
			// at an answer of 1.3.6.1.2.1.2.1. It also stops when the OID does not increase, so an
			// agent repeating an OID cannot keep the loop running.
			if (!vb.getOid().startsWith(root) || vb.getOid().compareTo(next) <= 0)
				break;
			addResultRow(vb);
			count++;
			next = vb.getOid();
		}
		// The count is shown even when the walk ended on an error.
		setStatus(count + " " + NMSResource.getUIString("snmp_objects"));
	}

	private void doSet(OID oid, Variable value) throws IOException {
		PDU response = send(PDU.SET, new VariableBinding(oid, value), writeCommunity);
		String error = errorText(response, oid);
		// SNMPv1 agents answer noSuchName also for an object that is not writable
		if (response != null && response.getErrorStatus() == PDU.noSuchName)
			error = NMSResource.getUIString("emsg_snmp_error") + ": " + response.getErrorStatusText() + " (" + oid + ")";
		if (error != null) {
			showError(error);
			return;
		}
		// The binding the agent sends back is added as the result row.
		addResultRow(response.get(0));
		setStatus(NMSResource.getUIString("snmp_set_done") + ": " + oid);
	}

	// Runs the request off the event thread; the request buttons wait for it.
	private void startRequest(final int type, final OID oid, final Variable value) {
		// Buttons are disabled before the thread starts and re-enabled on the event thread in
		// finally. Get, Walk and Set therefore cannot start a second request while one runs, even
		// when it fails.
		setRequestButtonsEnabled(false);
		jLabelStatus.setText(" ");
		new Thread(new Runnable() {
			public void run() {
				try {
					if (type == PDU.GET)
						doGet(oid);
					else if (type == PDU.GETNEXT)
						doWalk(oid);
					else
						doSet(oid, value);
				} catch (IOException e) {
					// IOException from getSnmp after dispose also lands here.
					logger.error("SNMP request to " + agentIP + " failed", e);
					showError(NMSResource.getUIString("emsg_snmp_error") + ": " + e.getMessage());
				} finally {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							setRequestButtonsEnabled(true);
						}
					});
				}
			}
		}, "SnmpBrowser " + agentIP).start();
	}

	private void setRequestButtonsEnabled(boolean enabled) {
		jButtonGet.setEnabled(enabled);
		jButtonWalk.setEnabled(enabled);
		jButtonSet.setEnabled(enabled);
	}

	private void addResultRow(final VariableBinding vb) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Runs on the event thread because the worker calls addResultRow. mibName uses the
				// name maps as they are when the row is added.
				resultModel.addRow(new Object[] { vb.getOid().toString(), mibName(vb.getOid()),
						vb.getVariable().getSyntaxString(), vb.getVariable().toString() });
			}
		});
	}

	private void setStatus(final String text) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				jLabelStatus.setText(text);
			}
		});
	}

	private void showError(final String text) {
		// Logs at info level and writes the status bar. The dialog is skipped once the window is
		// closed, so a request that finishes after dispose stays silent.
		logger.info(text);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				jLabelStatus.setText(text);
				if (!closed)
					Preferences.showMessage(SnmpBrowserFrame.this, 1, text);
			}
		});
	}

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == jButtonGet || source == jButtonWalk || source == jButtonSet) {
			// The format check runs for every request button, so no thread starts without a valid
			// agent address.
			if (Preferences.checkIPAddrFormat(agentIP) == false) {
				Preferences.showMessage(this, 1, NMSResource.getUIString("emsg_ip_format_error"));
				return;
			}
			// The OID is parsed before any thread starts, so bad input only shows a message and
			// puts focus back in the field.
			OID oid = parseOid(jTextFieldOID.getText().trim());
			if (oid == null) {
				Preferences.showMessage(this, 1, NMSResource.getUIString("emsg_snmp_oid_format_error"));
				jTextFieldOID.requestFocus();
				return;
			}
			if (source == jButtonGet) {
				startRequest(PDU.GET, oid, null);
			} else if (source == jButtonWalk) {
				startRequest(PDU.GETNEXT, oid, null);
			} else {
				// The selected combo index chooses the syntax from SET_SYNTAXES.
				Variable value = makeVariable(jComboBoxType.getSelectedIndex(), jTextFieldValue.getText());
				if (value == null) {
					Preferences.showMessage(this, 1, NMSResource.getUIString("emsg_snmp_value_error"));
					jTextFieldValue.requestFocus();
					return;
				}
				startRequest(PDU.SET, oid, value);
			}
		} else if (source == jButtonClear) {
			// Only the result table is cleared; the MIB list and names stay.
			resultModel.setRowCount(0);
			jLabelStatus.setText(" ");
		} else if (source == jButtonProfile) {
			editAgentProfile();
		}
	}

	/** Also ends a running walk and closes the SNMP session. */
	public void dispose() {
		// Set before taking the lock, so any getSnmp that runs after this block sees it and does
		// not open a new session.
		closed = true;
		// Under the lock, so closing cannot overlap getSnmp creating or handing out the session.
		synchronized (this) {
			if (snmp != null) {
				try {
					snmp.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				snmp = null;
			}
		}
		super.dispose();
	}
}
