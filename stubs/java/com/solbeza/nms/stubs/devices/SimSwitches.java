/*
 * STAND-IN for the field devices (not part of the program): plays several switches at once inside
 * the device namespace of stubs/netns, each at its own address with its own MAC, model and state,
 * answering UDP 5010 TLV, UDP 1638 commander, JetPort UDP 601 / TCP 600-602, TFTP and SNMP as the
 * program sends them. State lives in memory only. Started by "stubs/netns devices".
 */
package com.solbeza.nms.stubs.devices;

import com.solbeza.nms.jetview.TLV.TLV;
import com.solbeza.nms.jetview.TLV.TLVChain;
import com.solbeza.nms.jetview.Utility.KByteArrayOutputStream;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * usage: SimSwitches devices IFNAME IP... [--reboot-seconds N] [--error DEVNO]
 *        SimSwitches relay BROADCAST   (runs in the program's namespace: hands the Linux discovery
 *                                        probe, which the kernel delivers locally, on to the devices)
 *
 * Devices 1-5 are switches joined into one ring through ports 1 and 2 (LLDP, STP and MSR ring 1);
 * port 3 of each has an end host; device 6, a JetPort, hangs off port 5 of device 1.
 */
public class SimSwitches {
	static final int TLV_PORT = 5010;
	static final int CMD_PORT = 1638;
	static final int JETPORT_PORT = 601;
	static final String MCAST_GROUP = "239.255.10.25";
	/** TLV the relay appends to a discovery probe: the asker's address (4 bytes) and port (int). */
	static final int TLV_RELAY_ORIGIN = 0x5e01;

	final List<SimDevice> devices = new ArrayList<SimDevice>();
	/** links between devices: {devA, portA, devB, portB}, device numbers 1-based */
	final List<int[]> links = new ArrayList<int[]>();
	final String ifName;
	int rebootMillis = 5000;

	SimSwitches(String ifName) {
		this.ifName = ifName;
	}

	public static void main(String[] args) throws Exception {
		if (args.length >= 2 && args[0].equals("relay")) {
			relay(InetAddress.getByName(args[1]));
			return;
		}
		if (args.length < 3 || !args[0].equals("devices")) {
			System.err.println("usage: SimSwitches devices IFNAME IP... [--reboot-seconds N] [--error DEVNO]"
					+ " | SimSwitches relay BROADCAST");
			System.exit(2);
		}
		SimSwitches sim = new SimSwitches(args[1]);
		List<InetAddress> ips = new ArrayList<InetAddress>();
		int errorDevice = 0;
		for (int i = 2; i < args.length; i++) {
			if (args[i].equals("--reboot-seconds")) {
				sim.rebootMillis = Integer.parseInt(args[++i]) * 1000;
			} else if (args[i].equals("--error")) {
				errorDevice = Integer.parseInt(args[++i]);
			} else {
				ips.add(InetAddress.getByName(args[i]));
			}
		}
		sim.build(ips);
		if (errorDevice > 0 && errorDevice <= sim.devices.size())
			sim.devices.get(errorDevice - 1).opMode = 0x63;
		sim.start();
	}

	/** The fixed cast, one per given address (at most six). */
	void build(List<InetAddress> ips) {
		String[][] cast = {
				// model, family, ports, sysObjectID
				{ "JetNet5010G", "0", "10", "1.3.6.1.4.1.24062.2.2.1" },
				{ "JetNet4510", "0", "10", "1.3.6.1.4.1.24062.2.2.2" },
				{ "JetNet4706", "0", "7", "1.3.6.1.4.1.24062.2.2.3" },
				{ "JetNet5728G-24P", "0", "28", "1.3.6.1.4.1.24062.2.3.1" },
				{ "JetNet4508", "1", "8", "1.3.6.1.4.1.24062.2.2.4" },
				{ "JetPort5201", "2", "1", "1.3.6.1.4.1.24062.2.4.1" } };
		int n = Math.min(ips.size(), cast.length);
		int ring = 0;
		for (int i = 0; i < n; i++) {
			String[] c = cast[i];
			SimDevice d = new SimDevice(this, i + 1, c[0], Integer.parseInt(c[1]), Integer.parseInt(c[2]), c[3], ips.get(i));
			devices.add(d);
			if (d.family != SimDevice.JETPORT)
				ring++;
		}
		// the ring: port 2 of each switch to port 1 of the next
		for (int i = 1; ring > 1 && i <= ring; i++) {
			if (ring == 2 && i == 2)
				break;
			links.add(new int[] { i, 2, i % ring + 1, 1 });
		}
		if (n > ring)
			links.add(new int[] { 1, 5, ring + 1, 1 });
		for (SimDevice d : devices) {
			if (d.family != SimDevice.JETPORT && ring > 1)
				d.saved.addRing(1, "Ring1");
			d.running = d.saved.copy();
		}
	}

	void start() {
		try {
			// the devices' own sockets first: SNMP's bind fails when another instance runs
			for (SimDevice d : devices) {
				d.startSockets();
				log(d, "up at " + d.ip.getHostAddress() + " mac " + d.macString() + " model " + d.model);
			}
			NetworkInterface nif = NetworkInterface.getByName(ifName);
			MulticastSocket tlv = new MulticastSocket(null);
			tlv.setReuseAddress(true);
			tlv.bind(new InetSocketAddress(TLV_PORT));
			tlv.joinGroup(new InetSocketAddress(InetAddress.getByName(MCAST_GROUP), TLV_PORT), nif);
			listen(tlv, TLV_PORT);
			listen(wildcard(CMD_PORT), CMD_PORT);
			listen(wildcard(JETPORT_PORT), JETPORT_PORT);
		} catch (IOException e) {
			System.err.println("device stand-in cannot start (is one already running?): " + e);
			System.exit(1);
		}
	}

	static DatagramSocket wildcard(int port) throws IOException {
		DatagramSocket s = new DatagramSocket(null);
		s.setReuseAddress(true);
		s.bind(new InetSocketAddress(port));
		return s;
	}

	/** Reads broadcast/multicast datagrams and hands each to every device. */
	void listen(final DatagramSocket s, final int port) {
		Thread t = new Thread("wildcard " + port) {
			public void run() {
				byte[] buf = new byte[2048];
				while (!s.isClosed()) {
					try {
						DatagramPacket p = new DatagramPacket(buf, buf.length);
						s.receive(p);
						byte[] data = new byte[p.getLength()];
						System.arraycopy(buf, 0, data, 0, data.length);
						for (SimDevice d : devices)
							d.dispatch(port, data, p.getAddress(), p.getPort(), false);
					} catch (Exception e) {
						if (!s.isClosed())
							e.printStackTrace();
					}
				}
			}
		};
		t.setDaemon(false);
		t.start();
	}

	/** Relay mode: forwards discovery probes that arrive locally to the devices' broadcast. */
	static void relay(InetAddress bcast) throws IOException {
		DatagramSocket s = wildcard(TLV_PORT);
		s.setBroadcast(true);
		byte[] buf = new byte[2048];
		System.out.println("relay: discovery probes on UDP " + TLV_PORT + " go on to " + bcast.getHostAddress());
		while (true) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			s.receive(p);
			TLVChain chain = parse(buf, p.getLength());
			// only the probe Linux sends (value 0); broadcast looped back here already reached the devices
			if (chain == null || chain.get(0).getType() != 7 || intOf(chain.get(0)) != 0
					|| chain.getTLV(TLV_RELAY_ORIGIN, 1) != null)
				continue;
			KByteArrayOutputStream o = new KByteArrayOutputStream();
			o.write(p.getAddress().getAddress());
			o.writeInt(p.getPort());
			chain.addBytes(TLV_RELAY_ORIGIN, o.toByteArray());
			byte[] out = bytes(chain);
			s.send(new DatagramPacket(out, out.length, bcast, TLV_PORT));
		}
	}

	static TLVChain parse(byte[] buf, int len) {
		try {
			TLVChain c = new TLVChain().readTLVChain(buf, len);
			return (c == null || c.isEmpty()) ? null : c;
		} catch (IOException e) {
			return null;
		}
	}

	static byte[] bytes(TLVChain chain) throws IOException {
		KByteArrayOutputStream o = new KByteArrayOutputStream();
		chain.writeTLVChain(o, chain);
		return o.toByteArray();
	}

	static int intOf(TLV t) {
		try {
			return t.getValueInt();
		} catch (IOException e) {
			return -1;
		}
	}

	// ---- addresses in the device namespace

	void addAddress(InetAddress a, int prefix) {
		ip("addr", "add", a.getHostAddress() + "/" + prefix, "dev", ifName);
	}

	void delAddress(InetAddress a, int prefix) {
		ip("addr", "del", a.getHostAddress() + "/" + prefix, "dev", ifName);
	}

	private void ip(String... args) {
		String[] cmd = new String[args.length + 1];
		cmd[0] = "ip";
		System.arraycopy(args, 0, cmd, 1, args.length);
		try {
			Process p = new ProcessBuilder(cmd).inheritIO().start();
			p.waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	SimDevice byAddress(InetAddress a) {
		for (SimDevice d : devices)
			if (d.ip.equals(a))
				return d;
		return null;
	}

	// ---- topology: links, LLDP, STP, MSR (callers hold the lock on this object)

	/** {neighbour device, neighbour port} on port of d when that link is up, else null. */
	Object[] neighbour(SimDevice d, int port) {
		for (int[] l : links) {
			SimDevice other = null;
			int op = 0;
			if (l[0] == d.no && l[1] == port) {
				other = devices.get(l[2] - 1);
				op = l[3];
			} else if (l[2] == d.no && l[3] == port) {
				other = devices.get(l[0] - 1);
				op = l[1];
			}
			if (other != null)
				return (linkUp(d, port) && linkUp(other, op)) ? new Object[] { other, Integer.valueOf(op) } : null;
		}
		return null;
	}

	private boolean linkUp(SimDevice d, int port) {
		return d.online && !d.running.down.contains(Integer.valueOf(port));
	}

	/** Oper status: up for linked ports whose link is up, and for each switch's end-host port 3. */
	boolean portUp(SimDevice d, int port) {
		for (int[] l : links)
			if ((l[0] == d.no && l[1] == port) || (l[2] == d.no && l[3] == port))
				return neighbour(d, port) != null;
		return port == 3 && d.family != SimDevice.JETPORT && linkUp(d, port);
	}

	static final int PATH_COST = 200000;

	/** Spanning tree as the bridges would settle it: per bridge root id, cost, root port, port states. */
	class Stp {
		byte[] rootMac;
		int cost;
		int rootPort;
		Map<Integer, Integer> state = new HashMap<Integer, Integer>();
	}

	Map<SimDevice, Stp> spanningTree() {
		Map<SimDevice, Stp> res = new HashMap<SimDevice, Stp>();
		for (SimDevice start : devices) {
			if (start.family == SimDevice.JETPORT || !start.online || res.containsKey(start))
				continue;
			// the component of start, by breadth-first search, then its lowest MAC is the root
			List<SimDevice> comp = new ArrayList<SimDevice>();
			comp.add(start);
			for (int i = 0; i < comp.size(); i++)
				for (int p = 1; p <= comp.get(i).ports; p++) {
					Object[] n = neighbour(comp.get(i), p);
					if (n != null && ((SimDevice) n[0]).family != SimDevice.JETPORT && !comp.contains(n[0]))
						comp.add((SimDevice) n[0]);
				}
			SimDevice root = start;
			for (SimDevice d : comp)
				if (compareMac(d.mac, root.mac) < 0)
					root = d;
			Map<SimDevice, Integer> hops = new HashMap<SimDevice, Integer>();
			List<SimDevice> queue = new ArrayList<SimDevice>();
			hops.put(root, 0);
			queue.add(root);
			for (int i = 0; i < queue.size(); i++) {
				SimDevice d = queue.get(i);
				for (int p = 1; p <= d.ports; p++) {
					Object[] n = neighbour(d, p);
					if (n != null && comp.contains(n[0]) && !hops.containsKey(n[0])) {
						hops.put((SimDevice) n[0], hops.get(d) + 1);
						queue.add((SimDevice) n[0]);
					}
				}
			}
			for (SimDevice d : comp) {
				Stp s = new Stp();
				s.rootMac = root.mac;
				s.cost = hops.get(d) * PATH_COST;
				SimDevice best = null;
				for (int p = 1; d != root && p <= d.ports; p++) {
					Object[] n = neighbour(d, p);
					if (n == null || !comp.contains(n[0]) || hops.get(n[0]) != hops.get(d) - 1)
						continue;
					if (best == null || compareMac(((SimDevice) n[0]).mac, best.mac) < 0) {
						best = (SimDevice) n[0];
						s.rootPort = p;
					}
				}
				res.put(d, s);
			}
			for (SimDevice d : comp) {
				Stp s = res.get(d);
				for (int p = 1; p <= d.ports; p++) {
					Object[] n = neighbour(d, p);
					int st;
					if (n == null || !comp.contains(n[0])) {
						st = portUp(d, p) ? 5 : 1;
					} else {
						SimDevice o = (SimDevice) n[0];
						Stp os = res.get(o);
						if (p == s.rootPort || os.rootPort == ((Integer) n[1]).intValue())
							st = 5;
						else if (s.cost < os.cost || (s.cost == os.cost && compareMac(d.mac, o.mac) < 0))
							st = 5;
						else
							st = 2;
					}
					s.state.put(p, st);
				}
			}
		}
		return res;
	}

	static int compareMac(byte[] a, byte[] b) {
		for (int i = 0; i < 6; i++)
			if (a[i] != b[i])
				return (a[i] & 0xff) - (b[i] & 0xff);
		return 0;
	}

	/** MSR ring id's state for d: {role, status, ring master (SimDevice), blocked port or 0}. */
	Object[] ringState(SimDevice d, int id) {
		SimDevice.Ring r = d.running.rings.get(id);
		if (r == null || r.rowStatus != 1 || !d.online)
			return new Object[] { 1, 1, d, 0 };
		List<SimDevice> members = new ArrayList<SimDevice>();
		boolean closed = true;
		for (SimDevice o : devices) {
			if (o.family == SimDevice.JETPORT)
				continue;
			SimDevice.Ring or = o.running.rings.get(id);
			boolean member = o.online && or != null && or.rowStatus == 1;
			if (member)
				members.add(o);
			if (!member || !((or.port1 == 1 && or.port2 == 2) || (or.port1 == 2 && or.port2 == 1))
					|| neighbour(o, 1) == null || neighbour(o, 2) == null)
				closed = false;
		}
		SimDevice rm = d;
		for (SimDevice o : members)
			if (compareMac(o.mac, rm.mac) < 0)
				rm = o;
		int role = (rm == d) ? 2 : 3;
		int status = closed ? 2 : 3;
		int blocked = (rm == d && closed) ? r.port2 : 0;
		return new Object[] { role, status, rm, blocked };
	}

	static void log(SimDevice d, String msg) {
		System.out.println("[" + (d == null ? "sim" : d.no + " " + d.model) + "] " + msg);
	}
}
