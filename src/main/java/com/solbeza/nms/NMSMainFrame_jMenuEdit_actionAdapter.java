/*
 * Forwards every action event it receives to NMSMainFrame.jMenuEdit_actionPerformed, leaving all
 * the handling to the held frame.
 */
package com.solbeza.nms;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NMSMainFrame_jMenuEdit_actionAdapter implements ActionListener
{
    NMSMainFrame adaptee;

    NMSMainFrame_jMenuEdit_actionAdapter(NMSMainFrame adaptee)
    {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e)
    {
        adaptee.jMenuEdit_actionPerformed(e);
    }
}
