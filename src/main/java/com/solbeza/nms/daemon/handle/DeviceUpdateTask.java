package com.solbeza.nms.daemon.handle;

import com.solbeza.nms.Common;
import com.solbeza.nms.daemon.JetViewProService;
import com.solbeza.nms.jetdb.JetDbJetDevice;
import com.solbeza.nms.jetview.Utility.Utility;
import com.solbeza.nms.resource.NMSResource;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TableEvent;
import org.snmp4j.util.TableUtils;

/**
 * One SNMP poll of a device, run by JetTaskPool every 30 s or once on a refresh. It reads the
 * system group, the bridge MAC, the interfaces, LLDP, the STP port states and, on the enterprise
 * devices, the MSR rings, and writes them to the device tables. The clients are told when the
 * device's status, MAC, neighbours, STP or rings changed, or always when forceUpdate is set.
 */
public class DeviceUpdateTask implements Runnable {
    private static final int SNMP_ERROR = 0;
    private static final int SNMP_OK = 1;
    private static final int LLDP_ERROR = 0;
    private static final int LLDP_OK = 1;
    private static final int ICMP_OK = 1;
    private static final int ICMP_UNREACHABLE = 2;
    private static final int IF_OPER_UP = 1;
    private static final int IF_OPER_DOWN = 2;
    // link status of a connection as the traps set it: 1 down, 2 up again
    private static final int LINK_DOWN = 1;
    private static final int LINK_UP = 2;
    private static final int icmpTimeout = 3000;

    // sysDescr, sysObjectID, sysUpTime, sysContact, sysName, sysLocation
    private static final OID[] SYSTEM_OIDS = {
        new OID("1.3.6.1.2.1.1.1.0"), new OID("1.3.6.1.2.1.1.2.0"), new OID("1.3.6.1.2.1.1.3.0"),
        new OID("1.3.6.1.2.1.1.4.0"), new OID("1.3.6.1.2.1.1.5.0"), new OID("1.3.6.1.2.1.1.6.0")};
    // dot1dBaseBridgeAddress, the device's MAC
    private static final OID BRIDGE_ADDRESS = new OID("1.3.6.1.2.1.17.1.1.0");
    // ifTable: ifIndex .. ifOutErrors, without the NUcast counters
    private static final int[] IF_COLUMNS = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 14, 15, 16, 17, 19, 20};
    private static final String IF_ENTRY = "1.3.6.1.2.1.2.2.1.";
    // lldpLocChassisId, lldpLocSysName, lldpLocSysDesc
    private static final OID[] LLDP_LOCAL_OIDS = {
        new OID("1.0.8802.1.1.2.1.3.2.0"), new OID("1.0.8802.1.1.2.1.3.3.0"), new OID("1.0.8802.1.1.2.1.3.4.0")};
    // lldpLocPortId, lldpLocPortDesc; index lldpLocPortNum
    private static final OID[] LLDP_LOC_PORT_COLUMNS = {
        new OID("1.0.8802.1.1.2.1.3.7.1.3"), new OID("1.0.8802.1.1.2.1.3.7.1.4")};
    // lldpRemChassisId, lldpRemPortId, lldpRemPortDesc, lldpRemSysName, lldpRemSysDesc;
    // index lldpRemTimeMark.lldpRemLocalPortNum.lldpRemIndex
    private static final OID[] LLDP_REM_COLUMNS = {
        new OID("1.0.8802.1.1.2.1.4.1.1.5"), new OID("1.0.8802.1.1.2.1.4.1.1.7"), new OID("1.0.8802.1.1.2.1.4.1.1.8"),
        new OID("1.0.8802.1.1.2.1.4.1.1.9"), new OID("1.0.8802.1.1.2.1.4.1.1.10")};
    // dot1dStpPortState; index dot1dStpPort
    private static final OID[] STP_PORT_COLUMNS = {new OID("1.3.6.1.2.1.17.2.15.1.3")};
    /**
     * MSR ring table of the enterprise devices, the one MsrConfigMibTask sets up: sysObjectID +
     * ".4.4.1.1" (".5.4.1.1" under ".2.3"), indexed by the ring ID. Columns read: 3 version,
     * 4 role, 5 ring port 1, 6 ring port 2, 7 status, 8 blocking ports (port bitmap), 11 ring
     * manager MAC.
     */
    private static final int[] MSR_COLUMNS = {3, 4, 5, 6, 7, 8, 11};

    private InetAddress ipAddress;
    private JetViewProService master;
    private boolean forceUpdate = false;
    Logger logger = Logger.getLogger(JetViewProService.class);

    // defaults, overridden by the device's agent profile
    private int agentPort = 161;
    private int agentProtocol = SnmpConstants.version1;
    private String agentReadComm = "public";
    private int agentRetries = 4;
    private int agentTimeout = 5000;

    public DeviceUpdateTask(String ip, JetViewProService master) throws UnknownHostException {
        this(ip, master, false);
    }

    public DeviceUpdateTask(String ip, JetViewProService master, boolean forceUpdate) throws UnknownHostException {
        this.ipAddress = InetAddress.getByName(ip.trim());
        this.master = master;
        this.forceUpdate = forceUpdate;
    }

    /**
     * Errors are logged here: a scheduled run that throws would stop all later polls.
     */
    public void run() {
        try {
            doUpdate();
        } catch (Exception e) {
            logger.error(getClass().toString() + " " + ipAddress.getHostAddress(), e);
        }
    }

    private void loadAgentProfile(String ip) {
        ResultSet rs = JetViewProService.jdbSnmpConfig.getRowFromSnmpAgentProfileTb(ip);
        try {
            // AGENT_PORT, AGENT_PROTOCOL, SNMP_RO_COMMUNITY, REQUEST_RETRIES, REQUEST_TIMEOUT (s)
            if (rs != null && rs.next()) {
                agentPort = rs.getInt(3);
                agentProtocol = rs.getInt(4);
                agentReadComm = rs.getString(5).trim();
                agentRetries = rs.getInt(12);
                agentTimeout = rs.getInt(13) * 1000;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null)
                    rs.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    private void doUpdate() throws IOException {
        String ip = ipAddress.getHostAddress();
        loadAgentProfile(ip);
        boolean changed = forceUpdate;
        boolean snmpWasOk = JetDbJetDevice.jetviewTable.isSNMPEnabled(ip);

        CommunityTarget target = new CommunityTarget();
        target.setCommunity(new OctetString(agentReadComm));
        target.setAddress(GenericAddress.parse("udp:" + ip + "/" + agentPort));
        target.setRetries(agentRetries);
        target.setTimeout(agentTimeout);
        target.setVersion(agentProtocol);

        Snmp snmp = new Snmp(new DefaultUdpTransportMapping());
        try {
            snmp.listen();
            VariableBinding[] system = get(snmp, target, SYSTEM_OIDS);
            if (system == null) {
                int icmp = ICMP_UNREACHABLE;
                try {
                    if (JetViewProService.ping.isReachable(ip, icmpTimeout))
                        icmp = ICMP_OK;
                } catch (IOException e) {
                    logger.error(getClass().toString() + " ping " + ip, e);
                }
                changed |= JetDbJetDevice.jetviewTable.updateStatusByIp(ip, icmp, SNMP_ERROR, LLDP_ERROR) > 0;
                snmpStatusEvent(ip, snmpWasOk, false);
                return;
            }
            String sysDescr = text(system[0]);
            String sysObjectID = text(system[1]);
            JetDbJetDevice.snmpDevTable.setSystemMib(ip, sysDescr, sysObjectID, text(system[2]),
                    text(system[3]), text(system[4]), text(system[5]));
            boolean enterprise = sysObjectID.startsWith(Common.enterpriseOID);
            if (enterprise)
                JetDbJetDevice.jetviewTable.updateModelName(ip, sysDescr.trim());

            changed |= updateMac(ip, get(snmp, target, new OID[] {BRIDGE_ADDRESS}));

            VariableBinding[] lldp = get(snmp, target, LLDP_LOCAL_OIDS);
            if (lldp != null) {
                JetDbJetDevice.snmpDevTable.setLldpLocSystemMib(ip, lldpId(lldp[0]), text(lldp[1]), text(lldp[2]));
                changed |= updateLldpPorts(ip, snmp, target);
            }

            updateInterfaces(ip, snmp, target);
            changed |= updateStpPorts(ip, snmp, target);
            if (enterprise)
                changed |= updateMsrRings(ip, sysObjectID, snmp, target);

            // a device that answers SNMP is reachable
            changed |= JetDbJetDevice.jetviewTable.updateStatusByIp(ip, ICMP_OK, SNMP_OK,
                    (lldp != null) ? LLDP_OK : LLDP_ERROR) > 0;
            snmpStatusEvent(ip, snmpWasOk, true);
        } finally {
            snmp.close();
            if (changed)
                master.getServer().update(ip);
        }
    }

    private void snmpStatusEvent(String ip, boolean wasOk, boolean ok) {
        if (wasOk == ok)
            return;
        if (ok)
            master.eventDaemon.eventNotify(1, 1, ip, "Protocols/Protocol SNMP", NMSResource.getUIString("snmp_status_ok"));
        else
            master.eventDaemon.eventNotify(3, 2, ip, "Protocols/Protocol SNMP", NMSResource.getUIString("snmp_status_error"));
    }

    /**
     * A new MAC is stored; when it replaces another one and a configuration of this address was
     * backed up, the configuration is restored to the new device.
     */
    private boolean updateMac(String ip, VariableBinding[] bridge) {
        String mac = (bridge == null) ? "" : mac(bridge[0]);
        if (mac.length() == 0)
            return false;
        String oldMac = JetViewProService.jdbJetDevice.getMacAddressByIP(ip);
        if (oldMac == null || mac.equalsIgnoreCase(oldMac.trim()))
            return false;
        JetViewProService.jdbJetDevice.updateMacAddressByIP(ip, mac);
        if (oldMac.trim().length() > 0 && JetDbJetDevice.deviceCfgTable.isCfgExists(ip)) {
            logger.info(ip + " MAC changed from " + oldMac.trim() + " to " + mac);
            master.addCfgRestoreTask(ip, mac);
        }
        return true;
    }

    /**
     * Stores every interface. A connected port whose link went down or came back gets an event
     * ("Port N ..." is what acknowledging it reads) and the link status of its connections.
     */
    private void updateInterfaces(String ip, Snmp snmp, CommunityTarget target) {
        HashMap<Integer, Integer> monitored = JetViewProService.jdbJetDevice.getMonitorPortList(ip);
        OID[] columns = new OID[IF_COLUMNS.length];
        for (int i = 0; i < columns.length; i++)
            columns[i] = new OID(IF_ENTRY + IF_COLUMNS[i]);
        for (TableEvent row : walkRows(snmp, target, columns)) {
            VariableBinding[] c = row.getColumns();
            int port = row.getIndex().get(0);
            int oper = (int) number(c[7]);
            JetDbJetDevice.interfaceTable.insertRow2interfaceTb(ip, port, text(c[1]), (int) number(c[2]),
                    (int) number(c[3]), (int) Math.min(number(c[4]), Integer.MAX_VALUE), mac(c[5]),
                    (int) number(c[6]), oper, number(c[8]), number(c[9]), number(c[10]), number(c[11]),
                    number(c[12]), number(c[13]), number(c[14]), number(c[15]), number(c[16]), number(c[17]));

            Integer before = (monitored == null) ? null : monitored.get(port);
            if (before == null)
                continue;
            if (oper == IF_OPER_DOWN && before != IF_OPER_DOWN) {
                master.eventDaemon.eventNotify(3, 2, ip, "Protocols/SNMP", "Port " + port + " " + NMSResource.getUIString("link_down"));
                JetDbJetDevice.jetviewConnTable.updateLinkStatus(ip, port, LINK_DOWN);
            } else if (oper == IF_OPER_UP && before == IF_OPER_DOWN) {
                master.eventDaemon.eventNotify(1, 1, ip, "Protocols/SNMP", "Port " + port + " " + NMSResource.getUIString("link_up"));
                JetDbJetDevice.jetviewConnTable.updateLinkStatus(ip, port, LINK_UP);
            }
        }
    }

    /**
     * Stores the local ports and the neighbours; a neighbour no longer seen is deleted. Returns
     * true when the neighbours changed.
     */
    private boolean updateLldpPorts(String ip, Snmp snmp, CommunityTarget target) {
        boolean changed = false;
        for (TableEvent row : walkRows(snmp, target, LLDP_LOC_PORT_COLUMNS)) {
            VariableBinding[] c = row.getColumns();
            JetDbJetDevice.lldpTable.insertRow2LldpLocPortTb(0, ip, row.getIndex().get(0), lldpId(c[0]), text(c[1]));
        }
        HashMap stored = JetDbJetDevice.lldpTable.getRemPortList(ip);
        for (TableEvent row : walkRows(snmp, target, LLDP_REM_COLUMNS)) {
            VariableBinding[] c = row.getColumns();
            OID index = row.getIndex();
            if (index.size() < 3)
                continue;
            int localPort = index.get(1);
            String portId = lldpId(c[1]);
            JetDbJetDevice.lldpTable.insertRow2LldpRemPortTb(index.get(2), ip, localPort, lldpId(c[0]), portId,
                    text(c[2]), text(c[3]), text(c[4]));
            ShortRemPortEntry entry = (stored == null) ? null : (ShortRemPortEntry) stored.remove(localPort);
            if (entry == null || !entry.portId.equals(portId.trim()))
                changed = true;
        }
        if (stored != null) {
            for (Object value : stored.values()) {
                JetDbJetDevice.lldpTable.deleteEntryFromLLDPRemTable(ip, ((ShortRemPortEntry) value).localPortNum);
                changed = true;
            }
        }
        return changed;
    }

    private boolean updateStpPorts(String ip, Snmp snmp, CommunityTarget target) {
        boolean changed = false;
        HashMap stored = JetDbJetDevice.stpPortTable.getPortStateList(ip);
        for (TableEvent row : walkRows(snmp, target, STP_PORT_COLUMNS)) {
            int port = row.getIndex().get(0);
            int state = (int) number(row.getColumns()[0]);
            JetDbJetDevice.stpPortTable.updatePortState(ip, port, state);
            if (stored == null || !Integer.valueOf(state).equals(stored.get(port)))
                changed = true;
        }
        return changed;
    }

    /**
     * Stores the rings, deletes the ones gone, raises an event when a ring's status changed and
     * marks the device as ring manager when it manages one of them.
     */
    private boolean updateMsrRings(String ip, String sysObjectID, Snmp snmp, CommunityTarget target) {
        boolean changed = false;
        boolean isRM = false;
        // the same branch rule as the MSR group setup
        String entry = sysObjectID + (sysObjectID.startsWith("1.3.6.1.4.1.24062.2.3") ? ".5.4.1.1." : ".4.4.1.1.");
        OID[] columns = new OID[MSR_COLUMNS.length];
        for (int i = 0; i < columns.length; i++)
            columns[i] = new OID(entry + MSR_COLUMNS[i]);
        HashMap stored = JetDbJetDevice.msrTable.getMsrRingList(ip);
        for (TableEvent row : walkRows(snmp, target, columns)) {
            VariableBinding[] c = row.getColumns();
            int ringId = row.getIndex().get(0);
            int role = (int) number(c[1]);
            int status = (int) number(c[4]);
            String ports1 = portList(c[2]);
            String ports2 = portList(c[3]);
            String blockPorts = portList(c[5]);
            String rmMac = mac(c[6]);
            JetDbJetDevice.msrTable.insertRow2MsrStatusTb(ip, ringId, (int) number(c[0]), role, ports1, ports2,
                    status, rmMac, blockPorts);

            MsrRingEntry ring = new MsrRingEntry(status, role, blockPorts, ports1, ports2);
            isRM |= ring.isRM();
            MsrRingEntry before = (stored == null) ? null : (MsrRingEntry) stored.get(ringId);
            if (before == null) {
                changed = true;
                ringStatusEvent(ip, ringId, status);
            } else {
                before.delete = false;
                if (!before.equals(ring)) {
                    changed = true;
                    if (before.ringStatusChanged)
                        ringStatusEvent(ip, ringId, status);
                }
            }
        }
        if (stored != null) {
            Iterator it = stored.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry e = (Map.Entry) it.next();
                if (((MsrRingEntry) e.getValue()).delete) {
                    JetDbJetDevice.msrTable.deleteRow(ip, ((Integer) e.getKey()).intValue());
                    changed = true;
                }
            }
        }
        JetDbJetDevice.jetviewTable.updateRingStatus(ip, isRM ? 1 : 0);
        return changed;
    }

    private void ringStatusEvent(String ip, int ringId, int status) {
        String ring = NMSResource.getUIString("ring_id") + " " + ringId + ": ";
        if (status == MsrRingEntry.StateNormal)
            master.eventDaemon.eventNotify(1, 1, ip, "Protocols/Protocol MSR", ring + NMSResource.getUIString("msr_status_normal"));
        else if (status == MsrRingEntry.StateAbnormal)
            master.eventDaemon.eventNotify(3, 2, ip, "Protocols/Protocol MSR", ring + NMSResource.getUIString("msr_status_abnormal"));
        else if (status == MsrRingEntry.StateDisable)
            master.eventDaemon.eventNotify(2, 2, ip, "Protocols/Protocol MSR", ring + NMSResource.getUIString("msr_status_disable"));
    }

    /**
     * One GET; null when the agent did not answer, reported an error or lacks one of the objects.
     */
    private VariableBinding[] get(Snmp snmp, CommunityTarget target, OID[] oids) throws IOException {
        PDU pdu = new PDU();
        for (OID oid : oids)
            pdu.add(new VariableBinding(oid));
        pdu.setType(PDU.GET);
        ResponseEvent responseEvent = snmp.send(pdu, target);
        PDU response = (responseEvent == null) ? null : responseEvent.getResponse();
        if (response == null) {
            logger.debug(ipAddress.getHostAddress() + ": Request timed out.");
            return null;
        }
        if (response.getErrorStatus() != PDU.noError || response.size() < oids.length)
            return null;
        VariableBinding[] vbs = new VariableBinding[oids.length];
        for (int i = 0; i < oids.length; i++) {
            vbs[i] = response.get(i);
            if (vbs[i].isException())
                return null;
        }
        return vbs;
    }

    /**
     * The rows of a table, GETNEXT on SNMPv1 and GETBULK otherwise; a failed walk gives the rows
     * read before the failure.
     */
    private List<TableEvent> walkRows(Snmp snmp, CommunityTarget target, OID[] columns) {
        List<TableEvent> rows = new ArrayList<TableEvent>();
        TableUtils tableUtils = new TableUtils(snmp, new DefaultPDUFactory(
                (target.getVersion() == SnmpConstants.version1) ? PDU.GETNEXT : PDU.GETBULK));
        tableUtils.setMaxNumRowsPerPDU(10);
        List events = tableUtils.getTable(target, columns, null, null);
        for (Object event : events) {
            TableEvent row = (TableEvent) event;
            if (row.isError()) {
                logger.debug(ipAddress.getHostAddress() + ": " + row.getErrorMessage());
                break;
            }
            if (row.getColumns() != null && row.getIndex() != null)
                rows.add(row);
        }
        return rows;
    }

    /**
     * The value as text, "" when it is missing.
     */
    private static String text(VariableBinding vb) {
        if (vb == null || vb.isException() || vb.getVariable() == null)
            return "";
        return vb.getVariable().toString();
    }

    /**
     * A 6 byte value as a MAC ("00:12:77:0A:0B:0C"), "" otherwise.
     */
    private static String mac(VariableBinding vb) {
        if (vb == null || !(vb.getVariable() instanceof OctetString) || ((OctetString) vb.getVariable()).length() != 6)
            return "";
        return Utility.getMACString(((OctetString) vb.getVariable()).getValue());
    }

    /**
     * An LLDP chassis or port ID: a MAC as a MAC, any other ID as text. The same form on both
     * ends lets LldpTable join a neighbour's port with the neighbour's own port.
     */
    private static String lldpId(VariableBinding vb) {
        String mac = mac(vb);
        return (mac.length() > 0) ? mac : text(vb);
    }

    /**
     * Ports as the colon separated hex bitmap MsrTable.parsePortList reads ("c0:01" is ports 1, 2
     * and 16). A bitmap is taken as it is, a port number becomes a bitmap with that port set.
     */
    private static String portList(VariableBinding vb) {
        if (vb == null || vb.isException())
            return "";
        if (vb.getVariable() instanceof OctetString)
            return ((OctetString) vb.getVariable()).toHexString();
        int port = (int) number(vb);
        if (port <= 0)
            return "";
        byte[] bitmap = new byte[(port + 7) / 8];
        bitmap[(port - 1) / 8] = (byte) (0x80 >> ((port - 1) % 8));
        return new OctetString(bitmap).toHexString();
    }

    /**
     * The value as a number, 0 when it is missing or not numeric.
     */
    private static long number(VariableBinding vb) {
        if (vb == null || vb.isException())
            return 0;
        Variable v = vb.getVariable();
        try {
            return v.toLong();
        } catch (UnsupportedOperationException e) {
            return 0;
        }
    }
}
