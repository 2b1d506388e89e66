/*
 * Receives TLV command datagrams from clients on one UDP socket, answers session, login and
 * keepalive commands directly, and hands every other command from a logged-in client to a bounded
 * queue that a QueueRunner thread drains. The receive loop in run, the QueueRunner thread and a
 * daemon timer share clientMap, so it is a concurrent map. The timer evicts clients whose
 * keepalives lapsed, and the push and reply helpers build replies and broadcasts with makeChain
 * and send them from the same socket. A client must log in for monitoring before its queued
 * commands, edit login or map broadcasts are accepted.
 */
package com.solbeza.nms.daemon;

import com.solbeza.nms.daemon.handle.ClientInfo;
import com.solbeza.nms.jetdb.JetDbJetDevice;
import com.solbeza.nms.jetview.TLV.TLV;
import com.solbeza.nms.jetview.TLV.TLVChain;
import com.solbeza.nms.jetview.TLV.TLVType;
import com.solbeza.nms.jetview.Utility.KByteArrayOutputStream;
import com.solbeza.nms.preferences.Preferences;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * UDP server of the service. Each datagram is one TLVChain whose first TLV names the command.
 * Session, login and keepalive commands are answered here, the rest are queued for QueueRunner.
 * Updates raised by the service are pushed to every logged-in client.
 */
public class TLVServer implements Runnable, TLVType {
	/** UDP port of the service, TLVClient sends to it */
	public static final int TLV_SERVER_PORT = 7010;
	// devices take TLV commands on this port
	private static final int DEVICE_PORT = 5010;
	/**
	 * Timeout in milliseconds: with a period of 10 s and a count of 3 a client is dropped after
	 * 30000 ms without any datagram.
	 */
	private static final long CLIENT_TIMEOUT = Preferences.REMOTE_ACCESS_KEEPALIVE_PERIOD
			* Preferences.REMOTE_ACCESS_KEEPALIVE_TIMEOUT_COUNT * 1000L;
	static Logger logger = Logger.getLogger(TLVServer.class);

	private JetViewProService master;
	private DatagramSocket socket;
	/**
	 * Keyed by host address alone, so each host has at most one entry; the port stored in
	 * ClientInfo decides whether a datagram belongs to it.
	 */
	private Map<InetAddress, ClientInfo> clientMap = new ConcurrentHashMap<InetAddress, ClientInfo>();
	/**
	 * Bounded so the receive loop never blocks; handle uses offer and drops a command when the
	 * queue is full.
	 */
	private BlockingQueue<TLVCmd> queue = new ArrayBlockingQueue<TLVCmd>(Preferences.MAX_TLV_QUEUE_LENGTH);
	/**
	 * Created as a daemon timer, so it does not keep the JVM alive.
	 */
	private Timer clientTimer = new Timer(true);

	public TLVServer(JetViewProService service) throws SocketException {
		master = service;
		socket = new DatagramSocket(TLV_SERVER_PORT);
		// QueueRunner gets the same map, socket and queue, so its replies leave from this server's
		// port and it sees logins and evictions made here.
		new Thread(new QueueRunner(master, clientMap, this, socket, queue)).start();
		// drop the clients whose keepalives stopped
		long period = Preferences.REMOTE_ACCESS_KEEPALIVE_PERIOD * 1000L;
		clientTimer.schedule(new TimerTask() {
			public void run() {
				long now = System.currentTimeMillis();
				Iterator<ClientInfo> it = clientMap.values().iterator();
				while (it.hasNext()) {
					ClientInfo client = it.next();
					// Any datagram from a known client refreshes lastKeepalive in handle, not only
					// keepalive commands.
					if (now - client.getLastKeepalive() > CLIENT_TIMEOUT) {
						logger.info("client " + client.getAddress().getHostAddress() + " timed out");
						it.remove();
					}
				}
			}
		}, period, period);
		logger.info("TLV server listens on UDP " + TLV_SERVER_PORT);
	}

	public void run() {
		// The buffer is reused for every datagram; it is parsed before the next receive, and
		// packet.getLength limits parsing to the bytes just received.
		byte[] buf = new byte[65536];
		while (true) {
			try {
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				socket.receive(packet);
				TLVChain chain = new TLVChain().parseTLVFromByte(buf, packet.getLength());
				if (chain == null || chain.isEmpty())
					continue;
				handle(chain, packet.getAddress(), packet.getPort());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void handle(TLVChain chain, InetAddress source, int port) throws IOException {
		TLV tlv = chain.get(0);
		ClientInfo client = clientMap.get(source);
		// A datagram from a logged-in host but another port is treated as coming from an unknown
		// client and does not refresh the entry.
		if (client != null && client.getPort() != port)
			client = null;
		if (client != null)
			client.keepalive();

		switch (tlv.getType()) {
		case TLV_CMD_REGISTER:
			reply(source, port, TLV_CMD_REGISTER_ACK);
			break;
		case TLV_CMD_PING:
			reply(source, port, TLV_CMD_PING);
			break;
		case TLV_CMD_FIN:
			// The reply is sent even when no entry existed.
			if (client != null)
				clientMap.remove(source);
			reply(source, port, TLV_CMD_FIN_ACK);
			break;
		case TLV_CMD_REMOTE_ACCESS_MONITOR_AUTHENTICATE:
			// The login result is a reply type code sent back as the first TLV of the reply.
			reply(source, port, monitorLogin(tlv.getValueString(), source, port));
			break;
		case TLV_CMD_REMOTE_ACCESS_NO_MONITOR_AUTHENTICATE:
			if (client != null) {
				clientMap.remove(source);
				logger.info("client " + source.getHostAddress() + " logged out");
			}
			break;
		case TLV_CMD_REMOTE_ACCESS_EDIT_AUTHENTICATE:
			// Passing the looked-up client lets editLogin refuse hosts that are not logged in for
			// monitoring.
			reply(source, port, editLogin(tlv.getValueString(), client));
			break;
		case TLV_CMD_REMOTE_ACCESS_NO_EDIT_AUTHENTICATE:
			if (client != null)
				client.setEditMode(false);
			break;
		case TLV_CMD_REMOTE_ACCESS_SERVER_KEEPALIVE:
			reply(source, port, TLV_CMD_REMOTE_ACCESS_SERVER_KEEPALIVE_ACK);
			break;
		case TLV_CMD_REMOTE_ACCESS_CLIENT_KEEPALIVE:
			// a client unknown here (timed out, or the service restarted) must log in again
			if (client != null)
				reply(source, port, TLV_CMD_REMOTE_ACCESS_CLIENT_KEEPALIVE_ACK);
			else
				reply(source, port, TLV_CMD_CLIENT_RECONNECT);
			break;
		case TLV_CMD_CLIENT_OPENMAP:
			// the database is being replaced, the other clients reconnect
			if (client != null)
				sendToOthers(makeChain(TLV_CMD_CLIENT_RECONNECT_OPENDB), source, port);
			break;
		default:
			if (client == null) {
				logger.warn("command " + tlv.getType() + " from " + source.getHostAddress() + ":" + port + " ignored, not logged in");
				break;
			}
			TLVCmd cmd = new TLVCmd();
			cmd.source = source;
			cmd.port = port;
			cmd.tlvChain = chain;
			// Only commands from logged-in clients reach the queue; QueueRunner gets the whole
			// chain plus the source, so it can reply to that address and port.
			if (!queue.offer(cmd))
				logger.error("TLV queue full, command " + tlv.getType() + " dropped");
			break;
		}
	}

	private int monitorLogin(String password, InetAddress source, int port) {
		// The reply type tells the client why login failed: wrong password, client limit reached,
		// or authorized.
		if (!password.equals(master.systemPreferences.monitorClientPassword))
			return TLV_CMD_REMOTE_ACCESS_MONITOR_UNAUTHORIZED;
		// a client restarted on the same host takes the place of its old entry
		if (!clientMap.containsKey(source) && clientMap.size() >= master.systemPreferences.maxNumOfRemoteClients)
			return TLV_CMD_REMOTE_ACCESS_MONITOR_EXCEED;
		clientMap.put(source, new ClientInfo(source, port));
		logger.info("client " + source.getHostAddress() + ":" + port + " logged in");
		return TLV_CMD_REMOTE_ACCESS_MONITOR_AUTHORIZED;
	}

	private int editLogin(String password, ClientInfo client) {
		if (client == null)
			return TLV_CMD_REMOTE_ACCESS_EDIT_NOT_MONITOR;
		if (!password.equals(master.systemPreferences.editClientPassword))
			return TLV_CMD_REMOTE_ACCESS_EDIT_UNAUTHORIZED;
		// one editing client at a time
		for (ClientInfo c : clientMap.values()) {
			// The caller itself is skipped, so a client that already holds edit mode can log in
			// again.
			if (c != client && c.isEditMode())
				return TLV_CMD_REMOTE_ACCESS_EDIT_OCCUPIED;
		}
		client.setEditMode(true);
		return TLV_CMD_REMOTE_ACCESS_EDIT_AUTHORIZED;
	}

	/**
	 * The first TLV has the type and the first value (int 0 when there is none), each further
	 * value follows as TLV_CMD_GET_NEXT. Integers are sent as int, the rest as string.
	 */
	static TLVChain makeChain(int type, Object... values) throws IOException {
		TLVChain chain = new TLVChain();
		// With no values the chain still carries one TLV, the type with int 0.
		if (values.length == 0)
			chain.addInt(type, 0);
		for (int i = 0; i < values.length; i++) {
			// Example: makeChain(TLV_CMD_ADD_DEVICE, 3, ip, model) gives addInt(type, 3), then
			// addString(TLV_CMD_GET_NEXT, ip) and addString(TLV_CMD_GET_NEXT, model); a null value
			// is sent as an empty string.
			int t = (i == 0) ? type : TLV_CMD_GET_NEXT;
			if (values[i] instanceof Integer)
				chain.addInt(t, (Integer) values[i]);
			else
				chain.addString(t, values[i] == null ? "" : values[i].toString());
		}
		return chain;
	}

	private void send(TLVChain chain, InetAddress address, int port) {
		try {
			KByteArrayOutputStream o = new KByteArrayOutputStream();
			chain.writeTLVChain(o, chain);
			socket.send(new DatagramPacket(o.toByteArray(), o.size(), address, port));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void sendToOthers(TLVChain chain, InetAddress source, int port) {
		for (ClientInfo client : clientMap.values()) {
			// Excludes only the exact address and port of the sender; every other logged-in client
			// gets the chain.
			if (client.getAddress().equals(source) && client.getPort() == port)
				continue;
			send(chain, client.getAddress(), client.getPort());
		}
	}

	private void push(int type, Object... values) {
		try {
			// The chain is built once and the same chain is sent to every logged-in client.
			TLVChain chain = makeChain(type, values);
			for (ClientInfo client : clientMap.values())
				send(chain, client.getAddress(), client.getPort());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void reply(InetAddress source, int port, int type, Object... values) {
		try {
			send(makeChain(type, values), source, port);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// ---- updates pushed to the clients ----

	public void add(int index, String ip, String model) {
		push(TLV_CMD_ADD_DEVICE, index, ip, model);
	}

	public void update(String ip) {
		push(TLV_CMD_UPDATE_DEVICE, ip);
	}

	public void reachable(String ip, int status) {
		push(TLV_CMD_PING_STATUS, ip, status);
	}

	public void trapUpdate(int trapIndex, String ip, int status) {
		push(TLV_CMD_TRAP_UPDATE, trapIndex, ip, status);
	}

	public void eventUpdate() {
		push(TLV_CMD_EVENT_UPDATE);
	}

	public void sendEventActionPopupMessage(String message) {
		push(TLV_CMD_EVENT_ACTION_POPUP_MESSAGE, message);
	}

	public void sendTrapReceiverStatus(InetAddress source, int port, boolean running) {
		reply(source, port, running ? TLV_CMD_TRAPD_STATUS_RUNING : TLV_CMD_TRAPD_STATUS_STOPPING);
	}

	public void sendNetworkScanAck(InetAddress source, int port) {
		reply(source, port, TLV_CMD_ICMP_DISCOVERY_FIN);
	}

	public void sendFastScanAck(InetAddress source, int port) {
		reply(source, port, TLV_CMD_JETVIEW_DISCOVERY_FIN);
	}

	public void sendGetRstpMibAck(InetAddress source, int port) {
		reply(source, port, TLV_CMD_UPDATE_RSTP_DB_FIN);
	}

	public void sendMSRSetupAck(String selectedDeviceNum) {
		push(TLV_CMD_UPDATE_AFTER_MSR_SETUP, selectedDeviceNum);
	}

	public void updateFWVersionAck(int selectDeviceNum) {
		push(TLV_UPDATE_FW_VER_ACK, selectDeviceNum);
	}

	/**
	 * A device acknowledged its new address: the database and the polling follow it, then the
	 * clients are told.
	 */
	public void doUpdateAfterChangeIP(String mac, String ip, String origIP, String mask) {
		// Same address means only the mask changed; the polling task stays as it is.
		if (ip.equals(origIP)) {
			JetDbJetDevice.jetviewTable.changeDeviceMask(mac, mask);
		} else {
			JetViewProService.jdbJetDevice.changeDeviceIpAndMask(mac, ip, mask);
			// The old address keeps its polling task while another row of the table still uses it.
			if (JetDbJetDevice.jetviewTable.countRowsFromJetViewTable(origIP) == 0)
				JetViewProService.pool.removeTask(origIP);
			// The new address is polled from now on, and the clients get mac, ip, mask and the old
			// ip in that order.
			JetViewProService.pool.addTask(ip, master);
		}
		push(TLV_CMD_UPDATE_AFTER_CHANGE_IP, mac, ip, mask, origIP);
	}

	/**
	 * One LED signal command to each listed device, repeated by the TLVTimerTask (91).
	 */
	public void doJetViewLEDSignal(int numDevice, String[] ipList) {
		if (ipList == null)
			return;
		// A separate ephemeral socket is used because the datagrams go to the devices' port rather
		// than to clients, and it is closed in finally.
		DatagramSocket s = null;
		try {
			TLVChain chain = new TLVChain();
			chain.addByte(TLV_LED_SIGNAL_ON, 1);
			// The LED command is serialized once and the same bytes go to every device.
			KByteArrayOutputStream o = new KByteArrayOutputStream();
			chain.writeTLVChain(o, chain);
			s = new DatagramSocket();
			// At most numDevice entries are used, bounded by the array length; null entries are
			// skipped.
			for (int i = 0; i < numDevice && i < ipList.length; i++) {
				if (ipList[i] == null)
					continue;
				s.send(new DatagramPacket(o.toByteArray(), o.size(), InetAddress.getByName(ipList[i]), DEVICE_PORT));
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (s != null)
				s.close();
		}
	}
}
