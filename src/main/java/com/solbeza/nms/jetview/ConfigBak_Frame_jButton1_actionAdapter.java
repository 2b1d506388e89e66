/*
 * Forwards clicks on the backup button to ConfigBak_Frame.jButton1_actionPerformed on the dialog
 * given at construction.
 */
package com.solbeza.nms.jetview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConfigBak_Frame_jButton1_actionAdapter
    implements ActionListener
{

   ConfigBak_Frame adaptee;
   ConfigBak_Frame_jButton1_actionAdapter(ConfigBak_Frame adaptee)
   {
        this.adaptee = adaptee;
   }
    public void actionPerformed(ActionEvent e)
    {
        adaptee.jButton1_actionPerformed(e);
    }
}
