/*
 * Keeps FwCmd objects in arrival order: CmdQueue_put appends, CmdQueue_get_first looks at the head
 * without removing it, and CmdQueue_remove_first drops it. The timeout, ack and show methods pass
 * through to every queued command. element_number is kept in step with the vector by put and
 * remove, and get_first relies on it to return null when the queue is empty.
 */
package com.solbeza.nms.jetview.Utility;

import com.solbeza.nms.jetview.TLV.TLVType;

import java.util.Vector;

public class CmdQueue implements TLVType {

    public Vector cmd_queue;
    public int element_number = 0;


    public CmdQueue() {
		super();
        cmd_queue = new Vector();
    }

    public void CmdQueue_put(FwCmd cmd) {
        cmd_queue.addElement(cmd);
        element_number++;
    }

    public FwCmd CmdQueue_get_first() {
        if (element_number == 0)
            return null;
        return (FwCmd) cmd_queue.get(0);
    }
    
    public void CmdQueue_timeout(int msec) {
        FwCmd f;
        for (int k = 0; k < cmd_queue.size(); k++) {
            f = (FwCmd) cmd_queue.get(k);
            f.fw_cmd_timeout(msec);
        }
    }

    public void CmdQueue_remove_first() {
        try {
        // On an empty queue get(0) throws, the catch prints it and element_number stays unchanged;
        // the head's timer is cancelled only when its temp file exists.
        FwCmd f = (FwCmd) cmd_queue.get(0);
        if ((f.tmpFile != null) && (f.tmpFile.exists())) {
            f.tmpFile.delete();
            f.timeout.cancel();
        }
        cmd_queue.removeElementAt(0);
        element_number--;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public synchronized void CmdQueue_Ack(String mac, int ack) {
        FwCmd f;
        for (int k = 0; k < cmd_queue.size(); k++) {
            f = (FwCmd) cmd_queue.get(k);
            f.fw_cmd_ack(mac, ack);

        }
    }

    public void CmdQueue_show() {
        FwCmd f;
        for (int k = 0; k < cmd_queue.size(); k++) {
            f = (FwCmd) cmd_queue.get(k);
            System.out.println("-------------------------------------------------");
            System.out.println("FwCmd " + k);
            f.show_fw_cmd_list();
            System.out.println("-------------------------------------------------");
        }
    }
}
