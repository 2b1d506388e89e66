/*
 * Event whose source is a device index, autoboxed to an Integer.
 */
package com.solbeza.nms.map.event;

import java.util.EventObject;

public class DeviceRemoveEvent extends EventObject {

    public DeviceRemoveEvent(int index) {
        super(index);
    }
}
