/*
 * Resets the interface operational status of the device whose MAC address it holds, looking up the
 * device address through the shared device database when it runs.
 */
package com.solbeza.nms.daemon;

class DeviceRebootTask implements Runnable {
    private JetViewProService master;
    private String strMac = null;

    
    public DeviceRebootTask(String mac, JetViewProService master) {
        this.master = master;

        if(mac != null) {
            strMac = mac;
        }
    }

    public void run(){
        String addr = JetViewProService.jdbJetDevice.jetviewTable.getDeviceAddress(strMac);

        // A MAC with no matching device yields no address, and nothing is reset.
        if(addr != null) {
            JetViewProService.jdbJetDevice.interfaceTable.resetifOperStatus(addr);
        }
   }
}
