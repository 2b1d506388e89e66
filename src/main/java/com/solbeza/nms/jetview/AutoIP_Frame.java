/*
 * Modal dialog that gives consecutive IP addresses and one subnet mask to the devices selected in
 * the parent device panel. Apply checks the start, end and mask fields, then walks the selection
 * in order, writing each next address into the table and the mask into the model. It then calls
 * doSetIP on the panel and closes. Cancel and the window close button just dispose the dialog.
 */
package com.solbeza.nms.jetview;

import com.solbeza.nms.jetview.Data.DeviceData;
import com.solbeza.nms.jetview.Utility.SolbezaFamilyModel;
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

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class AutoIP_Frame extends JDialog implements ActionListener,SolbezaFamilyModel{

	public JPanel jPanel1 = new JPanel();
    JButton jButton1 = new JButton();
    JButton jButton2 = new JButton();
    JLabel jLabel8 = new JLabel();
    JLabel jLabel14 = new JLabel();
    JLabel jLabel13 = new JLabel();
    JFormattedTextField jFormattedTextFieldAutoIPS ;
    JFormattedTextField jFormattedTextFieldAutoIPE ;
    JFormattedTextField jFormattedTextFieldMask ;
    /**
     * Parent panel whose selection array, device table and model Apply reads and writes; the
     * no-argument constructor leaves it null.
     */
    JetAllDevicePanel mf;

	public AutoIP_Frame(JetAllDevicePanel parent) {
		mf =parent;
		// Without this mask processWindowEvent would not receive the close-button event.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		try{
			jbInit();
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	protected void processWindowEvent(WindowEvent e){
		if(e.getID() == WindowEvent.WINDOW_CLOSING){
			cancel();
		}
		super.processWindowEvent(e);
	}

	void cancel(){
		dispose();
	}

	/**
	 * The buttons are wired to the adapter objects in jbInit, not to this method.
	 */
	public void actionPerformed(ActionEvent e)
	{

	}

    public AutoIP_Frame()
    {
		try {
			jbInit();
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception{
		this.setModal(true);
		this.setResizable(false);
		this.setTitle(NMSResource.getUIString("autoip_dlg_title"));
		try{
			jFormattedTextFieldAutoIPS =  new JFormattedTextField();
			jFormattedTextFieldAutoIPE =  new JFormattedTextField();
			jFormattedTextFieldMask = new JFormattedTextField();
		}
		catch(Exception pe)
		{
			pe.printStackTrace();
		}


		jPanel1.setMinimumSize(new Dimension(280, 184));
		jPanel1.setPreferredSize(new Dimension(260, 184));
		jButton1.setText(NMSResource.getUIString("apply"));
		jButton1.addActionListener(new AutoIP_Frame_jButton1_actionAdapter(this));
		jButton2.setText(NMSResource.getUIString("cancel"));
		jButton2.addActionListener(new AutoIP_Frame_jButton2_actionAdapter(this));
		jLabel8.setText(NMSResource.getUIString("autoip_dlg_label1"));
		jLabel14.setText(NMSResource.getUIString("autoip_dlg_label2"));
		jLabel13.setText(NMSResource.getUIString("autoip_dlg_label3"));
		jFormattedTextFieldAutoIPE.setText("");

		getContentPane().add(jPanel1, BorderLayout.CENTER);
		// With no layout manager, each component appears only where its fixed bounds below place
		// it.
		jPanel1.setLayout(null);
		jLabel8.setBounds(new Rectangle(32, 29, 52, 20));
		jLabel13.setBounds(new Rectangle(30, 61, 21, 20));
		jLabel14.setBounds(new Rectangle(26, 93, 49, 20));
		jButton2.setBounds(new Rectangle(144, 139, 88, 31));
		jButton1.setBounds(new Rectangle(24, 140, 85, 29));
		jFormattedTextFieldAutoIPS.setBounds(new Rectangle(98, 29, 115, 20));
		jFormattedTextFieldAutoIPE.setBounds(new Rectangle(98, 61, 115, 20));
		jFormattedTextFieldMask.setBounds(new Rectangle(98, 93, 115, 20));
		jPanel1.add(jLabel8, null);
		jPanel1.add(jLabel13, null);
		jPanel1.add(jLabel14, null);
		jPanel1.add(jButton2, null);
		jPanel1.add(jButton1, null);
		jPanel1.add(jFormattedTextFieldAutoIPS,null);
		jPanel1.add(jFormattedTextFieldAutoIPE,null);
		jPanel1.add(jFormattedTextFieldMask,null);
	}

	void jButton2_actionPerformed(ActionEvent e){
		cancel();
	}

	void jButton1_actionPerformed(ActionEvent e){
		/*start process do auto  ip*/
		int ip_s[] = new int[4];
		int ip_e[] = new int[4];
		int new_ip[] = new int[4];
		int mask_i[] = new int[4];

		if( Utility.checkIPAddrFormat(jFormattedTextFieldAutoIPS.getText()) && Utility.checkIPAddrFormat(jFormattedTextFieldAutoIPE.getText()) && Utility.checkIPAddrFormat(jFormattedTextFieldMask.getText()) ) {
		//Check for correct IP Addresses and Mask
		}
		else {
			//Else warn user about invalid IP format
			new JOptionPane();
			JOptionPane.showMessageDialog(this, NMSResource.getUIString("emsg_address_format_wrong"), "",
						JOptionPane.ERROR_MESSAGE);
			return;
		}
		ip_s = Utility.netStringToInt (jFormattedTextFieldAutoIPS.getText());
		ip_e = Utility.netStringToInt (jFormattedTextFieldAutoIPE.getText());
		mask_i = Utility.netStringToInt(jFormattedTextFieldMask.getText());
		// A positive result means the start address is above the end address, which is rejected.
		int ret= Utility.ipCompare(ip_s,ip_e);

		if(ret>0){
			//Warn User about incorrect IP Address Cannot be high address is less than start address
			new JOptionPane();
			JOptionPane.showMessageDialog(this, NMSResource.getUIString("emsg_address_range_wrong"), "",
						JOptionPane.ERROR_MESSAGE);
			return;
		}

		if(ip_s[3]==0){
			ip_s[3]=1;
		}
		/*get selected series list */
		/*fetch and set ip from start to end one by one*/
		new_ip[0]= ip_s[0];
		new_ip[1]= ip_s[1];
		new_ip[2]= ip_s[2];
		new_ip[3]= ip_s[3];
		for(int x=0;x<mf.dev_table_selection.length;x++){
			if(new_ip[3]>=255){
				new_ip[3]=1;
				new_ip[2]++;
			}

			if (new_ip[2]>=255){
				new_ip[3]=1;
				new_ip[2]=0;
				new_ip[1]++;
			}
			if (new_ip[1]>=255){
				new_ip[3]=1;
				new_ip[2]=0;
				new_ip[1]=0;
				new_ip[0]++;
			}
			// Reaching 255 in the first octet closes the dialog without calling doSetIP, so table
			// edits already made are not sent.
			if(new_ip[0]>=255){
				/*finish to end */
				dispose();
				return;
			}

			// Passing the end address stops the loop but still runs doSetIP for the devices
			// already addressed; the remaining selected rows keep their old addresses.
			if(Utility.ipCompare(new_ip,ip_e)>0 ){
				/*finish to end */
				break;
			}
			/*prepare ip byte[]*/
			byte[] ip = new byte[4];
			ip[0] = (byte)(new_ip[0]);
			ip[1] = (byte)(new_ip[1]);
			ip[2] = (byte)(new_ip[2]);
			ip[3] = (byte)(new_ip[3]);

			/*prepare mac byte[]*/
			String mac_t = mf.jAllDeviceTable.getValueAt(mf.dev_table_selection[x],2).toString();
			byte[] mac_b = Utility.macStringToByte(mac_t);

			/*get submask*/
			byte[] mask = new byte[4];
			mask[0]=(byte)(mask_i[0]);
			mask[1]=(byte)(mask_i[1]);
			mask[2]=(byte)(mask_i[2]);
			mask[3]=(byte)(mask_i[3]);
			/*update table*/
			String tmp_ip = mf.jAllDeviceTable.getValueAt(mf.dev_table_selection[x],3).toString();

			/*get op mode via mac*/
			int op_mode=1;
			// Finds the model entry whose MAC matches the selected row; with no match, device_data
			// is left at the last entry scanned.
			DeviceData device_data=(DeviceData)mf.jAllDeviceTableModel.m_vector.elementAt(0);
			for(int i=0;i<mf.jAllDeviceTableModel.getRowCount();i++){
				device_data=(DeviceData)mf.jAllDeviceTableModel.m_vector.elementAt(i);
				if(device_data.mac.equals(mac_t)){
					op_mode=device_data.op_mode;
					break;
				}
			}
			// A device with op_mode 99 is skipped without incrementing the counter, so the next
			// device receives the same address.
			if(device_data.op_mode!=99){
				mf.jAllDeviceTable.setValueAt(Utility.getIPString(ip),mf.dev_table_selection[x],3);
				mf.jAllDeviceTableModel.setValueAtMask(Utility.getIPString(mask),mf.dev_table_selection[x]);
			/*increase ip by one*/
				new_ip[3]++;
				try {
					Thread.sleep(10);
				}catch (InterruptedException e0) {
				}
			}
		}
		mf.doSetIP();
		/*close dialog*/
		dispose();
	}
}
