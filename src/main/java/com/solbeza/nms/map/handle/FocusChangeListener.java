package com.solbeza.nms.map.handle;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Watches the keyboard focus manager and hides the device tool tip window of a
 * JetDeviceInfoHandler when the active window changes, so it does not float over other windows.
 */
public class FocusChangeListener implements PropertyChangeListener {

    private JetDeviceInfoHandler handler;

    public FocusChangeListener(JetDeviceInfoHandler handler) {
        this.handler = handler;
    }

    public void propertyChange(PropertyChangeEvent evt) {
        if ("activeWindow".equals(evt.getPropertyName()) && handler.toolTip.isVisible()) {
            handler.toolTip.setVisible(false);
        }
    }
}
