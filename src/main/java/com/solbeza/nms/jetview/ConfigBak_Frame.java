/*
 * Modal dialog that backs up the configuration of every selected row of mf.jAllDeviceTable into
 * its own file, named from a base path the user types or picks. The backup button runs
 * do_config_file_backup and then disposes. For each selected row the method reads MAC, IP and mask
 * from fixed columns, skips some rows, and finds a free file name. It then starts one transfer
 * thread for that device, choosing the transfer by the series name in column 1.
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

public class ConfigBak_Frame extends JDialog implements ActionListener, TLVType
{

    /**
     * mf is set before jbInit runs. A failure while building the controls is only printed, which
     * leaves a partly built dialog.
     */
    public ConfigBak_Frame(JetAllDevicePanel mf1)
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
     * Disposing on WINDOW_CLOSING before calling the superclass makes the close box act like the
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
     * Builds the same controls but leaves mf unset, so do_config_file_backup needs the other
     * constructor.
     */
    public ConfigBak_Frame()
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
  
    public JPanel jPanel1 = new JPanel();
    JButton jButton1 = new JButton();
    JButton jButton2 = new JButton();
    JTextField  jTextField_ConfBak1= new JTextField();
    JButton   jButton_ConfBChooser1 = new javax.swing.JButton();
    JLabel jLabel112 = new JLabel();
   
    /**
     * Uses a null layout with absolute bounds inside a 260x150 panel. Because the dialog is modal,
     * showing it blocks the caller until something disposes it.
     */
    private void jbInit() throws Exception
     {
        this.setModal(true);
        this.setResizable(false);
	this.setTitle(NMSResource.getUIString("configbak_dlg_title"));
   
        jButton1.setText(NMSResource.getUIString("backup"));
     
        jButton1.addActionListener(new ConfigBak_Frame_jButton1_actionAdapter(this));
     
        jButton2.setText(NMSResource.getUIString("cancel"));
	jButton2.addActionListener(new ConfigBak_Frame_jButton2_actionAdapter(this));
      
        jButton_ConfBChooser1.addActionListener(new ConfigBak_Frame_jButton_ConfBChooser1_actionAdapter(this));
        jLabel112.setText(NMSResource.getUIString("configbak_dlg_label"));

      
        jPanel1.setMinimumSize(new Dimension(260, 150));
        jPanel1.setPreferredSize(new Dimension(260, 150));
        jButton_ConfBChooser1.setText("...");
	getContentPane().add(jPanel1, BorderLayout.CENTER);
        jPanel1.setLayout(null);
        jTextField_ConfBak1.setBounds(new Rectangle(17, 53, 182, 20));
        jLabel112.setBounds(new Rectangle(16, 17, 130, 30));
        jButton1.setBounds(new Rectangle(17, 110, 84, 31));
        jButton2.setBounds(new Rectangle(137, 109, 91, 34));
        jButton_ConfBChooser1.setBounds(new Rectangle(198, 53, 21, 20));
      
       
        jPanel1.add(jTextField_ConfBak1, null);
         jPanel1.add(jLabel112, null);
        jPanel1.add(jButton1, null);
        jPanel1.add(jButton2, null);
         jPanel1.add(jButton_ConfBChooser1, null);


     
     
    }


 /**
  * Disposes even after an empty-name or directory error, and without waiting for the threads that
  * were started.
  */
 void jButton1_actionPerformed(ActionEvent e)
    {
	do_config_file_backup();
        dispose();
	
    }

 void jButton2_actionPerformed(ActionEvent e)
   {
        dispose();
   }

 /**
  * Calling updateUI after setLocale makes the chooser reinstall its strings for that locale.
  * Cancelling leaves the field unchanged.
  */
 void jButton_ConfBChooser1_actionPerformed(ActionEvent e)
   {
   	JFileChooser file_chooser;
	File file;

	file_chooser = new JFileChooser();

    file_chooser.setLocale(NMSResource.getCurrentLocale());
        file_chooser.updateUI();
        file_chooser.setDialogTitle(NMSResource.getUIString("configbak_fc_title"));
    if(file_chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) return;

    file = file_chooser.getSelectedFile();

    jTextField_ConfBak1.setText(file.toString()); 
   
   }

 JetAllDevicePanel mf;
  
void do_config_file_backup()
 {
  // append is shared by the whole loop, so the numbering of clashing names carries on from one
  // device to the next.
  int append;

  append = 0; 
    String	ip;
    String	mac;
    String	mask;
    File file;
    JOptionPane jop;
    String s1;
     int i;
    int j;
   s1=jTextField_ConfBak1.getText().trim();
if(s1.equals(""))
  	{
  	  	jop = new JOptionPane();
  	  	jop.showMessageDialog(this,NMSResource.getUIString("emsg_backup_file_empty_wrong") , "", JOptionPane.ERROR_MESSAGE);
  	  	return;
  	}

for(i=0;i<mf.dev_table_selection.length;i++)
{
		
// Columns 2, 3 and 4 hold MAC, IP and mask. They are trimmed because the MAC is compared and the
// IP becomes part of the file name.
ip = mf.jAllDeviceTable.getValueAt(mf.dev_table_selection[i],3).toString();
ip = ip.trim();
mac = mf.jAllDeviceTable.getValueAt(mf.dev_table_selection[i],2).toString();
mac = mac.trim();
mask = mf.jAllDeviceTable.getValueAt(mf.dev_table_selection[i],4).toString();
mask = mask.trim();
// Rows whose column 5 text contains FW are skipped, and so are rows whose op_mode is 99 below.
if(mf.jAllDeviceTable.getValueAt(mf.dev_table_selection[i],5).toString().indexOf("FW") != -1) {
continue;
}
//check if op_mode is system error
DeviceData device_data;
// Looks for the m_vector entry with the same trimmed MAC. Its op_mode and admin credentials are
// used below.
device_data = (DeviceData) mf.jAllDeviceTableModel.m_vector.elementAt(0);
for(j = 0; j < mf.jAllDeviceTableModel.getRowCount(); j++) {
device_data = (DeviceData) mf.jAllDeviceTableModel.m_vector.elementAt(j);
if((device_data.mac).trim().equals(mac)) break;
}
if(device_data.op_mode == 99) {

continue;

}

 
  
file = new File(s1 + "." + ip);
while(file.exists()){
	if(file.isDirectory()){
	 	jop = new JOptionPane();
		jop.showMessageDialog(this,NMSResource.getUIString("emsg_file_type_wrong_backup"), "", JOptionPane.ERROR_MESSAGE);
  		 return;
		}
    	file = new File(s1 + "." + ip + "(" + ++append+ ")");
    }
 	   
   byte[] mac_byte = Utility.macStringToByte(mac);
        // 4X series devices use JN4508FileTransfer with admin credentials, JetPort series devices
        // use JetPortFileOperation, and all others use TFTPThread with the mask. Each transfer
        // gets its own thread.
        if(SolbezaFamily.is4XSeries(mf.jAllDeviceTable.getValueAt(mf.dev_table_selection[i],1).toString()))
	{
	           JN4508FileTransfer ft = new JN4508FileTransfer(mf,mf.dev_table_selection[i], TLV_CFG_FILE_BACKUP, mac_byte, ip, file, device_data.adminId, device_data.adminPasswd);
		    Thread t4 = new Thread(ft);
		    t4.start();
		    continue;
       }
        else if(SolbezaFamily.isJetPortSeries(mf.jAllDeviceTable.getValueAt(mf.dev_table_selection[i],1).toString()))
	{
		JetPortFileOperation ft = new JetPortFileOperation(mf,TLV_CFG_FILE_BACKUP,ip,mac,file);
	    	Thread t5 = new Thread(ft);
	    	t5.start();
	    	continue;
	}
      TFTPThread cfg = new TFTPThread(new FwCmd(), TLV_CFG_FILE_BACKUP, ip, mask, file, mf);
      Thread t = new Thread(cfg);
      t.start();
     
      }//for
       
      }

	
}
