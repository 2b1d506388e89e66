package com.solbeza.nms.daemon.handle;

import java.util.EventListener;

/**
 * onResponse runs per response a task gets, onStop once when the task ends.
 */
public interface TlvResponseListener extends EventListener {
	void onResponse(TlvResponseEvent e);
	void onStop();
}
