/*
 * Scan callbacks: onResponse per answering address, onStop once scanning ends.
 */
package com.solbeza.nms.daemon.handle;

import java.util.EventListener;

public interface PingResponseListener extends EventListener{
   void onResponse(PingResponseEvent e);
   void onStop();
}
