/*
 * Shows the SNMP agent profiles stored in the database as a read-only table and lets the user
 * create, edit, duplicate or delete them. loadSnmpAgentProfilesFromDb rebuilds all rows from
 * Preferences.loadSnmpAgentProfiles. The buttons, and a double-click on a row, go through
 * actionPerformed or the mouse listener to openEditor or removeProfile. Edit, Duplicate and Delete
 * act on the agent IP in column 0 of the selected row. Deletion goes through Preferences and then
 * reloads the table, while editing hands the IP to SnmpAgentProfileEditor.
 */
package com.solbeza.nms.preferences;

import com.solbeza.nms.resource.NMSResource;
import com.solbeza.nms.snmp.browser.SnmpAgentProfileEditor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

/**
 * The SNMP Configuration page: the list of SNMP agent profiles. New, Edit and Duplicate open
 * SnmpAgentProfileEditor, which writes the profile and then has PreferencesFrame reload this list.
 */
public class PrefSnmpConfigurationPanel extends PreferenceContentPanel implements ActionListener {
	/**
	 * Resource keys for the seven columns, in the order the rows are filled. setCurrentLocale
	 * looks up each one by index to set the header text.
	 */
	private static final String[] COLUMN_KEYS = {"ip_adderss", "port_no", "version", "snmp_read_community",
		"snmp_write_community", "retries", "timeout"};

	private Preferences preferences;
	private PreferencesFrame preferenceFrame;

	private JLabel jLabelSection;
	private DefaultTableModel tableModelProfiles;
	private JTable jTableProfiles;
	private JButton jButtonNew;
	private JButton jButtonEdit;
	private JButton jButtonDuplicate;
	private JButton jButtonRemove;

	public PrefSnmpConfigurationPanel(Preferences preferences, PreferencesFrame preferenceFrame){
		this.preferences = preferences;
		this.preferenceFrame = preferenceFrame;
		try{
			initComponents();
			loadSnmpAgentProfilesFromDb();
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	void initComponents() throws Exception {
		jPanelContent.setLayout(new BorderLayout());
		jLabelSection = new JLabel();

		// Cells are read-only; profiles change only through the editor or the delete button.
		tableModelProfiles = new DefaultTableModel(new Object[0][0], COLUMN_KEYS){
			public boolean isCellEditable(int row, int column){
				return false;
			}
		};
		jTableProfiles = new JTable(tableModelProfiles);
		// Single selection, so getSelectedAgentIP refers to exactly one profile.
		jTableProfiles.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jTableProfiles.setRowHeight(Preferences.tableRowHeight);
		jTableProfiles.getTableHeader().setReorderingAllowed(false);
		jTableProfiles.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e){
				// A double-click opens the edit dialog for the selected row. If no row is
				// selected, for example after a click below the rows, getSelectedAgentIP shows its
				// message instead.
				if (e.getClickCount() == 2){
					openEditor(SnmpAgentProfileEditor.EDIT_SNMP_AGENT_PROFILE);
				}
			}
		});
		JScrollPane jScrollPaneProfiles = new JScrollPane(jTableProfiles);
		jScrollPaneProfiles.setPreferredSize(new Dimension(560, 300));

		jButtonNew = new JButton();
		jButtonNew.addActionListener(this);
		jButtonEdit = new JButton();
		jButtonEdit.addActionListener(this);
		jButtonDuplicate = new JButton();
		jButtonDuplicate.addActionListener(this);
		jButtonRemove = new JButton();
		jButtonRemove.addActionListener(this);

		Box box = Box.createVerticalBox();
		box.add(createSectionRow(jLabelSection));
		box.add(createRow(jButtonNew, jButtonEdit, jButtonDuplicate, jButtonRemove));
		jPanelContent.add(box, BorderLayout.NORTH);
		jPanelContent.add(jScrollPaneProfiles, BorderLayout.CENTER);
		setCurrentLocale();
	}

	public void setCurrentLocale(){
		setTitle(NMSResource.getUIString("snmp_configuration"));
		jLabelSection.setText(NMSResource.getUIString("snmp_agent_profiles"));
		for (int i = 0; i < COLUMN_KEYS.length; i++){
			// Headers are changed in place on the column model, so rows and widths survive a
			// language switch. Repainting the header shows the new text.
			jTableProfiles.getColumnModel().getColumn(i).setHeaderValue(NMSResource.getUIString(COLUMN_KEYS[i]));
		}
		jTableProfiles.getTableHeader().repaint();
		jButtonNew.setText(NMSResource.getUIString("new"));
		jButtonEdit.setText(NMSResource.getUIString("edit"));
		jButtonDuplicate.setText(NMSResource.getUIString("duplicate"));
		jButtonRemove.setText(NMSResource.getUIString("delete"));
	}

	/**
	 * Maps the stored version number to a label: 1 gives SNMPv2c, 3 gives SNMPv3, and every other
	 * value, such as 0 or 2, gives SNMPv1.
	 */
	private static String version2String(int version){
		switch (version){
		case 1:
			return "SNMPv2c";
		case 3:
			return "SNMPv3";
		default:
			return "SNMPv1";
		}
	}

	/**
	 * Refills the table from the profile table; columns as in SnmpAgentProfileEditor.
	 */
	public void loadSnmpAgentProfilesFromDb(){
		// Rows are cleared first, so when no result set is returned the table is left empty rather
		// than showing old rows.
		tableModelProfiles.setRowCount(0);
		ResultSet rs = preferences.loadSnmpAgentProfiles();
		if (rs == null){
			return;
		}
		try{
			while (rs.next()){
				// AGENT_IP is char(16), so the stored text is padded with blanks.
				tableModelProfiles.addRow(new Object[] {
					rs.getString(2).trim(),
					Integer.valueOf(rs.getInt(3)),
					version2String(rs.getInt(4)),
					rs.getString(5),
					rs.getString(6),
					Integer.valueOf(rs.getInt(12)),
					Integer.valueOf(rs.getInt(13))
				});
			}
		}catch (SQLException e){
			e.printStackTrace();
		}finally{
			try{
				// Closed in finally, so the result set is released whether the loop ends normally
				// or with an SQLException.
				rs.close();
			}catch (SQLException e){
				e.printStackTrace();
			}
		}
	}

	private String getSelectedAgentIP(){
		int row = jTableProfiles.getSelectedRow();
		// With nothing selected, the user is told and null is returned; both callers stop on null.
		if (row < 0){
			Preferences.showMessage(this, 2, NMSResource.getUIString("emsg_not_select_profile"));
			return null;
		}
		return tableModelProfiles.getValueAt(row, 0).toString();
	}

	private void openEditor(int flag){
		String agentIP = "";
		// A new profile needs no selection and passes an empty agent IP; edit and duplicate need
		// the selected one.
		if (flag != SnmpAgentProfileEditor.NEW_SNMP_AGENT_PROFILE){
			agentIP = getSelectedAgentIP();
			if (agentIP == null){
				return;
			}
		}
		SnmpAgentProfileEditor editor = new SnmpAgentProfileEditor(preferenceFrame, preferences.jdbSnmpConfiguration, agentIP, flag);
		editor.setLocationRelativeTo(preferenceFrame);
		editor.setVisible(true);
	}

	private void removeProfile(){
		String agentIP = getSelectedAgentIP();
		if (agentIP == null){
			return;
		}
		int result = JOptionPane.showConfirmDialog(this, NMSResource.getUIString("emsg_remove_question") + " " + agentIP,
				NMSResource.getUIString("delete"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		// Any answer but Yes, including closing the dialog, keeps the profile.
		if (result != JOptionPane.YES_OPTION){
			return;
		}
		preferences.removeSnmpAgentProfile(agentIP);
		// Reloads from the database so that the table matches what is stored after the delete.
		loadSnmpAgentProfilesFromDb();
	}

	public void actionPerformed(ActionEvent e){
		Object source = e.getSource();
		if (source == jButtonNew){
			openEditor(SnmpAgentProfileEditor.NEW_SNMP_AGENT_PROFILE);
		}else if (source == jButtonEdit){
			openEditor(SnmpAgentProfileEditor.EDIT_SNMP_AGENT_PROFILE);
		}else if (source == jButtonDuplicate){
			openEditor(SnmpAgentProfileEditor.DUPLICATE_SNMP_AGENT_PROFILE);
		}else if (source == jButtonRemove){
			removeProfile();
		}
	}
}
