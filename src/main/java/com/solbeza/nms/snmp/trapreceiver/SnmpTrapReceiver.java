package com.solbeza.nms.snmp.trapreceiver;

import com.solbeza.nms.NMSMainFrame;
import com.solbeza.nms.jetview.TLV.TLVType;
import com.solbeza.nms.preferences.Preferences;
import com.solbeza.nms.resource.NMSResource;
import com.solbeza.nms.resource.table.BasicTable;
import com.solbeza.nms.resource.table.BasicTableModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * SNMP Trap Receiver tab: lists the traps the service stored (newest first, at most
 * maxNumOfTraps) and starts or stops the service's trap receiver through the TLV client.
 */
public class SnmpTrapReceiver implements ActionListener, TLVType
{
	/**
	 * Well-known OIDs and their names, used by getOIDName.
	 */
	private static final String[][] OID_NAMES = {
		{ "1.3.6.1.2.1.1.1", "sysDescr" },
		{ "1.3.6.1.2.1.1.2", "sysObjectID" },
		{ "1.3.6.1.2.1.1.3", "sysUpTime" },
		{ "1.3.6.1.2.1.1.4", "sysContact" },
		{ "1.3.6.1.2.1.1.5", "sysName" },
		{ "1.3.6.1.2.1.1.6", "sysLocation" },
		{ "1.3.6.1.2.1.2.2.1.1", "ifIndex" },
		{ "1.3.6.1.2.1.2.2.1.2", "ifDescr" },
		{ "1.3.6.1.2.1.2.2.1.3", "ifType" },
		{ "1.3.6.1.2.1.2.2.1.5", "ifSpeed" },
		{ "1.3.6.1.2.1.2.2.1.7", "ifAdminStatus" },
		{ "1.3.6.1.2.1.2.2.1.8", "ifOperStatus" },
		{ "1.3.6.1.2.1.17.0.1", "newRoot" },
		{ "1.3.6.1.2.1.17.0.2", "topologyChange" },
		{ "1.3.6.1.6.3.1.1.4.1", "snmpTrapOID" },
		{ "1.3.6.1.6.3.1.1.4.3", "snmpTrapEnterprise" },
		{ "1.3.6.1.6.3.1.1.5.1", "coldStart" },
		{ "1.3.6.1.6.3.1.1.5.2", "warmStart" },
		{ "1.3.6.1.6.3.1.1.5.3", "linkDown" },
		{ "1.3.6.1.6.3.1.1.5.4", "linkUp" },
		{ "1.3.6.1.6.3.1.1.5.5", "authenticationFailure" }
	};
	// PDU types stored by SnmpTrapD (snmp4j's PDU.V1TRAP and PDU.TRAP)
	private static final int PDU_TYPE_V1TRAP = -92;

	private Preferences preferences;

	private JPanel jPanelReceiver;
	private JPanel jPanelToolBar;
	private BasicTable tableTrap;
	private BasicTableModel tableModelTrap;
	private JLabel jLabelStatus;
	private JButton jButtonStart;
	private JButton jButtonStop;

	private boolean editMode = true;
	// true while a table update is scheduled, so a burst of trap notices gives one update
	private boolean updatePending = false;
	private Timer trapTableMonitor = new Timer(true);
	// shows the receiver status the client last heard from the service
	private javax.swing.Timer statusMonitor;

	public SnmpTrapReceiver(NMSMainFrame mf, Preferences preferences)
	{
		this.preferences = preferences;

		try
		{
			initComponents();
			reloadTrapTable();
			// ask the service whether its receiver runs
			if (NMSMainFrame.client != null)
			{
				NMSMainFrame.client.trapReceiverStatusGet();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private void initComponents()
	{
		jPanelReceiver = new JPanel(new BorderLayout());
		jPanelToolBar = new JPanel(new BorderLayout());

		Box toolBarBox = Box.createVerticalBox();
		Box toolBarBoxRow1 = Box.createHorizontalBox();
		toolBarBox.add(toolBarBoxRow1);
		toolBarBox.add(Box.createVerticalGlue());

		jLabelStatus = new JLabel("");
		jLabelStatus.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));

		jButtonStart = new JButton("Start");
		jButtonStart.addActionListener(this);
		jButtonStop = new JButton("Stop");
		jButtonStop.addActionListener(this);

		JSeparator jSeparator = new JSeparator(SwingConstants.VERTICAL);
		jSeparator.setPreferredSize(new Dimension(10, 20));
		jSeparator.setMaximumSize(jSeparator.getPreferredSize());
		jSeparator.setMinimumSize(jSeparator.getPreferredSize());

		toolBarBoxRow1.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		toolBarBoxRow1.add(Box.createHorizontalGlue());
		toolBarBoxRow1.add(jLabelStatus);
		toolBarBoxRow1.add(jButtonStart);
		toolBarBoxRow1.add(jSeparator);
		toolBarBoxRow1.add(jButtonStop);

		jPanelToolBar.setOpaque(false);
		jPanelToolBar.add(toolBarBox);

		tableTrap = new BasicTable();
		tableModelTrap = new BasicTableModel();
		tableModelTrap.setColumnIdentifiers(new String[] { "ID", "Source", "Version", "Time",
				"Enterprise", "Community", "Bindings" });
		tableTrap.setModel(tableModelTrap);
		tableTrap.getTableHeader().setReorderingAllowed(false);
		setTableColumns();
		tableTrap.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		JScrollPane jScrollPaneTrap = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		jScrollPaneTrap.setViewportView(tableTrap);
		jPanelReceiver.add(jScrollPaneTrap, BorderLayout.CENTER);

		statusMonitor = new javax.swing.Timer(1000, new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				showReceiverStatus();
			}
		});
		statusMonitor.start();
		showReceiverStatus();
	}

	/**
	 * Renderers and widths; needed again after the column identifiers change.
	 */
	private void setTableColumns()
	{
		tableTrap.setTextFieldColumn(0, SwingConstants.CENTER);
		for (int i = 1; i < 7; i++)
		{
			tableTrap.setTextFieldColumn(i, SwingConstants.LEFT);
		}
		tableTrap.getColumnModel().getColumn(0).setPreferredWidth(50);
		tableTrap.getColumnModel().getColumn(1).setPreferredWidth(120);
		tableTrap.getColumnModel().getColumn(2).setPreferredWidth(60);
		tableTrap.getColumnModel().getColumn(3).setPreferredWidth(120);
		tableTrap.getColumnModel().getColumn(4).setPreferredWidth(140);
		tableTrap.getColumnModel().getColumn(5).setPreferredWidth(80);
		tableTrap.getColumnModel().getColumn(6).setPreferredWidth(1200);
	}

	public void setCurrentLocale()
	{
		jButtonStart.setText(NMSResource.getUIString("start"));
		jButtonStop.setText(NMSResource.getUIString("stop"));

		String[] columnNames = new String[7];
		columnNames[0] = NMSResource.getUIString("id");
		columnNames[1] = NMSResource.getUIString("source");
		columnNames[2] = NMSResource.getUIString("version");
		columnNames[3] = NMSResource.getUIString("time");
		columnNames[4] = NMSResource.getUIString("enterprise");
		columnNames[5] = NMSResource.getUIString("community");
		columnNames[6] = NMSResource.getUIString("bindings");
		tableModelTrap.setColumnIdentifiers(columnNames);
		setTableColumns();
		showReceiverStatus();
	}

	public JPanel getReceiverPanel()
	{
		return jPanelReceiver;
	}

	public JPanel getToolBarPanel()
	{
		return jPanelToolBar;
	}

	/**
	 * Start and Stop follow edit mode; only the one that changes the current status is enabled.
	 */
	public void beEditMode(boolean mode)
	{
		editMode = mode;
		showReceiverStatus();
	}

	private void showReceiverStatus()
	{
		int status = (NMSMainFrame.client == null) ? 0 : NMSMainFrame.client.trapReceiverStatus;
		if (status == TLV_CMD_TRAPD_STATUS_RUNING)
		{
			jLabelStatus.setText(NMSResource.getUIString("trap_receiver_running"));
		}
		else if (status == TLV_CMD_TRAPD_STATUS_STOPPING)
		{
			jLabelStatus.setText(NMSResource.getUIString("trap_receiver_stopped"));
		}
		else
		{
			jLabelStatus.setText("");
		}
		jButtonStart.setEnabled(editMode && NMSMainFrame.client != null && status != TLV_CMD_TRAPD_STATUS_RUNING);
		jButtonStop.setEnabled(editMode && NMSMainFrame.client != null && status != TLV_CMD_TRAPD_STATUS_STOPPING);
	}

	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();

		if (source == jButtonStart)
		{
			NMSMainFrame.client.trapReceiverStart();
		}
		else if (source == jButtonStop)
		{
			NMSMainFrame.client.trapReceiverStop();
		}
	}

	/**
	 * Called when the service reports new traps. Updates run on the Swing event thread about
	 * half a second later; calls in between are merged into that update.
	 */
	public synchronized void scheduleUpdateTrapTable()
	{
		if (updatePending)
		{
			return;
		}
		updatePending = true;

		TimerTask updateTask = new TimerTask()
		{
			public void run()
			{
				EventQueue.invokeLater(new Runnable()
				{
					public void run()
					{
						synchronized (SnmpTrapReceiver.this)
						{
							updatePending = false;
						}
						updateTrapTable();
					}
				});
			}
		};
		trapTableMonitor.schedule(updateTask, 500);
	}

	/**
	 * Fills the table with the newest maxNumOfTraps traps of the database.
	 */
	public void reloadTrapTable()
	{
		while (tableModelTrap.getRowCount() > 0)
		{
			tableModelTrap.removeRow(0);
		}

		ResultSet rs = NMSMainFrame.jdbSnmpTrap.getRowsFromSnmpTrapTb(preferences.maxNumOfTraps);
		if (rs == null)
		{
			System.err.println(this.getClass().toString() + ": Failed to get traps from db!!");
			return;
		}

		try
		{
			while (rs.next() && tableModelTrap.getRowCount() < preferences.maxNumOfTraps)
			{
				tableModelTrap.addRow(trap2Row(rs));
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Adds the traps stored after the newest one shown, on top, and drops the oldest rows beyond
	 * maxNumOfTraps.
	 */
	public void updateTrapTable()
	{
		if (tableModelTrap.getRowCount() == 0)
		{
			reloadTrapTable();
			return;
		}

		int lastTrapID = (Integer) tableModelTrap.getValueAt(0, 0);
		ResultSet rs = NMSMainFrame.jdbSnmpTrap.getRowsFromSnmpTrapTbAfter(lastTrapID);
		if (rs == null)
		{
			return;
		}

		try
		{
			// ascending order, so each newer trap goes above the previous one
			while (rs.next())
			{
				tableModelTrap.insertRow(0, trap2Row(rs));
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}

		while (tableModelTrap.getRowCount() > preferences.maxNumOfTraps)
		{
			tableModelTrap.removeRow(tableModelTrap.getRowCount() - 1);
		}
	}

	/**
	 * One table row from a trap table row: index, agent address, version, time, enterprise,
	 * community and the bindings with OID names.
	 */
	private Object[] trap2Row(ResultSet rs) throws SQLException
	{
		Object[] row = new Object[7];
		row[0] = rs.getInt(1);
		row[1] = rs.getString(2).trim();
		row[2] = (rs.getInt(5) == PDU_TYPE_V1TRAP) ? "SNMPv1" : "SNMPv2c";
		String time = String.valueOf(rs.getTimestamp(6));
		row[3] = (time.indexOf('.') > 0) ? time.substring(0, time.indexOf('.')) : time;
		row[4] = (rs.getString(7) == null) ? "" : getOIDName(rs.getString(7).trim());
		row[5] = (rs.getString(8) == null) ? "" : rs.getString(8).trim();
		row[6] = (rs.getString(9) == null) ? "" : bindings2String(rs.getString(9));
		return row;
	}

	/**
	 * Stored bindings are "oid = value^oid = value^"; each becomes "name = value", joined by
	 * ", ".
	 */
	private String bindings2String(String bindings)
	{
		StringBuffer result = new StringBuffer();
		StringTokenizer st = new StringTokenizer(bindings, "^");
		while (st.hasMoreTokens())
		{
			String binding = st.nextToken().trim();
			if (binding.length() == 0)
			{
				continue;
			}
			if (result.length() > 0)
			{
				result.append(", ");
			}
			int eq = binding.indexOf('=');
			if (eq > 0)
			{
				String value = binding.substring(eq + 1).trim();
				result.append(getOIDName(binding.substring(0, eq).trim()));
				result.append(" = ");
				result.append(value.startsWith("1.3.6.1") ? getOIDName(value) : value);
			}
			else
			{
				result.append(binding);
			}
		}
		return result.toString();
	}

	/**
	 * Name of an OID for human reading: the longest known prefix is replaced by its name and the
	 * rest kept, e.g. 1.3.6.1.2.1.2.2.1.8.3 gives ifOperStatus.3. Unknown OIDs come back
	 * unchanged.
	 */
	public String getOIDName(String oid)
	{
		if (oid == null)
		{
			return null;
		}
		String name = null;
		int matchLength = 0;
		for (int i = 0; i < OID_NAMES.length; i++)
		{
			String prefix = OID_NAMES[i][0];
			if ((oid.equals(prefix) || oid.startsWith(prefix + ".")) && prefix.length() > matchLength)
			{
				name = OID_NAMES[i][1] + oid.substring(prefix.length());
				matchLength = prefix.length();
			}
		}
		return (name == null) ? oid : name;
	}
}
