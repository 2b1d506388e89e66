/*
 * Shows discovered network devices in a seven-column Swing table and drives per-device maintenance
 * actions from a right-click popup menu. Table column 1 holds the model, column 2 the MAC, column
 * 3 the IP, column 4 the mask and column 6 a free-text status that the action methods read and
 * rewrite. Each action dispatches by model family: 4X models get a UDP broadcast, JetPort models
 * get TCP text commands, and other models get TLV-encoded UDP packets or calls on the TLVClient.
 * Firmware, bootloader and configuration transfers go through the static cmd_queue.
 * fetchFromCmdQueue starts their TFTP threads, and doFwAckReboot reboots the devices once every
 * queued command is acknowledged. Callers must supply the database with setDbConn before
 * refreshAllDeviceTable, and the client with setClient before any LED, IP or reboot action.
 */
package com.solbeza.nms.map;

import com.solbeza.nms.NMSDeviceManagement;
import com.solbeza.nms.NMSMainFrame;
import com.solbeza.nms.daemon.TLVClient;
import com.solbeza.nms.jetdb.JetDbJetDevice;
import com.solbeza.nms.jetview.BootLoaderFrame;
import com.solbeza.nms.jetview.ConfigBak_Frame;
import com.solbeza.nms.jetview.ConfigRes_Frame;
import com.solbeza.nms.jetview.Data.DeviceData;
import com.solbeza.nms.jetview.DiscoveryFrame;
import com.solbeza.nms.jetview.FWFrame;
import com.solbeza.nms.jetview.InterfaceInfo;
import com.solbeza.nms.jetview.JetPort.JetPortTCP;
import com.solbeza.nms.jetview.MyTable.MyMultiLineCellRenderer;
import com.solbeza.nms.jetview.MyTable.MyTable;
import com.solbeza.nms.jetview.MyTable.MyTableCellRenderer;
import com.solbeza.nms.jetview.MyTable.MyTableColumnListener;
import com.solbeza.nms.jetview.MyTable.MyTableModel;
import com.solbeza.nms.jetview.MyTable.MyTableSelection;
import com.solbeza.nms.jetview.MyTimerTask;
import com.solbeza.nms.jetview.TFTPThread;
import com.solbeza.nms.jetview.TLV.TLV;
import com.solbeza.nms.jetview.TLV.TLVChain;
import com.solbeza.nms.jetview.TLV.TLVType;
import com.solbeza.nms.jetview.UDPThread;
import com.solbeza.nms.jetview.Utility.CmdQueue;
import com.solbeza.nms.jetview.Utility.CommanderMsg;
import com.solbeza.nms.jetview.Utility.FwCmd;
import com.solbeza.nms.jetview.Utility.KByteArrayOutputStream;
import com.solbeza.nms.jetview.Utility.SolbezaFamily;
import com.solbeza.nms.jetview.Utility.SolbezaFamilyModel;
import com.solbeza.nms.jetview.Utility.Utility;
import com.solbeza.nms.jetview.Utility.fwCmdElement;
import com.solbeza.nms.resource.NMSResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.security.SecureRandom;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

public class JetAllDevicePanel extends JPanel implements TLVType, SolbezaFamilyModel {
	/**
	 * Replaced by a fresh instance on every initAllDeviceTable call, so other code should not hold
	 * on to an old reference after a language change.
	 */
	public MyTableModel jAllDeviceTableModel;
	public MyTable jAllDeviceTable = new MyTable();
	
	/**
	 * Stored by beEditMode alongside the enabling of the state-changing menu items.
	 */
	private boolean isEditMode = false;
	private boolean tableListenersAdded = false;
	/**
	 * Shared by every panel instance; the upgrade, backup, restore and default actions return at
	 * once while it is 0.
	 */
	public static int selected = 0;
	/**
	 * Row indices of the selected devices, read by most menu actions; it starts as a one-element
	 * array that holds row 0.
	 */
	public static int[] dev_table_selection=new int[1];
	/**
	 * Counts the devices rebooted by doFwAckReboot across calls, and is reset to 0 when it reaches
	 * the selection size.
	 */
	public static int selectDeviceCount = 0;
	/**
	 * Set to 1 when the LED signal is switched on and 0 when it is switched off.
	 */
	public static int led_signal_on = 0;
	/**
	 * A one-element array by default; it is not read by any code in this class.
	 */
	public static int[] jetport_signal_list=new int[1];

	private JPopupMenu jPopupMenuAllDevice;
	private JMenuItem jMenuItemIP_P;
	private JMenuItem jMenuItemAutoIP_P;
	private JMenuItem jMenuItemFW_P;
	private JMenuItem jMenuItemBootLoader_P;
	private JMenu jMenuConf_P;
	private JMenuItem jMenuItemConfBak_P;
	private JMenuItem jMenuItemConfRes_P;
	private JMenuItem jMenuItemConfDef_P;
	private JMenu  jMenuManagement_P;
	private JMenuItem jMenuItemWeb_P;
	private JMenuItem jMenuItemSNMPBrowser_P;
	private JMenuItem jMenuItemTelnet_P;
	private JMenuItem jMenuItemSSH_P;
	private JMenuItem jMenuItemPing_P;
	private JCheckBoxMenuItem jCheckBoxMenuItemLEDSignal_P;
	private JMenuItem jMenuItemLoadFactory_P;
	private JMenuItem jMenuItemReboot_P;
	
	/**
	 * Number of restore acknowledgements expected by doConfigAckCheck; the summary dialog appears
	 * once the ok and failed counts add up to this.
	 */
	public int conf_opt_count = 0;
	private int conf_opt_ok = 0;
	private int conf_opt_failed = 0;
	/**
	 * Static, so the queue and its pending firmware commands are shared by all panels and timer
	 * tasks.
	 */
	public static CmdQueue cmd_queue=new CmdQueue();
	/**
	 * Created in the constructor with the SHA1PRNG algorithm and used by doFwAckReboot to pick a
	 * base port value between 0 and 999.
	 */
	public static SecureRandom system_random ;
	
	/**
	 * Held at 1 while doDiscovery runs, and reset to 0 at its end.
	 */
	public static int searching = 0;
	
	TLVClient client;
	NMSMainFrame mf;
	JetDbJetDevice jdbJetDevice;
	
	/**
	 * Holds the firmware dialog opened by doFWUpgrade, so other code can reach it after the dialog
	 * opens.
	 */
	public FWFrame frameFW;
	
	private JScrollPane jScrollPaneAllDevice = new JScrollPane();
	
	JTableHeader h1;
	TableColumn column;

	/**
	 * Relabels every popup item from the resource bundle. It then rebuilds the table so the column
	 * headers also pick up the new language.
	 */
	public void setCurrentLocale() {
		jMenuItemIP_P.setText(NMSResource.getUIString("changeip"));
		jMenuItemAutoIP_P.setText(NMSResource.getUIString("autoassign_ip"));
		jMenuItemFW_P.setText(NMSResource.getUIString("firmware_upgrade"));
		jMenuItemBootLoader_P.setText(NMSResource.getUIString("bootloader_upgrade"));
		jMenuConf_P.setText(NMSResource.getUIString("confile"));
		jMenuItemConfBak_P.setText(NMSResource.getUIString("backup"));
		jMenuItemConfRes_P.setText(NMSResource.getUIString("restore"));
		jMenuItemConfDef_P.setText(NMSResource.getUIString("load_default"));
		jMenuItemWeb_P.setText(NMSResource.getUIString("webbrowser"));
		jMenuItemSNMPBrowser_P.setText(NMSResource.getUIString("snmpbrowser"));
		jMenuItemTelnet_P.setText("Telnet");
		jMenuItemSSH_P.setText("SSH");
		jMenuItemPing_P.setText("Ping");
		jCheckBoxMenuItemLEDSignal_P.setText(NMSResource.getUIString("led_signal"));
		jMenuItemReboot_P.setText(NMSResource.getUIString("reboot_device"));
		jMenuItemLoadFactory_P.setText(NMSResource.getUIString("load_factory_default"));
		changeTableDataLanguage();
	}
	
	public void changeTableDataLanguage() {
		int tableColumnCount = jAllDeviceTable.getColumnCount();
		// The count is read before the loop and index 0 is removed each time, because each removal
		// shifts the remaining columns left.
		for (int i = 0; i < tableColumnCount; i++) {
			jAllDeviceTable.removeColumn(jAllDeviceTable.getColumnModel()
					.getColumn(0));
		}
		// Rebuilding makes a new model, so the rows have to be reloaded from the database straight
		// after.
		initAllDeviceTable();
		refreshAllDeviceTable();
	}

	/**
	 * Only the popup, the table and the scroll pane are built here. The rows appear after
	 * setDbConn and refreshAllDeviceTable are called.
	 */
	public JetAllDevicePanel(NMSMainFrame mainFrame ) {
		setPreferredSize(new Dimension(1024, 768));
		setLayout(new BorderLayout());
		this.mf = mainFrame;
		
		try {
			// Throws NoSuchAlgorithmException if the provider lacks SHA1PRNG, and that also skips
			// building the table and popup.
			system_random = SecureRandom.getInstance("SHA1PRNG");
			initComponents();
			initAllDeviceTable();
			add(jScrollPaneAllDevice, null);
			jScrollPaneAllDevice.getViewport().add(jAllDeviceTable, null);
			jScrollPaneAllDevice
					.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
			jScrollPaneAllDevice
					.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			jScrollPaneAllDevice.setAutoscrolls(true);

		} catch (Exception e) {
			// Any failure is only printed, which can leave the panel without its table or menu.
			e.printStackTrace();
		}
	}

	/**
	 * Only the items that change device state are toggled. The web, SNMP, Telnet, SSH and Ping
	 * items stay enabled in both modes.
	 */
	public void beEditMode(boolean mode) {
		isEditMode = mode;
		jMenuItemIP_P.setEnabled(mode);
		jMenuItemFW_P.setEnabled(mode);
		jMenuItemBootLoader_P.setEnabled(mode);
		jMenuConf_P.setEnabled(mode);
		jCheckBoxMenuItemLEDSignal_P.setEnabled(mode);
		jMenuItemLoadFactory_P.setEnabled(mode);
		jMenuItemReboot_P.setEnabled(mode);
	}

	private void initComponents() throws Exception {
		jPopupMenuAllDevice = new JPopupMenu();
		jMenuItemIP_P = new JMenuItem(NMSResource.getUIString("changeip"));
		// Every item gets its own adapter instance, but all of them route to
		// jPopupMenuAllDevice_actionPerformed, which tells the items apart by event source.
		jMenuItemIP_P.addActionListener(new NMSMainFrame_jPopupMenuAllDevice_actionAdapter(this) );
		jMenuItemAutoIP_P = new JMenuItem(NMSResource.getUIString("autoassign_ip"));
		jMenuItemAutoIP_P.addActionListener(new NMSMainFrame_jPopupMenuAllDevice_actionAdapter(this) );
		jMenuItemFW_P = new JMenuItem(NMSResource.getUIString("firmware_upgrade"));
		jMenuItemFW_P .addActionListener(new NMSMainFrame_jPopupMenuAllDevice_actionAdapter(this) );
		jMenuItemBootLoader_P = new JMenuItem(NMSResource.getUIString("bootloader_upgrade"));
		jMenuItemBootLoader_P.addActionListener(new NMSMainFrame_jPopupMenuAllDevice_actionAdapter(this) );
		jMenuConf_P = new JMenu(NMSResource.getUIString("confile"));
		jMenuItemConfBak_P = new JMenuItem(NMSResource.getUIString("backup"));
		jMenuItemConfBak_P.addActionListener(new NMSMainFrame_jPopupMenuAllDevice_actionAdapter(this) );
		jMenuItemConfRes_P = new JMenuItem(NMSResource.getUIString("restore"));
		jMenuItemConfRes_P.addActionListener(new NMSMainFrame_jPopupMenuAllDevice_actionAdapter(this) );
		jMenuItemConfDef_P = new JMenuItem(NMSResource.getUIString("load_default"));
		jMenuItemConfDef_P.addActionListener(new NMSMainFrame_jPopupMenuAllDevice_actionAdapter(this) );
		jMenuItemWeb_P = new JMenuItem(NMSResource.getUIString("webbrowser"));
		jMenuItemWeb_P.addActionListener(new NMSMainFrame_jPopupMenuAllDevice_actionAdapter(this) );
		jMenuItemSNMPBrowser_P = new JMenuItem(NMSResource.getUIString("snmpbrowser"));
		jMenuItemSNMPBrowser_P.addActionListener(new NMSMainFrame_jPopupMenuAllDevice_actionAdapter(this) );
		jMenuItemTelnet_P = new JMenuItem("Telnet");
		jMenuItemTelnet_P.addActionListener(new NMSMainFrame_jPopupMenuAllDevice_actionAdapter(this) );
		jMenuItemSSH_P = new JMenuItem("SSH");
		jMenuItemSSH_P.addActionListener(new NMSMainFrame_jPopupMenuAllDevice_actionAdapter(this) );
		jMenuItemPing_P = new JMenuItem("Ping");
		jMenuItemPing_P.addActionListener(new NMSMainFrame_jPopupMenuAllDevice_actionAdapter(this) );
		jCheckBoxMenuItemLEDSignal_P = new JCheckBoxMenuItem(NMSResource.getUIString("led_signal"));
		jCheckBoxMenuItemLEDSignal_P.addActionListener(new NMSMainFrame_jPopupMenuAllDevice_actionAdapter(this) );
		jMenuItemReboot_P = new JMenuItem(NMSResource.getUIString("reboot_device"));
		jMenuItemReboot_P.addActionListener(new NMSMainFrame_jPopupMenuAllDevice_actionAdapter(this) );
		jMenuItemLoadFactory_P = new JMenuItem(NMSResource.getUIString("load_factory_default"));
		jMenuItemLoadFactory_P.addActionListener(new NMSMainFrame_jPopupMenuAllDevice_actionAdapter(this) );
		
		jPopupMenuAllDevice.add(jMenuItemIP_P);
		jPopupMenuAllDevice.addSeparator();
		jPopupMenuAllDevice.add(jMenuItemFW_P);
		jPopupMenuAllDevice.add(jMenuItemBootLoader_P);
		jPopupMenuAllDevice.add(jMenuConf_P);
		jMenuConf_P.add(jMenuItemConfBak_P);
		jMenuConf_P.add(jMenuItemConfRes_P);
		jMenuConf_P.add(jMenuItemConfDef_P);
		jPopupMenuAllDevice.addSeparator();
		jPopupMenuAllDevice.add(jMenuItemWeb_P);
		jPopupMenuAllDevice.add(jMenuItemSNMPBrowser_P);
		jPopupMenuAllDevice.add(jMenuItemTelnet_P);
		jPopupMenuAllDevice.add(jMenuItemSSH_P);
		jPopupMenuAllDevice.addSeparator();	
		jPopupMenuAllDevice.add(jMenuItemPing_P);
		jPopupMenuAllDevice.add(jCheckBoxMenuItemLEDSignal_P);
		jPopupMenuAllDevice.add(jMenuItemLoadFactory_P);
		jPopupMenuAllDevice.add(jMenuItemReboot_P);
	}

	/**
	 * Empties the table, then refills it from the jetview table of the database, numbering the
	 * rows from 1 in database order.
	 */
	public void refreshAllDeviceTable() {

		// Rows are removed one at a time from index 0 until the model reports none left.
		while (jAllDeviceTable.getModel().getRowCount() > 0) {
			((MyTableModel) jAllDeviceTable.getModel()).removeRow(0);
		}

		// The finished method is not a SwingWorker callback, so nothing calls it.
		SwingWorker worker = new SwingWorker() {
			public void finished() {
			}

			// When the database is not connected, no rows are added, but the change event still
			// fires, so the table shows empty.
			protected Object doInBackground() throws Exception {
				if (jdbJetDevice.isDbConnected()) {
					Vector list = JetDbJetDevice.jetviewTable.getAllRow();
					for (int i = 0; i < list.size(); i++) {
						Vector  entry = (Vector ) list.elementAt(i);
						// The row number comes from the loop index, and the other fields are taken
						// from database columns 1 to 5. The status starts empty and the mode
						// starts at 0.
						DeviceData newEntry = new DeviceData(String.valueOf(i+1),
								(String) entry.elementAt(2), (String) entry.elementAt(4), 
								(String) entry.elementAt(1), (String) entry.elementAt(3), "", 0, (String) entry.elementAt(5));
						((MyTableModel) jAllDeviceTable.getModel()).m_vector.addElement(newEntry);
					}
				}
				// Rows were appended straight into m_vector, so this event is needed for the table
				// to repaint and see them.
				jAllDeviceTable.tableChanged(new TableModelEvent(jAllDeviceTable.getModel()));
				return null;
			}
		};
		// run() executes doInBackground on the calling thread, so the table is filled before this
		// method returns.
		worker.run();
	}

	/**
	 * Builds a new model and creates one column per model column definition, with the width and
	 * alignment taken from m_columns.
	 */
	private void initAllDeviceTable() {

		jAllDeviceTableModel = new MyTableModel();
		// Automatic column creation is off so that the columns added below, with their own
		// renderers, are the only ones.
		jAllDeviceTable.setAutoCreateColumnsFromModel(false);
		jAllDeviceTable.setModel(jAllDeviceTableModel);

		for (int k = 0; k < jAllDeviceTableModel.getColumnCount(); k++) {
			MyTableCellRenderer renderer = new MyTableCellRenderer();
			renderer.setHorizontalAlignment(jAllDeviceTableModel.m_columns[k].m_alignment);
			column = new TableColumn(k, jAllDeviceTableModel.m_columns[k].m_width, renderer, null);
			jAllDeviceTable.addColumn(column);
		}
		
		// Set row editable
		jAllDeviceTableModel.setCellEditable(0, false);
		// Only columns 3 and 4, the IP and the mask, are editable; doSetIP reads the edited values
		// from them.
		jAllDeviceTableModel.setCellEditable(1, false);
		jAllDeviceTableModel.setCellEditable(2, false);
		jAllDeviceTableModel.setCellEditable(3, true);
		jAllDeviceTableModel.setCellEditable(4, true);
		jAllDeviceTableModel.setCellEditable(5, false);
		jAllDeviceTableModel.setCellEditable(6, false);
		
		//Add a listener to the Table model
		jAllDeviceTableModel.addTableModelListener(new MyTableModelListener()); 
        
		// This method runs again on every language change. The flag stops the mouse and selection
		// listeners from piling up on the same table.
		if (!tableListenersAdded)
			jAllDeviceTable.addMouseListener(new MousePopupListener());
		
		// Add listener to the row selection listener, and edit IP column
		ListSelectionModel csm1 = jAllDeviceTable.getSelectionModel(); 
		if (!tableListenersAdded)
			csm1.addListSelectionListener(new MyTableSelection(csm1, this)); 
		// A new model listener is still added every time, but it belongs to the new model, so it
		// does not pile up.
		tableListenersAdded = true;
		
		//Set header listener
		h1 = jAllDeviceTable.getTableHeader();
		h1.setReorderingAllowed(false);
		// Header listeners are removed and added again, because MyTableColumnListener holds the
		// model, which has just been replaced.
		for (MouseListener l : h1.getMouseListeners()) {
			if (l instanceof MyTableColumnListener)
				h1.removeMouseListener(l);
		}
		h1.addMouseListener(new MyTableColumnListener(jAllDeviceTable, jAllDeviceTableModel));
		
		//Set alarm status multiple lines show
		TableColumn column = jAllDeviceTable.getColumnModel().getColumn(6);
        // Column 6 can hold multi-line status text, for example the internal system error message.
        column.setCellRenderer(new MyMultiLineCellRenderer());
	}

	//Callback function
	public void fwUpgradeProgress(String ip, long progress) {
		// Every row whose IP in column 3 equals ip is updated. For example, progress 42 shows "FW
		// uploading 42%", and 100 switches the text to "FW burning".
		for (int i = 0; i < jAllDeviceTableModel.getRowCount(); i++) {
			if (jAllDeviceTable.getValueAt(i, 3).toString().equals(ip) == true) {
				if(progress == 100){
					jAllDeviceTable.setValueAt("FW burning", i, 6);
				}else{
					String p = new String("FW uploading "+progress+"%");
					jAllDeviceTable.setValueAt(p, i, 6);
				}
			}
		}
	}
	
	/**
	 * Rows whose device mode is 0x63 get an error status, a magenta IP and a separate error dialog
	 * each, so two such devices produce two dialogs.
	 */
	private void checkErrorStatus(){
		DeviceData  device_data ; 
		
		for (int i = 0; i < jAllDeviceTableModel.getRowCount(); i++) {
			device_data = (DeviceData ) jAllDeviceTableModel.m_vector.elementAt(i);
			if(device_data.op_mode == 0x63){
				jAllDeviceTableModel.setValueAt("Internal System Error!", i, 6);
				jAllDeviceTable.setColumnWidth(6, 120);
				JOptionPane error_op = new JOptionPane();
				jAllDeviceTableModel.setColorAt(Color.MAGENTA, i, 3);
				JOptionPane.showMessageDialog(this, jAllDeviceTable.getValueAt(i, 3).toString()+NMSResource.getUIString("emsg_load_factory_default_suggestion"), "", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Before rediscovery, this prunes the table and keeps only rows whose status is non-empty and
	 * free of the listed error and in-progress markers. Kept rows are renumbered in column 0.
	 */
	public void doDiscovery(int show, int count)
	{
		int i = 0;
		
		searching = 1;
		do{
			// For example, with statuses "FW burning", "" and "Change IP failed", only the first
			// row stays and becomes row 1. i advances only on a kept row, because removeRow shifts
			// the next row into index i.
			if( (jAllDeviceTableModel.getValueAt(i, 6).toString().compareTo("") != 0) &&
					(jAllDeviceTableModel.getValueAt(i, 6).toString().indexOf("Error") == -1) &&
					(jAllDeviceTableModel.getValueAt(i, 6).toString().indexOf("SFP") == -1) &&
					(jAllDeviceTableModel.getValueAt(i, 6).toString().indexOf("Config") == -1) &&
					(jAllDeviceTableModel.getValueAt(i, 6).toString().indexOf("Change IP failed") == -1)&&
					(jAllDeviceTableModel.getValueAt(i, 6).toString().indexOf("modifying") == -1)&&
					(jAllDeviceTableModel.getValueAt(i, 6).toString().indexOf("Device locked") == -1) &&
					(jAllDeviceTableModel.getValueAt(i, 6).toString().indexOf("change IP") == -1))		
				{					
					i++;
					jAllDeviceTableModel.setValueAt(String.valueOf(i), i-1, 0);					
			
				}
			else
			{
				jAllDeviceTableModel.removeRow(i);
			}
		}
		while(jAllDeviceTable.getRowCount() > i);
		
		
		// The status column is narrowed back after the pruning, since checkErrorStatus may widen
		// it to 120.
		jAllDeviceTable.setColumnWidth(6, 100);		
		jAllDeviceTable.showHorScroll(false);
		selected = 0;
		
		// count is passed to DiscoveryFrame. When show is 1, the frame is only displayed if
		// Discovery() does not return 1.
		DiscoveryFrame df = new DiscoveryFrame(count);
		if(show == 1){
			// A return value of 1 leaves the method before checkErrorStatus runs and before
			// searching is set back to 0.
			int ret = df.Discovery();
			if ( ret == 1)
				return;

			df.setSize(480, 300);
			df.setLocation(500, 300);
			df.setVisible(true);	
		} else {
			df.Discovery();
		}
		
		// Runs after discovery, so newly found devices in mode 0x63 are flagged right away.
		checkErrorStatus();
		searching = 0; 
	}

	// Callback function
	public void doConfigAckCheckHandler(final int ack){
		// Posting to the event dispatch thread keeps the counter updates and the summary dialog on
		// the Swing thread, whatever thread reports the acknowledgement.
		Runnable delayConfigAckCheck = new Runnable(){
			public void run() {
				doConfigAckCheck(ack);
			}
		};
		SwingUtilities.invokeLater(delayConfigAckCheck);
	}
	
	/**
	 * ack 0x19 counts as success and 0x1A as failure; any other value changes no counter but still
	 * runs the completion check.
	 */
	public void doConfigAckCheck(int ack){
		if(ack == 0x19)
			conf_opt_ok ++;
		else if(ack == 0x1A)
			conf_opt_failed ++;

		// For example, with conf_opt_count 3 and acks 0x19, 0x1A, 0x19, the third call shows 2
		// succeeded and 1 failed.
		if( (conf_opt_ok + conf_opt_failed) == conf_opt_count){
			JOptionPane ok_op = new JOptionPane();
			JOptionPane.showMessageDialog(
					this, NMSResource.getUIString("emsg_conffile_operation_done")+conf_opt_ok+
					NMSResource.getUIString("emsg_success")+
					conf_opt_failed+NMSResource.getUIString("emsg_failed"),
					"",
					JOptionPane.INFORMATION_MESSAGE);
			// Only status texts containing "restore" are cleared, so other progress or error texts
			// stay.
			for (int i = 0; i < jAllDeviceTable.getRowCount(); i++) {
				if(jAllDeviceTable.getValueAt(i, 6).toString().indexOf("restore") != -1)
					jAllDeviceTable.setValueAt(new String(""), i, 6);
			}
			// The counters are reset so the next restore batch starts from zero.
			conf_opt_count = 0;
			conf_opt_ok = 0;
			conf_opt_failed = 0;
			return;
		}
	}
	
	/**
	 * synchronized lets the calls from timer tasks and worker threads pass through the queue one
	 * at a time per panel.
	 */
	synchronized public void fetchFromCmdQueue(){
		if(cmd_queue.element_number == 0)
			return;
		
		// Scans the queued commands in order. It works on the first one that still has
		// unacknowledged elements and then returns.
		for(int k = 0; k < cmd_queue.element_number; k++){
			FwCmd f ;
			f = (FwCmd)cmd_queue.cmd_queue.get(k);
			
			// A null slot stops the scan, so later queue entries are not looked at in this call.
			if(f == null)
			{
				return;	
			}
					
			// Entries that are already running, or that have no pending acks, are skipped.
			if (f.all_running() || (f.non_ack() == 0))
				continue;
			
			if (f.fw_cmd_all_sent())
			{
				return;
			}
			
			// Every element of this command that is unsent and unacknowledged is started in this
			// pass, not one element at a time.
			for (int i = 0; i < f.cmd_count; i++) {
				int j;
				fwCmdElement c = (fwCmdElement)f.fw_cmd_list.get(i);
				if (c.sent == false && c.ack == 0){
					// Update device status in AllDeviceTable
					for (j = 0; j < jAllDeviceTableModel.getRowCount(); j++) {
						// The status row is found by comparing trimmed MAC strings from column 2.
						if(jAllDeviceTableModel.getValueAt(j, 2).toString().trim().equals(c.device_mac.trim())){
							if(c.cmd_type == 31)
								jAllDeviceTableModel.setValueAt("Firmware uploading", j, 6);
							else if(c.cmd_type == 35)
								jAllDeviceTableModel.setValueAt("Bootloader uploading", j, 6);
							break;
						}
					}
					
					// For 4508 and JetPort elements, the timer is cancelled and no transfer is
					// started from here.
					if(c.is4508Series() == true) {
						f.timeout.cancel();
						continue;
					}
					else if(c.isJetPortSeries() == true){
						f.timeout.cancel();
						continue;
					}
					//JetNet
					 
					int cmd_timeout;
					
					// Both branches give the same timeout. For example, 4 elements give 600 + 4 *
					// 30 = 720 seconds.
					if(c.isJetBox95Series() == true){
						cmd_timeout = 600 + f.cmd_count * 30;
					}
					else
						cmd_timeout = 600 + f.cmd_count * 30;
					
					// Type 31 is a firmware transfer. Each started element replaces f.timeout, so
					// only the timer of the last started element stays scheduled.
					if(c.cmd_type == 31){					
						TFTPThread cfg_fw = new TFTPThread(f, 31, c.device_ip.trim(), c.device_mask.trim(), c.localFile, this);
						Thread t1 = new Thread(cfg_fw);
						t1.start();
						// The element is marked sent as soon as its thread starts; ack stays 0
						// until the transfer reports back.
						c.sent = true;
						c.time = new Date();
						// With 720 seconds, the task gets 720000 ms, and it is scheduled to first
						// run after 720005 ms and then every 720005 ms.
						MyTimerTask mt = new MyTimerTask(this, cmd_queue, 31, cmd_timeout*1000);
						
						f.timeout.cancel();
						f.timeout = new Timer();
						f.timeout.schedule(mt, (cmd_timeout*1000+5), (cmd_timeout*1000+5));
					}

					else if(c.cmd_type == 35){
						// Type 35 is a bootloader transfer, with a fixed limit: the task gets
						// 300000 ms and first runs after 305000 ms.
						TFTPThread cfg_boot = new TFTPThread(f, 35, c.device_ip.trim(), c.device_mask.trim(), c.localFile, this);
						Thread t2 = new Thread(cfg_boot);
						t2.start();
						c.sent = true;
						c.time = new Date();
						//Bootloader timeout is 5mins: it can fine tune.
						MyTimerTask mt2 = new MyTimerTask(this, cmd_queue, 35, 5*60*1000);
						f.timeout.cancel();
						f.timeout = new Timer();
						f.timeout.schedule(mt2, (5*60*1000+5000), (5*60*1000+5000));
					}
					else if(c.cmd_type == 21){
						TFTPThread cfg_backup = new TFTPThread(f, 21, c.device_ip.trim(), c.device_mask.trim(), c.localFile, this);
						Thread t3 = new Thread(cfg_backup);
						t3.start();
						c.sent = true;
						c.ack = 1;
					}
					else if(c.cmd_type == 24){
						TFTPThread cfg_restore = new TFTPThread(f, 24, c.device_ip.trim(), c.device_mask.trim(), c.localFile, this);
						Thread t4 = new Thread(cfg_restore);
						t4.start();
						c.sent = true;
						c.time = new Date();
						// Type 24 is a restore. With 3 elements, the task gets (30 + 6) * 1000 =
						// 36000 ms and is scheduled every 41000 ms.
						MyTimerTask mt4 = new MyTimerTask(this, cmd_queue, 24, (30+f.cmd_count*2)*1000);
						f.timeout.cancel();
						f.timeout = new Timer();
						f.timeout.schedule(mt4, (35+f.cmd_count*2)*1000, (35+f.cmd_count*2)*1000);
					}
				}
			}
			
			// Commands later in the queue wait until this one has no unacknowledged elements left.
			if (f.non_ack() != 0)		
					return;
		}
	}

	/**
	 * Runs only once every queued command has been sent and acknowledged. It then reboots each
	 * acknowledged device by model family and finally empties the queue.
	 */
	public void doFwAckReboot(int fw)
	{
		// If fw = 1, its after fw upgrade; otherwise, after conf restore.
		boolean reboot = true;
		// The random base, plus the reboot count and 200 per interface, gives each UDP sender a
		// different port argument.
		int port = system_random.nextInt(1000);
		int cc = 0;
		
		// A single command that is not fully sent or acknowledged cancels the whole reboot pass,
		// and the queue is left intact.
		for (int fw_count = 0; fw_count < cmd_queue.element_number; fw_count++) {
			FwCmd f = (FwCmd)cmd_queue.cmd_queue.get(fw_count);
			if (f.fw_cmd_all_sent() && (f.non_ack() == 0))
				continue;
			else 				
				reboot = false;
		}

		if(reboot == false)
			return;
		
		for (int k = 0; k < cmd_queue.element_number; k++) {
			FwCmd f = (FwCmd)cmd_queue.cmd_queue.get(k);
			for (int cmd_count = 0; cmd_count < f.cmd_count; cmd_count++) {
				
				TLVChain tlvChain = new TLVChain();
				fwCmdElement e = (fwCmdElement)f.fw_cmd_list.get(cmd_count);
				
				int i = 0; 
				// Clears the status of the row with this MAC. If no row matches, i ends equal to
				// the row count.
				for (i = 0; i < jAllDeviceTableModel.getRowCount(); i++) {
					if(jAllDeviceTableModel.getValueAt(i, 2).toString().trim().equals(e.device_mac.trim()))
					{
						jAllDeviceTableModel.setValueAt("", i, 6);
						break;
					}
				}
				
				// Only acknowledged elements trigger a reboot, but the status of every element was
				// cleared above.
				if (e.ack == 1) {
					byte[] mac = Utility.macStringToByte(e.device_mac);
					String target = e.device_ip.trim();
					// a device no longer listed has no model here and gets no reboot, while the others still do
					String model = i < jAllDeviceTableModel.getRowCount() ? jAllDeviceTableModel.getValueAt(i, 1).toString().trim() : "";
					// Solbeza 4X series
					try{
						// Each branch below catches its own I/O errors, so one failing device does
						// not stop the remaining reboots.
						if(SolbezaFamily.is4XSeries(model)) {
							DatagramSocket dsocket = null;
							try {
								dsocket = new DatagramSocket();
								dsocket.setSoTimeout(6000);

								// Send broadcast packet to reboot the model(e.g.4-series
								// switch)
								InetAddress address = InetAddress.getByName("255.255.255.255");
								CommanderMsg cmd = new CommanderMsg();
								byte[] message = cmd.genRebootMsg(mac);
								DatagramPacket rebootpkt = new DatagramPacket(message, message.length, address, 1638);
								dsocket.send(rebootpkt);
								Thread.sleep(10);
								rebootpkt.setLength(message.length);

							} catch (Exception ex) {
								ex.printStackTrace();
							} finally {
								if (dsocket != null)
									dsocket.close();
							}
						} // JetPort series
						else if (SolbezaFamily.isJetPortSeries(model)){
							final char LF = (char) 10;
						    final char CR = (char) 13;
						    String cmd =new String("reboot" + CR + LF + CR + LF);

							// JetPort devices get the text command "reboot" followed by two CR LF
							// pairs over TCP.
							JetPortTCP jp = new JetPortTCP(this, 41, target, e.device_mac.trim(), 600);
							jp.setCmdMsg(cmd);
							Thread tjp = new Thread(jp);
							tjp.start();
							try {
								// Waits at most 3 seconds for the TCP thread. The row is then
								// removed by MAC whether or not the thread has finished.
								tjp.join(3000);
								jAllDeviceTableModel.remove_dev_table(2, e.device_mac.trim());
							} catch (InterruptedException ex) {
								ex.printStackTrace();
							}
						} // JetNet Series
						else if(SolbezaFamily.isJetNetSeries(model)){
							// The TLV chain holds control mode 44, then the MAC. After a firmware
							// upgrade, type 31 is added as well.
							TLV tlv = new TLV();
							// Type: Control Mode
							tlv.setType(44);
							tlv.setValueByte(1);
							tlv.setLength(1);
							tlvChain.addTLV(tlv);

							tlv = new TLV();
							// Type: MAC
							tlv.setType(3);
							tlv.setValue(mac);
							tlv.setLength(mac.length);
							tlvChain.addTLV(tlv);

							if(fw ==1){
							tlv = new TLV();
							// Type: Firmware upgrade
							tlv.setType(31);
							tlv.setValueByte(1);
							tlv.setLength(1);
							tlvChain.addTLV(tlv);
							}
							
							KByteArrayOutputStream o = new KByteArrayOutputStream();
							tlvChain.writeTLVChain(o, tlvChain);
							
							// cc grows by one per JetNet device, so a second device gets different
							// port arguments from the first.
							cc++;
							// One sender thread per local interface. For example, with port 417
							// and cc 2, the interfaces get 619 and 819.
							for (int j = 0; j < mf.interface_vector.size(); j++) {
								InterfaceInfo ethInfo = (InterfaceInfo)mf.interface_vector.get(j);
								InetAddress add = ethInfo.addr;
								UDPThread udp_cmd = new UDPThread(5000,
										add,
										InetAddress.getByName(e.device_ip.trim()),
										o.toByteArray(), this, InetAddress.getByName(target), port+cc+200*(j+1), false);
								udp_cmd.noReceive = true;
								Thread t = new Thread(udp_cmd);
								t.start();
							}
						} else {
							// Unknown device model
							System.out.println("Unknown model, can't issue reboot command");
						}
						
						
						// Change Mac status
						for (int c = 0; c < jAllDeviceTableModel.getRowCount(); c++) {
							// Starts a status task with codes 42 and 3 that runs every second on a
							// new Timer for the matching MAC row.
							if(jAllDeviceTableModel.getValueAt(c, 2).toString().trim().equals(e.device_mac.trim()))
							{
								MyTimerTask mtt = new MyTimerTask(this, 42, 3, e.device_mac.trim());
								Timer tt = new Timer();
								tt.schedule(mtt, 0, 1000);
								
								// When the number of rebooted devices reaches the selection size,
								// a second task is scheduled 60 s later on the same timer. The
								// counter is then reset to 0 for the next batch.
								selectDeviceCount+=1;
								// For example, with 3 selected rows, the third reboot schedules
								// task code 46 and sets the counter back to 0.
								if(dev_table_selection.length > 0){
									if(selectDeviceCount >= dev_table_selection.length){
										MyTimerTask mtt2 = new MyTimerTask(this, 46, 1, e.device_ip.trim(), e.device_mac.trim());
										tt.schedule(mtt2, 60*1000, 1000);
										selectDeviceCount = 0;
									}
								}
								break;
							}
						
					}

					} catch(IOException e3) {
						e3.printStackTrace();
					}
					catch(Exception e4){
						e4.printStackTrace();
					}
				}			
			}
		}

		// The queue is emptied only after reboot commands have gone out for every element.
		while (cmd_queue.element_number > 0) {
			cmd_queue.CmdQueue_remove_first();
		}
	}

	//Send simple TLV command via UDP thread sending
	public void send_simple_command(String ip, String mask, int cmd, int timeout, boolean needAck){
		// Wraps cmd in a one-byte TLV with value 1 and sends it in a background UDP thread to ip.
		TLVChain tlvChain = new TLVChain();
		
		try{
			TLV tlv = new TLV();
			// Type: Control Mode
			tlv.setType(cmd);
			tlv.setValueByte(1);
			tlv.setLength(1);
			tlvChain.addTLV(tlv);
			
			KByteArrayOutputStream o = new KByteArrayOutputStream();
			tlvChain.writeTLVChain(o, tlvChain);
			
			// A null local address is passed here, unlike the per-interface senders used for the
			// reboot and factory reset packets.
			UDPThread udp_cmd = new UDPThread(timeout, null, InetAddress.getByName(ip),
															o.toByteArray(), this, InetAddress.getByName(ip), 0, needAck); //0 is fake port
			// Command 43 is sent without waiting for a reply.
			if (cmd == 43)
				 udp_cmd.noReceive = true; 
			
			Thread t = new Thread(udp_cmd);
			t.start();
		} catch(IOException e3) {
			e3.printStackTrace();
		}
	} 

	public void doLEDSignalOnStatus()
	{
		// Asks the client to start the LED signal on the selected devices, leaving out 4X and
		// JetPort models.
		int numDevice = dev_table_selection.length;
	     
		// An empty selection turns the signal on with no target list.
		if (numDevice <=0)
		{
			client.doLEDSignal(1, 0, null);
			return;
		}
		else 
		{
			boolean hadIP = false;
			// The list keeps the selection length, and rows that are left out stay null. For
			// example, [ip0, null, ip2] is sent when the middle row is a JetPort.
			String[] ipList = new String[numDevice];
			for (int i = 0; i < numDevice; i++)
			{
				String target = jAllDeviceTable.getValueAt(dev_table_selection[i], 3).toString().trim();
				String model = jAllDeviceTable.getValueAt(dev_table_selection[i], 1).toString().trim();
				
				if((SolbezaFamily.is4XSeries(model) == false) && (SolbezaFamily.isJetPortSeries(model) == false))
				{
					ipList[i] = target;
					hadIP = true;
				}
			}
			// If every selected row was left out, the call is made as if nothing were selected.
			if (hadIP == true)
				client.doLEDSignal(1, numDevice, ipList);
			else
				client.doLEDSignal(1, 0, null);
			return ;
		}
		
	}
	
	/**
	 * Records the switch state, then turns the signal off for all devices or on for the current
	 * selection.
	 */
	public void doLEDSignal(boolean on) {
		if(on == true){
			led_signal_on = 1;
		}else
			led_signal_on = 0; 
		
		if(on == false)
		{
			client.doLEDSignal(0, 0, null);
		}
		else
		{
			doLEDSignalOnStatus();
		}
		
	}

	/**
	 * Sends an IP change for each row whose status is exactly "modifying", after a single
	 * confirmation for all of them.
	 */
	public void doSetIP() {
		JOptionPane confirm_op = new JOptionPane("Change IP confirm ?");
		// YES_OPTION and OK_OPTION are both 0 in Swing, so the OK check below accepts Yes.
		int ret = JOptionPane.showConfirmDialog( this, NMSResource.getUIString("emsg_changeip_question"), NMSResource.getUIString("emsg_changip_t"), JOptionPane.YES_NO_OPTION );
		if(ret == JOptionPane.OK_OPTION){
			for (int i = 0; i < jAllDeviceTableModel.getRowCount(); i++) {
				if(jAllDeviceTable.getModel().getValueAt(i, 6).toString().equals("modifying") == true){// if IP is modifying
					String oldIP;
					// The original IP recorded by the model is preferred. When it is empty, the
					// current column 3 value is used as the old IP.
					if(jAllDeviceTableModel.getOrigIP(i).toString().trim().length() > 0)
						oldIP = jAllDeviceTableModel.getOrigIP(i).toString().trim();
					else
						oldIP = jAllDeviceTable.getModel().getValueAt(i, 3).toString().trim();
					String newIP = jAllDeviceTable.getModel().getValueAt(i, 3).toString().trim();
					String mask_string = jAllDeviceTable.getModel().getValueAt(i, 4).toString().trim();
					String mac_string = jAllDeviceTable.getModel().getValueAt(i, 2).toString().trim();
					if(oldIP.equals(newIP) && mask_string.equals("255.255.255.0")){
						System.out.println("["+mac_string+"]"+newIP+"is unchanged.");
						jAllDeviceTableModel.setColorAt(Color.BLACK, i, 3);
						jAllDeviceTableModel.setColorAt(Color.BLACK, i, 4);
		    			jAllDeviceTableModel.setValueAt("", i, 6);
					}else
						client.changeIP(mac_string, newIP, mask_string, oldIP);
				}
			}
		} else
			return;
	}
	
	/**
	 * Returns false only when opening tftp.exe throws, under the first library path entry that
	 * contains "system32". It returns true when no entry contains it.
	 */
	public static boolean isInstallTftp(){
		// query java.library.path for tftp.exe
		try{
			String libraryPath= System.getProperty("java.library.path");
			String pathEntry;
			int index;
			
			// query java.library.path for system32
			StringTokenizer pathTokens = new StringTokenizer(libraryPath,";");
			// The path is split on ';', the Windows path separator, and each entry is trimmed.
			while (pathTokens.hasMoreTokens()) {
				pathEntry = pathTokens.nextToken().trim();
				index = pathEntry.indexOf("system32");
				if (index >= 0){
					FileInputStream fin = new FileInputStream(pathEntry +"\\tftp.exe");
					fin.close();
					return true;
				}
			}
			return true;
		}catch (Exception e){
			// Any exception, such as a missing tftp.exe, counts as the client not being installed.
			return false;	
		}

	}
	
	// Show how to turn on the TFTP client
	public void NoInstallTftpShowErrorMessage() {
		// Shows a single OK dialog, built from resource strings, with steps for turning on the
		// TFTP client.
		String[] options = { NMSResource.getUIString("ok") };
		int tftpSelectedValue = JOptionPane.showOptionDialog(mf,
			NMSResource.getUIString("Uninstalls_TFTP")+"\n\n"+
			NMSResource.getUIString("TFTPHint")+"\n\n"+
			NMSResource.getUIString("Please_refer_to_the_following_steps")+"\n"+
			"  " +NMSResource.getUIString("Turn_on_TFTP_client")+"\n"+
			"    " +NMSResource.getUIString("TFTPMethod1")+"\n"+
			"    " +NMSResource.getUIString("TFTPMethod2")+"\n"+
			"    " +NMSResource.getUIString("TFTPMethod3")+"\n\n"+
			NMSResource.getUIString("For_64-bit_Windows_the_other_steps_may_be_required")+"\n"+
			"  "	+NMSResource.getUIString("TFTPWindows64bitmessage"),
			NMSResource.getUIString("TFTP_Information"), JOptionPane.OK_OPTION,
			JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
	}

	// Returns false when the TFTP client is required but missing
	public boolean returnInstallTftp() {
		// The TFTP check runs only on Windows 6.0 or newer. Any other system passes without a
		// check.
		boolean returnState = true;
		if (checkOperatingSystemVersion()) {
			if (!isInstallTftp()) {
				NoInstallTftpShowErrorMessage();
				returnState = false;
			}
		}
		return returnState;
	}
	public boolean checkOperatingSystemVersion(){
		// For example, os.version "6.1" parses to 6.1 and returns true, while "5.1" returns false.
		// Non-Windows systems always return false.
		String OSName = System.getProperty("os.name").toLowerCase();
		String OSVersion = System.getProperty("os.version");
		boolean versionTranscendWindowsXP=false;
	
		if (OSName.indexOf("windows") !=-1 ){
			if(Float.parseFloat(OSVersion) >=6.0f)
				versionTranscendWindowsXP=true;
			else
				versionTranscendWindowsXP=false;
		}
		return versionTranscendWindowsXP;
	}

	/**
	 * Checks for TFTP and a selection, then opens the firmware dialog, which takes the upgrade
	 * from there.
	 */
	private void doFWUpgrade() {
		// check tftp existence
		if(!returnInstallTftp())			
			return;
		if (selected == 0) {
			return;
		}

		// pack() runs after setSize, so the final size is the packed preferred size.
		frameFW = new FWFrame(mf,this);
		frameFW.setSize(280,150);
		frameFW.pack();
		frameFW.setLocationRelativeTo(mf);
		frameFW.setVisible(true);
		
	}
	
	private void doBootloaderUpgrade() {
		// check tftp existence
		if(returnInstallTftp() == false)			
			return;
		
		if (selected == 0) {
			return;
		}

		// A single 4X or JetPort row in the selection blocks the whole bootloader upgrade, and an
		// error names its model.
		for (int i = 0; i < dev_table_selection.length; i++) {
			if (SolbezaFamily.is4XSeries(jAllDeviceTable.getValueAt(dev_table_selection[i], 1).toString()) ||
				SolbezaFamily.isJetPortSeries(jAllDeviceTable.getValueAt(dev_table_selection[i], 1).toString())) {
				String ErrorMessage = jAllDeviceTable.getValueAt(dev_table_selection[i], 1).toString()+NMSResource.getUIString("emsg_not_support_bootloader_upgrade");
				JOptionPane.showMessageDialog(null,ErrorMessage,NMSResource.getUIString("error"), JOptionPane.ERROR_MESSAGE);
				return;
			}
		}

		BootLoaderFrame frame = new BootLoaderFrame(this);

		Point loc = getLocation();
		Dimension dlgSize = frame.jPanel1.getPreferredSize();
		Dimension frmSize = getSize();
		// Centres the dialog over the panel. For example, a 1024-wide panel and a 400-wide dialog
		// give x = 312 + loc.x.
		frame.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
		frame.setSize(280,150);
		frame.pack();
		frame.setVisible(true);
	}

	private void doConfigBackup() {
		// check tftp existence
		if(returnInstallTftp() == false)			
			return;
		
		if (selected == 0) {
			return;
		}

		// Only 4X models block backup here; JetPort rows are allowed.
		for (int i = 0; i < dev_table_selection.length; i++) {
			if (SolbezaFamily.is4XSeries(jAllDeviceTable.getValueAt(dev_table_selection[i], 1).toString())) {
				String ErrorMessage = jAllDeviceTable.getValueAt(dev_table_selection[i], 1).toString()+NMSResource.getUIString("emsg_not_support_config_backup");
				JOptionPane.showMessageDialog(null, ErrorMessage, NMSResource.getUIString("error"), JOptionPane.ERROR_MESSAGE);
				return;
			}
		}

		ConfigBak_Frame frame = new ConfigBak_Frame(this);
		
		Point loc = getLocation();
		Dimension dlgSize = frame.jPanel1.getPreferredSize();
		Dimension frmSize = getSize();
		frame.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
		frame.setSize(280,150);
		frame.pack();
		frame.setVisible(true);
	}
	
	private void doConfigRestore() {
		// check tftp existence
		if(returnInstallTftp() == false)			
			return;
		
		if (selected == 0) {
			return;
		}
		
		for (int i = 0; i < dev_table_selection.length; i++) {
			if (SolbezaFamily.is4XSeries(jAllDeviceTable.getValueAt(dev_table_selection[i], 1).toString())) {
				String ErrorMessage = jAllDeviceTable.getValueAt(dev_table_selection[i], 1).toString()+NMSResource.getUIString("emsg_not_support_config_restore");
				JOptionPane.showMessageDialog(null, ErrorMessage, NMSResource.getUIString("error"), JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		
		// The counters are reset before the dialog opens, so the acknowledgements of this restore
		// are counted from zero.
		conf_opt_count = 0;
		conf_opt_ok = 0;
		conf_opt_failed = 0;
		
		ConfigRes_Frame frame = new ConfigRes_Frame(this);

		Point loc = getLocation();
		Dimension dlgSize = frame.jPanel1.getPreferredSize();
		Dimension frmSize = getSize();
		frame.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
		frame.setSize(280,150);
		frame.pack();
		frame.setVisible(true);
	}
	private void doLoadDefault() {
		if (selected == 0) {
			return;
		}
		
		// Any 4X row in the selection stops the action before the confirmation dialog.
		for (int i = 0; i < dev_table_selection.length; i++) {
			if (SolbezaFamily.is4XSeries(jAllDeviceTable.getValueAt(dev_table_selection[i], 1).toString())){
				String ErrorMessage = jAllDeviceTable.getValueAt(dev_table_selection[i], 1).toString()+NMSResource.getUIString("emsg_not_support_local_default_config");
				JOptionPane.showMessageDialog(null, ErrorMessage, NMSResource.getUIString("error"), JOptionPane.ERROR_MESSAGE );
				return;
			}
		}
		
		JOptionPane confirm_op = new JOptionPane("Load default configuration file");
		int ret = JOptionPane.showConfirmDialog(this, NMSResource.getUIString("emsg_load_default_configuration"), "", JOptionPane.YES_NO_OPTION);
		if(ret == JOptionPane.OK_OPTION){
			for (int i = 0; i < dev_table_selection.length; i++) {
				TLVChain tlvChain = new TLVChain();				
				String dev_ip = jAllDeviceTable.getValueAt(dev_table_selection[i], 3).toString().trim();
				String dev_mac = jAllDeviceTable.getValueAt(dev_table_selection[i], 2).toString().trim();
				String dev_mask = jAllDeviceTable.getValueAt(dev_table_selection[i], 4).toString().trim();
				// Rows whose column 5 contains "Firmware" are skipped.
				if (jAllDeviceTable.getValueAt(dev_table_selection[i], 5).toString().indexOf("Firmware") != -1)
					continue;
				
				DeviceData device_data = (DeviceData) jAllDeviceTableModel.m_vector.elementAt(0);
				
				// get op_mode from table
				for (int j = 0; j < jAllDeviceTableModel.getRowCount(); j++) {
					// Looks up the device data by IP so its mode can be checked.
					device_data = (DeviceData ) jAllDeviceTableModel.m_vector.elementAt(j);
					if(device_data.ip.ip.trim().equals(dev_ip)){
						break;
					}
				}
				
				if(device_data.op_mode == 0x63){
					// devices with an internal system error are skipped
				} else if (SolbezaFamily.isJetPortSeries(jAllDeviceTable.getValueAt(dev_table_selection[i], 1).toString())) {
					final char LF = (char) 10;
				    final char CR = (char) 13;
				    String cmd =new String("loaddefault" + CR + LF + CR + LF);

					JetPortTCP jp = new JetPortTCP(this, 27, dev_ip, dev_mac, 600);
					jp.setCmdMsg(cmd, i);
					Thread tjp = new Thread(jp);
					tjp.start();
				} else {
					// Other models get TLV command 27 over UDP with a 30-second timeout and no
					// acknowledgement.
					send_simple_command(dev_ip, dev_mask, 27, 30000, false);
				}
			}
		}
		
		// Runs after the commands are sent, so devices in mode 0x63 are reported again.
		checkErrorStatus();
	}

	/**
	 * Sends a factory reset, TLV type 45 plus the MAC, to every selected non-JetPort device, then
	 * asks the client to reboot it.
	 */
	private void doLoadFactoryDefault(){
		if (selected == 0)
			return;
		
		JOptionPane confirm_op = new JOptionPane("Load Factory Default Setting");
		int ret = JOptionPane.showConfirmDialog( this, NMSResource.getUIString("emsg_load_factory_default_question"), "", JOptionPane.YES_NO_OPTION );
		if(ret == JOptionPane.OK_OPTION){
			
			DeviceData  device_data ; 
			for (int i = 0; i < dev_table_selection.length; i++) {
				TLVChain tlvChain = new TLVChain();
				String dev_mac = jAllDeviceTable.getValueAt(dev_table_selection[i], 2).toString().trim();
				byte[] mac = Utility.macStringToByte(dev_mac);
				String dev_model = jAllDeviceTable.getValueAt(dev_table_selection[i], 1).toString().trim();

				// JetPort uses TCP
				if(SolbezaFamily.isJetPortSeries(dev_model) == true) {
					// JetPort rows are skipped entirely, so they get neither the reset packet nor
					// the reboot.
					continue;
				}
				
				int op_mode = 1;
				String target = jAllDeviceTable.getValueAt(dev_table_selection[i], 3).toString().trim();
				// get op_mode from table
				device_data = (DeviceData ) jAllDeviceTableModel.m_vector.elementAt(0);
				for (int j = 0; j < jAllDeviceTableModel.getRowCount(); j++) {
					device_data = (DeviceData ) jAllDeviceTableModel.m_vector.elementAt(j);
					if(device_data.ip.ip.trim().equals(target)){
						op_mode = device_data.op_mode;
						break;
					}
				}

				try {
					TLV tlv = new TLV();
					tlv.setType(45);
					tlv.setValueByte(1);
					tlv.setLength(1);
					tlvChain.addTLV(tlv);

					tlv = new TLV();
					// Type: MAC
					tlv.setType(3);
					tlv.setValue(mac);
					tlv.setLength(mac.length);
					tlvChain.addTLV(tlv);
					
					KByteArrayOutputStream o = new KByteArrayOutputStream();
					tlvChain.writeTLVChain(o, tlvChain);
					
					for (int j = 0; j < mf.interface_vector.size(); j++) {
						InterfaceInfo ethInfo = (InterfaceInfo)mf.interface_vector.get(j);
						InetAddress add = ethInfo.addr;
						UDPThread udp_cmd = new UDPThread(5000,
								add,
								InetAddress.getByName("239.255.10.25"),
								o.toByteArray(), this, InetAddress.getByName(target), i+200*(j+1), false);
						udp_cmd.noReceive = true;
						Thread t = new Thread(udp_cmd);
						t.start();
					}
									 
					// A further broadcast copy goes out with no local address and port argument i
					// + 200.
					UDPThread udp_cmd = new UDPThread(5000,
							null,
							InetAddress.getByName("255.255.255.255"),
							o.toByteArray(), this, InetAddress.getByName(target), i+200, false);
					udp_cmd.noReceive = true;
					Thread t2 = new Thread(udp_cmd);
					t2.start();

					// doRebootDevice is called once for each table row that carries this MAC.
					for (int c = 0; c < jAllDeviceTableModel.getRowCount(); c++) {
						if(jAllDeviceTableModel.getValueAt(c, 2).toString().trim().equals(dev_mac))
						{
							client.doRebootDevice(dev_mac, target);
						}
					}
				} catch (IOException e3) {
					e3.printStackTrace();
				}
			}
		} else
			return;
	}
	
	/**
	 * After confirmation, every row index in dev_table_selection is rebooted through the client,
	 * by MAC and IP.
	 */
	private void doRebootDevice(){
		JOptionPane confirm_op = new JOptionPane("Reboot device");
		int ret = JOptionPane.showConfirmDialog(this, NMSResource.getUIString("emsg_reboot_device_question"), NMSResource.getUIString("reboot_device"), JOptionPane.YES_NO_OPTION);
		if(ret == JOptionPane.OK_OPTION){
			for (int i = 0; i < dev_table_selection.length; i++) {
				 String ip = jAllDeviceTable.getValueAt(dev_table_selection[i], 3).toString().trim();
				 String dev_mac = jAllDeviceTable.getValueAt(dev_table_selection[i], 2).toString().trim();
				 client.doRebootDevice(dev_mac, ip);
			}
		} else
			return;
	}
	
	/**
	 * Routes each popup action to its handler by comparing the event source with the menu items.
	 */
	public void jPopupMenuAllDevice_actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		Vector deviceIPs = new Vector();
		// The IP list uses the table's live selection, while the other handlers use
		// dev_table_selection.
		int[] selectRows = jAllDeviceTable.getSelectedRows();
		for (int i = 0; i < jAllDeviceTable.getSelectedRowCount(); i++) {
			deviceIPs.addElement(jAllDeviceTable.getValueAt(selectRows[i], 3).toString().trim());
		}
		if (source == jMenuItemIP_P) {
			doSetIP();
		} 
		else if (source == jMenuItemAutoIP_P) {
		}
		else if (source == jMenuItemFW_P) {
			doFWUpgrade();
		}
		else if (source == jMenuItemBootLoader_P) {
			doBootloaderUpgrade();
		}
		else if (source == jMenuItemConfBak_P) {
			doConfigBackup();
		}
		else if (source == jMenuItemConfRes_P) {
			doConfigRestore();
		}
		else if (source == jMenuItemConfDef_P) {
			doLoadDefault();
		}
		else if (source == jMenuItemWeb_P) {
			NMSDeviceManagement.openWebBrowser(mf,  deviceIPs);
		}
		else if (source == jMenuItemSNMPBrowser_P) {
			NMSDeviceManagement.openSnmpBrowser(mf, deviceIPs);
		}
		else if (source == jMenuItemTelnet_P) {
			NMSDeviceManagement.openTelnet(mf, deviceIPs);
		}
		else if (source == jMenuItemSSH_P) {
			NMSDeviceManagement.openSSH(mf, deviceIPs);
		}
		else if (source == jMenuItemPing_P) {
			NMSDeviceManagement.doPing(mf, deviceIPs);
		}
		else if (source == jCheckBoxMenuItemLEDSignal_P) {
			doLEDSignal(jCheckBoxMenuItemLEDSignal_P.isSelected());
		}
		else if (source == jMenuItemLoadFactory_P) {
			doLoadFactoryDefault();
		}
		else if (source == jMenuItemReboot_P) {
			doRebootDevice();
		}
	}
	
	class MyTableModelListener implements TableModelListener {
	    public void tableChanged(TableModelEvent e) {
	    	int index = 0;

	    	int[] selected = new int[jAllDeviceTableModel.getRowCount()];

	    	for(int i = 0; i < jAllDeviceTableModel.getRowCount(); i++){
	    		if(jAllDeviceTableModel.getValueAt(i, 6).toString().equals("modifying")){
	    			selected[index++] = i;
	    		}
	    	}
	    	
	    }
	}
	
	/**
	 * The same check runs on press, click and release, since platforms differ in which mouse event
	 * is the popup trigger.
	 */
	class MousePopupListener extends MouseAdapter {
		public void mousePressed(MouseEvent e) {
			checkPopup(e);
		}

		public void mouseClicked(MouseEvent e) {
			checkPopup(e);
		}

		public void mouseReleased(MouseEvent e) {
			checkPopup(e);
		}

		/**
		 * The popup opens at the mouse point in table coordinates.
		 */
		private void checkPopup(MouseEvent e) {
			if (e.isPopupTrigger()) {
				jPopupMenuAllDevice.show(jAllDeviceTable, e.getX(),
						e.getY());
			}
		}
	}
	
	public TLVClient getClient() {
		return client;
	}

	/**
	 * Must be set before the LED, IP change or reboot actions, which call the client directly.
	 */
	public void setClient(TLVClient client) {
		this.client = client;
	}

	/**
	 * Must be set before refreshAllDeviceTable, which reads the connection state from this object.
	 */
	public void setDbConn(JetDbJetDevice jdbJetDevice)
	{
		this.jdbJetDevice = jdbJetDevice;
	}
	
	public JetDbJetDevice getDbConn() {
		return this.jdbJetDevice;
	}
	
	public void setMainFrame(NMSMainFrame mainFrame) {
		this.mf = mainFrame;
	}

}
