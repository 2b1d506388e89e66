/*
 * Tracks one command sent to several devices, with one fwCmdElement per device in fw_cmd_list and
 * cmd_count kept in step by put and remove. Remove and ack find entries by trimmed MAC, and
 * running finds them by trimmed IP, compared exactly with the untrimmed argument. ack 0 means
 * still waiting: fw_cmd_ack records replies, fw_cmd_timeout turns overdue waits into 2, and the
 * Timer is cancelled once fw_cmd_ack finds no entry left at 0.
 */
package com.solbeza.nms.jetview.Utility;

import java.io.File;
import java.util.Date;
import java.util.Timer;
import java.util.Vector;

public class FwCmd {
    public Vector fw_cmd_list = new Vector();	// fwCmdElement
    public File localFile;
    public File tmpFile;
    public int cmd_count = 0;
    public int cmdType;
    public Timer timeout = new Timer();

    
    public void fw_cmd_put(int model, int cmdType, String mac, String ip, String mask, File file) {
        fwCmdElement e = new fwCmdElement();


        e.model = model;
        e.ack = 0;

        // Models 0 and 3 start unsent; every other model, including 1 and 2, is marked sent at
        // once.
        switch (model) {
            case 0:
            case 3:
            	e.sent = false;
            	break;
            default:
                e.sent = true;
        }
        e.running = false;
        e.device_mac = new String(mac);
        e.device_ip = new String(ip);
        e.device_mask = new String(mask);
        e.cmd_type = cmdType;
        e.localFile = file;
        // Overwritten on each put, so it holds the latest entry's file, which show_fw_cmd_list
        // prints for every element.
        this.localFile = file;
        fw_cmd_list.addElement(e);
        cmd_count++;
    }

    public void fw_cmd_remove(String mac) {
        fwCmdElement e;
        for (int i = 0; i < fw_cmd_list.size(); i++) {
            e = (fwCmdElement) fw_cmd_list.get(i);
            if (e.device_mac.trim().compareTo(mac) == 0) {
                // Only the first match is removed, and the break stops the loop before the index
                // shift matters.
                fw_cmd_list.removeElementAt(i);
                cmd_count--;
                break;
            }
        }
    }

    public boolean fw_cmd_all_sent() {
        for (int i = 0; i < fw_cmd_list.size(); i++) {
            fwCmdElement e = (fwCmdElement) fw_cmd_list.get(i);
            if (e.sent == false) {
                return false;
            }
        }
        return true;
    }

    public void fw_cmd_ack(String mac,int ack) {
        fwCmdElement e;
        for (int i = 0; i < fw_cmd_list.size(); i++) {
            e = (fwCmdElement) fw_cmd_list.get(i);
            if (e.device_mac.trim().compareTo(mac) == 0) {
                e.ack = ack;
                break;
            }
        }
        // Runs even when no MAC matched, so any ack cancels the timer once nothing is pending; an
        // empty list counts as nothing pending.
        if (non_ack() == 0)
        	timeout.cancel();
    }

    public void fw_cmd_running(String ip, boolean b) {
        for (int i = 0; i < fw_cmd_list.size(); i++) {
            fwCmdElement e = (fwCmdElement) fw_cmd_list.get(i);
            if (e.device_ip.trim().compareTo(ip) == 0) {
                e.running = b;
            }
        }
    }

    /**
     * Returns true for an empty list, as does fw_cmd_all_sent.
     */
    public boolean all_running() {
        for (int i = 0; i < fw_cmd_list.size(); i++) {
            fwCmdElement e = (fwCmdElement) fw_cmd_list.get(i);
            if (e.running == false) {
                return false;
            }
        }
        return true;
    }

    public int non_ack() {
        fwCmdElement e;
        int c = 0;
        for (int i = 0; i < fw_cmd_list.size(); i++) {
            e = (fwCmdElement) fw_cmd_list.get(i);
            if (e.ack == 0 ) {
                c++;
            }
        }

        return c;
    }
    
    /**
     * Sets ack to 2 on each element that is sent, not model 1 or 2, still at ack 0, and whose time
     * is more than msec old. With msec 5000, a time 6 s ago gives 2 and 4 s ago leaves 0. time
     * must already be set on such elements.
     */
    public void fw_cmd_timeout(int msec) {
    	Date time = new Date();
    	for (int i = 0; i < fw_cmd_list.size(); i++) {
    		fwCmdElement elem = (fwCmdElement) fw_cmd_list.get(i);
    		if ((elem.sent ==  true ) && !elem.is4508Series() && !elem.isJetPortSeries()) {
    			if (elem != null) {
                    if (elem.sent) {
		    	    	if (elem.ack == 0)
		    	    		if ((time.getTime() - elem.time.getTime()) > msec) {
		    	    			elem.ack = 2;
		    	    		}
                    }
    			}    		
        	}
    	}
    }

    public void show_fw_cmd_list() {
        fwCmdElement e;
        for (int i = 0; i < fw_cmd_list.size(); i++) {
            e = (fwCmdElement) fw_cmd_list.get(i);
            System.out.println("---------------------------------");
            System.out.println("FwCmdElement  " + i);
            System.out.println("mac = " + e.device_mac);
            System.out.println("ip = " + e.device_ip);
            System.out.println("ack = " + e.ack);
            System.out.println("sent = " + e.sent);
            System.out.println("file = " + this.localFile.getName());
            System.out.println("---------------------------------");

        }
    }
}
