/*
 * Forwards clicks on the cancel button to ConfigBak_Frame.jButton2_actionPerformed, which disposes
 * the dialog it was built with.
 */
package com.solbeza.nms.jetview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConfigBak_Frame_jButton2_actionAdapter
    implements ActionListener
{
   ConfigBak_Frame adaptee;

   ConfigBak_Frame_jButton2_actionAdapter(ConfigBak_Frame adaptee)
   {
        this.adaptee = adaptee;
   }
    public void actionPerformed(ActionEvent e)
    {
        adaptee.jButton2_actionPerformed(e);
    }
}
