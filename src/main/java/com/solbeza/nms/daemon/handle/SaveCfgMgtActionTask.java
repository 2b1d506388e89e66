/*
 * Triggers a configuration-save action on a device with one SNMPv1 SET of the integer 1 on the
 * given OID's .0 instance. The SET goes to UDP port 161 with community "private".
 * doSaveCfgMgtAction repeats the SET on a timeout or an error status, opening a fresh SNMP session
 * for each attempt and pausing one second after it. run stores the returned status string and
 * always fires onStop.
 */
package com.solbeza.nms.daemon.handle;

import com.solbeza.nms.daemon.JetViewProService;

import java.io.IOException;

import javax.swing.event.EventListenerList;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SaveCfgMgtActionTask implements Runnable {
    /**
     * Counts extra attempts after the first, so the loop below makes at most four sends in all.
     */
    private static final int MAXRETRYTIMES = 3;
    private String deviceIP;
    private String saveCfgMgtActionOid;
    private String strResult = "";
    private JetViewProService service;

    public SaveCfgMgtActionTask (JetViewProService s, String ip, String oid) {
        service = s;
        deviceIP = ip;
        saveCfgMgtActionOid = oid;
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
        strResult = doSaveCfgMgtAction();
            System.out.println("SaveCfgMgtActionTask::doSaveCfgMgtAction in " +
                    String.valueOf(System.currentTimeMillis() - startTime) + " ms");
        } finally {
        fireStopEvent();
        }
    }

    private String doSaveCfgMgtAction() {
        // The OID must contain this enterprise prefix anywhere in the string; otherwise nothing is
        // sent.
        if (saveCfgMgtActionOid.indexOf("1.3.6.1.4.1.24062") == -1)
            return "Invalid OID";

        String addr = deviceIP;
        Address targetAddress = GenericAddress.parse("udp:" + addr + "/161");

        CommunityTarget target = new CommunityTarget();  //通讯对手和报文共享
        target.setCommunity(new OctetString("private"));
        target.setVersion(SnmpConstants.version1);  //v1
        target.setAddress(targetAddress);
        // SNMP4J resends each request up to 4 times at 1000 ms intervals before reporting a
        // timeout, and the outer loop retries on top of that.
        target.setRetries(4);
        target.setTimeout(1000);
        target.setMaxSizeRequestPDU(65535);

        // ".0" selects the scalar instance of the given object.
        VariableBinding varbind = new VariableBinding(new OID(saveCfgMgtActionOid + ".0"), new Integer32(1));

        Snmp snmp = null;
        Counter32 counter = null;
        boolean bRetry = true;
        int retryCount = 0;
        PDU response = null;

        PDU request = new PDU();  //报文头      
        request.setType(PDU.SET);
        request.add(varbind);
        while (bRetry) {
            counter = new Counter32();
            // counter is a fresh local object on each pass and serves only as the monitor for the
            // one-second wait below. Nothing else can notify it, so even a successful attempt
            // costs a full second.
            synchronized (counter) {
                try {
                    snmp = new Snmp(new DefaultUdpTransportMapping());
                    snmp.listen();
                    ResponseEvent responseEvent;
                    if ((responseEvent = snmp.send(request, target)) != null) {
                        response = responseEvent.getResponse();
                        // Success needs a response with error status 0; a timeout, an error status
                        // or a null event sets bRetry.
                        if (response != null && response.getErrorStatus() == 0) {
                            System.out.println(deviceIP + " " +
                                    response );
                            bRetry = false;
                        } else {
                            if (response == null)
                                System.err.println(deviceIP + ": " + "Request timed out.");
                            else if (responseEvent.getError() != null)
                                System.err.println(deviceIP + ": " + responseEvent.getError().getLocalizedMessage());
                            else
                                System.err.println(deviceIP + " " +
                                    response );
                            bRetry = true;
                        }
                    } else
                        bRetry = true;

                    try {
                        counter.wait(1000);
                    } catch (InterruptedException ex) {
                        // An interrupt restores the flag, closes the session and abandons the
                        // remaining attempts.
                        Thread.currentThread().interrupt();
                        snmp.close();
                        return "Interrupted";
                    }

                    snmp.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    if (snmp != null) {
                        try {
                            snmp.close();
                        } catch (IOException ex) {
                        }
                    }
                    return "Interrupted by snmp.close2";
                }
                
            }

            // Trace: each failed pass raises retryCount. After the fourth failure it reaches 4,
            // which exceeds a MAXRETRYTIMES of 3, and the loop stops.
            if (bRetry && (++retryCount > MAXRETRYTIMES)) {
                bRetry = false;
            } else if (bRetry) {
                System.out.println(deviceIP + " snmpSet \"" + "saveCfgMgtAction" + "\" retry times: " + retryCount);
            }
        }
        // retryCount is above 3 here only when retries ran out; success leaves it at 3 or less.
        if (retryCount > MAXRETRYTIMES) {
            return "Retry fail by snmp.send";
        }
        return "Done";
    }
}
