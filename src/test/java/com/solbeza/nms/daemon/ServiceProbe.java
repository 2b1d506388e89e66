package com.solbeza.nms.daemon;

import com.solbeza.nms.TestNetwork;
import com.solbeza.nms.jetdb.JetDbConnection;
import com.solbeza.nms.jetview.TLV.TLVChain;
import com.solbeza.nms.jetview.TLV.TLVType;
import com.solbeza.nms.jetview.Utility.KByteArrayOutputStream;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * What the tests of the service's jobs share: a second client, logged in from TestNetwork.HOST,
 * that records the chains the service pushes; the real TLVClient, logged in from localhost, that
 * sends the requests; and the service's database, through the program's own JetDbConnection.
 */
class ServiceProbe implements TLVType {
	private final DatagramSocket socket;

	ServiceProbe() throws Exception {
		socket = new DatagramSocket();
		send(TLV_CMD_REMOTE_ACCESS_MONITOR_AUTHENTICATE, TestNetwork.PASSWORD);
		if (await(TLV_CMD_REMOTE_ACCESS_MONITOR_AUTHORIZED, null, 5000) == null)
			throw new IllegalStateException("probe login refused");
	}

	void send(int type, Object... values) throws Exception {
		TLVChain chain = TLVServer.makeChain(type, values);
		KByteArrayOutputStream o = new KByteArrayOutputStream();
		chain.writeTLVChain(o, chain);
		socket.send(new DatagramPacket(o.toByteArray(), o.size(), InetAddress.getByName(TestNetwork.HOST),
				TLVServer.TLV_SERVER_PORT));
	}

	/** The first chain of this type (whose text holds text, when given) within millis; null after. */
	TLVChain await(int type, String text, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		byte[] buf = new byte[65536];
		while (System.currentTimeMillis() < end) {
			socket.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
			DatagramPacket packet = new DatagramPacket(buf, buf.length);
			try {
				socket.receive(packet);
			} catch (SocketTimeoutException e) {
				return null;
			}
			TLVChain chain = new TLVChain().parseTLVFromByte(buf, packet.getLength());
			if (chain != null && !chain.isEmpty() && chain.get(0).getType() == type
					&& (text == null || text(chain).contains(text)))
				return chain;
		}
		return null;
	}

	static String text(TLVChain chain) throws Exception {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < chain.size(); i++)
			s.append(chain.get(i).getValueString().trim()).append('|');
		return s.toString();
	}

	void close() throws Exception {
		send(TLV_CMD_REMOTE_ACCESS_NO_MONITOR_AUTHENTICATE);
		socket.close();
	}

	/** The real client, logged in for monitor and edit, as the login window leaves it. */
	static TLVClient client() throws Exception {
		TLVClient client = new TLVClient("localhost");
		Thread t = new Thread(client);
		t.setDaemon(true);
		t.start();
		if (client.remoteAccessMonitorAuthenticate(TestNetwork.PASSWORD) != TLV_CMD_REMOTE_ACCESS_MONITOR_AUTHORIZED
				|| client.remoteAccessEditAuthenticate(TestNetwork.PASSWORD) != TLV_CMD_REMOTE_ACCESS_EDIT_AUTHORIZED)
			throw new IllegalStateException("client login refused");
		return client;
	}

	private static Connection db;

	static synchronized Connection db() throws Exception {
		if (db == null) {
			JetDbConnection c = new JetDbConnection();
			c.connect();
			db = c.getDbConnection();
		}
		return db;
	}

	/** The first column of the first row, trimmed; null when there is no row. */
	static String query(String sql, Object... params) throws Exception {
		PreparedStatement ps = db().prepareStatement(sql);
		for (int i = 0; i < params.length; i++)
			ps.setObject(i + 1, params[i]);
		ResultSet rs = ps.executeQuery();
		try {
			return rs.next() ? String.valueOf(rs.getObject(1)).trim() : null;
		} finally {
			rs.close();
			ps.close();
		}
	}

	static int update(String sql, Object... params) throws Exception {
		PreparedStatement ps = db().prepareStatement(sql);
		for (int i = 0; i < params.length; i++)
			ps.setObject(i + 1, params[i]);
		try {
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/** Polls the query until it gives expected; the last value when the time runs out. */
	static String waitFor(String expected, long millis, String sql, Object... params) throws Exception {
		long end = System.currentTimeMillis() + millis;
		String value;
		while (!String.valueOf(expected).equals(value = query(sql, params)) && System.currentTimeMillis() < end)
			Thread.sleep(250);
		return value;
	}

	static boolean waitUntil(long millis, Condition c) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end)
				return false;
			Thread.sleep(100);
		}
		return true;
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	/** The device's row index, -1 when the service has no such device. */
	static int index(String ip) throws Exception {
		String index = query("select DEVICE_INDEX from JETVIEWDEVICETABLE where DEVICE_IP = ?", ip);
		return (index == null) ? -1 : Integer.parseInt(index);
	}

	/** The devices the tests need, found by the client's discovery when the service lacks one. */
	static void discovered(TLVClient client, String... ips) throws Exception {
		for (String ip : ips) {
			if (index(ip) < 0 || query("select DEVICE_MAC from JETVIEWDEVICETABLE where DEVICE_IP = ?", ip).isEmpty()) {
				if (index(ip) >= 0)
					removed(client, ip);
				final TLVClient c = client;
				c.discovery("");
				waitUntil(20000, new Condition() {
					public boolean holds() {
						return !c.isNetworkScanning;
					}
				});
			}
		}
	}

	/** Removes the device as the client's map does, and waits until its rows are gone. */
	static void removed(TLVClient client, String ip) throws Exception {
		int index = index(ip);
		if (index < 0)
			return;
		client.removeDevice(index, ip);
		waitFor("0", 10000, "select count(*) from SNMPDEVICETABLE where DEVICE_IP = ?", ip);
		// the remover runs a second time 3 s after the first; an address added before that is
		// removed again
		Thread.sleep(4000);
	}
}
