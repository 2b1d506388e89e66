package com.solbeza.nms.jetview;

import java.util.EventObject;

public class JetViewResponseEvent extends EventObject {

	private static final long serialVersionUID = -3757063887937609045L;
    private String model;
    private String mac;
    private String ip;
    private String mask;
    private String version;
    
    /**
     * Create a JetviewResponseEvent
     * 
     * @param source The source of this event
     * @param _model The Jetview device model
     * @param _mac Responder MAC address
     * @param _ip  Responder IP address
     * @param _mask Responder subnet information
     * @param _ver Responder firmware version
     */
    public JetViewResponseEvent(Object source, String _model, String _mac, 
    		String _ip, String _mask, String _ver) {
        super(source);
        model = _model.trim();
        mac = _mac.trim().toUpperCase();
        ip = _ip.trim();
        mask = _mask.trim();
        version = _ver;
    }
    public String toString(){
        String str = super.toString();
        str += " ,"+model + " ," + mac; 
        return str;
    }

    public String getDeviceModel() {
        return model;
    }
    /**
     * Mac address in upper case
     * @return the MAC address
     */
    public String getDeviceMac() {
        return mac;
    }
    public String getDeviceIP() {
        return ip;
    }
    public String getDeviceMask() {
        return mask;
    }
    public String getDeviceVersion() {
        return version;
    }
}
