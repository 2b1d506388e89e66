/*
 * Keeps a device address together with the scheduled handles of its SNMP and ICMP tasks.
 */
package com.solbeza.nms.daemon;

import java.util.concurrent.ScheduledFuture;

class TaskInfo {
	public String ip;
	public ScheduledFuture<?> snmpHandle;
	public ScheduledFuture<?> icmpHandle;

	TaskInfo(String ip, ScheduledFuture<?> snmpHandle,
			ScheduledFuture<?> icmpHandle) {
		this.ip = ip;
		this.snmpHandle = snmpHandle;
		this.icmpHandle = icmpHandle;
	}
}
