/*
 * Routes the Cancel button's action events to
 * ManualAddConnectionDialog.jButtonCancel_actionPerformed, which clears both port fields and
 * disposes the dialog.
 */
package com.solbeza.nms.map.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ManualAddConnectionDialog_jButtonCancel_actionAdapter implements ActionListener
{
	ManualAddConnectionDialog adaptee;
	
	ManualAddConnectionDialog_jButtonCancel_actionAdapter( ManualAddConnectionDialog adaptee )
	{
		this.adaptee = adaptee; 
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		adaptee.jButtonCancel_actionPerformed(e);
	}
}
