/*
 * A timer task that runs one action on the device panel, chosen by the integer command given at
 * construction: a discovery search, interrupting a control thread, timing out the command queue
 * and pulling the next command, a per-second reboot countdown in the device table, or a
 * firmware-version request. Each constructor fills only the fields its command reads. For example,
 * only the first constructor sets control_thread, which command 11 needs, and only the CmdQueue
 * constructor sets cmd_queue, which commands 21, 24, 31 and 35 need. Exceptions are printed and
 * kept inside run so they never reach the Timer.
 */
package com.solbeza.nms.jetview;

import com.solbeza.nms.jetview.TLV.TLVType;
import com.solbeza.nms.jetview.Utility.CmdQueue;
import com.solbeza.nms.map.JetAllDevicePanel;

import java.util.TimerTask;

public class MyTimerTask extends TimerTask implements TLVType
{
	int tlv_cmd;
	JetAllDevicePanel mf;
	/**
	 * For command 42 this is the seconds left in the countdown; for the queue commands it is the
	 * millisecond value passed to CmdQueue_timeout.
	 */
	int count;
	String dev_mac;
	String dev_ip;
	/**
	 * How many firmware-version requests command 46 may still send; each run sends at most one and
	 * then cancels.
	 */
	int fwVerCount = 0;
	CmdQueue cmd_queue;
	private Thread	control_thread;
	
	public MyTimerTask(JetAllDevicePanel _mf, int cmd, Thread controlThread)
	{
		this.control_thread = controlThread;
		tlv_cmd = cmd;
		mf = _mf;
		count = 0;
	} 
	
	public MyTimerTask(JetAllDevicePanel _mf, int _cmd, int _count, String mac)
	{
		tlv_cmd = _cmd;
		mf = _mf;
		count = _count;
		dev_mac = mac;
		dev_ip = "";
	}
	
	public MyTimerTask(JetAllDevicePanel _mf, int _cmd, int _fwVerCount, String ip, String mac)
	{
		tlv_cmd = _cmd;
		mf = _mf;
		dev_mac = mac;
		dev_ip = ip;
		fwVerCount = _fwVerCount;
	}
	
	public MyTimerTask(JetAllDevicePanel _mf, int _cmd)
	{
		tlv_cmd = _cmd;
		mf = _mf;
		count = 0;
		dev_ip = "";
	} 
	
	public MyTimerTask(JetAllDevicePanel _mf, CmdQueue _cmd_queue, int _cmd, int msec)
	{
		mf = _mf;
		tlv_cmd = _cmd;
		cmd_queue = _cmd_queue;
		count = msec;
		dev_ip = "";
	}
	
	public void run ()
	{
		try
		{
        	switch(tlv_cmd)
        	{
        	case 7:
        		// Discovery is skipped while a search is already running or a table cell is being
        		// edited; this branch never cancels, so a repeating schedule keeps retrying.
        		if (((JetAllDevicePanel.searching == 0) &&
        		    (mf.jAllDeviceTable.isEditing() == false)))
        		{
        			mf.doDiscovery(0, 3);
        		}
        		break;
        	case 11:
        		control_thread.interrupt();
        		cancel();
        		break;
        	case 21:	
        		// The queued command is timed out with the stored value, then the panel fetches
        		// the next queued command, and this one-shot task cancels itself.
        		cmd_queue.CmdQueue_timeout(count);
        		mf.fetchFromCmdQueue();
        		cancel();
            	break;
        	case 24:
        		cmd_queue.CmdQueue_timeout(count);
        		mf.fetchFromCmdQueue();
        		mf.doFwAckReboot(0);
        		cancel();
        		break;
        	case 31:
               	cmd_queue.CmdQueue_timeout(count);
               	mf.fetchFromCmdQueue();
               	// Cases 31 and 35 do the same as 24 but pass 1 to doFwAckReboot instead of 0.
               	mf.doFwAckReboot(1);
               	cancel();
        		break;
        	case 35:
           		cmd_queue.CmdQueue_timeout(count);
           		mf.fetchFromCmdQueue();
           		mf.doFwAckReboot(1);
           		cancel();
        		break;
        	
        	case 42: // reboot countdown shown in the device table
            	
            	for (int i = 0; i < mf.jAllDeviceTableModel.getRowCount(); i++)
            	{
            		// Rows are matched by the trimmed text of column 2 against dev_mac.
            		if ((mf.jAllDeviceTableModel.getValueAt(i, 2).toString().trim()).equals(dev_mac))
            		{
            			// The post-decrement shows the current value and then lowers it: starting
            			// at 3, the row reads 3, 2 and 1 on successive runs, and after 1 count is
            			// 0, so the entry is refreshed and the task cancelled.
            			mf.jAllDeviceTable.setValueAt("reboot " + (count--) + " seconds later", i, 6);
            			if (count == 0)
            			{
            				mf.jAllDeviceTableModel.updateEntryValue(dev_mac);
            				cancel();
            			}
            			// Only the first matching row is updated; with no match count stays the
            			// same and the task keeps running.
            			return;
            		}
            	}
        		
        		break;
        	case 46:
        		if (fwVerCount > 0)
        		{
        			mf.getClient().doUpdateFWVer(JetAllDevicePanel.dev_table_selection.length);
        			fwVerCount--;
        		}
        		cancel();
        		break;
        	}
        }
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
