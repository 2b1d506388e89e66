/*
 * Fetches one fixed configuration file from a device over TFTP into memory and stores it in the
 * device config table with the device's model and version. Each outcome is reported through the
 * service's event daemon. The device is located by its index in the jetview table. The address
 * constructor derives that index by scanning the table, and the index constructor takes it
 * directly. run calls doBackupCfg and then notifies registered listeners through onStop.
 */
package com.solbeza.nms.daemon.handle;

import com.solbeza.nms.daemon.JetViewProService;
import com.solbeza.nms.jetdb.JetDbJetDevice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Vector;

import javax.swing.event.EventListenerList;

import org.apache.commons.net.tftp.TFTP;
import org.apache.commons.net.tftp.TFTPClient;

public class BackupCfgTask implements Runnable{
	private JetViewProService service;
	private String strResult = "";
	private int deviceIndex;
	private String deviceIP;
	private String deviceModel;
	private String deviceVersion;
	
	public BackupCfgTask(JetViewProService s, String ip) {
		this.service = s;
		deviceIP = ip;
		// doBackupCfg reads the device by its index, so the row of this address gives it
		deviceIndex = -1;
		// Every row is checked, so if several rows share the address, the last one's index is
		// kept; if none matches, deviceIndex stays -1.
		for (Object row : JetDbJetDevice.jetviewTable.getAllRow())
			if (ip.trim().equals(((String) ((Vector) row).elementAt(1)).trim()))
				deviceIndex = (Integer) ((Vector) row).elementAt(0);
	}
	
	/**
	 * deviceIP, model and version are left unset here and are filled from the table row in
	 * doBackupCfg.
	 */
	public BackupCfgTask(JetViewProService s, int idx) {
		this.service = s;
		deviceIndex = idx;
	}
	
	
    protected EventListenerList listenerList = new EventListenerList();

    public void addListener(TlvResponseListener listener) {
        listenerList.add(TlvResponseListener.class, listener);
    }

    public void removeListener(TlvResponseListener l) {
        listenerList.remove(TlvResponseListener.class, l);
    }

    /**
     * getListenerList returns class and listener pairs flattened into one array, so the loop steps
     * by two, checks the class in the even slot and calls the listener in the next slot.
     */
    void fireStopEvent() {
        Object[] listeners = listenerList.getListenerList();
        
        for (int i = 0; i <= listeners.length-2; i+=2) {
            if (listeners[i] == TlvResponseListener.class) {
            	((TlvResponseListener) listeners[i + 1]).onStop();
            }
        }
    }
	
	public void run() {
		long startTime = System.currentTimeMillis();
		try {
			strResult = doBackupCfg();
			System.out.println("BackupCfgTask::" + "doBackupCfg in " + String.valueOf(System.currentTimeMillis() - startTime) + " ms");
		} finally {
			// Listeners get onStop whether doBackupCfg returns normally or throws.
			fireStopEvent();
		}
	}
	
	
	private String doBackupCfg() {
		boolean closed = false;
		boolean success = true;
		JetDbJetDevice jdbJetDevice = JetViewProService.jdbJetDevice;
		// The row gives address, model and version in positions 0 to 2; the address read here
		// replaces whatever the constructor stored.
		Vector<String> v = JetDbJetDevice.jetviewTable.getByDeviceIndex(deviceIndex);		
		this.deviceIP = v.elementAt(0).trim();
		this.deviceModel = v.elementAt(1).trim();
		this.deviceVersion = v.elementAt(2).trim();
		
		TFTPClient tftp = new TFTPClient();
		// Each TFTP wait may last up to 60000 ms, which is one minute.
		tftp.setDefaultTimeout(60000);
		try {
			tftp.open();
		} catch (SocketException e) {
			System.err.println("Error: could not open local UDP socket.");
			System.err.println(e.getMessage());
			service.eventDaemon.eventNotify(3, 2,
											this.deviceIP, "Configuration Backup", "Config backup failed. Network Error!");
			return "Error";
		}
			
		// Binary mode transfers the file bytes unchanged.
		int transferMode = TFTP.BINARY_MODE;
		String remoteFilename="/usr/etc/config/Quagga.conf";
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		try {
			tftp.receiveFile(remoteFilename, transferMode, out, this.deviceIP);
		} catch (UnknownHostException e) {
			System.err.println("Error: could not resolve hostname.");
			System.err.println(e.getMessage());
			service.eventDaemon.eventNotify(3, 2,
											this.deviceIP, "Configuration Backup", "Config backup failed. Network Error!");
			success = false;
			return "Error";
		} catch (IOException e) {
			System.err.println("Error: I/O exception occurred while receiving file.");
			System.err.println(e.getMessage());
			service.eventDaemon.eventNotify(3, 2,
											this.deviceIP, "Configuration Backup", "Config file I/O error!");
			success = false;
			return "Error";
		} finally {
			tftp.close();
			try {
				ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
				int size = out.size();
				// An empty transfer counts as a failure even when receiveFile threw nothing, so a
				// zero-byte config never replaces a stored one.
				if (size == 0) success = false;
				out.flush();
				out.close();
				
				if (success) {
					// The input stream reads a byte array already taken from out, so closing out
					// beforehand does not affect what is stored.
					JetDbJetDevice.deviceCfgTable.updateRow(deviceIP, deviceModel, deviceVersion, in, size);
				}
				
				in.close();
		    	closed = true;
		    	if (success)
		    		service.eventDaemon.eventNotify(1, 1,
		    										this.deviceIP, "Config Backup", "Config backup success!");
			} catch (IOException e) {
					closed = false;
			    	System.err.println("Error: error closing file.");
					System.err.println(e.getMessage());
					service.eventDaemon.eventNotify(3, 2,
													this.deviceIP, "Configuration Backup", "Config file I/O error!");
				}
		}

		// closed is false only when the cleanup itself threw an IOException, which gives "Error!"
		// as distinct from the "Error" of a failed transfer.
		if (!closed) return "Error!";		
		return "Done";
		
	}
}
