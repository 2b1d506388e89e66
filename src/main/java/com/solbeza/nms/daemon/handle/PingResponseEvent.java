/*
 * Event carrying the IP address that answered a ping; its source is the scanning task.
 */
package com.solbeza.nms.daemon.handle;

import java.util.EventObject;

public class PingResponseEvent extends EventObject {
    private String ip;
    public PingResponseEvent(Object source, String ip){
        super(source);
        this.ip = ip;
    }
    
    public String getDeviceIP(){
        return ip;
    }
}
