/*
 * Forwards Cancel button clicks to jButtonCancel_actionPerformed on the dialog given to the
 * constructor, which disposes that dialog.
 */
package com.solbeza.nms.map.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RemoteClientDialog_jButtonCancel_actionAdapter implements ActionListener {
    RemoteClientDialog adaptee;

    RemoteClientDialog_jButtonCancel_actionAdapter(RemoteClientDialog adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.jButtonCancel_actionPerformed(e);
    }
}
