/*
 * Forwards every action event it receives to NMSMainFrame.jToolBarCommon_actionPerformed, leaving
 * all the handling to the held frame.
 */
package com.solbeza.nms;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NMSMainFrame_jToolBarCommon_ActionAdapter implements ActionListener
{
    NMSMainFrame adaptee;

    NMSMainFrame_jToolBarCommon_ActionAdapter(NMSMainFrame adaptee)
    {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e)
    {
        adaptee.jToolBarCommon_actionPerformed(e);
    }
}
