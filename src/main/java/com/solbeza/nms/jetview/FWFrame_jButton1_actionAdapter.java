/*
 * Forwards the Upgrade button's action events to FWFrame.jButton1_actionPerformed, which starts
 * the upgrade of the selected devices.
 */
package com.solbeza.nms.jetview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FWFrame_jButton1_actionAdapter implements ActionListener {
    FWFrame adaptee;

    FWFrame_jButton1_actionAdapter(FWFrame adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jButton1_actionPerformed(e);
    }
}
