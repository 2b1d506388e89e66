/*
 * Builds the Program Access preference page. It has an Events heading with a rule, a combo box for
 * the maximum number of events, a checkbox with a file path field and a "..." button for logging
 * events to a file, and a reset button. Every control is placed with fixed pixel rectangles inside
 * the inherited content panel. This class fills no combo items and adds no listeners.
 */
package com.solbeza.nms.preferences;

import java.awt.Color;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class ProgramAccessPanel extends PreferenceContentPanel 
{
	protected JLabel[] jLabel = new JLabel[10];
	private JSeparator jSeparator1 = new JSeparator(SwingConstants.HORIZONTAL);
	private JSeparator jSeparator2 = new JSeparator(SwingConstants.HORIZONTAL);
	protected JButton jButtonResetDefault = new JButton();
	protected JComboBox jComboBoxEventNumber = new JComboBox();
	protected JCheckBox jCheckBoxEventLog = new JCheckBox();
	protected JTextField jTextFieldEventLogFile = new JTextField();
	protected JButton jButtonEventLogFileChooser = new JButton();
	
	
	public ProgramAccessPanel() 
	{
		// Any exception from building the layout is printed rather than thrown, so the panel is
		// still created, possibly only partly filled.
		try 
		{
			initComponents();
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}
	
	void initComponents() throws Exception 
	{
		setTitle("Program Access");
		// With a null layout each component appears only at the bounds given to it, so every
		// control below needs its own rectangle.
		jPanelContent.setLayout(null);
		
		// Creates and adds ten labels up front; only indexes 0 and 1 receive text and bounds in
		// this method.
		for (int i=0; i<10; i++)
		{
			jLabel[i] = new JLabel();
			jPanelContent.add(jLabel[i], null);
		}
		
		jLabel[0].setText("Events");
		jLabel[0].setBounds(new Rectangle(4, 2, 40, 20));
		
		
		// The 10000-pixel width lets the line reach the right edge at any panel width, and the
		// excess is clipped.
		jSeparator1.setBounds(new Rectangle( 50, 13, 10000, 2));
		jSeparator1.setForeground(Color.lightGray);
		jSeparator1.setBackground(Color.white);
		jPanelContent.add(jSeparator1, null);
		
		jLabel[1].setText("Max. Number of Events:");
		jLabel[1].setBounds(new Rectangle( 24, 32, 140, 20));
		jComboBoxEventNumber.setBounds(new Rectangle(160, 32, 120, 20));
		jPanelContent.add(jComboBoxEventNumber, null);
		
		// The path field and the "..." button share this row's y of 62, at x 160 and 365, to the
		// right of the checkbox.
		jCheckBoxEventLog.setText(" Event Log to File:");
		jCheckBoxEventLog.setBounds(new Rectangle( 20, 62, 140, 20));
		jPanelContent.add(jCheckBoxEventLog, null);
		jTextFieldEventLogFile.setBounds(new Rectangle( 160, 62, 200, 20));
		jPanelContent.add(jTextFieldEventLogFile, null);
		jButtonEventLogFileChooser.setText("...");
		jButtonEventLogFileChooser.setBounds(new Rectangle( 365, 62, 30, 20));
		jPanelContent.add(jButtonEventLogFileChooser, null);
		
		jButtonResetDefault.setText("Reset to Defaults");
		jButtonResetDefault.setBounds(new Rectangle(20, 450, 100, 25));
		jPanelContent.add(jButtonResetDefault, null);
	}
}
