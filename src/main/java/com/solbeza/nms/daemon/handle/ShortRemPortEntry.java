package com.solbeza.nms.daemon.handle;

/**
 * One stored LLDP neighbour of a device: the local port it is seen on and the neighbour's port
 * ID. DeviceUpdateTask compares these with the ports it polls.
 */
public class ShortRemPortEntry {
	int localPortNum;
	String portId = "";

	public ShortRemPortEntry(int localPortNum, String portId) {
		this.localPortNum = localPortNum;
		this.portId = portId;
	}
}
