/*
 * Shows a modal dialog that adds a connection between two devices on the topology map.
 * setConnectedDevices must be called first: it stores both devices and shows their IP addresses.
 * The user then types one port for each device. OK parses both ports, calls addConnection2Map with
 * the shown addresses and ports, and then calls topoChange(0) on the topology client. OK then
 * clears the port fields and disposes the dialog, and Cancel does the same without adding
 * anything. Button clicks reach the dialog through two adapter classes.
 */
package com.solbeza.nms.map.dialog;

import com.solbeza.nms.NMSMainFrame;
import com.solbeza.nms.map.JetDevice;
import com.solbeza.nms.resource.NMSResource;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

public class ManualAddConnectionDialog extends JDialog
{

    NMSMainFrame mf = null;
    
	JPanel panel = new JPanel();
	JPanel ipPanel = new JPanel();

	JLabel lbAddress = new JLabel("IP Address");
	JLabel lbPort		 = new JLabel("Port");

	JLabel ipAddress1	 = new JLabel();
	JLabel ipAddress2	 = new JLabel();

	JTextField port1 = new JTextField();
	JTextField port2 = new JTextField();	
	
	ButtonGroup buttonGroupLayout = new ButtonGroup();
	
	JPanel controls = new JPanel();
	JButton jButtonOK = new JButton("Start");
	JButton jButtonCancel = new JButton("Cancel");
	
	JLabel startAddress;
	
	JetDevice device1;
	JetDevice device2;

    public ManualAddConnectionDialog( NMSMainFrame mf )
    {
        super(mf, "Manual Add Connection", true);
        // Any exception during setup is printed, and setCurrentLocale below still runs.
        try
        {
            this.mf = mf;

			//set up our dialog
			this.setResizable(true);
			this.setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);

			this.getContentPane().add(panel, BorderLayout.NORTH);
			this.getContentPane().add( new JSeparator(), BorderLayout.CENTER);
			this.getContentPane().add( controls, BorderLayout.SOUTH);

			panel.setLayout(new BorderLayout());
			
			setupInputField();

			setupControl();

			jButtonOK.addActionListener( new ManualAddConnectionDialog_jButtonOK_actionAdapter(this) );
			jButtonCancel.addActionListener( new ManualAddConnectionDialog_jButtonCancel_actionAdapter(this) );

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		setCurrentLocale();
	}
    
    
    /**
     * Both devices must be non-null, since their IP addresses are read at once for the labels.
     */
    public void setConnectedDevices(JetDevice device1, JetDevice device2)
    {
        this.device1 = device1;
        this.device2 = device2;
        
		ipAddress1.setText( device1.getIPAddress());
		ipAddress2.setText( device2.getIPAddress());
		
    }

	void setCurrentLocale()
	{
		setTitle( NMSResource.getUIString("add_new_connection") );
		lbAddress.setText(NMSResource.getUIString("ip_adderss"));
		lbPort.setText(NMSResource.getUIString("port_no"));
		jButtonOK.setText( NMSResource.getUIString("ok") );
		jButtonCancel.setText( NMSResource.getUIString("cancel") );
	}

	void setupInputField()
	{
		panel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		
		Font f = lbAddress.getFont();
		// The XOR toggles bold: a plain label font becomes bold, while an already bold font would
		// become plain.
		lbAddress.setFont(f.deriveFont(f.getStyle() ^ Font.BOLD));
		lbPort.setFont(f.deriveFont(f.getStyle() ^ Font.BOLD));

		// Column 0 (weight 0.9) holds the address header and both IP labels, and column 1 (weight
		// 0.1) holds the port header and fields, so extra width is split 90 to 10. Row 0 is the
		// headers, row 1 the first device and row 2 the second.
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0.9;
		c.gridx = 0;
		c.gridy = 0;
		panel.add(lbAddress,c);
		
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0.1;
		c.gridx = 1;
		c.gridy = 0;
		panel.add(lbPort,c);

		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0.9;
		c.gridx = 0;
		c.gridy = 1;
		panel.add(ipAddress1,c);
		
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0.1;
		c.gridx = 1;
		c.gridy = 1;
		panel.add(port1,c);

		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0.9;
		c.gridx = 0;
		c.gridy = 2;
		panel.add(ipAddress2,c);
		
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0.1;
		c.gridx = 1;
		c.gridy = 2;
		panel.add(port2,c);		
	}

	void setupControl()
	{
		controls.setLayout(new GridLayout(0,2));

		controls.add(jButtonOK);
		controls.add(jButtonCancel);
	}

	public void jButtonOK_actionPerformed(ActionEvent e)
	{
		System.out.println("jButtonOK_actionPerformed");
		// A blank or whitespace-only port just returns, leaving the dialog open with its contents
		// unchanged.
		if(port1.getText().trim().length() == 0 || port2.getText().trim().length() == 0)
			return;

		int portNo1, portNo2;
		try
		{
			// parseInt takes any int text, including a sign, so "-1" parses; only non-numeric text
			// or text outside the int range throws.
			portNo1 = Integer.parseInt(port1.getText().trim());
			portNo2 = Integer.parseInt(port2.getText().trim());
		}
		catch (NumberFormatException nfe)
		{
			// A non-numeric port keeps the dialog open and nothing is sent.
			return;
		}

		try
		{
			// Uses the IP label texts set by setConnectedDevices, not the stored JetDevice
			// objects.
			mf.jTopology.addConnection2Map( ipAddress1.getText(), portNo1, ipAddress2.getText(), portNo2);
	        mf.jTopology.getClient().topoChange(0);
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
		finally
		{
			// Runs whether or not adding the connection or topoChange threw, so the dialog always
			// closes with empty port fields once both ports parse.
			port1.setText("");
			port2.setText("");
			dispose();
		}
	}

	public void jButtonCancel_actionPerformed(ActionEvent e)
	{
		port1.setText("");
		port2.setText("");
		dispose();
	}

}
