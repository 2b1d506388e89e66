/*
 * STAND-IN for one field device (not part of the program), part of the device stand-in SimSwitches.
 */
package com.solbeza.nms.stubs.devices;

import com.solbeza.nms.jetview.TLV.TLV;
import com.solbeza.nms.jetview.TLV.TLVChain;
import com.solbeza.nms.jetview.Utility.Utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for one field device (not part of the program): its state and the UDP/TCP protocols
 * the program speaks to it. TFTP is in SimTftp, SNMP in SimAgent.
 */
class SimDevice {
	static final int JETNET = 0;
	static final int SERIES_4X = 1;
	static final int JETPORT = 2;
	static final String COMPANY = "Solbeza";

	/** Configuration as the device keeps it: running, saved (flash), and as text in Quagga.conf. */
	static class Config {
		String name;
		String location = "Plant floor";
		String contact = "noc";
		String password = "admin";
		TreeSet<Integer> down = new TreeSet<Integer>();
		TreeMap<Integer, Ring> rings = new TreeMap<Integer, Ring>();

		Config copy() {
			Config c = new Config();
			c.name = name;
			c.location = location;
			c.contact = contact;
			c.password = password;
			c.down.addAll(down);
			for (Ring r : rings.values())
				c.rings.put(r.id, r.copy());
			return c;
		}

		Ring addRing(int id, String ringName) {
			Ring r = new Ring();
			r.id = id;
			r.name = ringName;
			rings.put(id, r);
			return r;
		}

		String text(String model) {
			StringBuilder sb = new StringBuilder();
			sb.append("! ").append(model).append(" configuration\n");
			sb.append("hostname ").append(name).append('\n');
			sb.append("snmp-server location ").append(location).append('\n');
			sb.append("snmp-server contact ").append(contact).append('\n');
			sb.append("password ").append(password).append('\n');
			for (Integer p : down)
				sb.append("interface ").append(p).append(" shutdown\n");
			for (Ring r : rings.values())
				sb.append("msr ring ").append(r.id).append(" name ").append(r.name).append(" version ").append(r.version)
						.append(" ports ").append(r.port1).append(' ').append(r.port2).append(" rdh ").append(r.rdh)
						.append(" status ").append(r.rowStatus).append('\n');
			return sb.toString();
		}

		/** Parses text written by text(); lines it does not know are skipped. */
		static Config parse(String text, Config defaults) {
			Config c = defaults.copy();
			c.down.clear();
			c.rings.clear();
			for (String line : text.split("\r?\n")) {
				String[] w = line.trim().split("\\s+");
				try {
					if (w[0].equals("hostname") && w.length > 1)
						c.name = line.trim().substring(9).trim();
					else if (line.trim().startsWith("snmp-server location "))
						c.location = line.trim().substring(21).trim();
					else if (line.trim().startsWith("snmp-server contact "))
						c.contact = line.trim().substring(20).trim();
					else if (w[0].equals("password") && w.length > 1)
						c.password = w[1];
					else if (w[0].equals("interface") && w.length > 2 && w[2].equals("shutdown"))
						c.down.add(Integer.valueOf(w[1]));
					else if (w[0].equals("msr") && w.length >= 14) {
						Ring r = c.addRing(Integer.parseInt(w[2]), w[4]);
						r.version = Integer.parseInt(w[6]);
						r.port1 = Integer.parseInt(w[8]);
						r.port2 = Integer.parseInt(w[9]);
						r.rdh = Integer.parseInt(w[11]);
						r.rowStatus = Integer.parseInt(w[13]);
					}
				} catch (NumberFormatException e) {
					// a malformed line is ignored, as the device's parser would
				}
			}
			return c;
		}
	}

	/** One MSR ring row (enterprise MSR table). */
	static class Ring {
		int id;
		String name;
		int version = 1;
		int port1 = 1;
		int port2 = 2;
		int rdh = 2;
		int rowStatus = 1;

		Ring copy() {
			Ring r = new Ring();
			r.id = id;
			r.name = name;
			r.version = version;
			r.port1 = port1;
			r.port2 = port2;
			r.rdh = rdh;
			r.rowStatus = rowStatus;
			return r;
		}
	}

	final SimSwitches sim;
	final int no;
	final String model;
	final int family;
	final int ports;
	final String sysOid;
	final byte[] mac;
	volatile InetAddress ip;
	int prefix = 24;
	byte[] gateway;
	int fwMajor = 1;
	int fwMinor = 2;
	int[] pendingFw;
	int bootMajor = 1;
	int bootMinor = 0;
	int opMode = 1;
	Config saved;
	Config running;
	volatile long bootTime = System.currentTimeMillis();
	volatile boolean online = true;
	volatile long ledUntil;
	/** files put over TFTP into /home, by remote path; 43 clears them */
	final Map<String, byte[]> staged = new TreeMap<String, byte[]>();
	/** 4X upload in progress: blocks by index */
	private TreeMap<Integer, byte[]> upload = new TreeMap<Integer, byte[]>();
	private int uploadType;
	private long uploadSerial;
	private String pendingUploadCfg;
	private byte[] pendingNet;

	private DatagramSocket tlvSock;
	private DatagramSocket cmdSock;
	private DatagramSocket jpSock;
	private ServerSocket ctlServer;
	private ServerSocket dataServer;
	private SimTftp tftp;
	private SimAgent agent;

	SimDevice(SimSwitches sim, int no, String model, int family, int ports, String sysOid, InetAddress ip) {
		this.sim = sim;
		this.no = no;
		this.model = model;
		this.family = family;
		this.ports = ports;
		this.sysOid = sysOid;
		this.ip = ip;
		this.mac = new byte[] { 0x02, 0x53, 0x42, 0x00, (byte) no, 0x00 };
		byte[] a = ip.getAddress();
		this.gateway = new byte[] { a[0], a[1], a[2], (byte) 254 };
		if (family == SERIES_4X) {
			fwMajor = 2;
			fwMinor = 3;
		}
		saved = factoryConfig();
		running = saved.copy();
	}

	Config factoryConfig() {
		Config c = new Config();
		c.name = model + "-" + no;
		return c;
	}

	String macString() {
		return Utility.getMACString(mac);
	}

	byte[] portMac(int port) {
		byte[] m = mac.clone();
		m[5] = (byte) port;
		return m;
	}

	String version() {
		return "v" + fwMajor + "." + fwMinor;
	}

	byte[] mask() {
		int m = prefix == 0 ? 0 : 0xffffffff << (32 - prefix);
		return new byte[] { (byte) (m >>> 24), (byte) (m >>> 16), (byte) (m >>> 8), (byte) m };
	}

	// ---- sockets

	synchronized void startSockets() throws IOException {
		tlvSock = bindUdp(SimSwitches.TLV_PORT);
		if (family == SERIES_4X)
			cmdSock = bindUdp(SimSwitches.CMD_PORT);
		if (family == JETPORT) {
			jpSock = bindUdp(SimSwitches.JETPORT_PORT);
			ctlServer = new ServerSocket(600, 5, ip);
			dataServer = new ServerSocket(602, 5, ip);
			acceptLoop(ctlServer);
		}
		tftp = new SimTftp(this);
		tftp.start();
		agent = new SimAgent(this);
		agent.start();
	}

	synchronized void stopSockets() {
		close(tlvSock);
		close(cmdSock);
		close(jpSock);
		close(ctlServer);
		close(dataServer);
		if (tftp != null)
			tftp.stop();
		if (agent != null)
			agent.stop();
	}

	private static void close(java.io.Closeable c) {
		try {
			if (c != null)
				c.close();
		} catch (IOException e) {
			// already closed
		}
	}

	private DatagramSocket bindUdp(final int port) throws IOException {
		final DatagramSocket s = new DatagramSocket(null);
		s.setReuseAddress(true);
		s.setBroadcast(true);
		s.bind(new InetSocketAddress(ip, port));
		new Thread(model + " udp " + port) {
			public void run() {
				byte[] buf = new byte[2048];
				while (!s.isClosed()) {
					try {
						DatagramPacket p = new DatagramPacket(buf, buf.length);
						s.receive(p);
						dispatch(port, Arrays.copyOf(buf, p.getLength()), p.getAddress(), p.getPort(), true);
					} catch (Exception e) {
						if (!s.isClosed())
							e.printStackTrace();
					}
				}
			}
		}.start();
		return s;
	}

	private void send(DatagramSocket s, byte[] data, InetAddress to, int port) {
		try {
			if (s != null)
				s.send(new DatagramPacket(data, data.length, to, port));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** A datagram for this device: unicast ones came to its own socket, the others to all. */
	void dispatch(int port, byte[] data, InetAddress from, int fromPort, boolean unicast) {
		if (!online)
			return;
		if (port == SimSwitches.TLV_PORT) {
			TLVChain chain = SimSwitches.parse(data, data.length);
			if (chain != null)
				onTlv(chain, from, fromPort, unicast);
		} else if (port == SimSwitches.CMD_PORT && family == SERIES_4X && data.length >= 12) {
			onCommander(data, from, fromPort);
		} else if (port == SimSwitches.JETPORT_PORT && family == JETPORT) {
			String msg = new String(data, 0, data.length).trim();
			if (msg.startsWith("JETP Search")) {
				SimSwitches.log(this, "JetPort search from " + from.getHostAddress());
				send(jpSock, ("JETP SearchR," + ip.getHostAddress() + "_" + macString()).getBytes(), from, fromPort);
			}
		}
	}

	// ---- UDP 5010 TLV

	private boolean macIs(TLVChain chain) {
		TLV t = chain.getTLV(3, 1);
		return t != null && Arrays.equals(t.getValue(), mac);
	}

	/** company, model, then the reply type, as UDPThread reads them (entry 2 is the type). */
	private TLVChain reply(int type) throws IOException {
		TLVChain c = new TLVChain();
		c.addString(1, COMPANY);
		c.addString(2, model);
		c.addByte(type, 1);
		c.addBytes(3, mac);
		return c;
	}

	private void sendTlv(TLVChain c, InetAddress to, int port) throws IOException {
		send(tlvSock, SimSwitches.bytes(c), to, port);
	}

	void onTlv(TLVChain chain, InetAddress from, int fromPort, boolean unicast) {
		int type = chain.get(0).getType();
		try {
			switch (type) {
			case 7: // discovery; a relayed probe carries the asker's address
				TLV origin = chain.getTLV(SimSwitches.TLV_RELAY_ORIGIN, 1);
				if (origin != null && origin.getLength() == 8) {
					from = InetAddress.getByAddress(Arrays.copyOf(origin.getValue(), 4));
					fromPort = ((origin.getValue()[4] & 0xff) << 24) | ((origin.getValue()[5] & 0xff) << 16)
							| ((origin.getValue()[6] & 0xff) << 8) | (origin.getValue()[7] & 0xff);
				}
				TLVChain c = new TLVChain();
				synchronized (sim) {
					c.addString(1, COMPANY);
					c.addString(2, model);
					c.addNull(8);
					c.addBytes(4, ip.getAddress());
					c.addBytes(5, mask());
					c.addBytes(3, mac);
					c.addString(0x22, version());
					c.addInt(0x5d, opMode);
				}
				SimSwitches.log(this, "discovery from " + from.getHostAddress() + ":" + fromPort);
				sendTlv(c, from, fromPort);
				break;
			case 11: // change IP, answered with 12 from the new address
				if (!macIs(chain) || chain.getTLV(4, 1) == null || chain.getTLV(5, 1) == null)
					break;
				InetAddress nip = InetAddress.getByAddress(chain.getTLV(4, 1).getValue());
				int np = prefixOf(chain.getTLV(5, 1).getValue());
				SimDevice other = sim.byAddress(nip);
				if (other != null && other != this) {
					SimSwitches.log(this, "change IP to " + nip.getHostAddress() + " refused: in use");
					sendTlv(reply(13), from, fromPort);
					break;
				}
				changeIp(nip, np);
				TLVChain ok = reply(12);
				ok.addBytes(4, ip.getAddress());
				ok.addBytes(5, mask());
				sendTlv(ok, from, fromPort);
				break;
			case 44: // reboot; a type 31 entry marks the reboot after a firmware upgrade
				if (macIs(chain))
					reboot();
				break;
			case 45: // factory default
				if (macIs(chain)) {
					synchronized (sim) {
						saved = factoryConfig();
						running = saved.copy();
						opMode = 1;
					}
					SimSwitches.log(this, "factory default");
				}
				break;
			case 50: // save running configuration to flash
				synchronized (sim) {
					saved = running.copy();
				}
				break;
			// The stub only logs the signal and keeps ledUntil five seconds ahead; it has no LED,
			// unlike a real device, which signals on its own LED while the requests keep coming.
			case 91: // LED signal on, repeated by the service every 2 s; it blinks until they stop
				long now = System.currentTimeMillis();
				if (ledUntil < now)
					SimSwitches.log(this, "LED signal on");
				ledUntil = now + 5000;
				break;
			case 92:
				ledUntil = 0;
				SimSwitches.log(this, "LED signal off");
				break;
			case 43: // clear the files put over TFTP
				if (unicast) {
					synchronized (sim) {
						staged.clear();
					}
				}
				break;
			case 21: // configuration backup: the file was fetched over TFTP before this
				if (unicast)
					sendTlv(reply(22), from, fromPort);
				break;
			case 24: // configuration restore from /home/Quagga.conf
				if (unicast) {
					boolean done;
					synchronized (sim) {
						byte[] f = staged.remove("/home/Quagga.conf");
						done = f != null;
						if (done) {
							saved = Config.parse(new String(f, "ISO-8859-1"), factoryConfig());
							running = saved.copy();
						}
					}
					SimSwitches.log(this, "configuration restore " + (done ? "done" : "failed"));
					sendTlv(reply(done ? 25 : 26), from, fromPort);
				}
				break;
			case 27: // load default configuration
				if (unicast) {
					synchronized (sim) {
						running = factoryConfig();
						running.password = saved.password;
						saved = running.copy();
					}
					sendTlv(reply(27), from, fromPort);
				}
				break;
			case 31: // firmware upgrade from /home/firmware.bin, takes effect at the next reboot
			case 35: // bootloader upgrade from /home/bootloader.bin
				if (unicast) {
					byte[] f;
					synchronized (sim) {
						f = staged.remove(type == 31 ? "/home/firmware.bin" : "/home/bootloader.bin");
					}
					int[] v = f != null ? versionOf(f) : null;
					// A fixed two-second wait is all the burning there is. Only the version found
					// in the image is kept, as pendingFw or the bootloader numbers; the image
					// bytes themselves are dropped, unlike a real upgrade, which writes the image.
					if (v != null)
						sleep(2000); // burning
					synchronized (sim) {
						if (v != null && type == 31)
							pendingFw = v;
						else if (v != null) {
							bootMajor = v[0];
							bootMinor = v[1];
						}
					}
					SimSwitches.log(this, (type == 31 ? "firmware" : "bootloader") + " upgrade "
							+ (v != null ? "done" : f != null ? "refused: a bad image, no version in it" : "failed"));
					sendTlv(reply(v != null ? type + 1 : type + 2), from, fromPort);
				}
				break;
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	static int prefixOf(byte[] mask) {
		int n = 0;
		for (byte b : mask)
			n += Integer.bitCount(b & 0xff);
		return n;
	}

	/** "v<major>.<minor>" found in the file; null for a bad image (empty, or no version in it). */
	static int[] versionOf(byte[] file) {
		String s;
		try {
			s = new String(file, 0, Math.min(file.length, 65536), "ISO-8859-1");
		} catch (IOException e) {
			s = "";
		}
		Matcher m = Pattern.compile("[vV](\\d{1,3})\\.(\\d{1,3})").matcher(s);
		if (m.find())
			return new int[] { Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) };
		return null;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Takes the new address: sockets move with it. */
	void changeIp(InetAddress nip, int np) throws IOException {
		synchronized (this) {
			if (nip.equals(ip) && np == prefix)
				return;
			stopSockets();
			sim.delAddress(ip, prefix);
			sim.addAddress(nip, np);
			SimSwitches.log(this, "address " + ip.getHostAddress() + " -> " + nip.getHostAddress() + "/" + np);
			synchronized (sim) {
				ip = nip;
				prefix = np;
			}
			startSockets();
		}
	}

	/** Goes off the network for the reboot time; unsaved changes are lost, new firmware runs. */
	void reboot() {
		synchronized (sim) {
			if (!online)
				return;
			online = false;
		}
		// The reboot is imitated by closing the sockets and dropping the address for the fixed
		// sim.rebootMillis, then reopening them. No boot sequence runs, only the swap to pendingFw
		// and the reload of running from saved.
		new Thread(model + " reboot") {
			public void run() {
				SimSwitches.log(SimDevice.this, "rebooting");
				stopSockets();
				sim.delAddress(ip, prefix);
				SimDevice.sleep(sim.rebootMillis);
				synchronized (sim) {
					if (pendingFw != null) {
						fwMajor = pendingFw[0];
						fwMinor = pendingFw[1];
						pendingFw = null;
					}
					running = saved.copy();
					bootTime = System.currentTimeMillis();
					ledUntil = 0;
					online = true;
				}
				sim.addAddress(ip, prefix);
				try {
					startSockets();
				} catch (IOException e) {
					e.printStackTrace();
				}
				SimSwitches.log(SimDevice.this, "up again, firmware " + version());
			}
		}.start();
	}

	// ---- files (TFTP)

	/** Content for a TFTP read, or null when there is no such file. */
	byte[] readFile(String path) throws IOException {
		if (path.equals("/usr/etc/config/Quagga.conf")) {
			synchronized (sim) {
				return running.text(model).getBytes("ISO-8859-1");
			}
		}
		return null;
	}

	/** The flash configuration, or a file the upgrade and restore commands take from /home. */
	static boolean writable(String path) {
		return path.equals("/usr/etc/config/Quagga.conf") || path.equals("/home/Quagga.conf")
				|| path.equals("/home/firmware.bin") || path.equals("/home/bootloader.bin");
	}

	/** Stores a TFTP write; false refuses the path. The flash configuration is read at once. */
	boolean writeFile(String path, byte[] data) throws IOException {
		if (!writable(path))
			return false;
		synchronized (sim) {
			if (path.equals("/usr/etc/config/Quagga.conf")) {
				saved = Config.parse(new String(data, "ISO-8859-1"), factoryConfig());
				running = saved.copy();
			} else {
				staged.put(path, data);
			}
		}
		SimSwitches.log(this, "file " + path + " written (" + data.length + " bytes)");
		return true;
	}

	// ---- UDP 1638 commander messages (4X series)

	private byte[] frame(int type, int sub, int status) {
		byte[] r = new byte[12 + sub];
		r[1] = (byte) type;
		r[3] = (byte) status;
		r[5] = (byte) sub;
		System.arraycopy(mac, 0, r, 6, 6);
		return r;
	}

	void onCommander(byte[] b, InetAddress from, int port) {
		int type = b[1];
		if (type == 0 && b[5] == 4) {
			// discovery: the model number as hex digits in bytes 13-15
			byte[] r = frame(0, 0x28, 0);
			String digits = model.replaceAll("\\D", "");
			for (int i = 0; i < 3 && digits.length() >= 2 * (i + 1); i++)
				r[15 - i] = (byte) Integer.parseInt(digits.substring(digits.length() - 2 * (i + 1), digits.length() - 2 * i), 16);
			send(cmdSock, r, from, port);
			return;
		}
		if (!Arrays.equals(Arrays.copyOfRange(b, 6, 12), mac))
			return;
		byte[] r;
		switch (type) {
		case 5: // system information
			r = frame(5, 14, 0);
			synchronized (sim) {
				r[18] = (byte) fwMajor;
				r[19] = (byte) fwMinor;
			}
			send(cmdSock, r, from, port);
			break;
		case 7: // network information
			r = frame(7, 23, 0);
			synchronized (sim) {
				System.arraycopy(ip.getAddress(), 0, r, 15, 4);
				System.arraycopy(mask(), 0, r, 19, 4);
				System.arraycopy(gateway, 0, r, 23, 4);
			}
			send(cmdSock, r, from, port);
			break;
		case 9: // authentication: account at 12-27, password at 28-43
			String id = b.length >= 28 ? new String(b, 12, 16).trim() : "";
			String pw = b.length >= 44 ? new String(b, 28, 16).trim() : "";
			boolean ok;
			synchronized (sim) {
				ok = id.equals("admin") && pw.equals(running.password);
			}
			send(cmdSock, frame(9, 4, ok ? 0 : 1), from, port);
			break;
		case 4: // reboot, acknowledged first
			send(cmdSock, frame(4, 4, 0), from, port);
			new Thread() {
				public void run() {
					SimDevice.sleep(1500);
					reboot();
				}
			}.start();
			break;
		case 8: // edit network settings, applied at commit
			if (b.length >= 25) {
				pendingNet = Arrays.copyOfRange(b, 13, 25);
				send(cmdSock, frame(8, 4, 0), from, port);
			}
			break;
		case 10: // commit to flash
			send(cmdSock, frame(10, 4, 0), from, port);
			synchronized (sim) {
				if (pendingUploadCfg != null)
					running = Config.parse(pendingUploadCfg, factoryConfig());
				pendingUploadCfg = null;
				saved = running.copy();
			}
			if (pendingNet != null) {
				byte[] n = pendingNet;
				pendingNet = null;
				try {
					gateway = Arrays.copyOfRange(n, 8, 12);
					changeIp(InetAddress.getByAddress(Arrays.copyOfRange(n, 0, 4)), prefixOf(Arrays.copyOfRange(n, 4, 8)));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
		case 2: // configuration download, block index in byte 13
			r = new byte[526];
			System.arraycopy(frame(2, 2, 0), 0, r, 0, 12);
			r[13] = b[13];
			try {
				byte[] f = readFile("/usr/etc/config/Quagga.conf");
				int off = (b[13] & 0xff) * 512;
				if (off < f.length)
					System.arraycopy(f, off, r, 14, Math.min(512, f.length - off));
			} catch (IOException e) {
				e.printStackTrace();
			}
			send(cmdSock, r, from, port);
			break;
		case 1: // firmware upload block
		case 3: // configuration upload block
			if (b.length >= 526)
				uploadBlock(type, ((b[12] & 0xff) << 8) | (b[13] & 0xff), Arrays.copyOfRange(b, 14, 526), from, port);
			break;
		default:
			break;
		}
	}

	/**
	 * Acks each block. A configuration ends with block 1023; a firmware ends when no block came for
	 * 1.5 s. Then the upload-finished frame goes to the sender.
	 */
	private void uploadBlock(final int type, int index, byte[] data, final InetAddress from, final int port) {
		final long serial;
		synchronized (this) {
			if (index == 0 || type != uploadType)
				upload.clear();
			uploadType = type;
			upload.put(index, data);
			serial = ++uploadSerial;
		}
		byte[] ack = frame(type, 2, 0);
		ack[12] = (byte) (index >> 8);
		ack[13] = (byte) index;
		send(cmdSock, ack, from, port);
		if (type == 3 && index == 1023) {
			finishUpload(from, port);
		} else if (type == 1) {
			new Thread() {
				public void run() {
					SimDevice.sleep(1500);
					synchronized (SimDevice.this) {
						if (serial != uploadSerial)
							return;
					}
					finishUpload(from, port);
				}
			}.start();
		}
	}

	private void finishUpload(InetAddress from, int port) {
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		int type;
		synchronized (this) {
			for (byte[] blk : upload.values())
				all.write(blk, 0, blk.length);
			upload.clear();
			type = uploadType;
			uploadSerial++;
		}
		byte[] f = all.toByteArray();
		int[] v = type == 1 ? versionOf(f) : null;
		if (type == 1 && v == null) {
			// no finished acknowledgement: the program's wait for it ends as a failed upgrade
			SimSwitches.log(this, "firmware upload refused: a bad image, no version in it (" + f.length + " bytes)");
			return;
		}
		synchronized (sim) {
			if (type == 1) {
				pendingFw = v;
			} else {
				int end = 0;
				while (end < f.length && f[end] != 0)
					end++;
				try {
					pendingUploadCfg = new String(f, 0, end, "ISO-8859-1");
				} catch (IOException e) {
					pendingUploadCfg = null;
				}
			}
		}
		SimSwitches.log(this, (type == 1 ? "firmware" : "configuration") + " upload finished (" + f.length + " bytes)");
		byte[] r = frame(1, 4, 0);
		r[15] = 3;
		send(cmdSock, r, from, port);
	}

	// ---- JetPort TCP 600 (commands) and 602 (file data)

	private void acceptLoop(final ServerSocket server) {
		new Thread(model + " tcp 600") {
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket s = server.accept();
						new Thread(model + " tcp 600 session") {
							public void run() {
								session(s);
							}
						}.start();
					} catch (IOException e) {
						if (!server.isClosed())
							e.printStackTrace();
					}
				}
			}
		}.start();
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) >= 0 && c != '\n')
			sb.append((char) c);
		return sb.toString().trim();
	}

	private static String pad(String s, int n) {
		StringBuilder sb = new StringBuilder(s);
		while (sb.length() < n)
			sb.append(' ');
		return sb.toString();
	}

	/** Reads len bytes (or to the end) from the next connection on TCP 602. */
	private byte[] receiveData(long len) throws IOException {
		dataServer.setSoTimeout(10000);
		Socket d = dataServer.accept();
		try {
			d.setSoTimeout(10000);
			InputStream in = d.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[1460];
			int n;
			while (buf.size() < len && (n = in.read(b)) > 0)
				buf.write(b, 0, n);
			return buf.toByteArray();
		} finally {
			d.close();
		}
	}

	private void session(Socket s) {
		try {
			s.setSoTimeout(15000);
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			String line = readLine(in);
			String[] w = line.split("\\s+");
			SimSwitches.log(this, "JetPort command '" + line + "'");
			if (w[0].equals("getdevinfoB")) {
				String info;
				synchronized (sim) {
					info = pad(model, 32) + pad(ip.getHostAddress(), 64) + pad(Utility.getIPString(mask()), 16);
					info = pad(info, 512) + pad(fwMajor + "." + fwMinor, 4);
				}
				out.write(pad(info, 1460).getBytes("ISO-8859-1"));
			} else if (w[0].equals("loaddefault")) {
				synchronized (sim) {
					saved = factoryConfig();
					running = saved.copy();
				}
			} else if (w[0].equals("reboot")) {
				reboot();
			} else if (w[0].equals("saveconf")) {
				synchronized (sim) {
					saved = running.copy();
				}
				out.write(pad(" saveconf OK", 28).getBytes("ISO-8859-1"));
			} else if (w[0].equals("export")) {
				byte[] f = readFile("/usr/etc/config/Quagga.conf");
				out.write(("File Length=" + f.length + "\n\r").getBytes("ISO-8859-1"));
				out.write(f);
			} else if (w[0].equals("import") && w.length > 1) {
				byte[] f = receiveData(Long.parseLong(w[1]));
				writeFile("/usr/etc/config/Quagga.conf", f);
			} else if (w[0].equals("updatefirmware") && w.length > 1) {
				byte[] f = receiveData(Long.parseLong(w[1]));
				int[] v = versionOf(f);
				if (v == null) {
					SimSwitches.log(this, "firmware refused: a bad image, no version in it (" + f.length + " bytes)");
					out.write("Update FW FAIL\r\n".getBytes("ISO-8859-1"));
				} else {
					synchronized (sim) {
						pendingFw = v;
					}
					SimSwitches.log(this, "firmware received (" + f.length + " bytes)");
					out.write("Update FW OK\r\n".getBytes("ISO-8859-1"));
				}
			}
			out.flush();
		} catch (Exception e) {
			SimSwitches.log(this, "JetPort session: " + e);
		} finally {
			close(s);
		}
	}
}
