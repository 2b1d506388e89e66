/*
 * Forwards the Upgrade button's action events to BootLoaderFrame.jButton1_actionPerformed, which
 * runs the upgrade and closes.
 */
package com.solbeza.nms.jetview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BootLoaderFrame_jButton1_actionAdapter implements ActionListener {
    BootLoaderFrame adaptee;

    BootLoaderFrame_jButton1_actionAdapter(BootLoaderFrame adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.jButton1_actionPerformed(e);
    }
}
