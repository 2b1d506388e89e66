/*
 * Passes each ActionEvent it receives unchanged to jMenuItemTopology_actionPerformed on the
 * JetTopology given at construction, which does the handling.
 */
package com.solbeza.nms.map;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JetTopology_jMenuItemTopology_actionAdapter implements ActionListener {
  JetTopology adaptee;

  JetTopology_jMenuItemTopology_actionAdapter(JetTopology adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jMenuItemTopology_actionPerformed(e);
  }
}
