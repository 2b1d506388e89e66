/*
 * Keeps the polling work for each monitored IP. addTask schedules a repeating SNMP update and a
 * repeating ping for a new IP, or triggers one-off refreshes for an IP it already has. taskMap
 * records both scheduled futures per IP so that removeTask can cancel them. Removal and reboot
 * requests go to their own scheduled pools, and a Timer runs database maintenance every 10
 * minutes. The methods that touch taskMap are synchronized on the pool.
 */
package com.solbeza.nms.daemon;

import com.solbeza.nms.daemon.handle.DeviceUpdateTask;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class JetTaskPool {
    private ScheduledExecutorService icmpPool;
    private int icmpMaxUpdaterTasks = 30;
    private int icmpPollingPeriod = 60;
    private int icmpInitialDelay = 15;
    Map<String, TaskInfo> icmpTaskMap = new HashMap<String, TaskInfo>();

    private ScheduledExecutorService snmpPool;

    private int maxUpdaterTasks = 30;
    private int pollingPeriod = 30;
    private int initialDelay = 5;

    private ScheduledExecutorService removerPool;
    private int removerMaxUpdaterTasks = 30;
    private int removerInitialDelay = 5;

    private ScheduledExecutorService rebootPool;
    private int rebooterMaxUpdaterTasks = 50;
    private int rebooterInitialDelay = 20;

    /**
     * Keyed by the IP string exactly as passed in; a key means that periodic SNMP and ping tasks
     * are scheduled for it.
     */
    Map<String, TaskInfo> taskMap = new HashMap<String, TaskInfo>();

    private static final boolean DEBUG = false;

    private JetViewProService master;
    private Timer maintainDbTimer = new Timer();

    public JetTaskPool(JetViewProService master) {
        this.master = master;

        // Each pool size caps how many polls of that kind can run at the same time.
        snmpPool = Executors.newScheduledThreadPool(maxUpdaterTasks);		
        icmpPool = Executors.newScheduledThreadPool(icmpMaxUpdaterTasks);
        // The first maintenance run comes 30 s after construction, then every 10 minutes on the
        // Timer's single thread.
        maintainDbTimer.schedule(new MaintainDbTask(master), 30 * 1000, 10 * 60 * 1000);
        removerPool = Executors.newScheduledThreadPool(removerMaxUpdaterTasks);
        rebootPool = Executors.newScheduledThreadPool(rebooterMaxUpdaterTasks);		
    }

    public synchronized boolean addTask(String ip, JetViewProService master) {

        if(!taskMap.containsKey(ip)) {

            // The SNMP profile row is added before the tasks are built, so it remains even if the
            // host lookup below fails.
            JetViewProService.jdbSnmpConfig.addRow2SnmpAgentProfileTb(ip.trim());

            try {
                DeviceUpdateTask up = new DeviceUpdateTask(ip, master);
                IcmpUpdateTask icmpup = new IcmpUpdateTask(ip, master);

                // Both tasks start after 5 s; SNMP then repeats every 30 s and the ping every 60
                // s, so a device added at t=0 is polled by SNMP at 5, 35 and 65 s and pinged at 5
                // and 65 s.
                ScheduledFuture<?> result = snmpPool.scheduleAtFixedRate(up, initialDelay, pollingPeriod, TimeUnit.SECONDS);
                ScheduledFuture<?> icmpResult = icmpPool.scheduleAtFixedRate(icmpup, initialDelay, icmpPollingPeriod, TimeUnit.SECONDS);
                taskMap.put(ip, new TaskInfo(ip, result, icmpResult));

            } catch (UnknownHostException e) {
                // A lookup failure leaves nothing scheduled and no map entry, so a later addTask
                // for the same IP tries again.
                e.printStackTrace();
            }
        }
        else{
            try {
                // For a known IP, one-off runs happen on plain threads outside the pools; the
                // fresh ping task starts at init, so it always reports the current status.
                DeviceUpdateTask updateSnmp = new DeviceUpdateTask(ip, master, true);
                IcmpUpdateTask updateIcmp = new IcmpUpdateTask(ip, master);
                Thread t1 = new Thread(updateSnmp);
                t1.start();
                Thread t2 = new Thread(updateIcmp);
                t2.start();
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }	

            master.getServer().update(ip.trim());		
        }	
        // Returns true in every case.
        return true;
    }

    /**
     * Does nothing for an IP that has no scheduled tasks.
     */
    public synchronized void immediateUpdateTask(String ip) {
        System.out.println("immediate update " + ip);

        TaskInfo task = taskMap.get(ip);
        if(task != null) {
            try {
                new Thread(new DeviceUpdateTask(ip, master, true)).start();
                new Thread(new IcmpUpdateTask(ip, master)).start();
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized void removeTask(String ip){

        TaskInfo task = taskMap.get(ip);

        if(task != null) {
            // cancel(true) interrupts an SNMP update that is already running, while cancel(false)
            // lets a ping in progress finish.
            task.snmpHandle.cancel(true);
            task.icmpHandle.cancel(false);
            taskMap.remove(ip);
        }

    }

    // Add Remover Task
    public synchronized boolean addRemoverTask(int index, String ip, JetViewProService master) {

        // Only IPs being polled are removed; any other IP is ignored, yet the method still returns
        // true.
        if(taskMap.containsKey(ip)) {

            System.err.println("Schedule remove device: (" + index + "," + ip +")");
            DeviceRemoverTask remover = new DeviceRemoverTask(index, ip, master);
            // The same remover runs twice: now on a new thread and again 3 s later from the pool.
            removerPool.schedule(remover, 3, TimeUnit.SECONDS);

            Thread tr = new Thread(remover);
            tr.start();
        }

        return true;
    }

    // Add Reboot Task
    public boolean addRebootTask(String mac, JetViewProService master) {

        // Not synchronized because it does not touch taskMap; the rebooter runs now on a new
        // thread and again 20 s later from the pool.
        System.err.println("Schedule reboot device: (" + mac + ")");
        DeviceRebootTask rebooter = new DeviceRebootTask(mac, master);
        rebootPool.schedule(rebooter, rebooterInitialDelay, TimeUnit.SECONDS);
        Thread tb = new Thread(rebooter);
        tb.start();

        return true;
    }
}
