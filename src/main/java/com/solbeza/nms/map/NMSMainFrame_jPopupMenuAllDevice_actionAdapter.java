/*
 * Passes each ActionEvent it receives unchanged to jPopupMenuAllDevice_actionPerformed on the
 * JetAllDevicePanel given at construction, which does the handling.
 */
package com.solbeza.nms.map;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NMSMainFrame_jPopupMenuAllDevice_actionAdapter implements java.awt.event.ActionListener {
  JetAllDevicePanel adaptee;

  NMSMainFrame_jPopupMenuAllDevice_actionAdapter(JetAllDevicePanel adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jPopupMenuAllDevice_actionPerformed(e);
  }
}
