/*
 * Holds one device's identity, system description, map position and status codes in public mutable
 * fields that other classes, such as the tooltip handler, read directly. Every constructor ends in
 * the (index, ip) one. It trims the address and sets every string to empty and every number to
 * zero, so a new record starts with no null fields. dump prints each field to standard output.
 */
package com.solbeza.nms.map.handle;

public class JetDeviceInfo  {

    /**
     * Defaults to -1 when no index is given.
     */
    public int index;
    public String device_ip;
    public String device_model;
    public String device_mask;
    public String device_mac;
    public String chassis_id;
    public String device_name;
    public String firmware_ver;
    public String sys_name;
    public String sys_desc;
    public String sys_oid;
    public String lldp_sys_name;
    public String lldp_sys_desc;
    public String sys_uptime;
    public String sys_loc;
    public String contact;
    public int x;
    public int y;
    public int group_id;
    public int view_id;

    /**
     * The tooltip shows an LLDP section only when lldp_status is 1, and reports an SNMP error when
     * snmp_status is 0.
     */
    public int icmp_status;
    public int snmp_status;
    public int lldp_status;
    public int rm_status;

    public JetDeviceInfo() {
        this(-1, "");
    }

    public JetDeviceInfo(int index) {
        this(index, "");
    }

    /**
     * ip must not be null, since trim is called on it and would throw a NullPointerException.
     */
    public JetDeviceInfo(int idx, String ip) {
        index        = idx;
        device_ip    = ip.trim();
        device_model = "";
        device_mask  = "";
        device_mac   = "";
        chassis_id   = "";
        device_name  = "";
        firmware_ver = "";
        sys_loc      = "";
        sys_oid      = "";
        sys_name     = "";
        lldp_sys_name= "";
        sys_uptime   = "";
        sys_desc     = "";
        lldp_sys_desc= "";
        contact      = "";
        x            = 0;
        y            = 0;
        group_id     = 0;
        view_id      = 0;
        icmp_status  = 0;
        snmp_status  = 0;
        lldp_status  = 0;
        rm_status    = 0;
    }

    /**
     * Prints one "name = value" line per field, in an order that differs from the declarations;
     * for example, sys_loc follows firmware_ver.
     */
    public void dump() {

        System.out.println("index = " + index);
        System.out.println("device_ip = " + device_ip);
        System.out.println("device_model = " + device_model);
        System.out.println("device_mask = " + device_mask);          
        System.out.println("device_mac = " + device_mac);    
        System.out.println("chassis_id = " + chassis_id);    
        System.out.println("device_name = " + device_name);
        System.out.println("firmware_ver = " + firmware_ver);
        System.out.println("sys_loc = " + sys_loc);
        System.out.println("sys_oid = " + sys_oid);
        System.out.println("sys_name = " + sys_name);
        System.out.println("lldp_sys_name = " + lldp_sys_name);        
        System.out.println("sys_uptime = " + sys_uptime);
        System.out.println("sys_desc = " + sys_desc);
        System.out.println("lldp_sys_desc = " + lldp_sys_desc);
        System.out.println("contact = " + contact);
        System.out.println("x = " + x);
        System.out.println("y = " + y);
        System.out.println("group_id = " + group_id);
        System.out.println("view_id = " + view_id);
        System.out.println("icmp_status = " + icmp_status);
        System.out.println("snmp_status = " + snmp_status);
        System.out.println("lldp_status = " + lldp_status);
        System.out.println("rm_status = " + rm_status);
    }
}
