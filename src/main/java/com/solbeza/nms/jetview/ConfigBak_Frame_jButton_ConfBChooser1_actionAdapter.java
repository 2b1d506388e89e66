/*
 * Forwards clicks on the "..." button to ConfigBak_Frame.jButton_ConfBChooser1_actionPerformed,
 * which fills the base file name from a file chooser.
 */
package com.solbeza.nms.jetview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConfigBak_Frame_jButton_ConfBChooser1_actionAdapter
    implements ActionListener
{
   ConfigBak_Frame adaptee;

   ConfigBak_Frame_jButton_ConfBChooser1_actionAdapter(ConfigBak_Frame adaptee)
   {
        this.adaptee = adaptee;
   }
    public void actionPerformed(ActionEvent e)
    {
        adaptee.jButton_ConfBChooser1_actionPerformed(e);
    }
}
