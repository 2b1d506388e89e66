/*
 * STAND-IN for a field device's SNMP agent (not part of the program), part of the device stand-in.
 */
package com.solbeza.nms.stubs.devices;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MessageProcessingModel;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Stand-in for a device's SNMP agent (not part of the program): v1/v2c on UDP 161 of the device's
 * address, read community "public" or "private", write community "private". It answers GET,
 * GETNEXT, GETBULK and SET from the device's state: MIB-II system and interfaces, ifName,
 * BRIDGE-MIB base and STP, LLDP-MIB (local system, ports, management address, neighbours) and the
 * enterprise MSR ring table and save-configuration action under the device's sysObjectID:
 *
 *   sysObjectID.4.4.1.1.COL.RING   (sysObjectID.5.4.1.1 under 1.3.6.1.4.1.24062.2.3)
 *     COL 1 ringIndex, 2 ringName (rw), 3 ringVersion (rw), 4 ringRole (1 disabled, 2 ring master,
 *     3 member), 5 ringPort1 (rw), 6 ringPort2 (rw), 7 ringStatus (0 unknown, 1 disabled,
 *     2 normal, 3 abnormal), 8 ringBlockingPorts (port bitmap, first bit = port 1),
 *     9 rapidDualHoming (rw), 10 rowStatus (rw, RowStatus), 11 ringMasterMac
 *   sysObjectID.12.1.0 (sysObjectID.13.1.0 under .2.3) saveCfgMgtAction: set 1 to save to flash
 *
 * SETs change the running configuration; a reboot goes back to the one saved in flash.
 */
class SimAgent implements CommandResponder {
	static final String SYSTEM = "1.3.6.1.2.1.1";
	static final String IF_ENTRY = "1.3.6.1.2.1.2.2.1";
	static final String DOT1D = "1.3.6.1.2.1.17";
	static final String LLDP = "1.0.8802.1.1.2.1";

	private final SimDevice d;
	private Snmp snmp;

	SimAgent(SimDevice d) {
		this.d = d;
	}

	void start() throws IOException {
		MessageDispatcherImpl md = new MessageDispatcherImpl();
		md.addMessageProcessingModel(new MPv1());
		md.addMessageProcessingModel(new MPv2c());
		snmp = new Snmp(md, new DefaultUdpTransportMapping(new UdpAddress(d.ip, 161)));
		snmp.addCommandResponder(this);
		snmp.listen();
	}

	void stop() {
		try {
			if (snmp != null)
				snmp.close();
		} catch (IOException e) {
			// already closed
		}
	}

	private boolean branch23() {
		return d.sysOid.startsWith("1.3.6.1.4.1.24062.2.3");
	}

	String msrEntry() {
		return d.sysOid + (branch23() ? ".5.4.1.1" : ".4.4.1.1");
	}

	String saveOid() {
		return d.sysOid + (branch23() ? ".13.1.0" : ".12.1.0");
	}

	private static void put(Map<OID, Variable> m, String oid, Variable v) {
		m.put(new OID(oid), v);
	}

	private static OctetString bridgeId(byte[] mac) {
		byte[] b = new byte[8];
		b[0] = (byte) 0x80;
		System.arraycopy(mac, 0, b, 2, 6);
		return new OctetString(b);
	}

	/** The whole MIB of the device as it stands now. */
	TreeMap<OID, Variable> mib() {
		TreeMap<OID, Variable> m = new TreeMap<OID, Variable>();
		synchronized (d.sim) {
			SimDevice.Config c = d.running;
			long up = System.currentTimeMillis() - d.bootTime;
			put(m, SYSTEM + ".1.0", new OctetString(d.model));
			put(m, SYSTEM + ".2.0", new OID(d.sysOid));
			put(m, SYSTEM + ".3.0", new TimeTicks(up / 10));
			put(m, SYSTEM + ".4.0", new OctetString(c.contact));
			put(m, SYSTEM + ".5.0", new OctetString(c.name));
			put(m, SYSTEM + ".6.0", new OctetString(c.location));
			put(m, SYSTEM + ".7.0", new Integer32(2));

			put(m, "1.3.6.1.2.1.2.1.0", new Integer32(d.ports));
			// ifSpeed here depends only on the model name: a G anywhere in it gives 1000000000 and
			// any other name gives 100000000. It does not follow the port's link, whereas MIB-II
			// defines ifSpeed as the interface's current bandwidth.
			long speed = d.model.indexOf('G') >= 0 ? 1000000000L : 100000000L;
			for (int p = 1; p <= d.ports; p++) {
				boolean oper = d.sim.portUp(d, p);
				// The traffic counters are not counted from frames as a MIB-II agent counts them.
				// Each one is uptime seconds times a per-port rate while the port is operationally
				// up. For example, port 3 after 100 s shows ifInOctets = 100 * (1200 + 37 * 3) =
				// 131100. They drop to 0 whenever the port goes down, where a Counter32 would keep
				// its value. ifLastChange and the discard, error and unknown-protocol counters
				// stay fixed at 0.
				long s = oper ? up / 1000 : 0;
				Variable[] cols = { new Integer32(p), new OctetString("Port " + p), new Integer32(6), new Integer32(1500),
						new Gauge32(speed), new OctetString(d.portMac(p)),
						new Integer32(c.down.contains(p) ? 2 : 1), new Integer32(oper ? 1 : 2), new TimeTicks(0),
						new Counter32((s * (1200 + 37 * p)) & 0xffffffffL), new Counter32((s * (9 + p)) & 0xffffffffL),
						new Counter32(s / 60), new Counter32(0), new Counter32(0), new Counter32(0),
						new Counter32((s * (1500 + 41 * p)) & 0xffffffffL), new Counter32((s * (11 + p)) & 0xffffffffL),
						new Counter32(s / 50), new Counter32(0), new Counter32(0), new Gauge32(0), new OID("0.0") };
				for (int i = 0; i < cols.length; i++)
					put(m, IF_ENTRY + "." + (i + 1) + "." + p, cols[i]);
				put(m, "1.3.6.1.2.1.31.1.1.1.1." + p, new OctetString("port" + p));
			}
			if (d.family == SimDevice.JETPORT)
				return m;

			// BRIDGE-MIB
			put(m, DOT1D + ".1.1.0", new OctetString(d.mac));
			put(m, DOT1D + ".1.2.0", new Integer32(d.ports));
			put(m, DOT1D + ".1.3.0", new Integer32(2));
			for (int p = 1; p <= d.ports; p++) {
				put(m, DOT1D + ".1.4.1.1." + p, new Integer32(p));
				put(m, DOT1D + ".1.4.1.2." + p, new Integer32(p));
			}
			Map<SimDevice, SimSwitches.Stp> tree = d.sim.spanningTree();
			SimSwitches.Stp stp = tree.get(d);
			if (stp != null) {
				int[] timers = { 2000, 200, 100, 1500, 2000, 200, 1500 };
				put(m, DOT1D + ".2.1.0", new Integer32(3));
				put(m, DOT1D + ".2.2.0", new Integer32(32768));
				// The spanning-tree topology-change count is fixed at 1, and the time since the
				// last change is always the whole uptime, however the tree from spanningTree()
				// changes. A BRIDGE-MIB agent instead counts each change and restarts that timer.
				put(m, DOT1D + ".2.3.0", new TimeTicks(up / 10));
				put(m, DOT1D + ".2.4.0", new Counter32(1));
				put(m, DOT1D + ".2.5.0", bridgeId(stp.rootMac));
				put(m, DOT1D + ".2.6.0", new Integer32(stp.cost));
				put(m, DOT1D + ".2.7.0", new Integer32(stp.rootPort));
				for (int i = 0; i < timers.length; i++)
					put(m, DOT1D + ".2." + (8 + i) + ".0", new Integer32(timers[i]));
				for (int p = 1; p <= d.ports; p++) {
					Object[] n = d.sim.neighbour(d, p);
					int state = stp.state.get(p);
					boolean designated = n == null || (state == 5 && p != stp.rootPort);
					SimDevice other = n == null ? d : (SimDevice) n[0];
					SimSwitches.Stp os = tree.get(other);
					int oport = n == null ? p : ((Integer) n[1]).intValue();
					Variable[] cols = { new Integer32(p), new Integer32(128), new Integer32(state),
							new Integer32(c.down.contains(p) ? 2 : 1), new Integer32(SimSwitches.PATH_COST),
							bridgeId(stp.rootMac), new Integer32(designated ? stp.cost : os.cost),
							bridgeId(designated ? d.mac : other.mac),
							new OctetString(new byte[] { (byte) 0x80, (byte) (designated ? p : oport) }), new Counter32(state == 5 ? 1 : 0) };
					for (int i = 0; i < cols.length; i++)
						put(m, DOT1D + ".2.15.1." + (i + 1) + "." + p, cols[i]);
				}
			}

			// LLDP-MIB: local system, ports, management address, neighbours
			put(m, LLDP + ".3.1.0", new Integer32(4));
			put(m, LLDP + ".3.2.0", new OctetString(d.mac));
			put(m, LLDP + ".3.3.0", new OctetString(c.name));
			put(m, LLDP + ".3.4.0", new OctetString(d.model));
			put(m, LLDP + ".3.5.0", new OctetString(new byte[] { 0x20 }));
			put(m, LLDP + ".3.6.0", new OctetString(new byte[] { 0x20 }));
			for (int p = 1; p <= d.ports; p++) {
				put(m, LLDP + ".3.7.1.2." + p, new Integer32(3));
				put(m, LLDP + ".3.7.1.3." + p, new OctetString(d.portMac(p)));
				put(m, LLDP + ".3.7.1.4." + p, new OctetString("Port " + p));
			}
			String man = "1.4." + d.ip.getHostAddress();
			put(m, LLDP + ".3.8.1.3." + man, new Integer32(5));
			put(m, LLDP + ".3.8.1.4." + man, new Integer32(2));
			put(m, LLDP + ".3.8.1.5." + man, new Integer32(0));
			put(m, LLDP + ".3.8.1.6." + man, new OID("0.0"));
			for (int p = 1; p <= d.ports; p++) {
				Object[] n = d.sim.neighbour(d, p);
				if (n == null)
					continue;
				SimDevice o = (SimDevice) n[0];
				int op = ((Integer) n[1]).intValue();
				String idx = "0." + p + ".1";
				Variable[] cols = { new Integer32(4), new OctetString(o.mac), new Integer32(3), new OctetString(o.portMac(op)),
						new OctetString("Port " + op), new OctetString(o.running.name), new OctetString(o.model),
						new OctetString(new byte[] { 0x20 }), new OctetString(new byte[] { 0x20 }) };
				for (int i = 0; i < cols.length; i++)
					put(m, LLDP + ".4.1.1." + (i + 4) + "." + idx, cols[i]);
				String rman = idx + ".1.4." + o.ip.getHostAddress();
				put(m, LLDP + ".4.2.1.3." + rman, new Integer32(2));
				put(m, LLDP + ".4.2.1.4." + rman, new Integer32(op));
				put(m, LLDP + ".4.2.1.5." + rman, new OID("0.0"));
			}

			// enterprise: MSR rings and the save action
			String e = msrEntry();
			int bytes = (d.ports + 7) / 8;
			for (SimDevice.Ring r : c.rings.values()) {
				Object[] st = d.sim.ringState(d, r.id);
				byte[] blocked = new byte[bytes];
				int bp = ((Integer) st[3]).intValue();
				if (bp > 0 && bp <= d.ports)
					blocked[(bp - 1) / 8] |= (byte) (0x80 >> ((bp - 1) % 8));
				Variable[] cols = { new Integer32(r.id), new OctetString(r.name), new Integer32(r.version),
						new Integer32(((Integer) st[0]).intValue()), new Integer32(r.port1), new Integer32(r.port2),
						new Integer32(((Integer) st[1]).intValue()), new OctetString(blocked), new Integer32(r.rdh),
						new Integer32(r.rowStatus), new OctetString(((SimDevice) st[2]).mac) };
				for (int i = 0; i < cols.length; i++)
					put(m, e + "." + (i + 1) + "." + r.id, cols[i]);
			}
			put(m, saveOid(), new Integer32(0));
		}
		return m;
	}

	public void processPdu(CommandResponderEvent e) {
		PDU req = e.getPDU();
		if (req == null)
			return;
		int type = req.getType();
		String community = new String(e.getSecurityName());
		if (!community.equals("private") && !(community.equals("public") && type != PDU.SET))
			return;
		boolean v1 = e.getMessageProcessingModel() == MessageProcessingModel.MPv1;
		PDU resp = (PDU) req.clone();
		resp.setType(PDU.RESPONSE);
		if (type == PDU.GET || type == PDU.GETNEXT) {
			resp.setErrorStatus(0);
			resp.setErrorIndex(0);
			TreeMap<OID, Variable> mib = mib();
			for (int i = 0; i < resp.size(); i++) {
				VariableBinding vb = resp.get(i);
				Map.Entry<OID, Variable> en = null;
				if (type == PDU.GET) {
					Variable v = mib.get(vb.getOid());
					if (v != null)
						en = new java.util.AbstractMap.SimpleEntry<OID, Variable>(vb.getOid(), v);
				} else {
					en = mib.higherEntry(vb.getOid());
				}
				if (en == null) {
					if (v1) {
						resp = (PDU) req.clone();
						resp.setType(PDU.RESPONSE);
						resp.setErrorStatus(PDU.noSuchName);
						resp.setErrorIndex(i + 1);
						break;
					}
					vb.setVariable(type == PDU.GETNEXT ? Null.endOfMibView
							: (mib.ceilingKey(vb.getOid()) != null && mib.ceilingKey(vb.getOid()).startsWith(parent(vb.getOid()))
									? Null.noSuchInstance : Null.noSuchObject));
				} else {
					vb.setOid(new OID(en.getKey()));
					vb.setVariable(en.getValue());
				}
			}
		} else if (type == PDU.GETBULK && !v1) {
			int n = req.size();
			int nonRep = Math.max(0, Math.min(req.getNonRepeaters(), n));
			int maxRep = Math.max(0, req.getMaxRepetitions());
			resp.setErrorStatus(0);
			resp.setErrorIndex(0);
			while (resp.size() > 0)
				resp.remove(0);
			TreeMap<OID, Variable> mib = mib();
			OID[] last = new OID[n];
			for (int i = 0; i < n; i++)
				last[i] = req.get(i).getOid();
			int rounds = nonRep == n ? 1 : 1 + maxRep;
			for (int r = 0; r < rounds && resp.size() < 500; r++) {
				for (int i = (r == 0 ? 0 : nonRep); i < n; i++) {
					Map.Entry<OID, Variable> en = mib.higherEntry(last[i]);
					if (en == null) {
						resp.add(new VariableBinding(last[i], Null.endOfMibView));
					} else {
						last[i] = en.getKey();
						resp.add(new VariableBinding(new OID(en.getKey()), en.getValue()));
					}
				}
			}
			while (resp.size() > 1 && resp.getBERLength() > e.getMaxSizeResponsePDU() - 100)
				resp.remove(resp.size() - 1);
		} else if (type == PDU.SET) {
			resp.setErrorStatus(0);
			resp.setErrorIndex(0);
			set(resp, v1);
		} else {
			return;
		}
		try {
			e.getMessageDispatcher().returnResponsePdu(e.getMessageProcessingModel(), e.getSecurityModel(),
					e.getSecurityName(), e.getSecurityLevel(), resp, e.getMaxSizeResponsePDU(), e.getStateReference(),
					new StatusInformation());
			e.setProcessed(true);
		} catch (MessageException ex) {
			ex.printStackTrace();
		}
	}

	private static OID parent(OID o) {
		OID p = new OID(o);
		p.removeLast();
		return p;
	}

	/** Checks every binding, then applies them all (row creation first); the first error stops it. */
	private void set(PDU resp, boolean v1) {
		synchronized (d.sim) {
			for (int i = 0; i < resp.size(); i++) {
				int err = check(resp, resp.get(i));
				if (err != 0) {
					resp.setErrorStatus(v1 ? v1Error(err) : err);
					resp.setErrorIndex(i + 1);
					return;
				}
			}
			for (int pass = 0; pass < 2; pass++)
				for (int i = 0; i < resp.size(); i++)
					if ((msrColumn(resp.get(i).getOid()) == 10) == (pass == 0))
						apply(resp.get(i));
		}
		SimSwitches.log(d, "SNMP set " + resp.getVariableBindings());
	}

	private static int v1Error(int err) {
		if (err == PDU.wrongValue || err == PDU.wrongType || err == PDU.wrongLength || err == PDU.inconsistentValue)
			return PDU.badValue;
		return PDU.noSuchName;
	}

	/** Column of an MSR table OID (mainOID.COL.RING), or -1. */
	private int msrColumn(OID o) {
		OID e = new OID(msrEntry());
		if (!o.startsWith(e) || o.size() != e.size() + 2)
			return -1;
		return o.get(e.size());
	}

	private static boolean creates(PDU pdu, OID rowStatus) {
		for (int i = 0; i < pdu.size(); i++) {
			VariableBinding vb = pdu.get(i);
			if (vb.getOid().equals(rowStatus) && vb.getVariable() instanceof Integer32
					&& (vb.getVariable().toInt() == 4 || vb.getVariable().toInt() == 5))
				return true;
		}
		return false;
	}

	private int check(PDU pdu, VariableBinding vb) {
		OID o = vb.getOid();
		Variable v = vb.getVariable();
		String s = o.toString();
		if (s.equals(SYSTEM + ".4.0") || s.equals(SYSTEM + ".5.0") || s.equals(SYSTEM + ".6.0"))
			return v instanceof OctetString ? (((OctetString) v).length() <= 255 ? 0 : PDU.wrongLength) : PDU.wrongType;
		if (s.startsWith(IF_ENTRY + ".7.") && o.size() == 11) {
			if (!(v instanceof Integer32))
				return PDU.wrongType;
			if (o.last() < 1 || o.last() > d.ports)
				return PDU.noCreation;
			return (v.toInt() == 1 || v.toInt() == 2) ? 0 : PDU.wrongValue;
		}
		if (s.equals(saveOid()))
			return !(v instanceof Integer32) ? PDU.wrongType : (v.toInt() == 1 ? 0 : PDU.wrongValue);
		int col = msrColumn(o);
		if (col == 2 || col == 3 || col == 5 || col == 6 || col == 9 || col == 10) {
			int ring = o.last();
			if (ring < 1 || ring > 16)
				return PDU.noCreation;
			if (col == 2)
				return v instanceof OctetString ? 0 : PDU.wrongType;
			if (!(v instanceof Integer32))
				return PDU.wrongType;
			int x = v.toInt();
			if (col == 10) {
				if (x == 3 || x < 1 || x > 6)
					return PDU.wrongValue;
				return (x == 4 || x == 5 || x == 6 || d.running.rings.containsKey(ring)) ? 0 : PDU.inconsistentValue;
			}
			if (!d.running.rings.containsKey(ring) && !creates(pdu, new OID(msrEntry() + ".10." + ring)))
				return PDU.noCreation;
			if ((col == 5 || col == 6) && (x < 1 || x > d.ports))
				return PDU.wrongValue;
			return 0;
		}
		return PDU.notWritable;
	}

	private void apply(VariableBinding vb) {
		OID o = vb.getOid();
		Variable v = vb.getVariable();
		String s = o.toString();
		SimDevice.Config c = d.running;
		if (s.equals(SYSTEM + ".4.0"))
			c.contact = text(v);
		else if (s.equals(SYSTEM + ".5.0"))
			c.name = text(v);
		else if (s.equals(SYSTEM + ".6.0"))
			c.location = text(v);
		else if (s.startsWith(IF_ENTRY + ".7.")) {
			if (v.toInt() == 2)
				c.down.add(o.last());
			else
				c.down.remove(o.last());
		} else if (s.equals(saveOid())) {
			d.saved = c.copy();
			SimSwitches.log(d, "configuration saved to flash");
		} else {
			int ring = o.last();
			int x = v instanceof Integer32 ? v.toInt() : 0;
			SimDevice.Ring r = c.rings.get(ring);
			switch (msrColumn(o)) {
			case 10:
				if (x == 6)
					c.rings.remove(ring);
				else if (x == 4 || x == 5)
					c.addRing(ring, "Ring" + ring).rowStatus = (x == 4) ? 1 : 2;
				else
					r.rowStatus = x;
				break;
			case 2:
				r.name = text(v);
				break;
			case 3:
				r.version = x;
				break;
			case 5:
				r.port1 = x;
				break;
			case 6:
				r.port2 = x;
				break;
			case 9:
				r.rdh = x;
				break;
			default:
				break;
			}
		}
	}

	private static String text(Variable v) {
		return new String(((OctetString) v).getValue());
	}
}
