/*
 * Event whose source is a whole Vector of devices rather than one device.
 */
package com.solbeza.nms.map.event;

import java.util.EventObject;
import java.util.Vector;

public class DeviceIcmpStatusEvent extends EventObject {

    public DeviceIcmpStatusEvent(Vector devices) {
        super(devices);
    }
}
