/*
 * Runs configuration backups for devices identified by index: each addTask wraps the index and the
 * service in a BackupCfgTask and submits it to a fixed pool of 20 threads, whose unbounded queue
 * holds any extra tasks until a thread frees up.
 */
package com.solbeza.nms.daemon;

import com.solbeza.nms.daemon.handle.BackupCfgTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CfgBackupTaskPool {
    private ExecutorService cfgBackupPool;
    private JetViewProService master;
    private int delay = 10;
    private int threads = 20;

    public CfgBackupTaskPool(JetViewProService master) {
        this.master = master;
        cfgBackupPool = Executors.newFixedThreadPool(threads);	
    }

    public void addTask(int idx) {
        BackupCfgTask task = new BackupCfgTask(master, idx);
        cfgBackupPool.submit(task);
    }
}
