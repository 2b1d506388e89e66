/*
 * Pings one device and reports reachability only when it changes. Each run sends a ping with a 3 s
 * timeout and compares the result with the status held by this instance, which starts at init. On
 * a change it updates the device row for that IP, raises an event and notifies the server, and an
 * IOException counts as unreachable. Because the status lives in the instance, a newly created
 * task always reports on its first run.
 */
package com.solbeza.nms.daemon;

import com.solbeza.nms.resource.NMSResource;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

class IcmpUpdateTask implements Runnable {
    private InetAddress ipAddress;
    private JetViewProService master;
    /**
     * Per-instance state: init, reachable or unreachable; it is only read and written inside run.
     */
    private int status = 0;
    private static int ICMP_INIT = 0;
    private static int ICMP_UNREACHABLE = 2;
    private static int ICMP_OK = 1;
    private static int icmpTimeout = 3000;
    
    /**
     * InetAddress.getByName resolves host names and parses IP literals, and throws
     * UnknownHostException when it cannot.
     */
    IcmpUpdateTask(String ip, JetViewProService master) throws UnknownHostException {
        this.ipAddress = InetAddress.getByName(ip);
        this.master = master;
    }

    public void run(){
        int current_status = 0;

        try {
            if (JetViewProService.ping.isReachable(ipAddress.getHostAddress(), icmpTimeout)) {
                // Example for a scheduled task: results reachable, reachable, unreachable write
                // and notify on the first and third runs only.
                if(status == ICMP_INIT || status == ICMP_UNREACHABLE){
                    JetViewProService.jdbJetDevice.jetviewTable.updateRowByIp(ipAddress.getHostAddress(), ICMP_OK);
                    status = ICMP_OK;
                    master.eventDaemon.eventNotify(1, 1, ipAddress.getHostAddress(), "Protocols/Protocol PING", NMSResource.getUIString("icmp_status_ok"));
                    master.getServer().reachable(this.ipAddress.getHostAddress(), ICMP_OK);
                }
            } else {
                if(status == ICMP_INIT || status == ICMP_OK){
                    JetViewProService.jdbJetDevice.jetviewTable.updateRowByIp(ipAddress.getHostAddress(), ICMP_UNREACHABLE);
                    status = ICMP_UNREACHABLE;
                    master.eventDaemon.eventNotify(3, 2, ipAddress.getHostAddress(), "Protocols/Protocol PING", NMSResource.getUIString("icmp_status_error"));
                    master.getServer().reachable(this.ipAddress.getHostAddress(), ICMP_UNREACHABLE);
                }
            }
        } catch (IOException e) {
            // A failed ping attempt is handled like an unreachable result, but with a fixed event
            // text, and the stack trace is printed on every failure.
            if(status == ICMP_INIT || status == ICMP_OK){
                JetViewProService.jdbJetDevice.jetviewTable.updateRowByIp(ipAddress.getHostAddress(), ICMP_UNREACHABLE);
                status = ICMP_UNREACHABLE;
                master.eventDaemon.eventNotify(3, 2, ipAddress.getHostAddress(), "Protocols/Protocol PING", "Status ERROR(Reachability=No)");
                master.getServer().reachable(this.ipAddress.getHostAddress(), ICMP_UNREACHABLE);
            }

            e.printStackTrace();
        }
    }
}
