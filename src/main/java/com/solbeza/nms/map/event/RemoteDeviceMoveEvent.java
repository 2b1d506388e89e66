/*
 * Event whose source is a moved JetDevice, as a type separate from DeviceMoveEvent.
 */
package com.solbeza.nms.map.event;

import com.solbeza.nms.map.JetDevice;

import java.util.EventObject;

public class RemoteDeviceMoveEvent extends EventObject  {
    
    public RemoteDeviceMoveEvent(JetDevice jd) {
        super(jd);
    }
}
