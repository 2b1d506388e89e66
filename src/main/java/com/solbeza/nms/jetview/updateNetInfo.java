/*
 * Changes a device's network settings in three broadcast steps: authentication, the edit message
 * with new IP, mask and gateway, and a commit-to-flash message. Each step waits up to six seconds
 * for one reply and treats a nonzero byte at offset 3 as a refusal. A refusal writes an error to
 * status column 6 of the device's row and stops. Only when the commit is accepted is the status
 * cleared and column 3 painted black.
 */
package com.solbeza.nms.jetview;

import com.solbeza.nms.jetview.Data.DeviceData;
import com.solbeza.nms.jetview.Utility.CommanderMsg;
import com.solbeza.nms.map.JetAllDevicePanel;

import java.awt.Color;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

public class updateNetInfo implements Runnable {

	private byte[] message;
	private byte[] auth;
	private byte[] commit;
	private String dest;
	private byte[] newIP;
	private JetAllDevicePanel mf;
	private int index;

	public updateNetInfo(JetAllDevicePanel mother, int idx, String dest,
			byte[] mac, byte[] newIP, byte[] mask, byte[] gateway) {

		CommanderMsg cmd = new CommanderMsg();
		// The row's model entry supplies the admin id and password; idx must be a valid row index
		// whose element is a DeviceData.
		DeviceData device = (DeviceData) mother.jAllDeviceTableModel.m_vector.elementAt(idx);
		auth = cmd.genAuthMsg(mac, device.adminId, device.adminPasswd);
		message = cmd.genEditNetMsg(mac, newIP, mask, gateway);
		commit = cmd.genCommit2FlashMsg(mac);
		this.newIP = newIP;
		this.dest = dest;
		mf = mother;
		index = idx;
	}

	@Override
	public void run() {
		
		DatagramSocket dsocket = null;
		try {
			InetAddress address = InetAddress.getByName("255.255.255.255");
			dsocket = new DatagramSocket();
			dsocket.setSoTimeout(6000);

			DatagramPacket to_packet = new DatagramPacket(auth, auth.length, address, JN4508FileTransfer.port);			
			dsocket.send(to_packet);
			Thread.sleep(10);
			to_packet.setLength(auth.length);
			byte[] buffer = new byte[1024];
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);			
			dsocket.receive(packet);
			
			byte[] received = packet.getData();			
			if(received[3] != 0) {
				mf.jAllDeviceTable.setValueAt("Authentication failed", index , 6);
				return;
			}
			
			packet.setLength(buffer.length);
			
			to_packet = new DatagramPacket(message, message.length, address, JN4508FileTransfer.port);
			dsocket.send(to_packet);
			Thread.sleep(10);
			to_packet.setLength(message.length);
			
			dsocket.receive(packet);			
			received = packet.getData();
			if(received[3] != 0) {
				mf.jAllDeviceTable.setValueAt("Change IP failed", index , 6);
				return;
			}
			
			InetAddress newAddress = InetAddress.getByName("255.255.255.255");
			
			dsocket.setSoTimeout(6000);
			to_packet = new DatagramPacket(commit, commit.length, newAddress, JN4508FileTransfer.port);
			dsocket.send(to_packet);
			to_packet.setLength(commit.length);
			
			dsocket.receive(packet);			
			received = packet.getData();
			if(received[3] != 0){ 
				mf.jAllDeviceTable.setValueAt("Change IP failed", index , 6);
			}else{ 
				mf.jAllDeviceTable.setValueAt("", index , 6);
				mf.jAllDeviceTableModel.setColorAt(Color.BLACK, index, 3);
			}
			
			dsocket.close();
		}
		catch (java.net.SocketTimeoutException soe) {
			mf.jAllDeviceTable.setValueAt("Change IP failed", index , 6);
			System.err.println(soe);
		} 
		catch (Exception e) {			
			System.err.println(e);			
		}
		finally {
			if (dsocket != null)
				dsocket.close();
		}
	}
}
