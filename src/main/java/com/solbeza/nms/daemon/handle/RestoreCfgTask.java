/*
 * Restores a device's saved configuration. doRestoreCfg fetches the backup bytes stored for the
 * device IP and uploads them by TFTP to a fixed path on the device. It then sends a UDP broadcast
 * to port 5010 carrying a two-TLV chain with the device MAC. Each stage runs only if the one
 * before it succeeded, and outcomes are reported through service.eventDaemon.eventNotify. run
 * stores the returned status string and always fires onStop to the TlvResponseListener set.
 */
package com.solbeza.nms.daemon.handle;

import com.solbeza.nms.daemon.JetViewProService;
import com.solbeza.nms.jetdb.JetDbJetDevice;
import com.solbeza.nms.jetview.TLV.TLV;
import com.solbeza.nms.jetview.TLV.TLVChain;
import com.solbeza.nms.jetview.TLV.TLVType;
import com.solbeza.nms.jetview.Utility.KByteArrayOutputStream;
import com.solbeza.nms.jetview.Utility.Utility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import javax.swing.event.EventListenerList;

import org.apache.commons.net.tftp.TFTPClient;

public class RestoreCfgTask implements Runnable, TLVType {
    private static final int MAXRETRYTIMES = 3;
    private String deviceIP;
    private String deviceMac;
    /**
     * Status of the last run: "Done", "Error" or "error".
     */
    private String strResult = "";
    private JetViewProService service;
    private static final boolean DEBUG = false;

    public RestoreCfgTask (JetViewProService s, String ip, String mac) {
        service = s;
        deviceIP = ip;
        deviceMac = mac;
    }

    protected EventListenerList listenerList = new EventListenerList();

    public void addListener(TlvResponseListener listener) {
        listenerList.add(TlvResponseListener.class, listener);
    }

    public void removeListener(TlvResponseListener l) {
        listenerList.remove(TlvResponseListener.class, l);
    }

    void fireStopEvent() {
        Object[] listeners = listenerList.getListenerList();
        for (int i = 0; i <= listeners.length-2; i+=2) {
            if (listeners[i] == TlvResponseListener.class) {
                ((TlvResponseListener) listeners[i+1]).onStop();
            }
        }
    }

    public void run() {
        long startTime = System.currentTimeMillis();
        try {
            strResult = doRestoreCfg();
        } finally {
            // This is in finally, so listeners hear onStop even if doRestoreCfg throws.
            fireStopEvent();
        }
    }

        private String doRestoreCfg() {
        TFTPClient tftp = new TFTPClient();
        // Sets a 5000 ms socket timeout for each TFTP exchange with the device.
        tftp.setDefaultTimeout(5000);
        try {
            tftp.open();
        } catch (SocketException e) {
            System.err.println("Error: could not open local UDP socket.");
            System.err.println(e.getMessage());
            service.eventDaemon.eventNotify(3, 2, deviceIP, "Auto Configuration Restore", "Network Error!!");
            return "Error";
        }
        JetDbJetDevice jdbJetDevice = JetViewProService.jdbJetDevice;
        // A null result means no backup is stored for this IP, so the open TFTP socket is closed
        // before returning.
        byte[] cfg = jdbJetDevice.deviceCfgTable.getCfg(deviceIP);
        if (null == cfg) {
            service.eventDaemon.eventNotify(2, 3, deviceIP, "Auto Configuration Restore", "Error: No backuped configuration file!");
            tftp.close();
            return "error";
        }

        // 1 is the commons-net TFTP binary mode, so the stored bytes go out unchanged.
        int transferMode = 1;
        String remoteFilename = "/usr/etc/config/Quagga.conf";
        ByteArrayInputStream input = new
                ByteArrayInputStream(cfg);
        boolean closed = false;

        try {
            tftp.sendFile(remoteFilename, transferMode, input, deviceIP);
        }
        catch (UnknownHostException e) {
            System.err.println("Error: could not resolve hostname.");
            System.err.println(e.getMessage());
            service.eventDaemon.eventNotify(3, 2, deviceIP, "Auto Configuration Restore", "Error: connection timeout!!");
            return "Error";
        }
        catch(IOException e) {
            System.err.println("Error: I/O exception occurred while sending file.");
            System.err.println(e.getMessage());
            service.eventDaemon.eventNotify(3, 2, deviceIP, "Auto Configuration Restore", "Error: I/O exception occurred while sending file!");
            return "Error";
        }
        finally {
            // Runs on the error returns above as well, so the TFTP socket and the stream are
            // closed on every path out of the upload.
            tftp.close();
            try {
                input.close();
                closed = true;
            }
            catch (IOException e) {
                closed = false;
                System.err.println("Error: error closing file.");
                System.err.println(e.getMessage());
            }
        }

        // Stops before the broadcast if closing the stream failed.
        if (!closed)
            return "Error";


        try {
            byte[] mac = Utility.macStringToByte(deviceMac);
            TLVChain tlvChain = new TLVChain();

            // The chain holds a type 44 TLV with the one-byte value 1, followed by a type 3 TLV
            // with the MAC bytes, written in that order.
            TLV tlv = new TLV();
            tlv.setType(44);
            tlv.setValueByte(1);
            tlv.setLength(1);
            tlvChain.addTLV(tlv);

            tlv = new TLV();
            tlv.setType(3);
            tlv.setValue(mac);
            tlv.setLength(mac.length);
            tlvChain.addTLV(tlv);

            KByteArrayOutputStream out = new KByteArrayOutputStream();
            // Serializes the chain into out; out.size() then gives the datagram length.
            tlvChain.writeTLVChain(out, tlvChain);

            DatagramSocket clientSocket = new DatagramSocket();
            try {
            clientSocket.setBroadcast(true);

            InetAddress IPAddress = InetAddress.getByAddress(new byte[] {(byte) 255, (byte) 255, (byte) 255, (byte) 255});

            DatagramPacket sendPacket = new DatagramPacket(out.toByteArray(), out.size(), IPAddress, 5010);
            clientSocket.send(sendPacket);
            } finally {
                // Closed in finally so a failed send does not leave the socket open.
                clientSocket.close();
            }
        } catch (IOException e) {
            // Any IOException from building or sending the broadcast ends the restore with an
            // error event.
            e.printStackTrace();
            service.eventDaemon.eventNotify(3, 2, deviceIP, "Auto Configuration Restore", "Error: I/O exception occurred while sending broadcast!");
            return "Error";
        }
        service.eventDaemon.eventNotify(1, 1, deviceIP, "Auto Configuration Restore", "Auto restore finished.");
        return "Done";
    }
}
