/*
 * Schedules automatic configuration restores after a device's MAC address changes: each addTask
 * logs an event through the service's event daemon and then queues a RestoreCfgTask to run 10 s
 * later. A single scheduler thread runs the restores one at a time, in order of their due times.
 */
package com.solbeza.nms.daemon;

import com.solbeza.nms.daemon.handle.RestoreCfgTask;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CfgRestoreTaskPool {
    private ScheduledExecutorService cfgRestorePool;
    private JetViewProService master;
    private int delay = 10;

    public CfgRestoreTaskPool(JetViewProService master) {
        this.master = master;
        cfgRestorePool = Executors.newSingleThreadScheduledExecutor();	
    }

    public void addTask(String ip, String mac) {
        RestoreCfgTask task = new RestoreCfgTask(master, ip, mac);
        // create new event log for MAC address changed
        master.eventDaemon.eventNotify(2, 3, ip, "Auto Configuration Restore", "MAC address changed");
        cfgRestorePool.schedule(task, delay, TimeUnit.SECONDS);
    }
}
