/*
 * Modal dialog that restores one chosen configuration file onto every selected row of
 * mf.jAllDeviceTable. For each row, do_config_file_restore skips IP conflicts, FW rows and op_mode
 * 99 devices, and checks the file. It then either starts a JN4508FileTransfer or
 * JetPortFileOperation thread at once, or queues the device in one FwCmd. After the loop, that
 * FwCmd goes into mf.cmd_queue and mf.fetchFromCmdQueue is called. Whether the dialog closes
 * depends on restore_input_error, which the method sets.
 */
package com.solbeza.nms.jetview;

import com.solbeza.nms.jetview.Data.DeviceData;
import com.solbeza.nms.jetview.JetPort.JetPortFileOperation;
import com.solbeza.nms.jetview.TLV.TLVType;
import com.solbeza.nms.jetview.Utility.FwCmd;
import com.solbeza.nms.jetview.Utility.SolbezaFamily;
import com.solbeza.nms.jetview.Utility.Utility;
import com.solbeza.nms.map.JetAllDevicePanel;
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

public class ConfigRes_Frame extends JDialog implements ActionListener, TLVType
 {

    /**
     * mf is set before jbInit runs. A build failure is only printed.
     */
    public ConfigRes_Frame(JetAllDevicePanel mf1)
    {

      mf = mf1;
      enableEvents(AWTEvent.WINDOW_EVENT_MASK);
      try
	  {
	    jbInit();
    	  }
       catch(Exception e)
    	   {
	       e.printStackTrace();
      	   }
   
	
    }

     /**
      * Disposing on WINDOW_CLOSING before passing the event on makes the close box act like the
      * cancel button.
      */
     protected void processWindowEvent(WindowEvent e)
     {
        if(e.getID() == WindowEvent.WINDOW_CLOSING)
	    {
	      cancel();
	    }
          super.processWindowEvent(e);
	
     }


     void cancel()
        {
          dispose();
        }

     public void actionPerformed(ActionEvent e)
	{
	}

     /**
      * Builds the controls without setting mf, so restoring needs the other constructor.
      */
     public ConfigRes_Frame()
      {
	try
          {
             jbInit();
          }
            catch (Exception e)
           {
             e.printStackTrace();
            }
     }

     
     JetAllDevicePanel mf;
     /**
      * Set true when a restore starts and cleared only after the loop completes. Every early
      * return therefore keeps the dialog open so the user can correct the input.
      */
     private boolean restore_input_error;
    
   
    public JPanel jPanel1 = new JPanel();
    JButton jButton2 = new JButton();
    JTextField jTextField_ConfRes1 = new JTextField();
    JButton   jButton1 = new JButton();
    JButton   jButton_ConfRChooser1 = new JButton();
    JLabel jLabel112 = new JLabel();

    /**
     * Absolute bounds in a null layout. Because the dialog is modal, showing it blocks the caller
     * until it is disposed.
     */
    private void jbInit() throws Exception
    {
       this.setModal(true);
       this.setResizable(false);
        setTitle(NMSResource.getUIString("configres_dlg_title"));
  
      jButton2.setText(NMSResource.getUIString("cancel"));
       jButton2.addActionListener(new ConfigRes_Frame_jButton2_actionAdapter(this));
    
       jButton1.setText(NMSResource.getUIString("restore"));
       jButton1.addActionListener(new ConfigRes_Frame_jButton1_actionAdapter(this));
 
       jButton_ConfRChooser1.addActionListener(new ConfigRes_Frame_jButton_ConfRChooser1_actionAdapter(this));
       jButton_ConfRChooser1.setText("...");
       jLabel112.setText(NMSResource.getUIString("restore_configuration_file"));
     
       jPanel1.setMinimumSize(new Dimension(260, 150));
       jPanel1.setPreferredSize(new Dimension(260, 150));
       getContentPane().add(jPanel1, BorderLayout.CENTER);
       jPanel1.setLayout(null);
     
       jTextField_ConfRes1.setBounds(new Rectangle(21, 53, 182, 20));
       jButton1.setBounds(new Rectangle(26, 93, 84, 31));
       jLabel112.setBounds(new Rectangle(19, 17, 130, 30));
       jButton_ConfRChooser1.setBounds(new Rectangle(204, 51, 21, 20));
       jButton2.setBounds(new Rectangle(134, 91, 91, 34));
      

       jPanel1.add(jTextField_ConfRes1, null);
       jPanel1.add(jButton1, null);
       jPanel1.add(jLabel112, null);
       jPanel1.add(jButton_ConfRChooser1, null);
       jPanel1.add(jButton2, null);


    }

 
/**
 * Closes only if do_config_file_restore reached its end. Devices skipped for conflicts or filters
 * do not stop the dialog from closing.
 */
void jButton1_actionPerformed(ActionEvent e)
{
	do_config_file_restore();
  	if(!restore_input_error) dispose();

}

void jButton2_actionPerformed(ActionEvent e)
{
	dispose();
}

/**
 * updateUI after setLocale reloads the chooser's strings for the current locale. Cancelling leaves
 * the path unchanged.
 */
void jButton_ConfRChooser1_actionPerformed(ActionEvent e)
{
   	JFileChooser file_chooser;
	File file;

	file_chooser = new JFileChooser();
        file_chooser.setLocale(NMSResource.getCurrentLocale());
        file_chooser.updateUI();
	file_chooser.setDialogTitle("Restore Configuration File");
	if(file_chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) return;

	file = file_chooser.getSelectedFile();
    
	jTextField_ConfRes1.setText(file.toString());

   
   
}


 void do_config_file_restore()
   {
    
    FwCmd restore_queue = new FwCmd();
    String	s1;
    String	ip;
    String      mask;
    String	mac;
    File file_to_restore;
    JOptionPane jop;
    int i;
    int j;
    int k;
    boolean conflict;
    String t_ip;
    String t_mac;
   
   
    restore_input_error = true;
    s1 = jTextField_ConfRes1.getText().trim();

   // A blank path shows an error and returns with restore_input_error still true.
   if(s1.equals(""))
    {
	jop = new JOptionPane();
	jop.showMessageDialog(this,NMSResource.getUIString("emsg_select_file_to_restore"), "", JOptionPane.ERROR_MESSAGE);
       	return;
    }

    for(i=0;i<mf.dev_table_selection.length;i++)
   {
    conflict = false;
    ip = mf.jAllDeviceTable.getValueAt(mf.dev_table_selection[i],3).toString();
    ip = ip.trim();
    mask = mf.jAllDeviceTable.getValueAt(mf.dev_table_selection[i],4).toString();
    mask = mask.trim();
    mac = mf.jAllDeviceTable.getValueAt(mf.dev_table_selection[i],2).toString();
    mac = mac.trim();
    for(k = 0; k < mf.jAllDeviceTableModel.getRowCount();k++) {
    t_ip = mf.jAllDeviceTable.getValueAt(k, 3).toString().trim();
    if(t_ip.equals(ip)) {
        t_mac = mf.jAllDeviceTable.getValueAt(k, 2).toString().trim();
      	    if(!t_mac.equals(mac))  {
    		conflict = true;
    		break;
		}
        }
    }

    if(conflict) {
    jop = new JOptionPane();
    jop.showMessageDialog(this,ip + NMSResource.getUIString("emsg_ip_conflict_wrong") , "", JOptionPane.ERROR_MESSAGE);
    conflict = false;
    continue;
    }
     // Rows whose column 5 contains FW are skipped.
     if(mf.jAllDeviceTable.getValueAt(mf.dev_table_selection[i],5).toString().indexOf("FW") != -1) {
     continue;
     }
     //check if op_mode is system error
    DeviceData device_data;
    // Finds the m_vector entry with the same trimmed MAC. Devices whose op_mode is 99 are only
    // logged and skipped.
    device_data = (DeviceData) mf.jAllDeviceTableModel.m_vector.elementAt(0);
    for(j = 0; j < mf.jAllDeviceTableModel.getRowCount(); j++) {
    device_data = (DeviceData) mf.jAllDeviceTableModel.m_vector.elementAt(j);
    if((device_data.mac).trim().equals(mac)) break;
    }

    if(device_data.op_mode == 99) {
     System.out.println("System error of this device, can't be restored");
     continue;
     }
   
  
    // The file is checked only once some device has passed the filters. If it is missing or is a
    // directory, the call returns and the rest of the loop and the queue hand-off are skipped,
    // while threads already started keep running.
    file_to_restore = new File(s1);/* in case file doesn't exist */
    if(!file_to_restore.exists()) {
 	jop = new JOptionPane();
        jop.showMessageDialog(this,NMSResource.getUIString("emsg_file_not_found_wrong") , "", JOptionPane.ERROR_MESSAGE);
        return;
       }
    else if(file_to_restore.isDirectory()) {
       jop = new JOptionPane();
       jop.showMessageDialog(this,NMSResource.getUIString("emsg_file_type_wrong_restore") , "", JOptionPane.ERROR_MESSAGE);
       return;
      }
      // Counts one operation for each device that gets this far.
      mf.conf_opt_count++;
            	       	
       byte[] mac_byte = Utility.macStringToByte(mac);
 	// Column 6 is the status text. "restoring" is shown for every dispatched device, and queued
 	// devices then overwrite it.
 	mf.jAllDeviceTable.setValueAt(new String("restoring"), mf.dev_table_selection[i], 6);
     
     	// Column 1 picks the path: 4X series and JetPort series devices start on their own threads
     	// immediately, and all others are added to restore_queue.
     	if(SolbezaFamily.is4XSeries(mf.jAllDeviceTable.getValueAt(mf.dev_table_selection[i],1).toString()))
	{
	       JN4508FileTransfer ft = new JN4508FileTransfer(mf,mf.dev_table_selection[i],TLV_CFG_FILE_RESTORE, mac_byte, ip, file_to_restore, device_data.adminId, device_data.adminPasswd);
	       Thread t4 = new Thread(ft);
	       t4.start();
      	}
	else if(SolbezaFamily.isJetPortSeries(mf.jAllDeviceTable.getValueAt(mf.dev_table_selection[i],1).toString()))
	{
	       JetPortFileOperation ft = new JetPortFileOperation(mf,TLV_CFG_FILE_RESTORE,ip,mac,file_to_restore);
	       Thread t5 = new Thread(ft);
	       t5.start();
	}
	else
     	{
	   restore_queue.fw_cmd_put(0, TLV_CFG_FILE_RESTORE, mac, ip, mask,
			file_to_restore);
     	   // Shows mf.cmd_queue.element_number as it stands before restore_queue is added to it.
     	   mf.jAllDeviceTable.setValueAt(new String("Queuing " +mf.cmd_queue.element_number), mf.dev_table_selection[i], 6);
            
        }
  

      
  
     

    }//for
   // Reached only when the loop finishes. restore_queue is handed over even if no device was
   // queued in it, and fetchFromCmdQueue is then asked to process the queue.
   restore_input_error = false;
   mf.cmd_queue.CmdQueue_put(restore_queue);
  mf.fetchFromCmdQueue();
 
   }
   

  
  }
