/*
 * Routes the Cancel button's action events to ManualAddDeviceDialog.jButtonCancel_actionPerformed,
 * which disposes the dialog without starting a scan.
 */
package com.solbeza.nms.map.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ManualAddDeviceDialog_jButtonCancel_actionAdapter implements ActionListener
{
	ManualAddDeviceDialog adaptee;
	
	ManualAddDeviceDialog_jButtonCancel_actionAdapter( ManualAddDeviceDialog adaptee )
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
