/*
 * Refreshes spanning-tree root data for every SNMP-enabled device. run flushes stpTable, submits
 * one Dot1dUpdate per device listed by jetviewTable to a cached pool, and then waits for each
 * result in order. Each Dot1dUpdate loads the device's SNMP agent profile, sends one GET for the
 * designated root and the root port, and writes both to stpTable. Negative results are counted and
 * logged, and onStop fires after every device has finished.
 */
package com.solbeza.nms.daemon.handle;

import com.solbeza.nms.daemon.JetViewProService;
import com.solbeza.nms.jetdb.JetDbJetDevice;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import javax.swing.event.EventListenerList;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.TransportMapping;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class RstpMibScanTask implements Runnable {
    private JetViewProService service;
    /**
     * A cached pool gives each submitted device a thread, reusing idle ones, so devices are
     * queried concurrently.
     */
    ExecutorService scannerPool;

    public RstpMibScanTask (JetViewProService s) {
        service = s;
        scannerPool = Executors.newCachedThreadPool();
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
        JetDbJetDevice jdbJetDevice = JetViewProService.jdbJetDevice;
        // Flushed before any worker is submitted, so every updateRow call in this run comes after
        // the flush.
        JetDbJetDevice.stpTable.flush();
        ArrayList<Future<Integer>> results = new ArrayList<Future<Integer>>();
        System.out.println(this.getClass().toString() + "start: " + System.currentTimeMillis());
        JetDbJetDevice jdbDevice = JetViewProService.jdbJetDevice;
        Vector<String> devices = JetDbJetDevice.jetviewTable.getSnmpEnabledList();
        for (String address : devices) {
            Dot1dUpdate update = new Dot1dUpdate(address.trim());
            // The FutureTask itself is kept, because submit with a Runnable returns a Future whose
            // get yields null rather than the Integer.
            FutureTask<Integer> task = new FutureTask<Integer> (update);
            results.add(task);
            scannerPool.submit(task);
        }
        int errorCount = 0;
        // get blocks until that device is done, so this loop ends only after the slowest device.
        // Only a -1 return counts as an error; exceptions are printed without being counted.
        for (Future<Integer> result : results) {
            try {
                if (result.get() < 0)
                    errorCount++;
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (errorCount > 0) {
            System.err.println(this.getClass().toString() + " errors : " + errorCount);
        }
        fireStopEvent();
        System.out.println(this.getClass().toString() + " stop: " + System.currentTimeMillis());

    }


    /**
     * Queries one device. The agent fields start with defaults (port 161, SNMPv1, community
     * "public", 4 retries, 5000 ms) and are replaced by the profile row when one exists.
     */
    class Dot1dUpdate implements Callable<Integer> {
        private String targetAddress;
        private int agentPort = 161;
        private int agentProtocol = SnmpConstants.version1;
        private String agentReadComm = "public";
        private int agentRetries = 4;
        private int agentTimeout = 5000;

        public Dot1dUpdate (String targetAddress) {
            this.targetAddress = targetAddress;
        }

        @Override
        public Integer call() throws Exception {
            return doUpdateDot1dStp(targetAddress);
        }

        int doUpdateDot1dStp(String targetAddress) {
            // Profile columns used: 3 is the port, 4 the version, 5 the read community, 12 the
            // retries and 13 the timeout in seconds, so a stored 3 becomes 3000 ms. With no row,
            // or on SQLException, the defaults stay.
            ResultSet rs = JetViewProService.jdbSnmpConfig.getRowFromSnmpAgentProfileTb(targetAddress);
            try {
                if (rs != null && rs.next()) {
                    agentPort = rs.getInt(3);
                    agentProtocol = rs.getInt(4);
                    agentReadComm = rs.getString(5);
                    agentRetries = rs.getInt(12);
                    agentTimeout = rs.getInt(13) * 1000;
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            System.out.println(this.getClass().toString() + " :udp:" + targetAddress + "/" + agentPort);
            Address address = GenericAddress.parse("udp:" + targetAddress + "/" + agentPort);
            try {
                // Each call opens its own UDP transport. listen must run before send so that
                // responses can be received, and the finally closes the Snmp session.
                TransportMapping transport = new DefaultUdpTransportMapping();
                Snmp snmp = new Snmp(transport);
                try {
                transport.listen();

                CommunityTarget target = new CommunityTarget();
                target.setCommunity(new OctetString(agentReadComm));
                target.setAddress(address);
                target.setRetries(agentRetries);
                target.setTimeout(agentTimeout);
                target.setVersion(agentProtocol);

                PDU pdu = new PDU();

                // dot1dStpDesignatedRoot and dot1dStpRootPort
                pdu.add(new VariableBinding(
                        new OID(new int[]{1,3,6,1,2,1,17,2,5,0})));
                pdu.add(new VariableBinding(
                        new OID(new int[]{1,3,6,1,2,1,17,2,7,0})));
                pdu.setType(PDU.GET);

                PDU response = null;
                ResponseEvent responseEvent;
                long startTime = System.currentTimeMillis();
                // send without a listener blocks until a response arrives or all retries time out.
                // A null event is logged as failed and still returns 0.
                if ((responseEvent = snmp.send(pdu, target)) != null) {
                    response = responseEvent.getResponse();
                    System.out.println(targetAddress + ": Received response after " +
                            (System.currentTimeMillis() - startTime) +
                            " millis");
                    // A transport error, a timeout (null response), a REPORT PDU and fewer than
                    // two bindings each return -1, the only results run counts as errors.
                    if (responseEvent.getError() != null) {
                        System.err.println(targetAddress + ": " + responseEvent.getError().getLocalizedMessage());
                        return -1;
                    }
                    if (response == null) {
                        System.err.println(targetAddress + ": " + "Request timed out.");
                        return -1;
                    }
                    if (response.getType() == PDU.REPORT)
                        return -1;
                    if (response.size() < 2) {
                        System.err.println(targetAddress + ": " + "size error.");
                        return -1;
                    }
                    VariableBinding vb = response.get(0);
                    // An SNMP Null value prints as "Null", so a device reporting it for the root
                    // gets no stpTable row, yet the call still returns 0.
                    if (!vb.getVariable().toString().equalsIgnoreCase("null")) {
                        System.out.println(vb.getVariable());
                        String designatedRoot = vb.getVariable().toString();
                        vb = response.get(1);
                        // Binding 1 is the root port; it is read as an int and stored with the
                        // root string under the device address.
                        int rootPort = vb.getVariable().toInt();
                        JetDbJetDevice.stpTable.updateRow(targetAddress, designatedRoot, rootPort);
                    }

                } else
                    System.err.println(targetAddress + ": " + "failed.");
                } finally {
                    snmp.close();
                }
            } catch (IOException e) {
                // I/O failures are only printed, and the call falls through to return 0.
                e.printStackTrace();
            }
            return 0;
        }
    }
}
