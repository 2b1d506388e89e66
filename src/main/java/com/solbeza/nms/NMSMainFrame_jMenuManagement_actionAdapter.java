/*
 * Routes every action event to NMSMainFrame.jMenuManagement_actionPerformed. The menu item given
 * at construction is stored next to the frame, but the handler receives only the event.
 */
package com.solbeza.nms;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

class NMSMainFrame_jMenuManagement_actionAdapter implements ActionListener
{
    NMSMainFrame adaptee;
    JMenuItem    menuItem;

    NMSMainFrame_jMenuManagement_actionAdapter(NMSMainFrame adaptee,
                                               JMenuItem menuItem)
    {
        this.adaptee = adaptee;
        this.menuItem = menuItem;
    }

    public void actionPerformed(ActionEvent e)
    {
        adaptee.jMenuManagement_actionPerformed(e);
    }
}
