/*
 * STAND-IN for a field device's TFTP server (not part of the program), part of the device stand-in.
 */
package com.solbeza.nms.stubs.devices;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;

import org.apache.commons.net.tftp.TFTP;
import org.apache.commons.net.tftp.TFTPAckPacket;
import org.apache.commons.net.tftp.TFTPDataPacket;
import org.apache.commons.net.tftp.TFTPErrorPacket;
import org.apache.commons.net.tftp.TFTPPacket;
import org.apache.commons.net.tftp.TFTPPacketException;
import org.apache.commons.net.tftp.TFTPRequestPacket;

/**
 * Stand-in for a device's TFTP server (not part of the program), on UDP 69 of the device's
 * address, built on commons-net's TFTP packet classes. Reads and writes go to SimDevice's files;
 * netascii transfers convert line ends.
 */
class SimTftp {
	private static final int RETRIES = 5;
	private final SimDevice dev;
	private TFTP server;
	private volatile boolean stopped;

	SimTftp(SimDevice dev) {
		this.dev = dev;
	}

	void start() throws IOException {
		server = new TFTP();
		server.open(69, dev.ip);
		server.setSoTimeout(0);
		final TFTP s = server;
		new Thread(dev.model + " tftp") {
			public void run() {
				while (!stopped) {
					try {
						TFTPPacket p = s.receive();
						if (p instanceof TFTPRequestPacket)
							transfer((TFTPRequestPacket) p);
					} catch (TFTPPacketException e) {
						// not a TFTP packet
					} catch (IOException e) {
						if (!stopped)
							e.printStackTrace();
						return;
					}
				}
			}
		}.start();
	}

	void stop() {
		stopped = true;
		if (server != null)
			server.close();
	}

	private void transfer(final TFTPRequestPacket req) {
		new Thread(dev.model + " tftp transfer") {
			public void run() {
				TFTP t = new TFTP();
				try {
					t.open(0, dev.ip);
					t.setSoTimeout(5000);
					boolean ascii = req.getMode() == TFTP.NETASCII_MODE;
					if (req.getType() == TFTPPacket.READ_REQUEST)
						sendFile(t, req, ascii);
					else
						receiveFile(t, req, ascii);
				} catch (IOException e) {
					SimSwitches.log(dev, "TFTP " + req.getFilename() + ": " + e.getMessage());
				} finally {
					t.close();
				}
			}
		}.start();
	}

	private void sendFile(TFTP t, TFTPRequestPacket req, boolean ascii) throws IOException {
		InetAddress to = req.getAddress();
		int port = req.getPort();
		byte[] data = dev.readFile(req.getFilename());
		if (data == null) {
			t.send(new TFTPErrorPacket(to, port, TFTPErrorPacket.FILE_NOT_FOUND, "File not found"));
			return;
		}
		if (ascii)
			data = new String(data, "ISO-8859-1").replace("\r\n", "\n").replace("\n", "\r\n").getBytes("ISO-8859-1");
		SimSwitches.log(dev, "TFTP get " + req.getFilename() + " (" + data.length + " bytes)");
		int block = 1;
		int off = 0;
		while (true) {
			int len = Math.min(512, data.length - off);
			TFTPDataPacket dp = new TFTPDataPacket(to, port, block & 0xffff, data, off, len);
			int tries = 0;
			while (true) {
				t.send(dp);
				TFTPPacket ack = awaitFrom(t, to, port);
				if (ack == null) {
					if (++tries >= RETRIES)
						throw new IOException("no ack");
				} else if (ack instanceof TFTPAckPacket && ((TFTPAckPacket) ack).getBlockNumber() == (block & 0xffff)) {
					break;
				} else if (ack instanceof TFTPErrorPacket) {
					throw new IOException(((TFTPErrorPacket) ack).getMessage());
				}
			}
			off += len;
			block++;
			if (len < 512)
				return;
		}
	}

	private void receiveFile(TFTP t, TFTPRequestPacket req, boolean ascii) throws IOException {
		InetAddress from = req.getAddress();
		int port = req.getPort();
		if (!SimDevice.writable(req.getFilename())) {
			t.send(new TFTPErrorPacket(from, port, TFTPErrorPacket.ACCESS_VIOLATION, "Access violation"));
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int expected = 1;
		TFTPAckPacket ack = new TFTPAckPacket(from, port, 0);
		int tries = 0;
		while (true) {
			t.send(ack);
			TFTPPacket p = awaitFrom(t, from, port);
			if (p == null) {
				if (++tries >= RETRIES)
					throw new IOException("no data");
				continue;
			}
			if (p instanceof TFTPErrorPacket)
				throw new IOException(((TFTPErrorPacket) p).getMessage());
			if (!(p instanceof TFTPDataPacket))
				continue;
			TFTPDataPacket dp = (TFTPDataPacket) p;
			if (dp.getBlockNumber() != (expected & 0xffff))
				continue;
			tries = 0;
			out.write(dp.getData(), dp.getDataOffset(), dp.getDataLength());
			ack = new TFTPAckPacket(from, port, expected & 0xffff);
			expected++;
			if (dp.getDataLength() < 512) {
				byte[] data = out.toByteArray();
				if (ascii)
					data = new String(data, "ISO-8859-1").replace("\r\n", "\n").replace("\r\0", "\r").getBytes("ISO-8859-1");
				if (dev.writeFile(req.getFilename(), data))
					t.send(ack);
				else
					t.send(new TFTPErrorPacket(from, port, TFTPErrorPacket.ACCESS_VIOLATION, "Access violation"));
				return;
			}
		}
	}

	/** The next packet from the peer, or null on timeout. */
	private static TFTPPacket awaitFrom(TFTP t, InetAddress from, int port) throws IOException {
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			try {
				TFTPPacket p = t.receive();
				// Packets from any other address or port are dropped here with no reply, while the
				// TFTP standard answers them with an unknown-transfer-ID error packet and carries
				// on with the transfer.
				if (p.getAddress().equals(from) && p.getPort() == port)
					return p;
			} catch (InterruptedIOException e) {
				return null;
			} catch (TFTPPacketException e) {
				// ignored
			}
		}
		return null;
	}
}
