/*
 * Holds the attributes of one discovered device and checks that the main ones are filled in. Both
 * constructors trim and upper-case the MAC, so later lookups by MAC compare one spelling. The
 * longer constructor also sets default login fields, an empty original address and a default
 * gateway.
 */
package com.solbeza.nms.jetview.Data;

public class DeviceData
{

    public String number;
    public String model;
    public String mac;
    public NetAddData ip;
    public NetAddData netmask;
    public NetAddData gateway;
    public String status;
    public String version;
    public String adminId;
    public String adminPasswd;
    public NetAddData origIP;
    public int op_mode;

    public DeviceData(String _model, String _mac, String _ip)
    {
        number = "";
        model = "";
        mac = "";
        status = "";
        version = "";
        model = _model;
        // Calls trim on _mac, so a null MAC throws NullPointerException.
        mac = _mac.trim().toUpperCase();
        ip = new NetAddData(_ip);
        netmask = new NetAddData("");
    }

    public DeviceData(String _number, String _model, String _mac, String _ip, String _netmask, String _status, int _op_mode, String _version)
    {
        number = "";
        model = "";
        mac = "";
        status = "";
        version = "";
        number = _number;
        model = _model;
        mac = _mac.trim().toUpperCase();
        ip = new NetAddData(_ip);
        netmask = new NetAddData(_netmask);
        version = _version;
        status = _status;
        op_mode = _op_mode;
        adminId = "admin";
        adminPasswd = "admin";
        origIP = new NetAddData();
        gateway = new NetAddData("192.168.0.1");
    }

    public void setNetMask(String mask)
    {
        netmask = new NetAddData(mask);
    }

    public String getNetMask()
    {
        // Returns the raw string, so the empty mask set by the short constructor comes back as "".
        return netmask.ip;
    }

    /**
     * True only when model, MAC, address, mask and version are all non-empty. Number, status and
     * gateway are not checked. The short constructor leaves version as "", so its records never
     * verify.
     */
    public boolean verify(){
        if((model.length() > 0) && (mac.length() > 0) && (ip.ip.length() > 0) && (netmask.ip.length() > 0) && (version.length() > 0))
            return true;
        else
            return false;
    }
}
