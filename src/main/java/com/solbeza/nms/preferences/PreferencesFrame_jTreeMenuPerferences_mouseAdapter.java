/*
 * Forwards mouse presses on the preferences tree to the owning PreferencesFrame's package-private
 * handler, which switches the right-hand panel.
 */
package com.solbeza.nms.preferences;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PreferencesFrame_jTreeMenuPerferences_mouseAdapter extends MouseAdapter {
	PreferencesFrame adaptee;
	PreferencesFrame_jTreeMenuPerferences_mouseAdapter(PreferencesFrame adaptee){
		this.adaptee = adaptee;
	}

	public void mousePressed(MouseEvent e){
		adaptee.jTreeMenuPerferences_mousePressed(e);
	}
}
