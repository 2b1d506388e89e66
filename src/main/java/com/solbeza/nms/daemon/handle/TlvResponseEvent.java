package com.solbeza.nms.daemon.handle;

import java.util.EventObject;

/**
 * Raised by a daemon task for a response it received; the source is the task.
 */
public class TlvResponseEvent extends EventObject {
	public TlvResponseEvent(Object source) {
		super(source);
	}
}
