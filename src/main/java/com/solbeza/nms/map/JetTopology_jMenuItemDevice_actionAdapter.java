/*
 * Passes each ActionEvent it receives unchanged to jMenuItemDevice_actionPerformed on the
 * JetTopology given at construction, which does the handling.
 */
package com.solbeza.nms.map;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JetTopology_jMenuItemDevice_actionAdapter implements ActionListener {
  JetTopology adaptee;

  JetTopology_jMenuItemDevice_actionAdapter(JetTopology adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jMenuItemDevice_actionPerformed(e);
  }
}
