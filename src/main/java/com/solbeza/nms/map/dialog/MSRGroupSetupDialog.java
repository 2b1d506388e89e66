/*
 * Runs a modal dialog that pushes one MSR ring configuration (ring ID, ring name, version and two
 * ring ports) to a group of devices chosen elsewhere, then reports each device's result. The
 * caller hands over the devices through setSelectedDevices, which also resets the form. Check
 * reads each device's port and ring rows from the device database on a background thread, builds
 * the status table on the event thread, and copies the form into the mgs* fields. Apply works only
 * while the form still matches that copy: a SwingWorker sends the copy and polls the client until
 * setMSRConfigAck reports an ack or time runs out. Check must run before Apply and Save to flash,
 * because all three use selectedDeviceData, which getDeviceData fills.
 */
package com.solbeza.nms.map.dialog;

import com.solbeza.nms.NMSMainFrame;
import com.solbeza.nms.daemon.TLVClient;
import com.solbeza.nms.jetdb.JetDbJetDevice;
import com.solbeza.nms.map.JetDevice;
import com.solbeza.nms.resource.NMSResource;
import com.solbeza.nms.resource.table.BasicTable;
import com.solbeza.nms.resource.table.BasicTableHeaderRenderer;
import com.solbeza.nms.resource.table.BasicTableModel;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ProgressMonitor;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.table.JTableHeader;

// This class is used to setup MSR ring's own data and property for group setting

public class MSRGroupSetupDialog extends JDialog implements MouseListener, PropertyChangeListener {
	
	NMSMainFrame mf = null;
	/**
	 * Device database handle taken from NMSMainFrame; every read in this dialog first tests
	 * isDbConnected().
	 */
	JetDbJetDevice jdbJetDevice = null;
	/**
	 * Cell texts for the status table and for finalStatus; they are compared with equals and
	 * equalsIgnoreCase, never by reference.
	 */
	final static String STATUS_Available = "Available";
	final static String STATUS_Unavailable = "Unavailable";
	final static String STATUS_Enabled = "Enabled";
	final static String STATUS_Disabled = "Disabled";
	/**
	 * Must agree with the seven column names, the seven-element rowValues and the result column
	 * index 6.
	 */
	final static int TABLECOLUMNS = 7;
	/**
	 * Rows read from the MSR setup table after an ack; updateResult reads the device IP at element
	 * 0 and the result flag at element 2 of each row.
	 */
	Vector msrResultData = new Vector();
	/**
	 * One Vector per selected device, in selection order: device index, IP, system OID, ring row
	 * count. Code elsewhere reads it by position i below selectedDeviceNum.
	 */
	Vector selectedDeviceData = new Vector();	
	/**
	 * Ring rows of all selected devices in one flat list: element 0 is the device index, 2 a model
	 * string and 3 an existing ring ID.
	 */
	Vector ringIDExistEachDeviceData = new Vector();
    /**
     * Port rows of all selected devices in one flat list: element 0 is the device index, 3 and 4
     * are flags that must both be 1 for SNMP to count as available, 5 is the port number and 6 the
     * port capability flag.
     */
    Vector snmpPortEachDeviceData = new Vector();
	public Vector<JetDevice> selectedVector = new Vector<JetDevice>();
	/**
	 * Set only by setSelectedDevices; the loops here assume selectedDeviceData holds this many
	 * entries.
	 */
	int selectedDeviceNum = 0;
	/**
	 * Aggregate status that gates Apply. clearAllStatus sets it to Unavailable, so
	 * setSelectedDevices must run before the Apply handler reads it.
	 */
	String finalStatus;
	
	/**
	 * Daemon client taken from NMSMainFrame; it sends the MSR setup and save requests, and the
	 * Apply worker polls its queue.
	 */
	TLVClient client;
	/**
	 * 0 while an Apply is waiting and 1 once setMSRConfigAck has run; the worker thread and done()
	 * both read it.
	 */
	int ackStatus;
	boolean bProgressCanceled = false;
	/**
	 * The current Apply worker, or null; setMSRConfigAck ignores acks when it is null or finished.
	 */
	SwingWorker workerAck;
	
	/**
	 * Copy of the form made by recordComponentValue after a Check. SetMSRConfig sends these
	 * values, not the live widgets. A ring version of 1 stands for the Super_Ring entry and 2 for
	 * the Rapid_Super_Ring entry.
	 */
	int mgsRingID = 0;
	String mgsRingName = "Ring"; 
	int mgsRingVersion = 1;
	int mgsRingPort1 = 1;
	int mgsRingPort2 = 2;
	int mgsRDH = 2;	// recorded the value of Rapid Dual Homing
	int retValue = 0;
	
	/**
	 * Twelve localized messages filled by setCurrentLocale; index 0 is used as the title of every
	 * error dialog.
	 */
	String[] msgList;
	
	// Set up the table basic
    private BasicTable tableSelectedDeviceStatus;
    private BasicTableModel tableModelSelectedDeviceStatus;

    // Set the progress bar
	ProgressMonitor progressMonitor;

    // Set the dialog's button
    JButton jButtonExport, jButtonCheck, jButtonApply, jButtonCancel, jButtonSave;
    JLabel jLabel1 = new JLabel();
    JLabel jLabel2 = new JLabel();
    JLabel jLabel3 = new JLabel();
    JLabel jLabel4 = new JLabel();
    JLabel jLabel5 = new JLabel();
    JLabel jLabel6 = new JLabel();
    JLabel jLabel7 = new JLabel();
    JFormattedTextField jFormattedTextFieldRingID, jFormattedTextFieldRingName;
    JComboBox jComboBoxRingVerison, jComboBoxRingRingPort1, jComboBoxRingRingPort2, jComboBoxRDH;
    
    // Create the modal dialog for the given main frame
    public MSRGroupSetupDialog(NMSMainFrame mf) {
    	// Passing true makes the dialog modal, so setVisible(true) blocks the caller until the
    	// dialog is hidden or disposed.
    	super(mf, "MSR Group Setup", true);
    	
    	try {
    		this.mf = mf;
    		// Both are static fields of NMSMainFrame and must be set before this dialog is built.
    		jdbJetDevice = NMSMainFrame.jdbJetDevice;
    		client = NMSMainFrame.client;
            setResizable(true);
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            // msgList has to exist before initComponents, because initComponents ends with
            // setCurrentLocale, which writes into it. Any exception is only printed, which would
            // leave the dialog partly built.
            msgList = new String[12];
            initComponents();
            setCurrentLocale();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
	// Create and initial the dialog UI
	private void initComponents() throws Exception {
        // Fixed size; the setResizable(false) that follows overrides the setResizable(true) made
        // in the constructor.
        this.setSize(647, 450);
        this.setResizable(false); 
        
        setTitle("MSR Group Setup");

        try {
            jFormattedTextFieldRingName = new JFormattedTextField();
            jFormattedTextFieldRingID = new JFormattedTextField();
        } catch (Exception pe) {
        	pe.printStackTrace();
        }
        // Giving the same preferred, maximum and minimum size keeps BoxLayout from stretching or
        // shrinking the control; every widget below uses the same pattern.
        jFormattedTextFieldRingID.setPreferredSize(new Dimension(190, 24));
        jFormattedTextFieldRingID.setMaximumSize(jFormattedTextFieldRingID.getPreferredSize());
        jFormattedTextFieldRingID.setMinimumSize(jFormattedTextFieldRingID.getPreferredSize());
        
        jFormattedTextFieldRingName.setPreferredSize(new Dimension(190, 24));
        jFormattedTextFieldRingName.setMaximumSize(jFormattedTextFieldRingName.getPreferredSize());
        jFormattedTextFieldRingName.setMinimumSize(jFormattedTextFieldRingName.getPreferredSize());
        
        jComboBoxRingVerison = new JComboBox();
        // Index 0 is the rapid version and is the default picked by initDefaultUI.
        // recordComponentValue and checkComponentValueChanged map the version by its text, not by
        // its index.
        jComboBoxRingVerison.addItem(new String(NMSResource.getUIString("Rapid_Super_Ring")));
        jComboBoxRingVerison.addItem(new String(NMSResource.getUIString("Super_Ring")));
        jComboBoxRingVerison.setPreferredSize(new Dimension(190, 24));
        jComboBoxRingVerison.setMaximumSize(jComboBoxRingVerison.getPreferredSize());
        jComboBoxRingVerison.setMinimumSize(jComboBoxRingVerison.getPreferredSize());
        
        jComboBoxRingRingPort1 = new JComboBox();
        // Ports are offered as the strings "1" to "28", so Integer.parseInt on the selected item
        // cannot fail.
        for (int i = 1; i <= 28; i++) {
        	jComboBoxRingRingPort1.addItem(String.valueOf(i));
        }
        jComboBoxRingRingPort1.setPreferredSize(new Dimension(190, 24));
        jComboBoxRingRingPort1.setMaximumSize(jComboBoxRingRingPort1.getPreferredSize());
        jComboBoxRingRingPort1.setMinimumSize(jComboBoxRingRingPort1.getPreferredSize());
        
        jComboBoxRingRingPort2 = new JComboBox();
        for (int i = 1; i <= 28; i++) {
        	jComboBoxRingRingPort2.addItem(String.valueOf(i));
        }
        jComboBoxRingRingPort2.setPreferredSize(new Dimension(190, 24));
        jComboBoxRingRingPort2.setMaximumSize(jComboBoxRingRingPort2.getPreferredSize());
        jComboBoxRingRingPort2.setMinimumSize(jComboBoxRingRingPort2.getPreferredSize());
        // Index 1 is "2", so the default pair is 1 and 2, which passes the rule that the two ring
        // ports must differ.
        jComboBoxRingRingPort2.setSelectedIndex(1);
        
        jComboBoxRDH = new JComboBox();
        jComboBoxRDH.addItem(new String("Disable"));
        jComboBoxRDH.addItem(new String("Enable"));
        jComboBoxRDH.setPreferredSize(new Dimension(190, 24));
        jComboBoxRDH.setMaximumSize(jComboBoxRDH.getPreferredSize());
        jComboBoxRDH.setMinimumSize(jComboBoxRDH.getPreferredSize());
        
        // Add the export button and set the size 
        jButtonExport = new JButton("Export >"); 
        // Export and Cancel share this adapter; jButton_actionPerformed tells them apart by event
        // source.
        jButtonExport.addActionListener(new MSRGroupSetupDialog_jButton_ActionAdapter(this));
        jButtonExport.setPreferredSize(new Dimension(100, 24));
        jButtonExport.setMaximumSize(jButtonExport.getPreferredSize());
        jButtonExport.setMinimumSize(jButtonExport.getPreferredSize());
        
        // Add the check button and set the size
        jButtonCheck = new JButton("Check"); 
        jButtonCheck.setPreferredSize(new Dimension(100, 24));
        jButtonCheck.setMaximumSize(jButtonCheck.getPreferredSize());
        jButtonCheck.setMinimumSize(jButtonCheck.getPreferredSize());
        jButtonCheck.addActionListener( new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent ev) {
				// Validation runs on the event thread so its error dialogs appear before any
				// background work starts; the first rule that fails stops the Check.
				if (checkUITextValue() < 0) return;
				
				MSRGroupSetupDialog.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				
				// All four action buttons stay disabled until the worker's event-thread step runs,
				// so Apply or Save cannot start while the device vectors are being rebuilt.
				setButtonEnabled(false);
				
                // The database reads run off the event thread. The status check and UI updates
                // come back through invokeLater.
                Thread worker = new Thread() {
  
                	public void run() {

                		// getDeviceData blocks on database reads on this thread. Only after it
                		// returns is the status check posted, so the check always sees fully built
                		// vectors.
                		getDeviceData(); // get device data which need to check and set
                			SwingUtilities.invokeLater(	
        	                        new Runnable() {
        								public void run() {
        									// Validates again, rebuilds the table, sets
        									// finalStatus and, when it reaches the end, copies the
        									// form into the mgs* fields that Apply compares
        									// against.
        									checkSelectedDeviceStatus();
        									MSRGroupSetupDialog.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        									
        									setButtonEnabled(true);
        									
        	                                // Check to see if we have any parameter to enable the Apply button
					                        if (finalStatus.equals(STATUS_Unavailable)) {
					                        	jButtonApply.setEnabled(false);
					                        } else {
					                        	jButtonApply.setEnabled(true);
					                        }
					                        
					                        // Saving to flash is only offered after an Apply that
					                        // succeeded.
					                        jButtonSave.setEnabled(false);
        								}
                	                }
        	                    );                			
                	}
                };
                worker.start();
				
			}
        });
                
        // Add the apply button and set the size
        jButtonApply = new JButton("Apply");
        jButtonApply.setPreferredSize(new Dimension(105, 24));
        jButtonApply.setMaximumSize(jButtonApply.getPreferredSize());
        jButtonApply.setMinimumSize(jButtonApply.getPreferredSize());
        jButtonApply.addActionListener( new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent ev) {

				// Apply is refused unless the last Check found every device available.
				if (finalStatus.equalsIgnoreCase(STATUS_Unavailable)) {
					JOptionPane.showMessageDialog(MSRGroupSetupDialog.this,msgList[6],msgList[0],JOptionPane.ERROR_MESSAGE);
					jButtonApply.setEnabled(false);
					return;
				}
				// Parameters changed since the last check
				if (checkComponentValueChanged()) {
					JOptionPane.showMessageDialog(MSRGroupSetupDialog.this,msgList[7],msgList[0],JOptionPane.ERROR_MESSAGE); // Ask user to check button
					jButtonApply.setEnabled(false);
					return;
				}
				
				MSRGroupSetupDialog.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

				setButtonEnabled(false);
				
				// Progress runs from 0 to 100 and arrives through propertyChange from the worker's
				// setProgress calls.
				progressMonitor = new ProgressMonitor(MSRGroupSetupDialog.this,
                        "Waiting for progress",
                        "", 0, 100);
				progressMonitor.setProgress(0);
				// Cleared before the worker starts so an earlier ack cannot end the new wait.
				ackStatus = 0;
				
				// Drops results from the previous Apply; the wait loop replaces msrResultData only
				// when an ack arrives.
				if (msrResultData != null) {
					msrResultData.clear();
				}
				// Create a SwingWorker to manage this
                workerAck = new SwingWorker() {
                	public Object doInBackground() throws Exception {
                		// Runs on the worker thread: it writes one setup-table row per valid
                		// device and sends the request. Result cells for rejected devices are
                		// posted to the event thread.
                		SetMSRConfig();
                		
                		int progress = 0;
                		long k=0;
                		// The budget is 80 ticks of about 200 ms per device; for 3 devices that is
                		// 240 ticks, roughly 48 s. With zero devices the budget is 0, the loop
                		// never runs, and the result is "Timeout".
                		long timeout_times = 80*selectedDeviceNum;
                		long startTime=0, currentTime=0, totalStartTime=0;
                		int countAck = 0;

                		totalStartTime=System.currentTimeMillis(); // Activate timer

                		setProgress(0);
                		
                		try {
                			startTime=System.currentTimeMillis();

                			// Wait for ACK
                			for (k=0; k < timeout_times; ) {

                				// check stop timer flag 
                				if ((Thread.interrupted())||(isCancelled())) {
                					throw new InterruptedException();
                				}

                				currentTime=System.currentTimeMillis();
                				if( (currentTime-startTime) < 200L ) {
                					continue;
                				}
                				k += 1;
                				startTime=currentTime;
                				
                				// Each tick drains the daemon queue; ackStatus changes only
                				// through setMSRConfigAck.
                				client.deQueue(); // receive data from daemon
                				
                				// countAck stays 0 in this loop, so progress is the share of the
                				// budget used so far: with 240 ticks, tick 60 gives 25.
                				progress = Math.max((int) (k*100/timeout_times), countAck*100/selectedDeviceNum);
                				// SwingWorker.setProgress accepts only 0 to 100, and each change
                				// fires the "progress" event handled by propertyChange.
                				setProgress(Math.min(progress, 100));

                				// On an ack, the whole setup table is read back as the per-device
                				// results and the wait ends.
                				if (ackStatus == 1) {
                					if (jdbJetDevice.isDbConnected()) {
                						msrResultData = JetDbJetDevice.msrSetupTable.getAllRow();
                					}
                					break;
                				}
                	
                			} // End of for loop

                		} catch (Exception e) {
                			// Any exception, including the cancel path, ends the wait; done()
                			// still runs afterwards.
                			System.err.println("Caught doInBackground exception: " + e);
                			return "Interrupted";
                		}

                		// Printed on the timeout path as well, before the timeout check.
                		System.out.println("Received ackForMSRConfig in "+String.valueOf(System.currentTimeMillis()-totalStartTime)+" ms.");

                		// k reaches the budget only when the loop ran out without the ack break.
                		if (k == timeout_times) { // no ACK before the timeout
                			System.err.println("ackForMSRConfig Timeout!!");
                			return "Timeout";
                		}
                		
                		return "Done";
                	}

                	// Runs for every outcome, including cancel and exceptions, so the monitor is
                	// always closed and the buttons restored.
                	public void done() {
        				SwingUtilities.invokeLater(
	        	                new Runnable() {
    								public void run() {    					                     
				                        // Update UI
				                        if (ackStatus == 1) {
						                	// Save to flash is enabled only when an ack arrived
						                	// and updateResult found results with no failed
						                	// device.
						                	if (updateResult() == 1) {
						                		jButtonSave.setEnabled(true);
						                	} else {
						                		jButtonSave.setEnabled(false);
						                	}					                		
				                        } else {
				                        	jButtonSave.setEnabled(false);
				                        }

	            						progressMonitor.setProgress(100);
                                        progressMonitor.close();
                                        MSRGroupSetupDialog.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                                        
                                        // Enable 'Export' and 'Check' button, disable 'Apply' button
                                        jButtonExport.setEnabled(true);
                                        jButtonCheck.setEnabled(true);
                                        // Each Apply, successful or not, needs a new Check before
                                        // Apply can run again.
                                        jButtonApply.setEnabled(false);
    								}
	        	                }
	        	        );
                    }
                };
                // Routes the worker's progress events to propertyChange on this dialog.
                workerAck.addPropertyChangeListener(MSRGroupSetupDialog.this);
                workerAck.execute();
			}
	  	});
        
        // Add the cancel button and set the size
        jButtonCancel = new JButton("Cancel");
        jButtonCancel.addActionListener(new MSRGroupSetupDialog_jButton_ActionAdapter(this));
        jButtonCancel.setPreferredSize(new Dimension(100, 24));
        jButtonCancel.setMaximumSize(jButtonCancel.getPreferredSize());
        jButtonCancel.setMinimumSize(jButtonCancel.getPreferredSize());
        
        // Add the save button and set the size 
        jButtonSave = new JButton("Save to flash"); 
        jButtonSave.setPreferredSize(new Dimension(100, 24));
        jButtonSave.setMaximumSize(jButtonSave.getPreferredSize());
        jButtonSave.setMinimumSize(jButtonSave.getPreferredSize());
        jButtonSave.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent ev) {
				MSRGroupSetupDialog.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));				
				// Saving runs on a plain thread; its outcome is not shown in the table.
				setButtonEnabled(false);				
                Thread worker = new Thread() {
                	public void run() {
                		save2Flash();
                		SwingUtilities.invokeLater(
	        	                new Runnable() {
    								public void run() {
    									// Update UI
    									MSRGroupSetupDialog.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    									setButtonEnabled(true);
    									// After saving, Check and Export stay enabled while Apply
    									// and Save wait for a new Check and Apply.
    									jButtonApply.setEnabled(false);
    									jButtonSave.setEnabled(false);
    								}
	        	                }
	        	        );
                	}
                };
                worker.start();
			}       	
        });
        
        // Add the label and set the size
        jLabel1.setText("Ring ID");
        jLabel1.setPreferredSize(new Dimension(120, 24));
        jLabel1.setMaximumSize(jLabel1.getPreferredSize());
        jLabel1.setMinimumSize(jLabel1.getPreferredSize());
        
        jLabel2.setText("Ring Name");
        jLabel2.setPreferredSize(new Dimension(120, 24));
        jLabel2.setMaximumSize(jLabel2.getPreferredSize());
        jLabel2.setMinimumSize(jLabel2.getPreferredSize());
        
        jLabel3.setText("Ring Version");
        jLabel3.setPreferredSize(new Dimension(120, 24));
        jLabel3.setMaximumSize(jLabel3.getPreferredSize());
        jLabel3.setMinimumSize(jLabel3.getPreferredSize());
        
        jLabel4.setText("Ring Port 1");
        jLabel4.setRequestFocusEnabled(true);
        jLabel4.setPreferredSize(new Dimension(120, 24));
        jLabel4.setMaximumSize(jLabel4.getPreferredSize());
        jLabel4.setMinimumSize(jLabel4.getPreferredSize());
        
        jLabel5.setText("Ring Port 2");
        jLabel5.setRequestFocusEnabled(true);
        jLabel5.setPreferredSize(new Dimension(120, 24));
        jLabel5.setMaximumSize(jLabel5.getPreferredSize());
        jLabel5.setMinimumSize(jLabel5.getPreferredSize());
        
        jLabel6.setText("Rapid Dual Homing");
        jLabel6.setRequestFocusEnabled(true);
        jLabel6.setPreferredSize(new Dimension(120, 24));
        jLabel6.setMaximumSize(jLabel6.getPreferredSize());
        jLabel6.setMinimumSize(jLabel6.getPreferredSize());

        // A single space gives the blank top row of the form some height.
        jLabel7.setText(" ");
        
        // Add the table and set the size
        String[] columnNamesCheckStatus = new String[TABLECOLUMNS];
        // initial the table
        columnNamesCheckStatus[0] = NMSResource.getUIString("device");
        columnNamesCheckStatus[1] = "SNMP";
        columnNamesCheckStatus[2] = NMSResource.getUIString("ring_id");
        columnNamesCheckStatus[3] = NMSResource.getUIString("ring_port1");
        columnNamesCheckStatus[4] = NMSResource.getUIString("ring_port2");
        columnNamesCheckStatus[5] = NMSResource.getUIString("status");
        columnNamesCheckStatus[6] = NMSResource.getUIString("setup_result");
        
        tableSelectedDeviceStatus = new BasicTable();
        tableModelSelectedDeviceStatus = new BasicTableModel();
        tableModelSelectedDeviceStatus.setColumnIdentifiers(columnNamesCheckStatus);
        tableSelectedDeviceStatus.setModel(tableModelSelectedDeviceStatus);
        // The mouse callbacks below are empty, so clicks on the table do nothing.
        tableSelectedDeviceStatus.addMouseListener(this);
        BasicTableHeaderRenderer statusHeaderRenderer = new BasicTableHeaderRenderer();
        JTableHeader statusHeader = tableSelectedDeviceStatus.getTableHeader(); 
        statusHeader.setDefaultRenderer(statusHeaderRenderer);
        statusHeader.setReorderingAllowed(false);

        // Configure the column of the table
        tableSelectedDeviceStatus.setTextFieldColumn(0, 0);
        tableSelectedDeviceStatus.setTextFieldColumn(1, 0);
        tableSelectedDeviceStatus.setTextFieldColumn(2, 0);
        tableSelectedDeviceStatus.setTextFieldColumn(3, 0);
        tableSelectedDeviceStatus.setTextFieldColumn(4, 0);
        tableSelectedDeviceStatus.setTextFieldColumn(5, 0);
        tableSelectedDeviceStatus.setTextFieldColumn(6, 0);

        // Adjust width of each column
        tableSelectedDeviceStatus.getColumnModel().getColumn(0).setPreferredWidth(100);
        tableSelectedDeviceStatus.getColumnModel().getColumn(1).setPreferredWidth(80);
        tableSelectedDeviceStatus.getColumnModel().getColumn(2).setPreferredWidth(80);
        tableSelectedDeviceStatus.getColumnModel().getColumn(3).setPreferredWidth(80);
        tableSelectedDeviceStatus.getColumnModel().getColumn(4).setPreferredWidth(80);
        tableSelectedDeviceStatus.getColumnModel().getColumn(5).setPreferredWidth(80);
        tableSelectedDeviceStatus.getColumnModel().getColumn(6).setPreferredWidth(80);
        tableSelectedDeviceStatus.setAutoResizeMode(JTable.AUTO_RESIZE_OFF); // keep column widths so the horizontal scroll bar can show
        JScrollPane jScrollPaneCheckStatus = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        jScrollPaneCheckStatus.setViewportView(tableSelectedDeviceStatus);

        // Use the boxes to combine different panels into a whole panel 
        Box dlgBox = Box.createVerticalBox();
        Box topBox = Box.createHorizontalBox();
        Box bottomBox = Box.createHorizontalBox();
        Box queryBox = Box.createVerticalBox(); // From top to bottom
        Box tableBox = Box.createHorizontalBox(); // From left to right
        Box BtnBox1 = Box.createVerticalBox();
      
        topBox.add(queryBox);
        topBox.add(BtnBox1);
        bottomBox.add(tableBox);
        
        dlgBox.add(topBox);
        dlgBox.add(bottomBox);
        
        Box queryBoxRow0 = Box.createHorizontalBox();
        Box queryBoxRow1 = Box.createHorizontalBox();
        Box queryBoxRow2 = Box.createHorizontalBox();
        Box queryBoxRow3 = Box.createHorizontalBox();
        Box queryBoxRow4 = Box.createHorizontalBox();
        Box queryBoxRow5 = Box.createHorizontalBox();

        queryBox.add(queryBoxRow0);
        queryBox.add(queryBoxRow1);
        queryBox.add(queryBoxRow2);
        queryBox.add(queryBoxRow3);
        queryBox.add(queryBoxRow4);
        queryBox.add(queryBoxRow5);
        // Fills the rest of the fixed 360 by 250 form area below the six rows.
        queryBox.add(Box.createVerticalStrut(100));
        
        queryBox.setPreferredSize(new Dimension(360, 250));
        queryBox.setMaximumSize(queryBox.getPreferredSize());
        queryBox.setMinimumSize(queryBox.getPreferredSize());
        
        queryBoxRow0.setBorder(BorderFactory.createEmptyBorder(10,20,5,20));
        queryBoxRow0.add(jLabel7);
        queryBoxRow0.add(Box.createHorizontalGlue());
        
        queryBoxRow1.setBorder(BorderFactory.createEmptyBorder(10,20,5,20));
        queryBoxRow1.add(jLabel1);
        queryBoxRow1.add(Box.createHorizontalStrut(5));
        queryBoxRow1.add(jFormattedTextFieldRingID);
        queryBoxRow1.add(Box.createHorizontalGlue());
        
        queryBoxRow2.setBorder(BorderFactory.createEmptyBorder(5,20,5,20));
        queryBoxRow2.add(jLabel2);
        queryBoxRow2.add(Box.createHorizontalStrut(5));
        queryBoxRow2.add(jFormattedTextFieldRingName);
        queryBoxRow2.add(Box.createHorizontalGlue());
        
        queryBoxRow3.setBorder(BorderFactory.createEmptyBorder(5,20,5,20));
        queryBoxRow3.add(jLabel3);
        queryBoxRow3.add(Box.createHorizontalStrut(5));
        queryBoxRow3.add(jComboBoxRingVerison);
        queryBoxRow3.add(Box.createHorizontalGlue());
        
        queryBoxRow4.setBorder(BorderFactory.createEmptyBorder(5,20,5,20));
        queryBoxRow4.add(jLabel4);
        queryBoxRow4.add(Box.createHorizontalStrut(5));
        queryBoxRow4.add(jComboBoxRingRingPort1);
        queryBoxRow4.add(Box.createHorizontalGlue());

        queryBoxRow5.setBorder(BorderFactory.createEmptyBorder(5,20,5,20));
        queryBoxRow5.add(jLabel5);
        queryBoxRow5.add(Box.createHorizontalStrut(5));
        queryBoxRow5.add(jComboBoxRingRingPort2);
        queryBoxRow5.add(Box.createHorizontalGlue());

        BtnBox1.setBorder(BorderFactory.createEmptyBorder(5,20,5,20));
        BtnBox1.add(jButtonCheck);
        BtnBox1.add(Box.createVerticalStrut(5));
        BtnBox1.add(jButtonApply);
        BtnBox1.add(Box.createVerticalStrut(5));
        BtnBox1.add(jButtonExport);
        BtnBox1.add(Box.createVerticalStrut(5));
        BtnBox1.add(jButtonSave);
        BtnBox1.add(Box.createVerticalStrut(5));
        BtnBox1.add(jButtonCancel);
        
        tableBox.setBorder(BorderFactory.createEmptyBorder(5,20,5,20));
        tableBox.add(jScrollPaneCheckStatus);
        	        
        getContentPane().add(dlgBox, BorderLayout.CENTER);

        setCurrentLocale();
	}

    /**
     * Applies the current locale to the title, labels and buttons, and fills msgList; the
     * validation and Apply dialogs pick their messages from it by fixed index.
     */
    private void setCurrentLocale() {
        setTitle(NMSResource.getUIString("msr_group_setup"));

        jLabel1.setText(NMSResource.getUIString("ring_id"));
        jLabel2.setText(NMSResource.getUIString("ring_name"));
        jLabel3.setText(NMSResource.getUIString("ring_version"));
        jLabel4.setText(NMSResource.getUIString("ring_port1"));
        jLabel5.setText(NMSResource.getUIString("ring_port2"));
        
        jButtonCheck.setText(NMSResource.getUIString("check"));
        jButtonApply.setText(NMSResource.getUIString("apply"));
        jButtonCancel.setText(NMSResource.getUIString("cancel"));
        jButtonExport.setText(NMSResource.getUIString("export_csv"));
        jButtonSave.setText(NMSResource.getUIString("save_to_flash"));

        msgList[0] = NMSResource.getUIString("error_message");
        msgList[1] = NMSResource.getUIString("emsg_ring_id_empty");
        msgList[2] = NMSResource.getUIString("emsg_wrong_ring_id_range");
        msgList[3] = NMSResource.getUIString("emsg_ring_name_length_toolong");
        msgList[4] = NMSResource.getUIString("emsg_ring_port_cant_the_same");
        msgList[5] = NMSResource.getUIString("emsg_ring_cant_enable_rdh");
        msgList[6] = NMSResource.getUIString("emsg_ring_unavailable_status");
        msgList[7] = NMSResource.getUIString("emsg_ui_changed_press_apply");
        msgList[8] = NMSResource.getUIString("emsg_msr_group_setup_finished");
        msgList[9] = NMSResource.getUIString("emsg_msr_group_setup_err_timeout");
        msgList[10] = NMSResource.getUIString("emsg_msr_group_setup_err_interrupt");
        msgList[11] = NMSResource.getUIString("emsg_ring_name_empty");
    }
    
    // Check the ring ID is valid or not
    private boolean checkRingID(String ringIDStr) {
    	int ringID;
    	
    	try {
    		ringID = Integer.parseInt(ringIDStr);
    		if ((ringID < 0) || (ringID > 31)) return false;
    		return true;
    	} catch (Exception e) {
    		return false;
    	}
    }
    
    // Check the ring UI have text parameters is valid when click 'Check' button
    private int checkUITextValue() {
    	int groupSetRingPort1;
    	int groupSetRingPort2;
    	
    	// To check the input parameter and set output parameter
		if(jFormattedTextFieldRingID.getText().equals("")) {
			JOptionPane.showMessageDialog(MSRGroupSetupDialog.this,msgList[1],msgList[0],JOptionPane.ERROR_MESSAGE);
			return -1;
		} else if (checkRingID(jFormattedTextFieldRingID.getText()) != true) {
			JOptionPane.showMessageDialog(MSRGroupSetupDialog.this,msgList[2],msgList[0],JOptionPane.ERROR_MESSAGE);
			return -1;
		}
		
		if (jFormattedTextFieldRingName.getText().equals("")) {
			JOptionPane.showMessageDialog(MSRGroupSetupDialog.this,msgList[11],msgList[0],JOptionPane.ERROR_MESSAGE);
			return -1;
		} else if ((jFormattedTextFieldRingName.getText()).length() > 20) {
			JOptionPane.showMessageDialog(MSRGroupSetupDialog.this,msgList[3],msgList[0],JOptionPane.ERROR_MESSAGE);
			return -1;
		}
		
		groupSetRingPort1 = Integer.parseInt(jComboBoxRingRingPort1.getSelectedItem().toString().trim());
		groupSetRingPort2 = Integer.parseInt(jComboBoxRingRingPort2.getSelectedItem().toString().trim());
		if (groupSetRingPort1 == groupSetRingPort2) {
			JOptionPane.showMessageDialog(MSRGroupSetupDialog.this,msgList[4],msgList[0],JOptionPane.ERROR_MESSAGE);
			return -1;
		}			
			
		return 0;
    }
    
	// To clear all of status in the check table
    private void clearAllStatus() {
    	finalStatus = STATUS_Unavailable;
    	
    	int row = tableModelSelectedDeviceStatus.getRowCount();
		for(int i = 0; i < row; i++) {
			tableModelSelectedDeviceStatus.removeRow(0);
		}
    }
    
    // To initial UI default value and set default button status
    private void initDefaultUI() {
    	jFormattedTextFieldRingID.setText("");
    	jFormattedTextFieldRingName.setText("");
    	jComboBoxRingVerison.setSelectedIndex(0);
    	jComboBoxRingRingPort1.setSelectedIndex(0);
    	jComboBoxRingRingPort2.setSelectedIndex(1);
    	jComboBoxRDH.setSelectedIndex(0);
    				
		jButtonExport.setEnabled(false);
		jButtonCheck.setEnabled(true);
		jButtonApply.setEnabled(false);
		jButtonSave.setEnabled(false);
		
		clearAllStatus();
    }
    
    // To set result column of check table
    // Return: 1 - success, all have been done; 0 - fail, there has unsuccess
    private int updateResult() {
    	int i, j;
    	int ret = 1;
    	
    	// With no results the table is left untouched and 0 is returned, so Save stays disabled.
    	if ((msrResultData==null) ||(msrResultData.size() <=0)) return 0;
    	
    	for (i = 0; i<tableModelSelectedDeviceStatus.getRowCount(); i++) {
    		String ip = tableModelSelectedDeviceStatus.getValueAt(i, 0).toString().trim();
    		
    		for (j = 0; j < msrResultData.size(); j++) {
    			Vector entry = (Vector)msrResultData.elementAt(j);
    			if (ip.equals(entry.elementAt(0).toString().trim())) {
    				if (Integer.parseInt(entry.elementAt(2).toString().trim()) == 1) {
    					tableModelSelectedDeviceStatus.setValueAt("Success", i, 6);
    				} else {
    					tableModelSelectedDeviceStatus.setValueAt("Fail", i, 6);
    					ret = 0;
    				}
    				break;
    			}
    		}
    	}
    	return ret;
    }

	/**
	 * Entry point for the caller. It keeps the given Vector itself, which must not be null,
	 * cancels an unfinished Apply, clears the ack and resets the form and table.
	 */
	public void setSelectedDevices(Vector<JetDevice> selectedVector) {
		this.selectedVector = selectedVector;
		selectedDeviceNum = selectedVector.size();
		
		if ((workerAck != null) && (workerAck.isDone() == false)) {
			workerAck.cancel(true);
			workerAck = null;
		} else {
			workerAck = null;
		}
	
		ackStatus = 0;
		
		initDefaultUI();
	}

	/**
	 * The argument is not used. An ack is recorded only while an Apply worker exists and is still
	 * running, so an ack arriving after a timeout or cancel is dropped.
	 */
	public void setMSRConfigAck(String selDeviceNum) {
		if(workerAck == null) return;
		if((workerAck != null)&&(workerAck.isDone())) return;
		ackStatus = 1;
		return;
	}
	
	/**
	 * Cancel is never included, so the dialog can always be closed.
	 */
	private void setButtonEnabled(boolean b) {
		jButtonExport.setEnabled(b);
		jButtonCheck.setEnabled(b);
		jButtonApply.setEnabled(b);
		jButtonSave.setEnabled(b);
	}
    
    // Send the recorded MSR settings to all selected devices
	// Each valid device gets a row in the MSR setup table before the request is sent
    public void SetMSRConfig() {
    	int i, count = 0;
    	
    	if (selectedDeviceNum <= 0) return;
    	
		Vector selectedDeviceDetail;
		String deviceIP,sysObjectID;
		String msrConfigSubOid = ".4.4.1.1.";
		
		if (jdbJetDevice.isDbConnected()) {
			// The setup table is flushed before this run's rows are written, so the results read
			// after the ack come only from this run.
			JetDbJetDevice.msrSetupTable.flush();
		}
		
    	for (i=0; i<selectedDeviceNum; i++) {
    		selectedDeviceDetail = (Vector)selectedDeviceData.elementAt(i);
    		deviceIP = selectedDeviceDetail.elementAt(1).toString().trim();
    		sysObjectID = selectedDeviceDetail.elementAt(2).toString().trim();
    		
    		if (sysObjectID == null) {
    			System.err.println("Error: null OID!!");
    			setResultLater(i, "Fail");
    			continue;
    		} else if (sysObjectID.indexOf("1.3.6.1.4.1.24062") == -1) {
    			System.err.println("Error: Invalid OID "+sysObjectID+" !!");
    			setResultLater(i, "Fail");
    			continue;
    		}
    		
    		// The sub-OID is chosen per device; OIDs under the ".2.3" branch use ".5.4.1.1", and
    		// all others use ".4.4.1.1". The row is written under the system OID with the sub-OID
    		// appended.
    		msrConfigSubOid = ".4.4.1.1";
    		if (sysObjectID.startsWith("1.3.6.1.4.1.24062.2.3")) {
    			msrConfigSubOid = ".5.4.1.1";
    		}

    		if (jdbJetDevice.isDbConnected()) {
    			// Rows are written, and count raised, only while the database is connected.
    			JetDbJetDevice.msrSetupTable.updateRow(deviceIP, sysObjectID+msrConfigSubOid, 0);
    			count++;
    		}
    		
    	} // for
    	
    	// When count is 0 (all devices rejected or no database) nothing is sent, and the Apply
    	// worker waits out its full budget.
    	if (count > 0) {
    		// Send the MSR settings to the daemon (count, ring ID, name, version, ports, RDH)
    		String[] msrConfigValues = new String[]{	    		
						String.valueOf(count),
						String.valueOf(mgsRingID), 
						mgsRingName, 
						String.valueOf(mgsRingVersion),
						String.valueOf(mgsRingPort1), 
						String.valueOf(mgsRingPort2),
						String.valueOf(mgsRDH)};
    		// The values sent are the mgs* copy from the last Check; the ring version is 1 or 2,
    		// and the RDH value is always 2, as set by recordComponentValue.
    		client.doMSRSetup(msrConfigValues);
    	}
    	return;
    }
	
    // SetMSRConfig runs on the Apply worker, so its result cells are set on the event thread.
    private void setResultLater(final int row, final String result) {
    	SwingUtilities.invokeLater(new Runnable() {
    		public void run() {
    			tableModelSelectedDeviceStatus.setValueAt(result, row, 6);
    		}
    	});
    }

    /**
     * Writes a fixed English header and then every table cell as text, comma-separated with one
     * line per row. DataOutputStream.writeBytes keeps only the low byte of each char.
     */
    private void doExport2CSVFile() {
    	int i, j;
		JFileChooser file_chooser;// 檔案選取器
		
		String fileExtension = new String("csv");
		
		ExportFileFilter csvExportFileFilter = new ExportFileFilter("csv", "*.csv (Excel file)");
		
		file_chooser = new JFileChooser();

		// updateUI after setLocale makes the chooser's own texts follow the application locale.
		file_chooser.setLocale(NMSResource.getCurrentLocale());
		
		file_chooser.updateUI();
		
		file_chooser.setFileFilter(csvExportFileFilter); // Add the file type that filters accepts
		file_chooser.setAcceptAllFileFilterUsed(false); // clean out file '*.*'
		
		// Shows a modal save file dialog
		if(file_chooser.showSaveDialog(MSRGroupSetupDialog.this) != JFileChooser.APPROVE_OPTION) // No file is chosen
			return;
		
		File file = file_chooser.getSelectedFile(); // Get the path and file name
		String fileName = file.toString();
		
		String ext = ExportFileFilter.getExtension(file);
		
		// When the extension is null or anything other than csv, ".csv" is appended: an extension
		// of txt gives a name ending ".txt.csv".
		if(ext==null) { // If extension is empty then add it to file name
			fileName = fileName + "." + fileExtension;
		} else if(ext!=null && !ext.equals(fileExtension)) { // If extension is not same as <fileExtension> then add it to file name 
			fileName = fileName + "." + fileExtension;
		}
		
		DataOutputStream output = null;
		try {
			File fd = new File(fileName); // Create current file
			// createNewFile leaves an existing file in place; the FileOutputStream opened next
			// truncates it.
			fd.createNewFile(); // Create a file if it does not exist
			
			// Open an output stream for writing
			output = new DataOutputStream(new FileOutputStream(fd));
        	
			// Set data header start
		    output.writeBytes("Device"); // Device ip
		    output.writeBytes(",");
		    output.writeBytes("Snmp");
		    output.writeBytes(",");
		    output.writeBytes("Ring ID"); // Set ring id
		    output.writeBytes(",");
		    output.writeBytes("Ring port1"); // Set ring port1
		    output.writeBytes(",");
		    output.writeBytes("Ring port2"); // Set ring port2
		    output.writeBytes(",");
		    output.writeBytes("Status"); // Set device status
		    output.writeBytes(",");
        	output.writeBytes("Setup result"); // Set setup result
		    output.writeBytes("\n");
		    // Set Data Header end

			String s;
			// Get and write the table data
			for(i = 0; i < tableModelSelectedDeviceStatus.getRowCount(); i++)
			{
				for(j = 0; j < tableModelSelectedDeviceStatus.getColumnCount(); j++)
				{
					s = tableModelSelectedDeviceStatus.getValueAt(i, j).toString();
					
					// If not last column then add comma
					if(j < tableModelSelectedDeviceStatus.getColumnCount()-1)
						s += ",";
					output.writeBytes(s);
				}
				output.writeBytes("\n");
			}
        	output.flush(); // Flush streaming to output file
        	output.close(); // Close output file

		} catch (IOException e) {
			System.out.println(e.getMessage());
			// I/O errors are shown to the user under the common error title, and the finally block
			// still closes the stream.
			JOptionPane.showMessageDialog(MSRGroupSetupDialog.this, e.getMessage(), msgList[0], JOptionPane.ERROR_MESSAGE);
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					System.out.println(e.getMessage());
				}
			}
		}
    }
    
	/**
	 * Returns true at the first difference between the form and the mgs* copy. An invalid ring ID
	 * counts as a change, and testing it first keeps parseInt from throwing. The RDH combo is not
	 * compared. For example, after a Check with ID 5, typing 6 makes Apply refuse.
	 */
	private boolean checkComponentValueChanged() {
		boolean b = true;
		
		if (!checkRingID(jFormattedTextFieldRingID.getText().trim()) || mgsRingID != Integer.parseInt(jFormattedTextFieldRingID.getText().trim())) {
			return b;
		}

		if (!mgsRingName.equals(jFormattedTextFieldRingName.getText().trim())) {
			return b;
		}

		// A ring version of 1 must match the Super_Ring entry and 2 the Rapid_Super_Ring entry,
		// the same mapping recordComponentValue uses.
		if (mgsRingVersion == 1) {
			if (!jComboBoxRingVerison.getSelectedItem().toString().trim().equals(NMSResource.getUIString("Super_Ring"))) {
				return b;
			}
		} else if (mgsRingVersion == 2) {
			if (!jComboBoxRingVerison.getSelectedItem().toString().trim().equals(NMSResource.getUIString("Rapid_Super_Ring"))) {
				return b;
			}
		}

		if (mgsRingPort1 != Integer.parseInt(jComboBoxRingRingPort1.getSelectedItem().toString().trim())) {
			return b;
		}
		
		if (mgsRingPort2 != Integer.parseInt(jComboBoxRingRingPort2.getSelectedItem().toString().trim())) {
			return b;
		}
    	
		b = false;
		return b;
	}
    
	/**
	 * Called only at the end of a Check whose validation passed, so the parses cannot fail. Any
	 * version text other than Super_Ring is recorded as 2, and RDH is always set to 2.
	 */
	private void recordComponentValue() {
		mgsRingID = Integer.parseInt(jFormattedTextFieldRingID.getText().trim());
		// RingName is a string, so need not String to Integer conversion
		mgsRingName = jFormattedTextFieldRingName.getText().trim();
		String tempStr = jComboBoxRingVerison.getSelectedItem().toString().trim();
		if (tempStr.equals(NMSResource.getUIString("Super_Ring"))) {
			mgsRingVersion = 1;
		} else {
			mgsRingVersion = 2;
		}
		
		mgsRingPort1 = Integer.parseInt(jComboBoxRingRingPort1.getSelectedItem().toString().trim());
		mgsRingPort2 = Integer.parseInt(jComboBoxRingRingPort2.getSelectedItem().toString().trim());
		mgsRDH = 2;
	}
	
	// Record selected device data for doing a check SNMP connection or when doing MSR setup
	// Data format: 'index', 'ip', 'sysOid', 'ring row count'
    private void getDeviceData() {
    	int index=0;
    	int i=0,j=0,k=0;
    	
    	if (jdbJetDevice.isDbConnected()) {
			selectedDeviceData.clear();
			snmpPortEachDeviceData.clear();
			ringIDExistEachDeviceData.clear();
			
			for (i = 0; i < selectedDeviceNum; i++) {
				Vector selectedDeviceDetail = new Vector();
				// The device index is the key that links this device to its rows in the flat port
				// and ring lists.
				index = selectedVector.elementAt(i).getDeviceIndex();
				String ip = selectedVector.elementAt(i).getIPAddress().trim();
				String sysObjectID = JetDbJetDevice.snmpDevTable.getSystemOid(ip);
				
				selectedDeviceDetail.addElement(index);
				
				Vector portList = new Vector();
				portList = jdbJetDevice.getPortDeviceTb(index);
				if (portList != null && portList.size() > 0) {
					// Each device's rows are appended in one block, which lets
					// checkSelectedDeviceStatus stop scanning at the first row of another device.
					for (j = 0; j < portList.size(); j++) {
						snmpPortEachDeviceData.addElement(portList.elementAt(j));
					}
				}

				Vector ringList = new Vector();
				int ringRowRecord = 0;
				ringList = jdbJetDevice.getRingIDDeviceTb(index);
				if (ringList != null && ringList.size() > 0) {
					// The number of ring rows the device already has, or 0 when it has none.
					ringRowRecord = ringList.size();
					for (k = 0; k < ringList.size(); k++) {
						ringIDExistEachDeviceData.addElement(ringList.elementAt(k));
					}
				}
				selectedDeviceDetail.addElement(ip);
				selectedDeviceDetail.addElement(sysObjectID);
				selectedDeviceDetail.addElement(ringRowRecord);

				selectedDeviceData.addElement(selectedDeviceDetail);
			} 
    	}
    }
    
    // To check selected device for MSR status
    // Check Item: 1) SNMP status of the device
    //             2) Both ring ports are enabled
    //             3) Ring ID is free and the device can take another ring
	private void checkSelectedDeviceStatus() {
		int index, ringRowRecord;
		String device, snmp, ringID, ringPort1, ringPort2, status;
		boolean bSet;
		int groupSetRingPort1, groupSetRingPort2, groupSetRingID;
		int dataIndex;
		
		// Validated again because the form may have changed while the worker read the database; on
		// failure the old table and finalStatus remain.
		if (checkUITextValue() < 0) return;
		
		clearAllStatus(); // first clear table and set final_status reset
		
		groupSetRingPort1 = Integer.parseInt(jComboBoxRingRingPort1.getSelectedItem().toString().trim());
		groupSetRingPort2 = Integer.parseInt(jComboBoxRingRingPort2.getSelectedItem().toString().trim());
		groupSetRingID = Integer.parseInt(jFormattedTextFieldRingID.getText().trim());
		
		System.out.println("selectedDeviceNum: "+String.valueOf(selectedDeviceNum));
		// With no devices the table stays empty, finalStatus stays Unavailable and no copy of the
		// form is made.
		if (selectedDeviceNum <= 0) return;
		
		finalStatus = STATUS_Available;
		for (int i = 0; i < selectedDeviceNum; i++) {
			Vector rowData = new Vector();
	
			device = "";
			snmp = STATUS_Available;
			
			ringID = STATUS_Available;
			ringPort1 = STATUS_Disabled;
			ringPort2 = STATUS_Disabled; // Default value = "Disabled"
			
			status = STATUS_Available;
			
	    	Vector selectedDeviceDetail = (Vector)(selectedDeviceData.elementAt(i));
	    	index = (Integer)(selectedDeviceDetail.elementAt(0));
	    	device = selectedDeviceDetail.elementAt(1).toString().trim();
	    	ringRowRecord = (Integer)(selectedDeviceDetail.elementAt(3));
	    	
	    	// Check SNMP status
	    	bSet = false;
			for (int j = 0; j < snmpPortEachDeviceData.size(); j++) {
				Vector rowData1 = new Vector();
				rowData1 = (Vector)(snmpPortEachDeviceData.elementAt(j));
				dataIndex = (Integer)(rowData1.elementAt(0));

				if (index == dataIndex) {
					if (!bSet) {
						// SNMP status comes only from the device's first port row: both flags must
						// be 1.
						if (((Integer)(rowData1.elementAt(3)) == 1) && ((Integer)(rowData1.elementAt(4)) == 1)) {
							snmp = STATUS_Available;
						} else {
							snmp = STATUS_Unavailable; // not both connected and enabled
						}
						bSet = true;
					}
					// A ring port counts as Enabled when one of this device's port rows has that
					// port number and a capability flag of 1. A device with no port rows keeps
					// both ports Disabled and ends up Unavailable.
					if ((groupSetRingPort1 == ((Integer)(rowData1.elementAt(5))).intValue()) && ((Integer)(rowData1.elementAt(6)) == 1)) { // only port capability enable, we can select ring port
						ringPort1 = STATUS_Enabled;
					} else if ((groupSetRingPort2 == ((Integer)(rowData1.elementAt(5))).intValue()) && ((Integer)(rowData1.elementAt(6)) == 1)) {
						ringPort2 = STATUS_Enabled;
					}
				}
				// Once this device's rows have been seen, the first row of another device ends the
				// scan. For example, with rows for devices 7, 7, 9, device 7's scan stops at the
				// 9.
				if (bSet && index != dataIndex) {
					break;
				}
			}
			
			// Check the ring id status
			bSet = false;
			for (int k = 0; k < ringIDExistEachDeviceData.size(); k++) {
				Vector rowData2 = new Vector();
				rowData2 = (Vector)(ringIDExistEachDeviceData.elementAt(k));
				dataIndex = (Integer)(rowData2.elementAt(0));

				if (index == dataIndex) {
					// The ring ID is refused when the device has exactly one ring row and that
					// row's model string is one of the two listed; when it already has 32 or more
					// rings; or when one of its ring rows has the chosen ID. A device with no ring
					// rows keeps Available.
					if ((ringRowRecord == 1) && ((rowData2.elementAt(2).toString().trim().equalsIgnoreCase("JetNet4706f")) || (rowData2.elementAt(2).toString().trim().equalsIgnoreCase("JetNet4706")))) {
						ringID = STATUS_Unavailable;
						break;
					}
					if (ringRowRecord >= 32) {
						ringID = STATUS_Unavailable;
						break;
					}
					
					if (groupSetRingID == ((Integer)(rowData2.elementAt(3))).intValue()) {
						ringID = STATUS_Unavailable;
						break;
					}
					
					bSet = true;
				}
				
				if (bSet && index != dataIndex) {
					break;
				}
			}

			// To check MSR status for each device, and show status from each column
			if (snmp.equalsIgnoreCase(STATUS_Available) && ringID.equalsIgnoreCase(STATUS_Available) && ringPort1.equalsIgnoreCase(STATUS_Enabled) && ringPort2.equalsIgnoreCase(STATUS_Enabled)) {
				status = STATUS_Available;
			} else {
				status = STATUS_Unavailable;
				finalStatus = STATUS_Unavailable; // As long as any device unavailable, then final_status also unavailable.
			}
			
			Object rowValues[] = new Object [7];
			
			rowValues[0] = device;
			rowValues[1] = snmp;
			rowValues[2] = ringID;
			rowValues[3] = ringPort1;
			rowValues[4] = ringPort2;
			rowValues[5] = status;
			// The result column starts as "None"; setResultLater and updateResult fill it during
			// Apply.
			rowValues[6] = "None";

			tableModelSelectedDeviceStatus.addRow(rowValues);
		}
		
		// The copy is taken even when some devices are unavailable, so the change test still works
		// on the next Apply attempt.
		recordComponentValue();
	}
	
	// To save data to flash of JetNet
	private void save2Flash() {
		if (selectedDeviceNum <= 0) return;
		
		for (int i = 0; i < selectedDeviceNum; i++) {
	    	Vector selectedDeviceDetail = (Vector)(selectedDeviceData.elementAt(i));
			String deviceIP = selectedDeviceDetail.elementAt(1).toString().trim();
			String sysObjectID = selectedDeviceDetail.elementAt(2).toString().trim();
			
			if (sysObjectID == null) {
				System.err.println("Error: null OID!!");
				continue;
			} else if (sysObjectID.indexOf("1.3.6.1.4.1.24062") == -1) {
				System.err.println("Error: Invalid OID "+sysObjectID+" !!");
				continue;
			}
			
			 String saveCfgMgtActionSubOid = ".12.1";
			 if (sysObjectID.startsWith("1.3.6.1.4.1.24062.2.3")) {
				 saveCfgMgtActionSubOid = ".13.1";
			 }
			 String saveCfgMgtActionOid = sysObjectID + saveCfgMgtActionSubOid;
			 
			 this.client.doSave2Flash(deviceIP, saveCfgMgtActionOid);
		}
	}

	/**
	 * Handles Export and Cancel; events from any other source are ignored.
	 */
	public void jButton_actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		
		if (source == jButtonExport) {
			doExport2CSVFile();
		} else if(source == jButtonCancel) {
			dispose();
		}
	}

	/**
	 * The table's mouse listener methods are all empty.
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		
	}

	@Override
	public void mouseExited(MouseEvent e) {
		
	}

	@Override
	public void mousePressed(MouseEvent e) {
		
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Runs on the event thread for the Apply worker's progress events and updates the
		// monitor's bar and note.
		if ("progress" == evt.getPropertyName()) {
			int progress = (Integer) evt.getNewValue();
			progressMonitor.setProgress(progress);
			String message = String.format("Completed %d%%.\n", progress);
			progressMonitor.setNote(message);
			// The monitor's Cancel is only noticed when a progress event arrives, at most once per
			// 200 ms tick. cancel(true) then interrupts the worker, which returns "Interrupted",
			// and done() closes the monitor.
			if (progressMonitor.isCanceled() || workerAck.isDone()) {
				if (progressMonitor.isCanceled()) {
					workerAck.cancel(true);
				}
			}
		}
	}
}
