/*
 * Forwards the Cancel button's action events to FWFrame.jButton2_actionPerformed, which closes the
 * firmware upgrade dialog.
 */
package com.solbeza.nms.jetview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FWFrame_jButton2_actionAdapter implements ActionListener {
    FWFrame adaptee;

    FWFrame_jButton2_actionAdapter(FWFrame adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jButton2_actionPerformed(e);
    }
}
