/*
 * Callback interface for objects that want disconnection events.
 */
package com.solbeza.nms.jetdb;

import java.util.EventListener;

public interface JetDbDisconnectListener extends EventListener {
	public void onDisconncetion(JetDbDisconnectEvent evt);
}
