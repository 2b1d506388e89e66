/*
 * Removes one device entry by index: it always deletes the connection row, then uses the number of
 * rows that share the device's IP to decide between dropping just that index and stopping polling
 * and clearing that IP from every table.
 */
package com.solbeza.nms.daemon;

class DeviceRemoverTask implements Runnable {
    private JetViewProService master;
    private String targetIP = null;
    private int targetIndex;

    
    public DeviceRemoverTask(int index, String ip, JetViewProService master) {
        this.master = master;

        if(ip != null) {
            targetIP = new String(ip).trim();
        }
        this.targetIndex = index;
    }

    public void run(){	
        JetViewProService.jdbJetDevice.jetviewConnTable.deleteByIndex(targetIndex);

        if(targetIP == null) {
            return;
        }

        int sameAddressNum = JetViewProService.jdbJetDevice.jetviewTable.countRowsFromJetViewTable(targetIP);

        if(sameAddressNum > 1){
            JetViewProService.jdbJetDevice.jetviewTable.removeIndex(targetIndex);
        }
        else if(sameAddressNum == 1){
            JetViewProService.pool.removeTask(targetIP);	
            try {Thread.sleep(3000);} catch (InterruptedException e) {e.printStackTrace();}
            JetViewProService.jdbJetDevice.removeIPFromAllTable(targetIP);	
        }
    }
}
