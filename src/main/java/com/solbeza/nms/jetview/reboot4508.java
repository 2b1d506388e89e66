/*
 * Reboots one device over UDP broadcast. It sends an authentication message built from the MAC and
 * credentials and waits up to one second for any reply. It then starts a one-second timer task
 * tied to the MAC text in column 2 of the device's table row, and after three seconds broadcasts
 * the reboot message and waits for one more reply. A timeout or any other error is only printed,
 * and the finally block closes the socket on every path.
 */
package com.solbeza.nms.jetview;

import com.solbeza.nms.jetview.TLV.TLVType;
import com.solbeza.nms.jetview.Utility.CommanderMsg;
import com.solbeza.nms.map.JetAllDevicePanel;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Timer;

public class reboot4508 implements Runnable, TLVType {
	
	private byte[] message;
	private byte[] auth;
	private String dest;
	private JetAllDevicePanel mf;
	private int index;
	
	public reboot4508(JetAllDevicePanel mother, int idx, byte[] mac,
			String target, String id, String pw) {
		
		CommanderMsg cmd = new CommanderMsg();
		auth = cmd.genAuthMsg(mac, id, pw);
		message = cmd.genRebootMsg(mac);
		this.dest = target;
		mf = mother;
		index = idx;
	}

	@Override
	public void run() {
		DatagramSocket dsocket = null;
		try {
			InetAddress address = InetAddress.getByName("255.255.255.255");
			dsocket = new DatagramSocket();
			dsocket.setSoTimeout(1000);
			
			// Do authentication
			DatagramPacket to_packet = new DatagramPacket(auth, auth.length, address, JN4508FileTransfer.port);
			dsocket.send(to_packet);
			Thread.sleep(10);
			to_packet.setLength(auth.length);
			
			// Receive ACK
			byte[] buffer = new byte[1024];			
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			// A missing reply throws SocketTimeoutException here, so the timer is not started and
			// the reboot message is never sent.
			dsocket.receive(packet);
			byte[] received = packet.getData();
			byte b = received[3];
			
			packet.setLength(buffer.length);
			
			// Schedule the timer task for this device
			to_packet = new DatagramPacket(message, message.length, address, JN4508FileTransfer.port);
			// The timer starts before the reboot is sent and ticks every 1000 ms from now.
			MyTimerTask mtt = new MyTimerTask(mf, 42, 3, mf.jAllDeviceTable.getValueAt(index, 2).toString());
			Timer tt = new Timer();
			tt.schedule(mtt, 0, 1000);
			
			// Send message	
			Thread.sleep(3000);
			dsocket.send(to_packet);
			to_packet.setLength(message.length);
			
			// Receive ACK
			dsocket.receive(packet);
			received = packet.getData();
			byte b1 = received[3];

			dsocket.close();
		} catch (java.net.SocketTimeoutException soe) {
			soe.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dsocket != null) {
				dsocket.close();
			}
		}		
	}

}
