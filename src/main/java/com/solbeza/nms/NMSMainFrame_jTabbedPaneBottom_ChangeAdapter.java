/*
 * Forwards each ChangeEvent it receives to NMSMainFrame.jTabbedPaneBottom_stateChanged, leaving
 * the reaction to the held frame.
 */
package com.solbeza.nms;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class NMSMainFrame_jTabbedPaneBottom_ChangeAdapter implements ChangeListener
{
    NMSMainFrame adaptee;

    NMSMainFrame_jTabbedPaneBottom_ChangeAdapter(NMSMainFrame adaptee)
    {
        this.adaptee = adaptee;
    }

    public void stateChanged(ChangeEvent e)
    {
        adaptee.jTabbedPaneBottom_stateChanged(e);
    }
}
