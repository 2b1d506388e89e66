/*
 * Forwards every action event it receives to NMSMainFrame.jMenuHelp_actionPerformed, leaving all
 * the handling to the held frame.
 */
package com.solbeza.nms;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NMSMainFrame_jMenuHelp_ActionAdapter implements ActionListener
{
    NMSMainFrame adaptee;

    NMSMainFrame_jMenuHelp_ActionAdapter(NMSMainFrame adaptee)
    {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e)
    {
        adaptee.jMenuHelp_actionPerformed(e);
    }
}
