/*
 * Forwards clicks on the restore button to ConfigRes_Frame.jButton1_actionPerformed on the dialog
 * given at construction.
 */
package com.solbeza.nms.jetview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConfigRes_Frame_jButton1_actionAdapter
    implements ActionListener
{
   ConfigRes_Frame adaptee;
   ConfigRes_Frame_jButton1_actionAdapter(ConfigRes_Frame adaptee)
   {
        this.adaptee = adaptee;
   }
    public void actionPerformed(ActionEvent e)
    {
        adaptee.jButton1_actionPerformed(e);
    }
}
