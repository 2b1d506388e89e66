/*
 * Forwards every action event it receives to NMSMainFrame.jMenuItemConfiguration_actionPerformed,
 * leaving all the handling to the held frame.
 */
package com.solbeza.nms;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NMSMainFrame_jMenuItemConfiguration_actionAdapter implements ActionListener
{
    NMSMainFrame adaptee;

    NMSMainFrame_jMenuItemConfiguration_actionAdapter(NMSMainFrame adaptee)
    {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e)
    {
        adaptee.jMenuItemConfiguration_actionPerformed(e);
    }
}
