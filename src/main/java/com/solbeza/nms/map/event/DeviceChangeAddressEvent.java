/*
 * Event carrying a JetDevice as its source for an address-change notice.
 */
package com.solbeza.nms.map.event;

import com.solbeza.nms.map.JetDevice;

import java.util.EventObject;

public class DeviceChangeAddressEvent extends EventObject {

    public DeviceChangeAddressEvent(JetDevice jd) {
        super(jd);
    }
}
