/*
 * Passes each action event to MSRGroupSetupDialog.jButton_actionPerformed, so the dialog gets
 * button clicks without implementing ActionListener itself.
 */
package com.solbeza.nms.map.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MSRGroupSetupDialog_jButton_ActionAdapter implements ActionListener
{
	MSRGroupSetupDialog adaptee;
	
	MSRGroupSetupDialog_jButton_ActionAdapter( MSRGroupSetupDialog adaptee )
	{
		this.adaptee = adaptee; 
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		adaptee.jButton_actionPerformed(e);
	}
}
