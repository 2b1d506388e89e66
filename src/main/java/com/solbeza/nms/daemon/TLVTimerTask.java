/*
 * Runs as a timer task whose behaviour is chosen by the command code given at construction. Code
 * 42 updates a reboot countdown in the main frame's device table, in the row whose column 2
 * matches the stored MAC. Code 91 asks the server to signal LEDs on the listed addresses. The
 * first constructor supplies only what code 91 uses and the second only what code 42 uses. Any
 * other code does nothing, and exceptions are printed rather than rethrown.
 */
package com.solbeza.nms.daemon;

import com.solbeza.nms.NMSMainFrame;
import com.solbeza.nms.jetview.TLV.TLVType;

import java.util.TimerTask;

public class TLVTimerTask extends TimerTask implements TLVType {
	TLVServer server = null;
	int tlv_cmd;
	String ipList[] = null;
	int numDevice = 0;
	NMSMainFrame mf = null;
	int count = 0;
	String dev_mac = null;

	public TLVTimerTask(TLVServer _server, int _cmd, int _numDevice,
			String ipList_[]) {
		ipList = new String[numDevice];
		tlv_cmd = _cmd;
		server = _server;
		ipList = ipList_;
		numDevice = _numDevice;

	}

	/**
	 * count is the countdown value and drops by one on each run until the task cancels itself.
	 */
	public TLVTimerTask(NMSMainFrame _mf, int _cmd, int _count, String mac) {
		tlv_cmd = _cmd;
		mf = _mf;
		count = _count;
		dev_mac = mac;
	}

	public void run() {
		try {
			switch (tlv_cmd) {
			case 42:
				// reboot countdown shown in the device table
				for (int i = 0; i < mf.jAllDevicePanel.jAllDeviceTableModel
						.getRowCount(); i++) {
					if (mf.jAllDevicePanel.jAllDeviceTableModel
							.getValueAt(i, 2).toString().trim().equals(dev_mac)) {
						// For example, a start of 3 shows "reboot 3 seconds later", then 2, 1 and
						// 0 on later runs; from -1 to -4 the status cell in column 6 is blanked.
						if (count >= 0) {
							mf.jAllDevicePanel.jAllDeviceTableModel.setValueAt(
									"reboot " + count + " seconds later", i, 6);
						} else {
							mf.jAllDevicePanel.jAllDeviceTable.setValueAt("", i,
									6);
						}
						// On the run that reaches -5, the device named in column 3 is refreshed
						// and this task cancels itself, so the timer stops repeating it.
						if (count <= -5) {
							System.err.println("count <= -5, refreshDevice "
									+ mf.jAllDevicePanel.jAllDeviceTableModel
											.getValueAt(i, 3).toString());
							NMSMainFrame.client.refreshDevice(mf.jAllDevicePanel.jAllDeviceTableModel
									.getValueAt(i, 3).toString());
							this.cancel();
						} else {
							count--;

						}

						// Only the first row that matches the MAC is handled on each run.
						break;
					}
				}
				break;
			case 91:
				server.doJetViewLEDSignal(numDevice, ipList);
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
