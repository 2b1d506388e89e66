package com.solbeza.nms.daemon.handle;

import java.net.InetAddress;

/**
 * One logged-in client of the TLV server: where its datagrams come from, whether it holds the
 * edit login, and when its last keepalive arrived.
 */
public class ClientInfo {
	private InetAddress address;
	private int port;
	private boolean editMode = false;
	private long lastKeepalive;

	public ClientInfo(InetAddress address, int port) {
		this.address = address;
		this.port = port;
		this.lastKeepalive = System.currentTimeMillis();
	}

	public InetAddress getAddress() {
		return address;
	}

	public int getPort() {
		return port;
	}

	public boolean isEditMode() {
		return editMode;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	public long getLastKeepalive() {
		return lastKeepalive;
	}

	public void keepalive() {
		lastKeepalive = System.currentTimeMillis();
	}
}
