/*
 * Forwards Stop button clicks to DiscoveryFrame.jButton1_actionPerformed, which sets the interrupt
 * flag and cancels discovery.
 */
package com.solbeza.nms.jetview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DiscoveryFrame_jButton1_actionAdapter implements ActionListener {
	DiscoveryFrame adaptee;

	DiscoveryFrame_jButton1_actionAdapter(DiscoveryFrame adaptee) {

		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jButton1_actionPerformed(e);
	}
}
