/*
 * Forwards every action event to NMSMainFrame.jMenuFile_actionPerformed. Its constructor sets only
 * the frame reference, so menuItem stays null.
 */
package com.solbeza.nms;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

class NMSMainFrame_jMenuFile_actionAdapter implements ActionListener
{
    NMSMainFrame adaptee;
    JMenuItem    menuItem;

    NMSMainFrame_jMenuFile_actionAdapter(NMSMainFrame adaptee)
    {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e)
    {
        adaptee.jMenuFile_actionPerformed(e);
    }
}
