/*
 * Holds one LLDP neighbour record: the local address and port plus the remote chassis and port IDs
 * given at construction. The remote address and port number stay null and 0 until setRemote fills
 * them.
 */
package com.solbeza.nms.map;

public class JetLldpPortPair {

	private String localAddress;
	private int localPortNumber;
	
	private String remoteChassisId;
	private String remotePortId;

	private String remoteAddress;
	private int remotePortNumber;
	
	public JetLldpPortPair(String ip, int port, String remoteCID, String remotePID){
		localAddress = ip;
		localPortNumber = port;
		
		remoteChassisId = remoteCID;
		remotePortId = remotePID;
	}
	
	public String toString(){
		return "Port = "+localPortNumber+" ChassId = "+remoteChassisId;
	}

	public String getPeerAddr(){
		return remoteAddress;
	}
	
	public int getPeerPort(){
		return remotePortNumber;
	}
	
	public int getLocalPort(){
		return localPortNumber;
	}
	
	public void setRemote(String addr, int port){
		remotePortNumber = port;
		remoteAddress = addr;
	}
}
