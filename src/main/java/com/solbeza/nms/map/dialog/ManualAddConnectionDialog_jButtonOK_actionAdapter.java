/*
 * Routes the OK button's action events to ManualAddConnectionDialog.jButtonOK_actionPerformed,
 * which parses both ports and adds the connection before disposing the dialog.
 */
package com.solbeza.nms.map.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ManualAddConnectionDialog_jButtonOK_actionAdapter implements ActionListener
{
	ManualAddConnectionDialog adaptee;
	
	ManualAddConnectionDialog_jButtonOK_actionAdapter( ManualAddConnectionDialog adaptee )
	{
		this.adaptee = adaptee;
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {		
		adaptee.jButtonOK_actionPerformed(e);
	}
}
