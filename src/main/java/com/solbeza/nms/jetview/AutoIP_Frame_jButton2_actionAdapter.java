/*
 * Forwards the Cancel button's action events to AutoIP_Frame.jButton2_actionPerformed, which
 * disposes the dialog.
 */
package com.solbeza.nms.jetview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AutoIP_Frame_jButton2_actionAdapter implements ActionListener {
    AutoIP_Frame adaptee;

    AutoIP_Frame_jButton2_actionAdapter(AutoIP_Frame adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.jButton2_actionPerformed(e);
    }
}
