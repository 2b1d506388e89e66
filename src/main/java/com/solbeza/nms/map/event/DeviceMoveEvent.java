/*
 * Event whose source is the JetDevice that was moved.
 */
package com.solbeza.nms.map.event;

import com.solbeza.nms.map.JetDevice;

import java.util.EventObject;

public class DeviceMoveEvent extends EventObject {

    public DeviceMoveEvent(JetDevice jd) {
        super(jd);
    }
}
