/*
 * Holds an interface's IPv4 address and dotted subnet mask and derives the broadcast address from
 * them.
 */
package com.solbeza.nms.jetview;

import com.solbeza.nms.jetview.Utility.Utility;

import java.net.InetAddress;

public class InterfaceInfo {
    public InetAddress addr;
    public String mask;
    public String broadcastAddr;
    public InterfaceInfo(){
    	
    }
    public InterfaceInfo(InetAddress _addr){
    	addr = _addr;
    }
    public InterfaceInfo(InetAddress _addr, String _mask ){
    	addr = _addr;
    	mask = _mask;
    }
    
    /**
     * Return broadcast address of InetAddress
     * */
    public String getBroadcastAddr(){
    	byte[] bAddr = Utility.netStringToByte(addr.getHostAddress());
    	byte[] bMask = Utility.netStringToByte(mask);
    	byte[] bInvMask = new byte[4];
    	byte[] bcastAddr = new byte[4];
    	
    	for (int i = 0; i < 4; i++){
    		bInvMask[i] = (byte) ~bMask[i];
    	}
    	for( int i = 0; i < 4; i++)
    		bcastAddr[i] = (byte) (bInvMask[i] | bAddr[i]);
    	
    	broadcastAddr = Utility.getIPString(bcastAddr);
    	return broadcastAddr;
    }
}
