/*
 * One device's entry in a FwCmd: target addresses, command type and file, progress flags, and ack,
 * which stays 0 until fw_cmd_ack or fw_cmd_timeout changes it. model values 1, 2 and 3 select the
 * three predicates.
 */
package com.solbeza.nms.jetview.Utility;

import java.io.File;
import java.util.Date;

public class fwCmdElement {
    public String device_mac;
    public String device_ip;
    public String device_mask;
    public int cmd_type;
    public int ack;
    public File localFile;
    public boolean sent;
    public boolean running;
    public Date time;
    public int model=0;
    
    public boolean is4508Series() {
        if (model==1)
            return true;
        else
            return false;
    }
    
    public boolean isJetPortSeries() {
    	if (model==2)
    		return true;
    	else
    		return false;
    }
    
    public boolean isJetBox95Series()
    {
    	if (model==3)
    		return true;
    	else
    		return false;
    }
}
