/*
 * Pings each host address in an inclusive IPv4 range and reports the ones that answer. run walks
 * the range and submits one PingThread per address to a fixed pool of maxScanThread workers. A
 * worker that gets a reply calls fireNewDeviceEvent, so onResponse runs on pool threads. The start
 * array advances in place during the walk, so an instance scans its range only once. After the
 * walk the pool is shut down and listeners get onStop.
 */
package com.solbeza.nms.daemon.handle;

import com.solbeza.nms.daemon.JetViewProService;
import com.solbeza.nms.daemon.natives.WindowsIcmpPing;

import java.util.StringTokenizer;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;

public class NetworkScanTask  implements Runnable {
    /**
     * Addresses are four bytes, most significant first; they are compared through & 0xff because
     * Java bytes are signed.
     */
    byte[] start = new byte[4];
    byte[] end = new byte[4];
    private WindowsIcmpPing ping;
    private ExecutorService pool;
    private int nowServing;
    Logger logger = Logger.getLogger(JetViewProService.class);
    
    int maxScanThread = 0x15; //max ping thread     
    public NetworkScanTask(String start,String end,JetViewProService master){
        this.start = ip2bytearray(start.trim());
        this.end = ip2bytearray(end.trim());
        this.ping = JetViewProService.ping;
        pool = Executors.newFixedThreadPool(maxScanThread);
    }
    /**
     * Each XOR is zero only when the two bytes match, so the result is true only for identical
     * addresses.
     */
    static boolean sameIpAddress(byte[] ip1,byte[] ip2){
        if (((ip1[0]^ip2[0])==0)&&((ip1[1]^ip2[1])==0)&&
                ((ip1[2]^ip2[2])==0)&&((ip1[3]^ip2[3])==0)){
            return true;
        }else{
            return false;
        }
    }

    static byte[] ip2bytearray (String host) {
        byte[] address = new byte[] {(byte)0xff,(byte)0xff,(byte)0xff,(byte)0xff};
        int i = 0;
        StringTokenizer tokens;
        tokens = new StringTokenizer(host, ".");
        if (tokens.countTokens() > 4) {
            return null;
        }
        while (tokens.hasMoreTokens()) {
            try {
                address[i++] = (byte) (Integer.parseInt(tokens.nextToken()) & 255);
            }
            catch (NumberFormatException nfe) {
                return null;
            }
        }
        return address;
    }
    protected EventListenerList listenerList = new EventListenerList();

    public void addListener(PingResponseListener l){
        listenerList.add(PingResponseListener.class, l);
    }

    public void removeListener(PingResponseListener l){
        listenerList.remove(PingResponseListener.class, l);
    }

    public void fireNewDeviceEvent(String ip){
        PingResponseEvent jev = new PingResponseEvent(this, ip);

        Object[] listeners = listenerList.getListenerList();
        // getListenerList holds each class and its listener in alternating slots, so the loop
        // steps by two and tests the class slot.
        for (int i = 0; i <= listeners.length-2; i+=2){
            if (listeners[i] == PingResponseListener.class) {
                ((PingResponseListener)listeners[i+1]).onResponse(jev);
            }
        }
    }

    public void fireNetworkScanStop(){
        Object[] listeners = listenerList.getListenerList();
        for (int i = 0; i <= listeners.length-2; i+=2){
            if (listeners[i] == PingResponseListener.class) {
                ((PingResponseListener)listeners[i+1]).onStop();
            }
        }
    }

    public void run () {
        logger.debug(getClass().toString() + " start network scan!!");
        boolean running = false;
        // Compares byte by byte from the most significant. The first larger end byte starts the
        // scan, and the first smaller one logs an error and leaves running false. Four equal bytes
        // scan the single address.
        for (int i=0;i<start.length;i++){
            if ((end[i]&0xff)>(start[i]&0xff)) {
                running = true;
                break;
            } else if (end[i] != start[i]) {
                logger.error(getClass().toString() + " Scan range error: End address < Start Address!!");
                break;
            }
            if (i==3){
                running = true;
            }
        }
        while (running){
            Logger logger = Logger.getLogger(JetViewProService.class);
            String ip = String.format("%d.%d.%d.%d",(start[0]&0xff),(start[1]&0xff),(start[2]&0xff),(start[3]&0xff));
            // skip network (.0) and broadcast (.255) addresses
            if ( start[3] !=0 && (start[3]&0xff) != 0xff ) {
                logger.info("pinging " + ip);
                PingThread pingThread = new PingThread(ip,this);
                Future<Integer> result = pool.submit(pingThread);
                nowServing++;

                try {
                    // Spaces out submissions by 40 ms; an interrupt here only restores the flag,
                    // which is checked below.
                    Thread.sleep(40);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }

                // On every twentieth submission (nowServing 19, 39, ...) and at the last address,
                // run blocks on that ping's Future, which keeps submission from getting far ahead
                // of the pool. Only here does an interrupt end the scan.
                if (nowServing%20==0x13||sameIpAddress(start,end)) {
                    try {
                        if (Thread.interrupted()){
                            logger.debug(getClass().toString() + ": Network Scan Interrupted!!");
                            break;
                        }
                        result.get();
                    } catch (InterruptedException ex) {
                        logger.error(getClass().toString() + ": Network Scan Interrupted!!");
                        break;
                    } catch (ExecutionException ex) {
                        logger.error(getClass().toString(), ex);
                    }
                }
            }
            if (sameIpAddress(start,end)){
                break;
            }
            start[3]++;
            if (start[3]== (byte)0x00){
                start[2]++;
                if (start[2]== (byte)0x00){
                    start[1]++;
                    if (start[1]== (byte)0x00){
                        start[0]++;
                    }
                }
            }
        }
        // shutdown refuses new work but lets pings already submitted run.
        pool.shutdown();
        fireNetworkScanStop();
    }
}
