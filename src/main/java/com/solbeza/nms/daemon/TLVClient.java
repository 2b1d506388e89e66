/*
 * Talks to the service over one UDP socket. Requests are built as TLV chains and sent to the
 * service's port. On a thread of its own, run() receives replies and pushed updates into a bounded
 * queue and drains it. Replies to requests land in volatile status fields that the waiting login
 * methods and the GUI read, while map and device changes go to the Swing thread against the
 * topology given by setTopology. A keepalive timer marks the service as gone when its acks stop.
 */
package com.solbeza.nms.daemon;

import com.solbeza.nms.NMSMainFrame;
import com.solbeza.nms.jetdb.JetDbJetDevice;
import com.solbeza.nms.jetview.TLV.TLV;
import com.solbeza.nms.jetview.TLV.TLVChain;
import com.solbeza.nms.jetview.TLV.TLVType;
import com.solbeza.nms.jetview.Utility.KByteArrayOutputStream;
import com.solbeza.nms.map.JetDevice;
import com.solbeza.nms.map.JetTopology;
import com.solbeza.nms.preferences.Preferences;
import com.solbeza.nms.resource.NMSResource;

import java.awt.Color;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Client side of the service's UDP protocol (see TLVServer). run() receives what the service
 * sends, replies and pushed updates, and hands it to deQueue(), which the GUI may also call to
 * process what has arrived.
 */
public class TLVClient implements Runnable, TLVType {
	static Logger logger = Logger.getLogger(TLVClient.class);
	// how long a request waits for the service's answer
	private static final long REPLY_TIMEOUT = 5000;

	/**
	 * Set by a register or server-keepalive ack or a client-keepalive ack, and cleared by FIN_ACK
	 * or by the keepalive timer when acks stop; other threads read it, hence volatile.
	 */
	public volatile boolean connected = false;
	/** TLV_CMD_REMOTE_ACCESS_MONITOR_AUTHORIZED (1072) after a monitor login, 0 before an answer */
	public volatile int remoteAccessMonitorAuthStatus = 0;
	/** TLV_CMD_REMOTE_ACCESS_EDIT_AUTHORIZED (1079) after an edit login, 0 before an answer */
	public volatile int remoteAccessEditAuthStatus = 0;
	/** TLV_CMD_TRAPD_STATUS_RUNING or _STOPPING as last reported, 0 before an answer */
	public volatile int trapReceiverStatus = 0;
	/**
	 * Set by discovery and networkScan before they send, and cleared only when the service reports
	 * the end of a discovery, so it stays true while no such report arrives.
	 */
	public volatile boolean isNetworkScanning = false;
	/**
	 * Set by getRstpMib and cleared only by TLV_CMD_UPDATE_RSTP_DB_FIN.
	 */
	public volatile boolean isGettingRstpMib = false;

	private DatagramSocket socket;
	private InetAddress serverAddress;
	/**
	 * Bounded by Preferences.MAX_TLV_QUEUE_LENGTH; when it is full, run() drops the new chain and
	 * logs its type rather than blocking the receive loop.
	 */
	private BlockingQueue<TLVChain> queue = new ArrayBlockingQueue<TLVChain>(Preferences.MAX_TLV_QUEUE_LENGTH);
	private JetTopology topology;
	// kept to log in again when the service asks for a reconnect
	private String password = "";
	/**
	 * Counts the client keepalives sent since the last client-keepalive ack; the timer thread
	 * raises it and handle() resets it.
	 */
	private volatile int missedKeepalive = 0;
	private Timer keepaliveTimer;

	/**
	 * Registers as soon as the socket is open; the REGISTER_ACK is handled only once run() is
	 * receiving, so connected stays false until then.
	 */
	public TLVClient(String serverAddress) throws IOException {
		socket = new DatagramSocket();
		setServerAddress(serverAddress);
		send(TLV_CMD_REGISTER);
	}

	/**
	 * A name that cannot be resolved is logged and leaves the previous address in place.
	 */
	public void setServerAddress(String address) {
		try {
			serverAddress = InetAddress.getByName(address);
		} catch (IOException e) {
			logger.error("unknown server address " + address);
		}
	}

	public void setTopology(JetTopology topology) {
		this.topology = topology;
	}

	public void run() {
		// One 64 KiB buffer is reused for every datagram; parsing stops at packet.getLength(), so
		// bytes left over from a longer earlier datagram are ignored.
		byte[] buf = new byte[65536];
		while (true) {
			try {
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				socket.receive(packet);
				TLVChain chain = new TLVChain().parseTLVFromByte(buf, packet.getLength());
				if (chain != null && !chain.isEmpty() && !queue.offer(chain))
					logger.error("TLV queue full, dropped " + chain.get(0).getType());
				// Draining right after each receive means each chain is normally handled on this
				// thread before the next datagram is read.
				deQueue();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handles every received chain waiting in the queue; returns at once when there is none.
	 */
	public synchronized void deQueue() {
		TLVChain chain;
		// Because the method is synchronized, the receive thread and GUI callers never handle
		// chains at the same time, and the queue hands them out in arrival order.
		while ((chain = queue.poll()) != null) {
			try {
				handle(chain);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void handle(final TLVChain chain) throws IOException {
		final TLV tlv = chain.get(0);
		// The topology is read once, so a concurrent setTopology cannot change it partway through;
		// without a topology, device and map updates are skipped.
		final JetTopology jt = topology;
		final NMSMainFrame mf = (jt != null) ? jt.getMainFrame() : null;

		switch (tlv.getType()) {
		case TLV_CMD_REGISTER_ACK:
		case TLV_CMD_REMOTE_ACCESS_SERVER_KEEPALIVE_ACK:
			connected = true;
			break;
		// Only this ack resets the miss counter that the keepalive timer checks.
		case TLV_CMD_REMOTE_ACCESS_CLIENT_KEEPALIVE_ACK:
			connected = true;
			missedKeepalive = 0;
			break;
		case TLV_CMD_FIN_ACK:
			connected = false;
			break;
		case TLV_CMD_REMOTE_ACCESS_MONITOR_AUTHORIZED:
		case TLV_CMD_REMOTE_ACCESS_MONITOR_UNAUTHORIZED:
		case TLV_CMD_REMOTE_ACCESS_MONITOR_EXCEED:
			remoteAccessMonitorAuthStatus = tlv.getType();
			break;
		case TLV_CMD_REMOTE_ACCESS_EDIT_AUTHORIZED:
		case TLV_CMD_REMOTE_ACCESS_EDIT_UNAUTHORIZED:
		case TLV_CMD_REMOTE_ACCESS_EDIT_NOT_MONITOR:
		case TLV_CMD_REMOTE_ACCESS_EDIT_OCCUPIED:
			remoteAccessEditAuthStatus = tlv.getType();
			break;
		case TLV_CMD_TRAPD_STATUS_RUNING:
		case TLV_CMD_TRAPD_STATUS_STOPPING:
			trapReceiverStatus = tlv.getType();
			break;
		case TLV_CMD_ICMP_DISCOVERY_FIN:
		case TLV_CMD_JETVIEW_DISCOVERY_FIN:
			isNetworkScanning = false;
			break;
		case TLV_CMD_UPDATE_RSTP_DB_FIN:
			isGettingRstpMib = false;
			break;
		// Logs in again with the password kept from the last monitor login.
		case TLV_CMD_CLIENT_RECONNECT:
		case TLV_CMD_CLIENT_RECONNECT_OPENDB:
			logger.info("service asks to reconnect (" + tlv.getType() + ")");
			NMSMainFrame.reconnectJetViewPro(password);
			break;
		case TLV_CMD_GET_SERVER_IF_ACK:
			if (jt != null) {
				Vector list = new Vector();
				// Entry 0 is the reply itself; each following entry is one interface address of
				// the service.
				for (int i = 1; i < chain.size(); i++)
					list.addElement(chain.get(i).getValueString().trim());
				jt.setInterfaceList(list);
			}
			break;
		case TLV_CMD_UPDATE_DEVICE:
			if (jt != null)
				jt.delayUpdateDeviceInfo(tlv.getValueString().trim());
			break;
		case TLV_CMD_PING_STATUS:
			if (jt != null) {
				final String ip = tlv.getValueString().trim();
				final int status = chain.get(1).getValueInt();
				jt.delayUpdateDeviceInfo(ip);
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						try {
							mf.jDeviceTreeMenu.changeTreeNode(ip, status);
						} catch (Exception e) {
							logger.warn("no tree node for " + ip);
						}
					}
				});
			}
			break;
		case TLV_CMD_EVENT_UPDATE:
			if (mf != null)
				mf.systemEventHandler();
			break;
		case TLV_CMD_EVENT_ACTION_POPUP_MESSAGE:
			final String message = tlv.getValueString();
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					JOptionPane.showMessageDialog(mf, message, NMSResource.getUIString("event_action"),
							JOptionPane.INFORMATION_MESSAGE);
				}
			});
			break;
		// Any other type is a map or device-list change, run later on the Swing thread; with no
		// topology it is dropped.
		default:
			if (jt != null)
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						try {
							handleMapUpdate(chain, jt, mf);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			break;
		}
	}

	// updates of the map and the device list, run in the Swing thread
	private void handleMapUpdate(TLVChain chain, JetTopology jt, NMSMainFrame mf) throws IOException {
		TLV tlv = chain.get(0);
		switch (tlv.getType()) {
		case TLV_CMD_ADD_DEVICE: {
			int index = tlv.getValueInt();
			String ip = chain.get(1).getValueString().trim();
			String model = chain.get(2).getValueString().trim();
			// An index already on the map makes a repeated add do nothing; an empty model adds the
			// device without a model number.
			if (jt.jdm.get(index) != null)
				break;
			if (model.isEmpty())
				jt.addNewDevice(index, ip);
			else
				jt.addNewDevice(index, ip, JetDevice.modelName2Int(model));
			jt.delayUpdateDeviceInfo(ip);
			break;
		}
		case TLV_CMD_REMOVE_DEVICE: {
			int index = tlv.getValueInt();
			if (jt.jdm.get(index) != null)
				jt.jdm.removeByIndex(index);
			break;
		}
		case TLV_CMD_MOVE_DEVICE:
			jt.jdm.remoteMove(tlv.getValueInt(), chain.get(1).getValueInt(), chain.get(2).getValueInt());
			break;
		case TLV_CMD_TOPOLOGY_CHANGE:
			jt.removeAllConnection();
			jt.loadConnectionFromDb();
			break;
		case TLV_CMD_UPDATE_DEVICE_ICON:
			jt.loadDeviceIconFromDB();
			jt.repaint();
			break;
		case TLV_CMD_TRAP_UPDATE:
			jt.trapUpdateMap(tlv.getValueInt());
			jt.repaint();
			mf.snmpTrapHandler();
			break;
		case TLV_CMD_UPDATE_AFTER_MSR_SETUP:
			if (jt.msrGroupSetupDialog != null)
				jt.msrGroupSetupDialog.setMSRConfigAck(tlv.getValueString().trim());
			break;
		case TLV_CMD_UPDATE_AFTER_CHANGE_IP: {
			String mac = tlv.getValueString().trim();
			String ip = chain.get(1).getValueString().trim();
			String mask = chain.get(2).getValueString().trim();
			String origIP = chain.get(3).getValueString().trim();
			mf.jAllDevicePanel.jAllDeviceTableModel.resumeEntryValue(mac, ip, mask, Color.BLACK, "");
			mf.jAllDevicePanel.jAllDeviceTableModel.updateEntryValue(mac);
			jt.delayUpdateDeviceInfo(origIP);
			break;
		}
		case TLV_CMD_UPDATE_AFTER_REBOOT_DEVICE: {
			String mac = chain.get(1).getValueString().trim();
			// A daemon timer runs TLVTimerTask for this MAC at once and then every second.
			new Timer(true).schedule(new TLVTimerTask(mf, 42, 3, mac), 0, 1000);
			break;
		}
		case TLV_UPDATE_FW_VER_ACK: {
			Vector list = JetDbJetDevice.fwUpdateVerTable.getAllRow();
			for (int i = 0; list != null && i < list.size(); i++) {
				Vector entry = (Vector) list.elementAt(i);
				String mac = entry.elementAt(0).toString().trim();
				String ver = (entry.elementAt(1) == null) ? "" : entry.elementAt(1).toString().trim();
				// Rows with a null or empty version are skipped, so only devices that reported a
				// version are updated.
				if (ver.isEmpty())
					continue;
				mf.jAllDevicePanel.jAllDeviceTableModel.updateEntryValue(mac, ver);
				if (mf.jAllDevicePanel.frameFW != null)
					mf.jAllDevicePanel.frameFW.updateFWVerisonAck(mac);
			}
			break;
		}
		case TLV_FW_UPGRADE:
			mf.jAllDevicePanel.fwUpgradeProgress(tlv.getValueString().trim(), chain.get(1).getValueInt());
			break;
		default:
			break;
		}
	}

	/**
	 * Serializes the chain from TLVServer.makeChain and sends it as one datagram to
	 * TLVServer.TLV_SERVER_PORT; errors are only printed, so callers never learn that a request
	 * was lost.
	 */
	private void send(int type, Object... values) {
		try {
			TLVChain chain = TLVServer.makeChain(type, values);
			KByteArrayOutputStream o = new KByteArrayOutputStream();
			chain.writeTLVChain(o, chain);
			socket.send(new DatagramPacket(o.toByteArray(), o.size(), serverAddress, TLVServer.TLV_SERVER_PORT));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void pause() {
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			// Restores the interrupt flag instead of dropping it.
			Thread.currentThread().interrupt();
		}
	}

	// ---- session ----

	public void sendKeepalive2Server() {
		send(TLV_CMD_REMOTE_ACCESS_SERVER_KEEPALIVE);
	}

	/**
	 * Sends the client keepalive every REMOTE_ACCESS_KEEPALIVE_PERIOD seconds; the service drops
	 * a client whose keepalives stop.
	 */
	public void startClientKeepalive(String address) {
		setServerAddress(address);
		// Cancels an earlier timer so that only one keepalive schedule runs for each client.
		if (keepaliveTimer != null)
			keepaliveTimer.cancel();
		keepaliveTimer = new Timer(true);
		keepaliveTimer.schedule(new TimerTask() {
			public void run() {
				// The check runs before the increment: with a timeout count of 3 and no acks,
				// ticks 1 to 3 raise the counter to 3 and tick 4 clears connected, three periods
				// after the first keepalive; keepalives are still sent after that.
				if (missedKeepalive >= Preferences.REMOTE_ACCESS_KEEPALIVE_TIMEOUT_COUNT && connected) {
					connected = false;
					logger.error("service " + serverAddress.getHostAddress() + " does not answer");
				}
				missedKeepalive++;
				send(TLV_CMD_REMOTE_ACCESS_CLIENT_KEEPALIVE);
			}
		}, 0, Preferences.REMOTE_ACCESS_KEEPALIVE_PERIOD * 1000L);
	}

	/**
	 * Monitor login; waits for the answer and returns remoteAccessMonitorAuthStatus.
	 */
	public int remoteAccessMonitorAuthenticate(String password) {
		// Kept for the login that handle() repeats when the service asks for a reconnect.
		this.password = password;
		// Cleared first, so the wait below ends only on the answer to this request.
		remoteAccessMonitorAuthStatus = 0;
		send(TLV_CMD_REMOTE_ACCESS_MONITOR_AUTHENTICATE, password);
		// Waits in 50 ms steps, at most 100 of them or about 5 s; on a timeout it returns 0, which
		// RemoteAccessAuthFrame reports as a failed server connection.
		for (long t = 0; t < REPLY_TIMEOUT && remoteAccessMonitorAuthStatus == 0; t += 50)
			pause();
		return remoteAccessMonitorAuthStatus;
	}

	/**
	 * Edit login, after the monitor login; waits for the answer and returns
	 * remoteAccessEditAuthStatus.
	 */
	public int remoteAccessEditAuthenticate(String password) {
		remoteAccessEditAuthStatus = 0;
		send(TLV_CMD_REMOTE_ACCESS_EDIT_AUTHENTICATE, password);
		// Same wait as the monitor login, reading the edit status instead.
		for (long t = 0; t < REPLY_TIMEOUT && remoteAccessEditAuthStatus == 0; t += 50)
			pause();
		return remoteAccessEditAuthStatus;
	}

	public void remoteAccessNoMonitorAuthenticate() {
		remoteAccessMonitorAuthStatus = 0;
		// Does not wait; any answer is stored in the status by handle().
		send(TLV_CMD_REMOTE_ACCESS_NO_MONITOR_AUTHENTICATE);
	}

	public void remoteAccessNoEditAuthenticate() {
		remoteAccessEditAuthStatus = 0;
		send(TLV_CMD_REMOTE_ACCESS_NO_EDIT_AUTHENTICATE);
	}

	/**
	 * The database is about to be replaced: the other clients are asked to reconnect.
	 */
	public void openNewMap() {
		send(TLV_CMD_CLIENT_OPENMAP);
	}

	// ---- requests to the service ----

	public void getInterfaceList() {
		send(TLV_CMD_GET_SERVER_IF);
	}

	public void preferencesUpdate() {
		send(TLV_CMD_PREFERENCES_UPDATE);
	}

	public void deviceIconUpdate() {
		send(TLV_CMD_UPDATE_DEVICE_ICON);
	}

	public void topoChange(int value) {
		send(TLV_CMD_TOPOLOGY_CHANGE, value);
	}

	/**
	 * Fast scan on the interface with this address, "" for all; isNetworkScanning stays set until
	 * the service reports the end.
	 */
	public void discovery(String interfaceAddress) {
		isNetworkScanning = true;
		send(TLV_CMD_JETVIEW_DISCOVERY, interfaceAddress);
	}

	public void networkScan(String start, String end) {
		isNetworkScanning = true;
		send(TLV_CMD_ICMP_DISCOVERY, 0, start, end);
	}

	public void stopNetworkScan() {
		send(TLV_CMD_ICMP_DISCOVERY_STOP);
	}

	public void getRstpMib() {
		isGettingRstpMib = true;
		send(TLV_CMD_UPDATE_RSTP_DB);
	}

	public void refreshDevice(String ip) {
		send(TLV_CMD_REFRESH_DEVICE, 0, ip);
	}

	public void removeDevice(int index, String ip) {
		send(TLV_CMD_REMOVE_DEVICE, index, ip);
	}

	public void moveDevice(int index, int x, int y) {
		send(TLV_CMD_MOVE_DEVICE, index, x, y);
	}

	public void changeIP(String mac, String newIP, String mask, String oldIP) {
		send(TLV_CMD_JETVIEW_CHANGE_IP, mac, newIP, mask, oldIP);
	}

	public void doRebootDevice(String mac, String ip) {
		send(TLV_CMD_REBOOT_DEVICE, mac, ip);
	}

	/**
	 * on 1 starts the LED signal of the listed devices (null entries skipped), 0 stops it.
	 */
	public void doLEDSignal(int on, int numDevice, String[] ipList) {
		List<Object> values = new ArrayList<Object>();
		values.add(on);
		values.add(0);
		for (int i = 0; ipList != null && i < numDevice && i < ipList.length; i++) {
			if (ipList[i] != null)
				values.add(ipList[i]);
		}
		// Slot 1 becomes the number of addresses actually added: ipList {"a", null, "b"} with
		// numDevice 3 gives [on, 0, "a", "b"], and the 0 is set to 2.
		values.set(1, values.size() - 2);
		send(TLV_CMD_LED_SIGNAL, values.toArray());
	}

	public void doMSRSetup(String[] msrConfigValues) {
		// The cast passes the strings as the varargs themselves, one value each.
		send(TLV_CMD_MSR_SETUP, (Object[]) msrConfigValues);
	}

	public void doSave2Flash(String ip, String oid) {
		send(TLV_CMD_SAVE2FLASH, ip, oid);
	}

	public void doCfgBackup(int deviceIndex) {
		send(TLV_CMD_SERVICE_CFG_BACKUP, deviceIndex);
	}

	public void doCfgRestore(String ip) {
		send(TLV_CMD_SERVICE_CFG_RESTORE, ip);
	}

	public void doUpdateFWVer(int selectDeviceNum) {
		send(TLV_UPDATE_FW_VER, selectDeviceNum);
	}

	/**
	 * Trap receiver requests; the service answers with its status, kept in trapReceiverStatus.
	 */
	public void trapReceiverStart() {
		send(TLV_CMD_TRAPD_START);
	}

	public void trapReceiverStop() {
		send(TLV_CMD_TRAPD_STOP);
	}

	public void trapReceiverStatusGet() {
		send(TLV_CMD_TRAPD_STATUS_GET);
	}
}
