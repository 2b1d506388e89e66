/*
 * Runs one device search over a UDP socket: once per elapsed second the loop sends a probe chosen
 * by the discovery mode, and between probes it waits up to 100 ms for replies. Replies are sorted
 * by source or local port into a three-step binary exchange with 45xx units, plain-text JetPort
 * answers, and TLV discovery responses, and each recognised device goes to the frame's
 * add_to_table. The frame holds the shared state: the clock in time, the device counters, the
 * status labels and the thread list. run must be the entry point, because it sets OSName, which
 * every probe reads.
 */
package com.solbeza.nms.jetview;

import com.solbeza.nms.jetview.Data.DeviceData;
import com.solbeza.nms.jetview.JetPort.JetPortTCP;
import com.solbeza.nms.jetview.TLV.TLV;
import com.solbeza.nms.jetview.TLV.TLVChain;
import com.solbeza.nms.jetview.TLV.TLVType;
import com.solbeza.nms.jetview.Utility.CommanderMsg;
import com.solbeza.nms.jetview.Utility.KByteArrayOutputStream;
import com.solbeza.nms.jetview.Utility.Utility;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements TLVType so constants such as TLV_DISCOVERY_RESP can be used without qualification.
 */
public class DiscoveryThread implements Runnable, TLVType {

    private DatagramSocket bcast_skt;
    DiscoveryFrame df;
    /**
     * Upper bound for search_count: the do-while in run keeps looping only while search_count
     * stays below it. The two-argument constructor also uses it as the default search length.
     */
    private int DISCOVERY_COUNT_LIMIT = 30;
    InetAddress dst_addr;
    /**
     * Start time of the search; run measures elapsed seconds and the overall timeout from it.
     */
    private Date now;
    private String OSName;
    /**
     * Chooses which of the two 45xx probe messages sendMsgJetNet45xx sends.
     */
    boolean hasDiscoveried = false;
    /**
     * Search length: the timeout in run fires after search_count * 900 ms, e.g. 30 gives 27000 ms,
     * and it grows by 3 while new devices keep appearing.
     */
    private int search_count;
    /**
     * Selects the probe in sendCmd: 0 is TLV broadcast, 1 is TLV multicast, 2 is JetPort text and
     * 3 is 45xx binary; other values send nothing.
     */
    private int discovery_mode;
    /**
     * Destination port for TLV probes; a reply that is neither from port 1638 nor received on
     * local port 603 is parsed as TLV.
     */
    private final int bcast_port = 5010;
    /**
     * A reply whose source port is this value is handled as 45xx binary in run.
     */
    private final int mJn45xxPort = 1638;
    private final int JetPort_dstPort = 601;
    /**
     * A packet is treated as a JetPort text reply only when the socket itself is bound to this
     * local port.
     */
    private final int JetPort_inPort = 603;
    private final boolean DEBUG = false;
    private boolean jetport_sent = false;

    //Constrcutor
    public DiscoveryThread(DatagramSocket skt, DiscoveryFrame f) {
        super();
        this.bcast_skt = skt;
        this.df = f;
        // Defaults to the full limit and to TLV broadcast mode.
        this.search_count = DISCOVERY_COUNT_LIMIT;
        this.discovery_mode = 0;
        // Set at construction, so any time before run starts counts toward the first tick and the
        // timeout.
        now = new Date();
    }

    public DiscoveryThread(DatagramSocket skt, DiscoveryFrame f, int count, int mode) {
        super();
        this.bcast_skt = skt;
        this.df = f;
        this.search_count = count;
        this.discovery_mode = mode;
        now = new Date();
    }

    /**
     * Function sendMsgJetPort
     */
    void sendMsgJetPort() {
        //UDP : Fixed Port=601
        DatagramPacket packet_jetport;
        try {
            KByteArrayOutputStream o = new KByteArrayOutputStream();
            // The JetPort probe is one plain text line, sent unframed to port 601 at the current
            // dst_addr.
            String msg = new String("JETP Search,192.168.0.60");
            o.write(msg.getBytes());
            packet_jetport = new DatagramPacket(o.toByteArray(), o.size(), dst_addr, JetPort_dstPort);
            bcast_skt.send(packet_jetport);
            // Set only after a successful send; a failed send leaves it false and only prints the
            // trace.
            jetport_sent = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Function sendMsgJetNet45xx
     */
    void sendMsgJetNet45xx() {
        DatagramPacket packet3;
        CommanderMsg comMsg = new CommanderMsg(0, 4);
        try {
            // On Linux this branch only sets dst_addr to the any-local address and sends nothing.
            // Other systems send discovery message 1 while hasDiscoveried is false, and message 2
            // otherwise.
            if (OSName.indexOf("Linux") != -1) {
                dst_addr = InetAddress.getByName("0.0.0.0");
            } else {
                if (!hasDiscoveried) {
                    packet3 = new DatagramPacket(comMsg.genDiscoveryMsg1(), comMsg.getMsgLength(), dst_addr, mJn45xxPort);
                } else {
                    packet3 = new DatagramPacket(comMsg.genDiscoveryMsg2(), comMsg.getMsgLength(), dst_addr, mJn45xxPort);
                }
                
                
                bcast_skt.send(packet3);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }
    
    /**
     * Function sendMsgJet
     * @param mode
     *      mode = 0 -> Normal mode
     *      mode = 1 -> Multicast mode
     */
    void sendMsgJet(int mode) {
        DatagramPacket packet2;
        
        /** Construct Discovery packet */
        TLV tlv2 = new TLV();
        TLVChain tlvChain = new TLVChain();
        /** Send the discovery packet */
        try {
            // The probe is one TLV of type 7 whose integer value is 0 on Linux and 1 elsewhere,
            // written as a chain to port 5010.
            tlv2.setType(7);
            if(mode == 0) {
                if (OSName.indexOf("Linux") != -1) {
                    dst_addr = InetAddress.getByName("0.0.0.0");
                    tlv2.setValueInt(0);
                } else {
                    // Keeps an address set earlier and falls back to the limited broadcast address
                    // only when none is set.
                    if (dst_addr == null) {
                        dst_addr = InetAddress.getByName("255.255.255.255");
                    }

                    tlv2.setValueInt(1);
                }
            } else if (mode == 1) {
                if (OSName.indexOf("Linux") != -1) {
                    tlv2.setValueInt(0);
                } else {
                    tlv2.setValueInt(1);
                }
                // Multicast mode overwrites dst_addr with a fixed group. Later probes and the 45xx
                // requests in run then use that group as well.
                dst_addr = InetAddress.getByName("239.255.10.25");              
            }
            tlvChain.addTLV(tlv2);

            /**
             * Write to byte stream and create datagram packet
             */
            KByteArrayOutputStream o = new KByteArrayOutputStream();
            tlvChain.writeTLVChain(o, tlvChain);
            packet2 = new DatagramPacket(o.toByteArray(), o.size(), dst_addr, bcast_port);

            /** Broadcast packet */
            bcast_skt.send(packet2);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Function sendCmd
     */
    void sendCmd() {
        // Called by run once per elapsed second; each probe reads OSName, which run sets before
        // the first call.
        switch (discovery_mode) {
            case 0:
                sendMsgJet(0);
                break;
            case 1:
                sendMsgJet(1);
                break;
            case 2:
                sendMsgJetPort();
                break;
            case 3:
                sendMsgJetNet45xx();
                break;
            default:
        }
    }

    /**
     * Function:    getDetailJetPort
     * Description: To get detail of JetPort by TCP
     * @param ip
     * @param mac
     * @return
     */
    boolean getDetailJetPort(String ip, String mac) {
        char LF = 10;//Line Feed
        char CR = 13;//Carrage Return
        Runtime rt = Runtime.getRuntime();
        try {
            /** add arp entry */
            System.out.println("ip=" + ip);
            // Deletes any ARP entry for ip and then adds a static one mapping ip to the given MAC,
            // so the TCP request below resolves ip to this device. Failures of these commands only
            // print a trace, and the request still goes ahead.
            rt.exec(new String[] {"arp", "-d", ip});
            // Takes the six two-character groups of a 17-character MAC and joins them with dashes,
            // e.g. aa:bb:cc:dd:ee:ff becomes aa-bb-cc-dd-ee-ff. A shorter string throws
            // StringIndexOutOfBoundsException, which the IOException handler does not catch.
            final String t = new String(mac.substring(0, 2) + '-' + mac.substring(3, 5) + '-' + mac.substring(6, 8) + '-' + mac.substring(9, 11) + '-' + mac.substring(12, 14) + '-' + mac.substring(15, 17));
            System.out.println("t=" + t);
            rt.exec(new String[] {"arp", "-s", ip, t});
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        // The command is terminated by two CR LF pairs.
        String cmd = "getdevinfoB" + CR + LF + CR + LF;
        JetPortTCP jp = new JetPortTCP(df, 7, ip, mac, 600);
        jp.setCmdMsg(cmd);
        Thread tjp = new Thread(jp);
        df.thread_vector.addElement(tjp);
        tjp.start();
        try {
            // Waits at most 1000 ms. If the worker is still running, the result is whatever the
            // static DiscoveryFrame.jetport_added holds at that moment.
            tjp.join(1000);
        } catch (InterruptedException e) {
            System.out.println("Interrupted by user");
            e.printStackTrace();
        }
        return (DiscoveryFrame.jetport_added);
    }

    /**
     * Function:    processJetPortMsg
     * 
     * @param bufferString:     JetPort message
     * @return boolean:         Is item added to table successfully?
     */
    private boolean processJetPortMsg(String bufferString) {
        boolean ret = false;
        String dev_mac = "", dev_ip = "";
        String s;
        // run passes the whole 512-byte buffer, so the string is always long enough for this
        // prefix.
        String targetString = bufferString.substring(0, 4);
        if (targetString.equals("JETP")) {
            int ip_pos = bufferString.indexOf("_");            
            // The assumed layout is a "JETP" prefix, the IP from offset 13 up to the first '_',
            // then a 17-character MAC. Replies that do not fit this layout are skipped.
            if (ip_pos < 13 || ip_pos + 18 > bufferString.length()) {
                return (ret);
            }
            // E.g. with the first '_' at index 25, the IP is characters 13 to 24 and the MAC is
            // characters 26 to 42.
            dev_ip = bufferString.substring(13, ip_pos);
            dev_mac = bufferString.substring(ip_pos + 1, ip_pos + 18);
            s = "change IP to get detail info.";
            // Only MAC and IP are known, so mask and version stay empty and the note tells the
            // user to change the IP to read details.
            ret = df.add_to_table("JetPort", dev_mac, dev_ip, "", "", s, 0);
        }
        return (ret);
    }

    /**
     * Function:    run
     * Description: For running
     */
    public void run() {
        String dev_model = "", dev_mac = "", dev_ip = "", dev_mask = "", dev_version = "";
        int op_mode=0,fw_ver_major, fw_ver_minor;
        int from_port;
        byte[] mac;
        int count = 0;
        boolean added = false;
        TLVChain newTLVChain = new TLVChain(10);
        List jn4508List = new LinkedList();
        // Holds each 45xx device from its discovery reply until the network reply that completes
        // it and adds it to the table.
        jn4508List = new ArrayList();
        // Must happen before the first sendCmd, since the send methods test OSName.
        OSName = new String(System.getProperty("os.name"));
        Thread thisThread = Thread.currentThread();
        do {

            // Refreshes the shared clock on every pass; both the one-second tick and the timeout
            // test read it.
            df.time = new Date();  //set system time
            //to receive the reply (datagram packet) from remote node (server)
            try {
                /** receive network data */
                byte[] buff = new byte[512];

                DatagramPacket packet = new DatagramPacket(buff, buff.length);
                // The 100 ms timeout makes receive return often enough to catch each one-second
                // tick. A timeout arrives as an IOException and falls through to the timeout test.
                bcast_skt.setSoTimeout(100);
                bcast_skt.setReceiveBufferSize(10240);
                bcast_skt.setBroadcast(true);
                //Seconds elapsed since the discovery started
                long delta = (df.time.getTime() - now.getTime()) / 1000;

                //If 1 seconds over
                if (delta == count) {
                    count++;
                    df.jLabel2.setText("timeout = " + (search_count - count + 1) + " sec");
                    df.jLabel3.setVisible(!df.jLabel3.isVisible());
                    sendCmd();
                    // Records the device count at this probe so the timeout test can tell whether
                    // anything new arrived since.
                    df.device_count_pre = df.device_count;
                }
                bcast_skt.setBroadcast(true);
                bcast_skt.receive(packet);
                //What data type do we receive?
                if (packet.getPort() == mJn45xxPort) { //Rcv:1638 (Device Info)                    
                    packet.getAddress();
                    from_port = packet.getPort();

                    mac = Utility.copyMacFromBuffer(buff);

                    // Discovery reply: the name is read from the three bytes at offset 13, the
                    // device is queued, and a system request for its MAC is sent to port 1638 at
                    // dst_addr.
                    if (buff[1] == 0 && buff[5] == 0x28) {
                        //Find devName from the bytes at offset 13
                        byte[] target = new byte[3];
                        CommanderMsg msg = new CommanderMsg();
                        System.arraycopy(buff, 13, target, 0, target.length);
                        String targetName = Utility.byteArrayGetName(target);
                        DeviceData dev = new DeviceData(
                                targetName,
                                Utility.getMACString(mac),
                                packet.getAddress().toString().substring(1));
                        jn4508List.add(dev);

                        /**
                         * Send packet to get device info
                         */
                        DatagramPacket pktSysRequest
                                = new DatagramPacket(msg.genSysMsg(mac), msg.getMsgLength(), dst_addr, mJn45xxPort);
                        bcast_skt.send(pktSysRequest);
                        
                    } else if (buff[1] == 0x05 && buff[5] == 14) {
                        // Firmware version comes from bytes 18 and 19, e.g. 2 and 5 give "v2.5".
                        fw_ver_major = (int) buff[18];
                        fw_ver_minor = (int) buff[19];
                        String fwVer = "v" + fw_ver_major + "." + fw_ver_minor;
                        // Stores the version on the queued entry with the sender's MAC. A network
                        // request for this MAC goes back to the replying port once for each queued
                        // entry.
                        Iterator it = jn4508List.iterator();
                        while (it.hasNext()) {
                            DeviceData dData = (DeviceData) it.next();
                            if (dData.mac.equals(Utility.getMACString(mac))) {
                                dData.version = fwVer;
                            }
                            CommanderMsg msg = new CommanderMsg();
                            DatagramPacket pktNetRequest
                                    = new DatagramPacket(msg.genNetMsg(mac), msg.getMsgLength(), dst_addr, from_port);
                            bcast_skt.send(pktNetRequest);
                        }
                        
                    } else if (buff[1] == 0x07 && buff[5] == 23) {
                        // Network reply: the mask is bytes 19 to 22 and the gateway is bytes 23 to
                        // 26.
                        byte[] mask = new byte[4];
                        System.arraycopy(buff, 19, mask, 0, mask.length);
                        String maskString = Utility.getIPString(mask);
                        byte[] gateway = new byte[4];
                        System.arraycopy(buff, 23, gateway, 0, gateway.length);
                        //adding device to table
                        Iterator it = jn4508List.iterator();
                        while (it.hasNext()) {
                            DeviceData dData2 = (DeviceData) it.next();
                            if (dData2.mac.equals(Utility.getMACString(mac))) {
                                // The matching entry is added with its stored model, IP and
                                // version. It is then removed through the iterator, which avoids a
                                // ConcurrentModificationException.
                                added = df.add_to_table(
                                        dData2.model,
                                        Utility.getMACString(mac),
                                        dData2.ip.ip,
                                        maskString,
                                        dData2.version,
                                        "",
                                        0);
                                it.remove();
                            }
                        }
                    }
                } else if (bcast_skt.getLocalPort() == JetPort_inPort) {
                    //To process the message received from JetPort
                    byte[] target = new byte[buff.length];
                    System.arraycopy(buff, 0, target, 0, buff.length);
                    // Decodes all 512 bytes with the platform charset, including zero bytes past
                    // the packet length; processJetPortMsg reads only up to the end of the MAC.
                    String bufferString = new String(target);
                    added = processJetPortMsg(bufferString);
                    if (added) {
                        df.device_count++;
                    }

                } else { //data type : TLV and Discovery(8)	
                    // Only the first packet.getLength() bytes are parsed.
                    newTLVChain = newTLVChain.parseTLVFromByte(buff, packet.getLength());
                    // An empty chain ends the search at once.
                    if (newTLVChain.length() == 0) {
                        // Leaving the loop still runs the cleanup after it: the thread is removed
                        // from the list, and the socket and the frame are closed.
                        break;
                    }
                    
                    // Entry 1 holds the model and entry 2 the response type. Only discovery
                    // responses are used, with IP, mask and MAC in entries 3 to 5.
                    TLV tlv = newTLVChain.get(1);
                    dev_model = new String(tlv.getValueString());
                    tlv = newTLVChain.get(2);
                    if (tlv.getType() == TLV_DISCOVERY_RESP) {
                        tlv = newTLVChain.get(3);
                        byte b0[] = tlv.getValue();
                        String s = Utility.getIPString(b0);

                        dev_ip = new String(s);
                        tlv = newTLVChain.get(4);
                        b0 = tlv.getValue();
                        s = Utility.getIPString(b0);
                        dev_mask = new String(s);
                        tlv = newTLVChain.get(5);
                        b0 = tlv.getValue();
                        s = Utility.getMACString(b0);
                        dev_mac = new String(s);

                        // A chain of seven entries adds a version from entry 6, and eight or more
                        // also add an operating mode from entry 7. Shorter chains are added with
                        // an empty version and mode 0.
                        if (newTLVChain.size() > 6) {
                            if (newTLVChain.size() == 7) {
                                tlv = newTLVChain.get(6);
                                s = tlv.getValueString();
                                dev_version = new String(s);
                                added = df.add_to_table(dev_model, dev_mac, dev_ip, dev_mask, dev_version, "", 0);
                            } else if (newTLVChain.size() >= 8) {
                                tlv = newTLVChain.get(6);
                                s = tlv.getValueString();
                                dev_version = new String(s);

                                //get op_mode
                                tlv = newTLVChain.get(7);
                                op_mode = tlv.getValueInt();
                                tlv.getType();
                                added = df.add_to_table(
                                        dev_model,
                                        dev_mac,
                                        dev_ip,
                                        dev_mask,
                                        dev_version,
                                        "",
                                        op_mode);
                            }
                        } else {
                            added = df.add_to_table(dev_model, dev_mac, dev_ip, dev_mask, "", "", 0);
                        }

                        if (added) {
                            df.device_count++;
                        }
                    }
                }
            } catch (IOException e) {
                // Timeouts and other socket errors are ignored unless the thread was interrupted.
                // In that case it closes the socket and unregisters itself without closing the
                // frame.
                if (thisThread.isInterrupted()) {
                    bcast_skt.close();
                    df.thread_vector.removeElement(thisThread);
                    return;
                }
            }

            //Time out   
            if ((df.time.getTime() - now.getTime()) >= search_count * 900) {

                if (df.device_count > df.device_count_pre) {
                    // If devices were added since the last probe, the search is extended by 3,
                    // e.g. from 10 to 13 for 11700 ms; otherwise it stops.
                    search_count += 3;
                } else {
                    break;
                }
            }
        } while (search_count < DISCOVERY_COUNT_LIMIT); //end of loop
        df.thread_vector.removeElement(thisThread);
        bcast_skt.close();
        System.out.println(this.getClass().toString() + " Discovery Finished!!");
        // Every exit through the loop's end, whether by timeout, limit or empty chain, finishes by
        // closing the frame.
        df.close();
    }
}
