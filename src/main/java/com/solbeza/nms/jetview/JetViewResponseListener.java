/*
 * Callback receiving one event per device response and a stop notification.
 */
package com.solbeza.nms.jetview;

import java.util.EventListener;

public interface JetViewResponseListener extends EventListener {
    public void onResponse(JetViewResponseEvent event);
    public void onStop();
}
