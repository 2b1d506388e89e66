/*
 * Event whose source is the JetDevice that was added.
 */
package com.solbeza.nms.map.event;

import com.solbeza.nms.map.JetDevice;

import java.util.EventObject;

public class DeviceAddEvent extends EventObject {

    public DeviceAddEvent(JetDevice jd) {
        super(jd);
    }
}
