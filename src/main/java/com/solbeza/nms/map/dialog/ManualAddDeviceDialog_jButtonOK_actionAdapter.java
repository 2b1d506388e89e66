/*
 * Routes the OK button's action events to ManualAddDeviceDialog.jButtonOK_actionPerformed, which
 * sends the entered address to networkScan and closes the dialog.
 */
package com.solbeza.nms.map.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ManualAddDeviceDialog_jButtonOK_actionAdapter implements ActionListener
{
	ManualAddDeviceDialog adaptee;
	
	ManualAddDeviceDialog_jButtonOK_actionAdapter( ManualAddDeviceDialog adaptee )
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
