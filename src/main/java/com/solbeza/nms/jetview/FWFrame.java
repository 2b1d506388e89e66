/*
 * A modal dialog takes a firmware file path and starts a firmware upgrade on every device selected
 * in the panel's device table. On Upgrade, do_upgrade goes through the selected rows. It skips IP
 * conflicts and rows already busy with firmware, and hands each remaining device off by model
 * family. Each device goes into one FwCmd that is put on the shared command queue at the end, and
 * some families also start their own transfer thread. The MACs handed off are kept in macList up
 * to realSelectedCount. updateFWverTable then writes them to the database, and updateFWVerisonAck
 * uses them to record acknowledgements.
 */
package com.solbeza.nms.jetview;

import com.solbeza.nms.NMSMainFrame;
import com.solbeza.nms.jetdb.JetDbJetDevice;
import com.solbeza.nms.jetview.Data.DeviceData;
import com.solbeza.nms.jetview.JetPort.JetPortFileOperation;
import com.solbeza.nms.jetview.TLV.TLVType;
import com.solbeza.nms.jetview.Utility.FwCmd;
import com.solbeza.nms.jetview.Utility.SolbezaFamily;
import com.solbeza.nms.jetview.Utility.SolbezaFamilyModel;
import com.solbeza.nms.jetview.Utility.Utility;
import com.solbeza.nms.map.JetAllDevicePanel;
import com.solbeza.nms.map.dialog.FwProgressDialog;
import com.solbeza.nms.resource.NMSResource;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingWorker;

public class FWFrame extends JDialog implements ActionListener,TLVType,SolbezaFamilyModel
{
    public JPanel jPanel1 = new JPanel();
	
    JButton jButton1 = new JButton();
    JButton jButton2 = new JButton();
    JButton jButton10 = new JButton();
    JTextField jTextField_FWfile = new JTextField();
    JLabel jLabel110 = new JLabel();
    FwProgressDialog fwProgressDialog;
    
    /**
     * Number of devices handed off by the last do_upgrade run. It is the filled length of macList
     * and bounds the loops in updateFWverTable and updateFWVerisonAck.
     */
    int realSelectedCount = 0;
    /**
     * One slot per selected row, reset to 0 at each upgrade and set to 1 by updateFWVerisonAck.
     * Its index matches macList's index, not the table row. It is null when nothing was selected.
     */
    public int[] ackFWStatus;
    /**
     * Sized to the selection count, but only the first realSelectedCount entries are filled, each
     * with a trimmed MAC. It is null when nothing was selected.
     */
    String[] macList;
    
    JetAllDevicePanel mf;
    NMSMainFrame mainFrame;

    /**
     * The panel supplies the device table, its model and the command queue that do_upgrade works
     * on. The main frame owns this dialog and the progress dialog.
     */
    public FWFrame(NMSMainFrame _mainMF, JetAllDevicePanel allDevicePanel){
        super(_mainMF, "Firmware Upgrade", true);
        this.mf = allDevicePanel;
        mainFrame = _mainMF;

        // Without this mask, processWindowEvent would not receive WINDOW_CLOSING for this dialog.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);

        try {
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }      
    }

    /**
     * Closing from the title bar goes through cancel, the same path as the Cancel button, before
     * default handling.
     */
    protected void processWindowEvent(WindowEvent e) {
    	if (e.getID() == WindowEvent.WINDOW_CLOSING){
    		cancel();
    	}
        super.processWindowEvent(e);
   }

    void cancel() {
        dispose();
    }

    public void actionPerformed(ActionEvent e)
    {
    }

    public FWFrame() {
        try {
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The panel uses absolute positioning, so every component is placed by setBounds. The title
     * set here replaces the one given to the constructor.
     */
    private void jbInit() throws Exception {
        this.setModal(true);
        this.setResizable(false);
        this.setTitle(NMSResource.getUIString("firmware_upgrade"));

        jPanel1.setMinimumSize(new Dimension(280,150));
        jPanel1.setPreferredSize(new Dimension(260, 150));
				
        jButton1.setText(NMSResource.getUIString("upgrade"));
        jButton1.addActionListener(new FWFrame_jButton1_actionAdapter(this));

        jButton2.setText(NMSResource.getUIString("cancel"));
        jButton2.addActionListener(new FWFrame_jButton2_actionAdapter(this));

        jButton10.setText("...");
        jButton10.addActionListener(new FWFrame_jButton10_actionAdapter(this));
		
        jLabel110.setText(NMSResource.getUIString("fwupgrade_dlg_label"));
		
        this.getContentPane().add(jPanel1, BorderLayout.SOUTH);
        jPanel1.setLayout(null);

        jLabel110.setBounds(new Rectangle(35, 17, 94, 22));
        jTextField_FWfile.setBounds(new Rectangle(33, 49, 175, 20));
        jButton10.setBounds(new Rectangle(208, 48, 22, 21));
        jButton1.setBounds(new Rectangle(23, 102, 85, 29));
        jButton2.setBounds(new Rectangle(143, 103, 88, 31));

        jPanel1.add(jLabel110, null);
        jPanel1.add(jTextField_FWfile, null);
        jPanel1.add(jButton10, null);
        jPanel1.add(jButton1, null);
        jPanel1.add(jButton2, null);
    }

    /**
     * Add firmware upgrade list to DB
     */
    public void updateFWverTable(){
    	// The database write runs off the event thread. done() calls get() so that an exception
    	// from doInBackground is printed rather than lost.
    	SwingWorker worker = new SwingWorker(){
			protected void done() {
				try { get(); } catch (Exception e) { e.printStackTrace(); }
			}
			@SuppressWarnings("unchecked")
			@Override
			protected Object doInBackground() throws Exception {
				int i = 0;
		    	if (mf.getDbConn().isDbConnected()){
		    		// The table is cleared and then refilled with only the MACs from the last run.
		    		// When the database is not connected, nothing is changed.
		    		JetDbJetDevice.fwUpdateVerTable.flush();
		    		for( i=0 ; i<realSelectedCount ; i++){
		    			if (!macList[i].equals(""))
		    				JetDbJetDevice.fwUpdateVerTable.addRow(macList[i]);
		    		}	    		
		    	}
		    	
				return null;
			}
    	};

    	worker.execute();
    }

    void jButton2_actionPerformed(ActionEvent e) {
        cancel();

    }

    void jButton1_actionPerformed(ActionEvent e) {
        // this method used to handle jButton1 click event
        // start by "cleaning" the counter of selected devices in the main form
    	JetAllDevicePanel.selectDeviceCount = 0;
        // do_upgrade must run first, because updateFWverTable and the count check below read the
        // macList and realSelectedCount it sets.
        this.do_upgrade();
        this.dispose();
        updateFWverTable();
        if( realSelectedCount > 0){
        	// If something upgrade start count time progress dialog.
        	FwProgressDialog fwProgressDialog = new FwProgressDialog(mainFrame, 180000L, realSelectedCount);
        	fwProgressDialog.pack();
        	fwProgressDialog.setLocationRelativeTo(mainFrame); // Center on main frame.
        	fwProgressDialog.setVisible(true);

        }
    }

    /**
     * Reads the selected rows and hands each eligible device to its family's upgrade path. It
     * counts the ones handed off, then queues the collected FwCmd and asks the panel to process
     * the queue.
     */
    void do_upgrade(){
        byte[] addr;
        File f;
        String localFilename = jTextField_FWfile.getText().trim();
        boolean readyUpgrade = true;
        
        // An empty path shows an error and returns before any counter, array or queue is touched.
        if (localFilename.equals("")) {
        	  new JOptionPane();
              JOptionPane.showMessageDialog(this, NMSResource.getUIString("emsg_firmware_file_empty_wrong") , "", JOptionPane.ERROR_MESSAGE);
              return;
        }
        
        realSelectedCount = 0;

        // cmd: TLV 21 for file download from device; TLV 24 for file upload to device
        FwCmd fw = new FwCmd();

                                               
        // The arrays are sized by the selection, not by how many devices end up handed off. With
        // no selection the loop below does not run, but an empty FwCmd is still queued.
        if( JetAllDevicePanel.dev_table_selection.length>0){
    		ackFWStatus = new int[JetAllDevicePanel.dev_table_selection.length];
    		macList = new String[JetAllDevicePanel.dev_table_selection.length];
    		for(int i=0;i<JetAllDevicePanel.dev_table_selection.length;i++){
    			ackFWStatus[i] = 0;
    		}
    	} else {
    		ackFWStatus = null;
    		macList = null;
    	}
        for( int i=0 ;i<JetAllDevicePanel.dev_table_selection.length;i++){

        	// another device with the same IP but a different MAC is a conflict
        	boolean conflict=false;
            // Table columns used here: 1 model, 2 MAC, 3 IP, 4 mask, 5 status, 6 progress text
            // written back.
            String mac = this.mf.jAllDeviceTable.getValueAt(JetAllDevicePanel.dev_table_selection[i],2).toString();
            String ip   = this.mf.jAllDeviceTable.getValueAt(JetAllDevicePanel.dev_table_selection[i],3).toString();
            String mask = this.mf.jAllDeviceTable.getValueAt(JetAllDevicePanel.dev_table_selection[i],4).toString();
            for(int k=0;k<this.mf.jAllDeviceTableModel.getRowCount();k++){
            	String t_ip = this.mf.jAllDeviceTable.getValueAt(k,3).toString();
            	if(t_ip.equals(ip)){
            		String t_mac = this.mf.jAllDeviceTable.getValueAt(k,2).toString();
            		if(!t_mac.equals(mac)){
            			conflict = true;
            			break;
            		}
            	}
            }
            if(conflict){
                new JOptionPane();
                JOptionPane.showMessageDialog(this, ip+NMSResource.getUIString("emsg_ip_conflict_wrong"), "", JOptionPane.ERROR_MESSAGE);
                conflict = false;
                continue;
            }
            // Rows whose column 5 already contains "Firmware" are skipped without a message.
            if (this.mf.jAllDeviceTable.getValueAt(JetAllDevicePanel.dev_table_selection[i],5).toString().indexOf("Firmware") != -1){
                continue;
            } // check the device is firmware downloading
            // Finds the DeviceData whose mac equals the row's MAC. If none matches, device_data is
            // left at the last element scanned.
            DeviceData device_data = (DeviceData)this.mf.jAllDeviceTableModel.m_vector.elementAt(0);
            for(int j=0; j<this.mf.jAllDeviceTableModel.getRowCount(); j++){
                device_data = (DeviceData)this.mf.jAllDeviceTableModel.m_vector.elementAt(j);
                if(device_data.mac.equals(mac)){
                    break;
                }
            } // end of for

            // Devices with op_mode 99 are skipped silently and not counted.
            if (device_data.op_mode != 99) {
                f = new File(localFilename);
                // A missing file or a directory aborts the whole loop with return. The
                // CmdQueue_put at the end is skipped, although earlier transfer threads may
                // already be running.
                if (!f.exists() || f.isDirectory()) {
                    new JOptionPane();
                    JOptionPane.showMessageDialog(this, NMSResource.getUIString("emsg_file_type_wrong_backup"), "", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                addr = Utility.macStringToByte(mac);
                System.out.println(this.mf.jAllDeviceTable.getValueAt(JetAllDevicePanel.dev_table_selection[i],1).toString());
                String dev_model=this.mf.jAllDeviceTable.getValueAt(JetAllDevicePanel.dev_table_selection[i],1).toString();
                // The first fw_cmd_put argument differs per family (0 to 3). JetNet and JetBox95
                // devices are only queued and shown as "Queuing n". JetNet 4508 and JetPort
                // devices also start their own upload thread and are shown as "Firmware
                // uploading". An unknown model is neither queued nor counted.
                switch(SolbezaFamily.getDeviceModel(dev_model)){
                case SOLBEZA_JETNET_SERIES:
                    fw.fw_cmd_put(0, TLV_FW_UPGRADE, mac, ip, mask, f);
                    this.mf.jAllDeviceTable.setValueAt("Queuing "+JetAllDevicePanel.cmd_queue.element_number,JetAllDevicePanel.dev_table_selection[i],6);
                    break;
                case SOLBEZA_JETNET_4508_SERIES:
                    JN4508FileTransfer ft =
                        new JN4508FileTransfer(this.mf, JetAllDevicePanel.dev_table_selection[i],
                                               TLV_FW_UPGRADE,addr ,
                                               ip,f, device_data.adminId, device_data.adminPasswd);
                    Thread fileThread = new Thread(ft);
                    fileThread.start();
                    this.mf.jAllDeviceTable.setValueAt("Firmware uploading",JetAllDevicePanel.dev_table_selection[i],6);
                    fw.fw_cmd_put(1, TLV_FW_UPGRADE, mac, ip, mask, f);
                    break;
                case SOLBEZA_JETPORT_SERIES:
                	JetPortFileOperation jft =
                    new JetPortFileOperation(this.mf, TLV_FW_UPGRADE, ip.trim(), mac, f);
                	Thread portThread = new Thread(jft);
                	portThread.start();
                	this.mf.jAllDeviceTable.setValueAt("Firmware uploading",JetAllDevicePanel.dev_table_selection[i],6);
                	fw.fw_cmd_put(2, TLV_FW_UPGRADE, mac, ip, mask, f);
                	break;
                case SOLBEZA_JETBOX95_SERIES:
                	fw.fw_cmd_put(3, TLV_FW_UPGRADE, mac, ip, mask, f);
                	this.mf.jAllDeviceTable.setValueAt("Queuing "+JetAllDevicePanel.cmd_queue.element_number,JetAllDevicePanel.dev_table_selection[i],6);
                	break;
                default:
                	readyUpgrade = false;
                	break;
                }
                // readyUpgrade is reset after an unknown model so the next device is judged on its
                // own.
                if(readyUpgrade){
					macList[realSelectedCount] = mac.trim();
					realSelectedCount++;
				} else {
					readyUpgrade = true;
				}
            }
        }
        // One FwCmd holding every handed-off device is queued once, after the loop.
        JetAllDevicePanel.cmd_queue.CmdQueue_put(fw);
        this.mf.fetchFromCmdQueue();

    }

    /**
     * Cancelling the chooser leaves the text field unchanged. updateUI follows setLocale so the
     * chooser is rebuilt with that locale.
     */
    void jButton10_actionPerformed(ActionEvent e) {
        try {
            JFileChooser file_chooser = new JFileChooser();
			file_chooser.setLocale(NMSResource.getCurrentLocale());
			file_chooser.updateUI();
            file_chooser.setDialogTitle(NMSResource.getUIString("fwupgrade_fc_title"));
            if (file_chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION)
                return;
            File file = file_chooser.getSelectedFile();
            this.jTextField_FWfile.setText(file.toString());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Marks the first handed-off entry whose MAC equals mac exactly. Stored MACs are trimmed, so
     * the caller must pass the same form. An unknown MAC changes nothing.
     */
    public void updateFWVerisonAck( String mac){
    	for( int i=0 ; i<realSelectedCount ; i++){
    		if( macList[i].equals(mac)){
    			
    			ackFWStatus[i] = 1;
    			break;
    		}
    	}
    	
    }
}
