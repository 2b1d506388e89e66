/*
 * Forwards the Apply button's action events to the package-private
 * AutoIP_Frame.jButton1_actionPerformed handler.
 */
package com.solbeza.nms.jetview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AutoIP_Frame_jButton1_actionAdapter implements ActionListener {
    AutoIP_Frame adaptee;

    AutoIP_Frame_jButton1_actionAdapter(AutoIP_Frame adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.jButton1_actionPerformed(e);
    }
}
