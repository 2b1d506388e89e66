/*
 * Shows a modal dialog where the user enters one IPv4 address in four formatted octet fields and
 * asks the topology client to scan it. setupIPRange builds the fields, which share one formatter
 * that accepts only whole values from 0 to 255. setupIPFocusTraversalKey lets the period key and
 * the keypad decimal key move focus to the next field. The constructor pre-fills a default
 * address. OK joins the four field texts with dots, passes that string as both start and end to
 * networkScan, and disposes the dialog.
 */
package com.solbeza.nms.map.dialog;

import com.solbeza.nms.NMSMainFrame;
import com.solbeza.nms.map.dialog.layout.SpringUtilities;
import com.solbeza.nms.resource.NMSResource;

import java.awt.AWTKeyStroke;
import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.KeyboardFocusManager;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SpringLayout;
import javax.swing.border.TitledBorder;
import javax.swing.text.NumberFormatter;

public class ManualAddDeviceDialog extends JDialog
{
    NMSMainFrame mf = null;

	JPanel panel = new JPanel();
	JPanel ipPanel = new JPanel();

	JFormattedTextField jTextIpAddress[] = new JFormattedTextField[4];
	JFormattedTextField jTextEndAddress[] = new JFormattedTextField[4];
	
	ButtonGroup buttonGroupLayout = new ButtonGroup();
	
	JPanel controls = new JPanel();
	JButton jButtonOK = new JButton("Start");
	JButton jButtonCancel = new JButton("Cancel");
	
	JLabel startAddress;	

    public ManualAddDeviceDialog( NMSMainFrame mf )
    {
        super(mf, "Manual Add Device", true);
        // setupIPRange can throw ParseException; any exception here is printed, and
        // setCurrentLocale still runs afterwards.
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
			
			setupIPRange();

			setupIPFocusTraversalKey();

			jTextIpAddress[0].setText("192");
			jTextIpAddress[1].setText("168");
			jTextIpAddress[2].setText("10");
			jTextIpAddress[3].setText("1");

			setupControl();

			jButtonOK.addActionListener( new ManualAddDeviceDialog_jButtonOK_actionAdapter(this) );
			jButtonCancel.addActionListener( new ManualAddDeviceDialog_jButtonCancel_actionAdapter(this) );

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// Relies on startAddress, which setupIPRange creates.
		setCurrentLocale();
	}

	void setCurrentLocale()
	{
        setTitle( NMSResource.getUIString("scannetwork") );
        setJPanelTitle(ipPanel, NMSResource.getUIString("scan_range"));
        startAddress.setText(NMSResource.getUIString("start_address"));
		jButtonOK.setText( NMSResource.getUIString("ok") );
		jButtonCancel.setText( NMSResource.getUIString("cancel") );
	}

	// the method lets the JFormattedTextField focus jump when key "." or keypad "." is pressed
	void setupIPFocusTraversalKey()
	{
		// Get the default keys.
		Set<AWTKeyStroke> set = new HashSet<AWTKeyStroke>(ipPanel.getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS));   
		 // Add the period and keypad decimal keys
		set.add(KeyStroke.getKeyStroke( KeyEvent.VK_PERIOD, 0));
		// The copied set keeps the panel's default forward keys, such as Tab, next to the two new
		// ones; the copy is needed because getFocusTraversalKeys returns an unmodifiable set.
		set.add(KeyStroke.getKeyStroke( KeyEvent.VK_DECIMAL, 0));
		 // Set the new set of the keys.
		 ipPanel.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, set);
	}
	

	void setupIPRange() throws ParseException
	{
		ipPanel.setLayout(new SpringLayout());
		setJPanelTitle(ipPanel, "Scan Range");
		startAddress = new JLabel("Start Address: ");
		ipPanel.add(startAddress);
		// A locale number format; grouping separators never appear because the accepted range
		// stops at 255.
		NumberFormat ipRangeEditFormat = NumberFormat.getNumberInstance();
		NumberFormatter ipEditFormatter 
					= new NumberFormatter(ipRangeEditFormat) {					
				// A null value shows as an empty field; otherwise the Integer is formatted by the
				// parent formatter.
				public String valueToString(Object o) throws ParseException {
					Integer value = (Integer)o; 
					if (value == null) {
						return "";				    
					}
					Integer number = value.intValue();
					if (number != null) {
						int d = number.intValue();
						number = new Integer(d);
					}
					return super.valueToString(number);
				}

				// Parses with the number format, truncates to int and rejects anything outside 0
				// to 255. For example, "12.7" becomes 12, and "300" throws. Any failure, including
				// the parent's own ParseException, is rethrown as "value out of range".
				public Object stringToValue(String s) throws ParseException	{					
					try {
						Number number = (Number)super.stringToValue(s);
						if (number != null) {
							int d = number.intValue();
							number = new Integer(d);
							if ((d<0) || (d>255)) {
								throw new ParseException("value out of range",0);
							}	    
						}	    
						return number;
					} catch (Exception ex) {
						throw new ParseException("value out of range",0);
					}	
				}			    
			};
		
		// All four fields share the one formatter. A dot label follows each field except the last,
		// giving the start label, 4 fields and 3 dots, 8 components in all.
		for(int i=0;i<jTextIpAddress.length;i++) {
			jTextIpAddress[i] = new JFormattedTextField(ipEditFormatter);
			ipPanel.add(jTextIpAddress[i]);
			if(i < (jTextIpAddress.length-1)) {
				JLabel dot = new JLabel (".");
				Font curFont = dot.getFont();
				dot.setFont(new Font(curFont.getFontName(), curFont.getStyle(), 20));
				ipPanel.add(dot);
			}    		
		}
		
		// 1 row by 8 columns must match the 8 components added above, or the grid cannot be laid
		// out.
		SpringUtilities.makeCompactGrid(ipPanel,
                1, 8, //rows, cols
                3, 3, //initX, initY
                3, 3);//xPad, yPad
		panel.add(ipPanel, BorderLayout.CENTER);
	}
	
	void setupControl()
	{
		// Four equal cells with an empty AWT label at each end put the two buttons in the middle
		// two cells.
		controls.setLayout(new GridLayout(0,4));

		controls.add(new Label(""));
		controls.add(jButtonOK);
		controls.add(jButtonCancel);
		controls.add(new Label(""));		
	}
	
	void setJPanelTitle(JPanel panel, String text)
	{
		// A titled border with the text at the leading edge, wrapped around a 5-pixel empty inner
		// border.
		panel.setBorder(
				BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(
				null,
				text,
				TitledBorder.LEADING,
				TitledBorder.DEFAULT_POSITION),
				BorderFactory.createEmptyBorder(5,5,5,5)));		
	}
	
	
	public void jButtonOK_actionPerformed(ActionEvent e)
	{
		System.out.println("jButtonOK_actionPerformed");
		String start = jTextIpAddress[0].getText()+'.'+jTextIpAddress[1].getText()+'.'+jTextIpAddress[2].getText()+'.'+jTextIpAddress[3].getText();
		// Using the same address for start and end makes the scan range a single host.
		String end = start;
		// The dialog closes right after the request is sent; it does not wait for the scan's
		// result.
		mf.jTopology.getClient().networkScan(start, end);
		dispose();
	}

	public void jButtonCancel_actionPerformed(ActionEvent e)
	{
		dispose();
	}
}
