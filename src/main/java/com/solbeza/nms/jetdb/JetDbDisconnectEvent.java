/*
 * Event that signals a database disconnection, carrying its source object.
 */
package com.solbeza.nms.jetdb;

import java.util.EventObject;

@SuppressWarnings("serial")
public class JetDbDisconnectEvent extends EventObject{

	public JetDbDisconnectEvent(Object source) {
		super(source);
	}

}
