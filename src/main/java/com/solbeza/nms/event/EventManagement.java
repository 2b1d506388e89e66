/*
 * Shows network events in a Swing table with a toolbar holding a filter rule combo, a Filter
 * button and an Ack All button, and keeps a cache m_eventData of event rows read from the event
 * database, newest first and capped at preferences.maxNumOfEvents. reloadEventTable refills the
 * cache from scratch, while updateEventTable adds only rows newer than the newest cached ID;
 * scheduleUpdateEventTable groups update requests on a timer and runs updateEventTable on the
 * Swing event thread. Each load ends by clearing the table model and adding back the cached rows
 * that match the selected rule, and addRecord2Table formats each row for display. Each cached row
 * holds eight cells: ID Integer, ack Boolean, type Integer, category string, time string, source,
 * component and message. Acking through the Ack column or Ack All writes the flag to the database,
 * updates the cache and sets link status back to normal on the topology map and for clients.
 */
package com.solbeza.nms.event;

import com.solbeza.nms.NMSMainFrame;
import com.solbeza.nms.jetdb.JetDbJetDevice;
import com.solbeza.nms.preferences.Preferences;
import com.solbeza.nms.resource.NMSResource;
import com.solbeza.nms.resource.table.BasicTableHeaderRenderer;
import com.solbeza.nms.resource.table.EventTable;
import com.solbeza.nms.resource.table.EventTableModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.JTableHeader;

public class EventManagement implements ActionListener, MouseListener
{
	/**
	 * Type codes held in cell 2 of each cached row; doEventFilter compares against them and
	 * addRecord2Table picks the type icon from them.
	 */
	public final static int EVENT_TYPE_ALL = 0;
	public final static int EVENT_TYPE_OK = 1;
	public final static int EVENT_TYPE_WARNING = 2;
	public final static int EVENT_TYPE_ERROR = 3;
	public final static int EVENT_TYPE_NORMAL_STATUS = 4;
	//true : ack, false : not ack 
	public final static boolean EVENT_ACKED = true;
	public final static boolean EVENT_NOT_ACK = false;
	// Event categories
	public final static int EVENT_CAT_BETTER = 1;
	public final static int EVENT_CAT_WORSE = 2;
	public final static int EVENT_CAT_INFO = 3;
	
	private NMSMainFrame mf;
	private Preferences preferences;
	  
	private JPanel jPanelEventManagement;
	private JPanel jPanelToolBar;
	private EventTable tableEventManagement;
	private EventTableModel tableModelEventManagement;
	private JComboBox jComboBoxFilterRule;
	private JButton jButtonFilter; 
	private JButton jButtonAckAll;
	
	/**
	 * Index of the last filter rule applied: changeEventFilterRule stores the combo's selected
	 * index, doEventSourceFilter stores 6, and -1 means no filter has run yet.
	 */
	private int  org_jComboBoxFilterRule = -1;
	
	// for keep event table info & Ack
	private long lastUpdateTime = 0; 
	/**
	 * Set on the caller's thread by scheduleUpdateEventTable and cleared on the event thread just
	 * before the update runs, so it is volatile to keep both threads seeing the same value.
	 */
	private volatile boolean updatePending = false;
	/**
	 * Cache of event rows, newest at index 0; updateEventTable reads the ID at index 0 to ask only
	 * for newer events, and every filter rebuilds the table from this vector.
	 */
	private Vector<Vector> m_eventData= new Vector<Vector>();
	
	/**
	 * A daemon timer, so it does not keep the JVM running; all scheduled updates run one after
	 * another on its single background thread.
	 */
	private Timer eventTableMonitor = new Timer(true);
	// for resource string convert
	private String statusBetter = "Status Better";
	private String statusWorse = "Status Worse";
	private String statusInfo = "Application Info";

	/**
	 * Any exception from initComponents is printed and not rethrown, so the object can be returned
	 * with its Swing fields unset.
	 */
	public EventManagement(NMSMainFrame mf, Preferences preferences)
	{
		this.mf = mf;
		this.preferences = preferences;
		
		try
        {
            initComponents();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
	}
	
	/**
	 * Later loads and filters read maxNumOfEvents from the new object; the EventTable keeps the
	 * Preferences it was built with.
	 */
	public void setPreferences(Preferences preferences)
	{
		this.preferences = preferences;
	}
	
	/**
	 * The toolbar row starts with glue, which pushes the combo, a spacer label, Filter, a
	 * separator and Ack All to the right edge. The eight column names must stay in the cell order
	 * that addRecord2Table writes.
	 */
	private void initComponents() throws IOException
	{
		this.jPanelEventManagement = new JPanel(new BorderLayout());
		jPanelToolBar = new JPanel(new BorderLayout());
		
		Box toolBarBox = Box.createVerticalBox();
		Box toolBarBoxRow1 = Box.createHorizontalBox();
		toolBarBox.add(toolBarBoxRow1);
		toolBarBox.add(Box.createVerticalGlue());
		
		jComboBoxFilterRule = new JComboBox();
		jComboBoxFilterRule.addItem(new String("All Events"));
		jComboBoxFilterRule.addItem(new String("Unacknowledged Events"));
		jComboBoxFilterRule.addItem(new String("Warnings & Erroes"));
		jComboBoxFilterRule.addItem(new String("Warnings"));
		jComboBoxFilterRule.addItem(new String("Errors"));
		jComboBoxFilterRule.addItem(new String("Unacknowledged Warnings & Erroes"));
		jComboBoxFilterRule.addItem(new String("Source = "));
		// Setting preferred, maximum and minimum size to the same value fixes the combo at 190 by
		// 20, so the box layout neither stretches nor shrinks it.
		jComboBoxFilterRule.setPreferredSize(new Dimension(190, 20));
		jComboBoxFilterRule.setMaximumSize(jComboBoxFilterRule.getPreferredSize());
        jComboBoxFilterRule.setMinimumSize(jComboBoxFilterRule.getPreferredSize());
		// Editable, so text such as "Source = 10.1" can be typed; typed text selects no item
		// (index -1), and doEventFilter hands that case to the source filter.
		jComboBoxFilterRule.setEditable(true);
		jComboBoxFilterRule.addActionListener(this);
		
		JSeparator jSeparator2 = new JSeparator(SwingConstants.VERTICAL);//VERTICAL
		jSeparator2.setPreferredSize(new Dimension(10, 20));
		jSeparator2.setMaximumSize(jSeparator2.getPreferredSize());
		jSeparator2.setMinimumSize(jSeparator2.getPreferredSize());
		
		jButtonFilter = new JButton("Filter", NMSResource.getIcon("filter"));
		jButtonFilter.setEnabled(true);
		jButtonFilter.addActionListener(this);
		
		jButtonAckAll = new JButton("Ack. All");
		jButtonAckAll.addActionListener(this);

		
		JLabel jLabel1 = new JLabel("");
		jLabel1.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
		toolBarBoxRow1.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		toolBarBoxRow1.add(Box.createHorizontalGlue());
		toolBarBoxRow1.add(jComboBoxFilterRule);
		toolBarBoxRow1.add(jLabel1);
		toolBarBoxRow1.add(jButtonFilter);
		toolBarBoxRow1.add(jSeparator2);
		toolBarBoxRow1.add(jButtonAckAll);
		
		jPanelToolBar.setOpaque(false);
		jPanelToolBar.add(toolBarBox);
		
		String[] columnNamesEventManagement = new String[8];
		columnNamesEventManagement[0] = "ID";
		columnNamesEventManagement[1] = "Ack.";
		columnNamesEventManagement[2] = "Type";
		columnNamesEventManagement[3] = "Category";
		columnNamesEventManagement[4] = "Receive Time";
		columnNamesEventManagement[5] = "Source";
		columnNamesEventManagement[6] = "Component";
		columnNamesEventManagement[7] = "Message";
		tableEventManagement = new EventTable(preferences);
		tableModelEventManagement = new EventTableModel();
		tableModelEventManagement.setColumnIdentifiers(columnNamesEventManagement);
		tableEventManagement.setModel(tableModelEventManagement);
		tableEventManagement.addMouseListener(this);
		
		new BasicTableHeaderRenderer();
		JTableHeader headerEventManagement = tableEventManagement.getTableHeader();
		headerEventManagement.setReorderingAllowed(false);
		
		// Column 1 gets a boolean cell for the ack flag and column 2 a label cell, because
		// addRecord2Table puts a JLabel icon there; the other columns are text.
		tableEventManagement.setTextFieldColumn(0, 0);
		tableEventManagement.setBooleanColumn(1, 0);
		tableEventManagement.setLabelColumn(2, 0);
		tableEventManagement.setTextFieldColumn(3, 2);
		tableEventManagement.setTextFieldColumn(4, 2);
		tableEventManagement.setTextFieldColumn(5, 2);
		tableEventManagement.setTextFieldColumn(6, 2);
		tableEventManagement.setTextFieldColumn(7, 2);
		tableEventManagement.getColumnModel().getColumn(0).setPreferredWidth(50);
		tableEventManagement.getColumnModel().getColumn(1).setPreferredWidth(40);
		tableEventManagement.getColumnModel().getColumn(2).setPreferredWidth(40);
		tableEventManagement.getColumnModel().getColumn(3).setPreferredWidth(80);
		tableEventManagement.getColumnModel().getColumn(4).setPreferredWidth(120);
		tableEventManagement.getColumnModel().getColumn(5).setPreferredWidth(120);
		tableEventManagement.getColumnModel().getColumn(6).setPreferredWidth(120);
		tableEventManagement.getColumnModel().getColumn(7).setPreferredWidth(1200);
		
		// The ack column starts editable, and setAckColumn tells the model which column holds the
		// flag; beEditMode turns the editing on and off later.
		tableModelEventManagement.setCellEditable(1, true);
		tableModelEventManagement.setAckColumn(1);
		// With auto resize off, the preferred widths stay as set and the 1200-pixel message column
		// scrolls sideways.
		tableEventManagement.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		//we put the event table in a scroll pane
		JScrollPane jScrollPaneEventManagement = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		jScrollPaneEventManagement.setViewportView(tableEventManagement);
		
		jPanelEventManagement.add(jScrollPaneEventManagement, BorderLayout.CENTER);
	}
	
	/**
	 * Reloads all visible text from NMSResource. After setColumnIdentifiers, the cell types and
	 * widths from initComponents are applied again, here with Category at 130 and Source at 160.
	 */
	public void setCurrentLocale()
	{
		jButtonFilter.setText(NMSResource.getUIString("filter"));	
        jButtonAckAll.setText(NMSResource.getUIString("ack_all"));
        
		jComboBoxFilterRule.removeAllItems();
		jComboBoxFilterRule.addItem(NMSResource.getUIString("all_events"));
		jComboBoxFilterRule.addItem(NMSResource.getUIString("unack_events"));
		jComboBoxFilterRule.addItem(NMSResource.getUIString("warnings_and_errors"));
		jComboBoxFilterRule.addItem(NMSResource.getUIString("warnings"));
		jComboBoxFilterRule.addItem(NMSResource.getUIString("errors"));
		jComboBoxFilterRule.addItem(NMSResource.getUIString("unack_warnings_and_errors"));
		// doEventSourceFilter looks for this user_define text, or for "source", and reads the
		// source text after the "=".
		jComboBoxFilterRule.addItem(new String(NMSResource.getUIString("user_define")+" = "));
		
		statusBetter = NMSResource.getUIString("status_better");
		statusWorse = NMSResource.getUIString("status_worse");
		statusInfo = NMSResource.getUIString("status_ap_info");
		
		String[] columnNamesEventManagement = new String[8];
		columnNamesEventManagement[0] = NMSResource.getUIString("id");
		columnNamesEventManagement[1] = NMSResource.getUIString("ack");
		columnNamesEventManagement[2] = NMSResource.getUIString("type");
		columnNamesEventManagement[3] = NMSResource.getUIString("category");
		columnNamesEventManagement[4] = NMSResource.getUIString("time");
		columnNamesEventManagement[5] = NMSResource.getUIString("source");
		columnNamesEventManagement[6] = NMSResource.getUIString("component");
		columnNamesEventManagement[7] = NMSResource.getUIString("message");
		tableModelEventManagement.setColumnIdentifiers(columnNamesEventManagement);
		tableEventManagement.setTextFieldColumn(0, 0);
		tableEventManagement.setBooleanColumn(1, 0);
		tableEventManagement.setLabelColumn(2, 0);
		tableEventManagement.setTextFieldColumn(3, 2);
		tableEventManagement.setTextFieldColumn(4, 2);
		tableEventManagement.setTextFieldColumn(5, 2);
		tableEventManagement.setTextFieldColumn(6, 2);
		tableEventManagement.setTextFieldColumn(7, 2);
		tableEventManagement.getColumnModel().getColumn(0).setPreferredWidth(50);
		tableEventManagement.getColumnModel().getColumn(1).setPreferredWidth(40);
		tableEventManagement.getColumnModel().getColumn(2).setPreferredWidth(40);
		tableEventManagement.getColumnModel().getColumn(3).setPreferredWidth(130);
		tableEventManagement.getColumnModel().getColumn(4).setPreferredWidth(120);
		tableEventManagement.getColumnModel().getColumn(5).setPreferredWidth(160);
		tableEventManagement.getColumnModel().getColumn(6).setPreferredWidth(120);
		tableEventManagement.getColumnModel().getColumn(7).setPreferredWidth(1200);
	}

	/**
	 * For example, 2 gives statusWorse ("Status Worse" until setCurrentLocale runs), and 0, 4 or
	 * any other code gives the fixed text "Status None".
	 */
	public String category2String (int cat)
	{
		switch (cat)
		{
			case EVENT_CAT_BETTER:
				return statusBetter;
			case EVENT_CAT_WORSE:
				return statusWorse;
			case EVENT_CAT_INFO:
				return statusInfo;
			default:
				return "Status None";
		}
	}
	
	/**
	 * Clears the table, reads up to maxNumOfEvents rows, rebuilds the cache in result order and
	 * re-filters. A null ResultSet prints an error and returns, leaving the table empty and the
	 * cache unchanged.
	 */
	public void reloadEventTable()
	{
		System.out.println(this.getClass().toString() + " : preferences.maxNumOfEvents = " + preferences.maxNumOfEvents);
		
		// remove all data from event table
		while (tableEventManagement.getRowCount() > 0)
		{
			tableModelEventManagement.removeRow(0);
		}
		
		ResultSet rs = NMSMainFrame.jdbEvent.getRowsFromEventTb(preferences.maxNumOfEvents);
		
		if (rs == null)
		{
			System.err.println(this.getClass().toString() + ": Failed to get event from db!!");
			return;
		}

		// The cache is cleared only after the query succeeds. Result columns map to cells as: 1
		// ID, 3 ack, 4 type, 5 category, 6 time, 2 source, 7 component, 8 message.
		m_eventData.removeAllElements();
		Vector event;
		try
		{
			while (rs.next())
			{
				event = new Vector();
				event.addElement(rs.getInt(1));
				// Only the value 1 means acked; any other integer is stored as false.
				event.addElement((rs.getInt(3) == 1) ? true : false);
				event.addElement(rs.getInt(4));
				event.addElement(category2String(rs.getInt(5)));
				event.addElement(rs.getString(6));
				event.addElement(rs.getString(2).trim());
				event.addElement(rs.getString(7));
				event.addElement(rs.getString(8));

				m_eventData.addElement(event);
			}
			
			// Drops entries from the tail, the oldest; with a limit of 500 and 503 rows, indexes
			// 502, 501 and 500 are removed in that order.
			if (m_eventData.size() > preferences.maxNumOfEvents)
			{
				for (int i = m_eventData.size() - 1; i >= preferences.maxNumOfEvents; i--)
				{
					m_eventData.removeElementAt(i);
				}
			}
		}
		catch (SQLException e)
		{
			// Rows read before the failure stay cached, and the filter still shows them.
			e.printStackTrace();
		}
		
		changeEventFilterRule();
	}
	
	/**
	 * Delays each update so that it runs at least a second after the previous one was due. With
	 * the previous update due 300 ms ago, delay is 1000 - 300 = 700 ms; if it was due 5 s ago the
	 * sum is negative and the 100 ms floor applies.
	 */
	public void scheduleUpdateEventTable()
	{
		// Skip if an update is already scheduled and has not run yet
		if (updatePending)
		{
			return;
		}
		// Set before scheduling, so any later call returns early until the task runs; the flag is
		// cleared before updateEventTable, so events that arrive during that update schedule a new
		// one.
		updatePending = true;
		long delay = Math.max(100, lastUpdateTime + 1*1000 - System.currentTimeMillis());
		Runnable doUpdate = new Runnable()
		{
			public void run()
			{
				updatePending = false;
				updateEventTable();
			}
		};
		TimerTask updateTask = new TimerTask()
		{
			public void run()
			{
				// Runs on the timer thread, so the update is passed to the Swing event thread,
				// which is the thread that changes the table model.
				EventQueue.invokeLater(doUpdate);
			}
		};
		// lastUpdateTime is the time the scheduled update is due. Updates are kept at least one
		// second apart, and a call made while an update is pending is covered by that update.
		eventTableMonitor.schedule(updateTask, delay);
		
		lastUpdateTime = System.currentTimeMillis() + delay;
	}
	
	/**
	 * Adds rows newer than the newest cached ID to the front of the cache, trims the oldest and
	 * rebuilds the table. A null ResultSet means no new entries and leaves the table as it is.
	 */
	public void updateEventTable()
	{	
		int lastEventID = 0;
		// Get last event ID from the newest cached event
		if (m_eventData.size() > 0)
		{
			// The ID is read from the newest cached event. With an empty cache, 0 is passed as
			// the last ID.
			lastEventID = (Integer)m_eventData.elementAt(0).elementAt(0);
		}
		
		ResultSet rs = NMSMainFrame.jdbEvent.getRows(lastEventID, preferences.maxNumOfEvents);
		
		if (rs == null)
		{
			System.out.println(this.getClass().toString() + ": no new entries!!");
			return;
		}

		Vector event;
		try
		{
			while (rs.next())
			{
				event = new Vector();
				event.addElement(rs.getInt(1));
				event.addElement((rs.getInt(3) == 1) ? true : false);
				event.addElement(rs.getInt(4));
				event.addElement(category2String(rs.getInt(5)));
				event.addElement(rs.getString(6));
				event.addElement(rs.getString(2).trim());
				event.addElement(rs.getString(7));
				event.addElement(rs.getString(8));

				// newer first
				m_eventData.insertElementAt(event, 0);
			}
			
			// The same tail trim as reloadEventTable, so the oldest entries are dropped first.
			if (m_eventData.size() > preferences.maxNumOfEvents)
			{
				for (int i = m_eventData.size() - 1; i >= preferences.maxNumOfEvents; i--)
				{
					m_eventData.removeElementAt(i);
				}
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		
		// The whole table is cleared and refilled, not just the new rows.
		changeEventFilterRule();
	}

	
	public void run()
	{
		//do nothing
	}
	
	public void stop()
	{
		//do nothing
	}
	
	public JPanel getManagementPanel()
	{
		// Created in initComponents; null if that method failed before this point.
		return jPanelEventManagement;
	}
	
	public JPanel getToolBarPanel()
	{
		return  jPanelToolBar;
	}
	
	/**
	 * Builds one eight-cell table row from a cached event and adds it at the bottom or top. The
	 * time is cut at its first '.', for example "12:30:45.123" becomes "12:30:45"; a time string
	 * with no '.' makes substring throw StringIndexOutOfBoundsException. A type outside 1 to 4
	 * leaves the type cell null.
	 */
	private void addRecord2Table(Vector event, boolean append)
	{	
		Object valueEvent[] = new Object[8];
		valueEvent[0] = event.elementAt(0);
		valueEvent[1] = event.elementAt(1);
		valueEvent[3] = event.elementAt(3);
		valueEvent[4] = ((String) event.elementAt(4)).substring(0, ((String) event.elementAt(4)).indexOf('.'));
		valueEvent[5] = event.elementAt(5);
		valueEvent[6] = event.elementAt(6);
		valueEvent[7] = event.elementAt(7);
		
		switch((Integer)event.elementAt(2))
		{
			case EventManagement.EVENT_TYPE_ERROR:
				valueEvent[2] = new JLabel(NMSResource.getIcon("type_error"));
					break;
			case EventManagement.EVENT_TYPE_WARNING:
				valueEvent[2] = new JLabel(NMSResource.getIcon("type_warning"));
					break;
			case EventManagement.EVENT_TYPE_OK:
				valueEvent[2] = new JLabel(NMSResource.getIcon("type_ok"));
					break;
			case EventManagement.EVENT_TYPE_NORMAL_STATUS:
				valueEvent[2] = new JLabel(NMSResource.getIcon("type_nostatus"));
					break;
		}
		
		String source = (String)event.elementAt(5);
		String component = (String)event.elementAt(6);
		
		// Convert trap SNMP OID string to trap name string for human reading
		if(component.equalsIgnoreCase("protocols/snmp") || source.equalsIgnoreCase("SNMP Trap Receiver") )
		{
			String orgBinding = (String)event.elementAt(7);
			String bindingsKey = "Bindings:";
			String binding, subBinding1 , subBinding2 , strToken;
			
			if(orgBinding.indexOf(bindingsKey) >= 0)
			{
				binding = orgBinding.substring(0, orgBinding.indexOf(bindingsKey)+ bindingsKey.length());
				orgBinding = orgBinding.substring(orgBinding.indexOf(bindingsKey)+ bindingsKey.length());
				StringTokenizer st = new StringTokenizer(orgBinding, "[]^");// split string by symbol "[]^"
				StringTokenizer st2;
				
				while (st.hasMoreTokens()) 
				{
					strToken = st.nextToken().trim();
					st2 = new StringTokenizer(strToken, "=");
					if (st2.countTokens() == 2)
					{
						subBinding1 = st2.nextToken().trim();
						subBinding2 = st2.nextToken().trim();
						binding += (subBinding1.startsWith("1.3.6.1")) ? NMSMainFrame.snmpTrapReceiver.getOIDName(subBinding1) : subBinding1;
						binding += " = ";
						// For these two prefixes only, a value of "1" gets " (up)" and "2" gets "
						// (down)"; other values get no suffix.
						if ( subBinding1.startsWith("1.3.6.1.2.1.2.2.1.7") || subBinding1.startsWith("1.3.6.1.2.1.2.2.1.8"))
						{
							binding +=  (subBinding2.startsWith("1.3.6.1")) ? NMSMainFrame.snmpTrapReceiver.getOIDName(subBinding2) : subBinding2;
							if ( subBinding2.equals("1"))
								binding += " (up)";
							else if (  subBinding2.equals("2"))
								binding += " (down)";
						}
						else
							binding += (subBinding2.startsWith("1.3.6.1")) ? NMSMainFrame.snmpTrapReceiver.getOIDName(subBinding2) : subBinding2;
					}
					else
						binding += strToken;
					binding += ", ";
				}
				// Removes the comma after the last piece; with no pieces after the key, the text
				// ends at "Bindings:".
				if (binding.endsWith(", "))
					binding = binding.substring(0, binding.length() - 2); //remove ", "
				valueEvent[7] = binding;
			}	
			else
				valueEvent[7] = event.elementAt(7);
		}
		else
			valueEvent[7] = event.elementAt(7);
		
		// Every caller here passes true, so the table keeps the cache order with the newest at the
		// top.
		if (append)
			tableModelEventManagement.addRow(valueEvent);
		else
			tableModelEventManagement.insertRow(0, valueEvent);
	}
	
	private void clearAllEvent()
	{
		// The count is read once, and row 0 is removed that many times because the rows shift up
		// after each removal.
		int row = tableModelEventManagement.getRowCount();
		
		for (int i = 0; i < row; i++)
		{
			tableModelEventManagement.removeRow(0);
		}
	}
	
	/**
	 * Cases 0 to 5 follow the combo item order. Index 6 and typed text (index -1) are passed to
	 * the source filter.
	 */
	public void doEventFilter()
	{
		int filterIndex = jComboBoxFilterRule.getSelectedIndex();
		
		if (filterIndex < 0 || filterIndex > 5)
		{
			doEventSourceFilter();
			return;
		}
		
		clearAllEvent();

		Vector event;
		for (int i = 0; i < m_eventData.size(); i++)
		{
			event = m_eventData.elementAt(i);
			
			// Stops after maxNumOfEvents cache entries have been checked, not after that many rows
			// are shown; this limits the loop only when the limit was lowered after the cache was
			// filled.
			if (i >= preferences.maxNumOfEvents)
			{
				break;
			}
				
			
			switch (filterIndex)
			{
				case 0: // "All Events"
						addRecord2Table(event, true);
					break;
				case 1: // "Unacknowledged Events"
					if ((Boolean)event.elementAt(1) == false)
					{
						addRecord2Table(event, true);
					}
					break;
				case 2: // "Warnings & Erroes"
					if (((Integer)event.elementAt(2)).intValue() == EVENT_TYPE_WARNING
						|| ((Integer)event.elementAt(2)).intValue() == EVENT_TYPE_ERROR)
					{
						addRecord2Table(event, true);
					}
					break;
				case 3: // "Warnings"
					if (((Integer)event.elementAt(2)).intValue() == EVENT_TYPE_WARNING)
					{
						addRecord2Table(event, true);
					}
					break;
				case 4: // "Errors"
					if (((Integer)event.elementAt(2)).intValue() == EVENT_TYPE_ERROR)
					{
						addRecord2Table(event, true);
					}
					break;
				case 5: // "Unack Warnings & Erroes"
					if ((Boolean)event.elementAt(1) == false
						&& (((Integer)event.elementAt(2)).intValue() == EVENT_TYPE_WARNING 
								|| ((Integer)event.elementAt(2)).intValue() == EVENT_TYPE_ERROR))
					{
						addRecord2Table(event, true);
					}
					break;
				default:
					break;
			}
		}
	}
	
	private void changeEventFilterRule()
	{
		// The index is read before filtering and stored afterwards, so it overwrites the 6 that
		// doEventSourceFilter stores: typed text leaves -1 here.
		int filterIndex = jComboBoxFilterRule.getSelectedIndex();
		
		doEventFilter();
		
		org_jComboBoxFilterRule = filterIndex;
	}
	
	private void doEventSourceFilter()
	{
		clearAllEvent();

		String filterStr = jComboBoxFilterRule.getSelectedItem().toString();
		String sourceStr = "";
		
		// Try to get which type of source IP use want to filter
		if (filterStr.toLowerCase().indexOf("source") >= 0)
			sourceStr = filterStr.substring(filterStr.toLowerCase().indexOf("=") + 1).trim();
		else if (filterStr.toLowerCase().indexOf(NMSResource.getUIString("user_define")) >= 0)
			sourceStr = filterStr.substring(filterStr.toLowerCase().indexOf("=") + 1).trim();
		
		Vector event;
		for (int i = 0; i < m_eventData.size(); i ++)
		{
			if (i >= preferences.maxNumOfEvents)
				break;
			
			event = m_eventData.elementAt(i);
			
			if (((String)event.elementAt(5)).indexOf(sourceStr) >= 0)
				addRecord2Table(event, true);
		}
		
		org_jComboBoxFilterRule = 6;
	}
	
	/**
	 * Turns ack editing and the Ack All button on or off together.
	 */
	public void beEditMode(boolean mode)
	{
		if (mode)
		{
			//ack. column editable
			tableModelEventManagement.setCellEditable(1, true);
			jButtonAckAll.setEnabled(true);
		}
		else
		{
			tableModelEventManagement.setCellEditable(1, false);
			jButtonAckAll.setEnabled(false);
		}
	}
	
	/**
	 * Filter runs the source filter on the current combo text. Ack All acks every cached event,
	 * including hidden ones, then resets all links and refreshes the table. Combo items 0 to 5
	 * apply at once and disable Filter; item 6 or typed text enables Filter and waits for a click.
	 */
	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		
		if (source == jButtonFilter)
		{
			doEventSourceFilter();
		}
		else if (source == jButtonAckAll)
		{	 
			for (int i = 0; i < m_eventData.size(); i++)
			{
				// One database write per cached event, also for events that are already acked.
				NMSMainFrame.jdbEvent.updateAck2EventTb((Integer)m_eventData.elementAt(i).elementAt(0), true);
				m_eventData.elementAt(i).set(1, true);
			}
			
			// Set all link status to link normal
			JetDbJetDevice.jetviewConnTable.linkStatusNormalAll();
			// update topology map
			mf.jTopology.jcm.setAllLinkStatus(0);
			NMSMainFrame.client.topoChange(0);
			
			doEventFilter(); // refresh event table
		}
		else if (source == jComboBoxFilterRule)
		{
			if (jComboBoxFilterRule.getSelectedItem() != null)
			{
				if (jComboBoxFilterRule.getSelectedIndex() >= 0 
						&& jComboBoxFilterRule.getSelectedIndex() <= 5)
				{
					changeEventFilterRule();
					jButtonFilter.setEnabled(false);
				}
				else
				{
					jButtonFilter.setEnabled(true);
				}
			}
		}
	}
	
	/**
	 * Compiles the pattern on every call and requires the whole string to match it.
	 */
	private boolean validateAnIpAddress(String iPaddress)
	{
		Pattern IP_PATTERN;
		String IPADDRESS_PATTERN = "b(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?).){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)b";
		IP_PATTERN = Pattern.compile(IPADDRESS_PATTERN);		
		return IP_PATTERN.matcher(iPaddress).matches();
	}
	
	// Validate a IP address
	public static final boolean ValidateIPAddress(String ipAddress) 
	{
		String[] parts = ipAddress.split("\\.");
		if (parts.length != 4)
			return false;
		for(String s : parts) 
		{
			int i;
			try
			{
				i = Integer.parseInt(s);
			}
			catch (NumberFormatException e)
			{
				return false;
			}
			if ((i < 0) || (i > 255)) 
				return false;
		}
		return true;
	}
	
	/**
	 * Nothing is done if any text argument is null. The second space-separated word of the trimmed
	 * msg (the port, as in " Port 3 Link Down") must be an integer, or parseInt throws.
	 */
	public void updateAckEvent2Map(int index, String source, String comp, String msg)
	{
		// check wrong data
		if (source == null || comp == null || msg == null)
			return;
		
		// Only the component is checked here, against both names.
		if (comp.equalsIgnoreCase("protocols/snmp") || comp.equalsIgnoreCase("SNMP Trap Receiver") )
		{
			if (ValidateIPAddress (source))
			{
				// For " Port 3 Link Down", trim and split give ["Port", "3", "Link", "Down"], so
				// port 3 of that source is set to status 0 on the map and in the connection table,
				// and then clients are told.
				String sub[] = msg.trim().split(" ");
				//update topology
				mf.jTopology.jcm.setLinkStatus(source, Integer.parseInt(sub[1]), 0);
				// Update jetview link status to DB
				JetDbJetDevice.jetviewConnTable.updateLinkStatus(source, Integer.parseInt(sub[1]), 0);
				// update topology information to client
				NMSMainFrame.client.topoChange(0);
			}
		}
	}
	/**
	 * Acts only on clicks in the Ack column. It finds the cached event by the ID in column 0,
	 * because in a filtered table the row index does not match the cache index.
	 */
	public void mouseClicked(MouseEvent arg0)
	{
		int selectRow = tableEventManagement.getSelectedRow();
		int selectColumn = tableEventManagement.getSelectedColumn();
		
		if (selectRow < 0 || selectColumn <0)
			return;
		
		int eventID, i;
		Vector event;
		eventID = (Integer)tableEventManagement.getValueAt(selectRow, 0);
		
		if (selectColumn == 1) // If ack. column be clicked, update event table
		{	
			for (i = 0; i < m_eventData.size(); i++)
			{
				event = m_eventData.elementAt(i);
				if (((Integer)event.elementAt(0)).intValue() == eventID)
				{
					break;
				}
			}
				
			// The loop ran to the end without a match, so the clicked row has no cache entry.
			if (i == m_eventData.size())
			{
				System.err.println("can't find selected event!!");
				return;
			}
			
			if ((Boolean)tableEventManagement.getValueAt(selectRow, 1) == true)
			{
				// Acts only on a change from not acked to acked. The refresh can drop the row, for
				// example under the Unacknowledged filter, but i still indexes the cache, so the
				// map update gets the right event.
				if ((Boolean)m_eventData.elementAt(i).elementAt(1) == false)
				{
					//update Ack from database and vector data to update the table
					NMSMainFrame.jdbEvent.updateAck2EventTb((Integer)m_eventData.elementAt(i).elementAt(0), true);
					m_eventData.elementAt(i).set(1, true);
					doEventFilter(); // refresh event table
					
					// update ack. event to topology
					updateAckEvent2Map((Integer)m_eventData.elementAt(i).elementAt(0),
							           (String)m_eventData.elementAt(i).elementAt(5),
							           (String)m_eventData.elementAt(i).elementAt(6),
							           (String)m_eventData.elementAt(i).elementAt(7));
				}
			}
			else
			{
				if ((Boolean)m_eventData.elementAt(i).elementAt(1) == true)
				{	
					// An acked event cannot be unacked by clicking, so the cell is set back to
					// true.
					tableEventManagement.setValueAt(true, selectRow, 1);
				}
			}
		}	
	}

	public void mouseEntered(MouseEvent arg0)
	{
	}
	public void mouseExited(MouseEvent arg0)
	{
	}
	public void mousePressed(MouseEvent arg0)
	{
	}
	public void mouseReleased(MouseEvent arg0)
	{
	}
	
}
