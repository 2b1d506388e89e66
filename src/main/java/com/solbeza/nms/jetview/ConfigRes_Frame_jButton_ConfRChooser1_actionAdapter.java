/*
 * Forwards clicks on the "..." button to ConfigRes_Frame.jButton_ConfRChooser1_actionPerformed,
 * which fills the restore path from a file chooser.
 */
package com.solbeza.nms.jetview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConfigRes_Frame_jButton_ConfRChooser1_actionAdapter
    implements ActionListener
{
    ConfigRes_Frame adaptee;

    ConfigRes_Frame_jButton_ConfRChooser1_actionAdapter(ConfigRes_Frame adaptee)
     {
         this.adaptee = adaptee;
      }
      public void actionPerformed(ActionEvent e)
      {
        adaptee.jButton_ConfRChooser1_actionPerformed(e);
      }

}
