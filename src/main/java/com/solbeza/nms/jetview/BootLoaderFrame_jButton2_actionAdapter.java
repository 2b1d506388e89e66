/*
 * Forwards the Cancel button's action events to BootLoaderFrame.jButton2_actionPerformed, which
 * disposes the dialog.
 */
package com.solbeza.nms.jetview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BootLoaderFrame_jButton2_actionAdapter implements ActionListener {
    BootLoaderFrame adaptee;

    BootLoaderFrame_jButton2_actionAdapter(BootLoaderFrame adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.jButton2_actionPerformed(e);
    }
}
