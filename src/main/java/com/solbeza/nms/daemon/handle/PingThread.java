/*
 * Pings one address for the scan task, building a new WindowsIcmpPing on each call with a 2000 ms
 * timeout. A reply fires the task's new-device event from this worker thread and returns 1; no
 * reply returns 0.
 */
package com.solbeza.nms.daemon.handle;

import com.solbeza.nms.daemon.JetViewProService;
import com.solbeza.nms.daemon.natives.WindowsIcmpPing;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.concurrent.Callable;

import org.apache.log4j.Logger;

class PingThread implements Callable<Integer> {
    String ip = "";
    NetworkScanTask task;
    private WindowsIcmpPing ping;
    Logger logger = Logger.getLogger(JetViewProService.class);
    
    public PingThread(String ip,NetworkScanTask task) {
        this.ip = ip;
        this.task = task;
    }
    
    public Integer call() {
        ping = new WindowsIcmpPing(2000);
        if (ping(ip)) {
            task.fireNewDeviceEvent(ip);
            return 1;
        }        
        return 0;
    }
    
    /**
     * Hosts that cannot be resolved and I/O errors are logged and count as no reply.
     */
    private boolean ping(String ip) {
        try {            
            return ping.isReachable(ip,2000);
        } catch (UnknownHostException ex) {
            logger.error(this.getClass().toString(),ex);
        } catch (IOException ex) {
            logger.error(this.getClass().toString(),ex);
        }
        return false;
    }
}
