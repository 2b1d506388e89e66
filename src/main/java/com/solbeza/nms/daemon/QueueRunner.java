/*
 * Takes TLV command chains from a blocking queue and carries each one out on the runner's own
 * thread, in an endless loop. deQueue takes one TLVCmd and switches on the type of its first TLV.
 * Any further TLVs in the chain are read as arguments in a fixed order. The work then goes to a
 * do* or discovery method, to the shared task pool, or back out to the other clients. Network and
 * RSTP scans run on threads of their own; the discovery and scan listeners' onStop callbacks send
 * acks through tlvServer and clear the flags that stop a second discovery from starting. Replies
 * to clients go out over the UDP socket and client map passed in by the service.
 */
package com.solbeza.nms.daemon;

import com.solbeza.nms.NMSDebugManager;
import com.solbeza.nms.daemon.handle.ClientInfo;
import com.solbeza.nms.daemon.handle.MsrConfigMibTask;
import com.solbeza.nms.daemon.handle.NetworkScanTask;
import com.solbeza.nms.daemon.handle.PingResponseEvent;
import com.solbeza.nms.daemon.handle.PingResponseListener;
import com.solbeza.nms.daemon.handle.RestoreCfgTask;
import com.solbeza.nms.daemon.handle.RstpMibScanTask;
import com.solbeza.nms.daemon.handle.SaveCfgMgtActionTask;
import com.solbeza.nms.daemon.handle.TlvResponseEvent;
import com.solbeza.nms.daemon.handle.TlvResponseListener;
import com.solbeza.nms.jetdb.JetDbJetDevice;
import com.solbeza.nms.jetview.Data.DeviceData;
import com.solbeza.nms.jetview.DiscoveryFrame;
import com.solbeza.nms.jetview.InterfaceInfo;
import com.solbeza.nms.jetview.JetViewResponseEvent;
import com.solbeza.nms.jetview.JetViewResponseListener;
import com.solbeza.nms.jetview.TLV.TLV;
import com.solbeza.nms.jetview.TLV.TLVChain;
import com.solbeza.nms.jetview.TLV.TLVType;
import com.solbeza.nms.jetview.UDPThread;
import com.solbeza.nms.jetview.Utility.KByteArrayOutputStream;
import com.solbeza.nms.jetview.Utility.Utility;
import com.solbeza.nms.resource.NMSResource;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

class QueueRunner implements Runnable, TLVType {
	private static final boolean DEBUG = NMSDebugManager.getSystemDebug("tlv.Debug");
	/**
	 * Holds at most 1024 entries, but the constructor replaces it with the queue it is given, so
	 * producers and this runner share the caller's queue.
	 */
	BlockingQueue<TLVCmd> queue = new ArrayBlockingQueue<TLVCmd>(1024);
	JetViewProService master;
	private JetTaskPool pool;
	private Map<InetAddress, ClientInfo> clientMap;
	/**
	 * Static, so every QueueRunner shares it. Discovery clears it on each start and fills it keyed
	 * by device MAC, so repeated replies within one run are merged per MAC.
	 */
	private static final Map<String, DeviceData> jetViewDeviceMap = new HashMap<String, DeviceData>();
	private DatagramSocket socket;
	private TLVServer tlvServer;
	/**
	 * Replaced rather than reused whenever LED signalling starts, because a java.util.Timer cannot
	 * schedule tasks again once it has been cancelled.
	 */
	private Timer led_signal_timer = new Timer();
	/**
	 * Set true by discovery and cleared only by its listener's onStop. Together with
	 * networkScaning, it makes both discovery commands refuse to start while either run is active.
	 */
	private boolean jetviewDiscoverying = false;
	private boolean networkScaning = false;
	/**
	 * Thread of the latest network scan, interrupted by the stop command. It is never reset, so a
	 * stop after the scan has ended interrupts a finished thread, which has no effect.
	 */
	Thread scanningThread;
	
	public QueueRunner(JetViewProService service, Map<InetAddress, ClientInfo> clients,TLVServer tlvServer1, DatagramSocket s1, BlockingQueue<TLVCmd> queue) {
		master = service;
		// The pool comes from the service's static field, not from the service instance passed in.
		this.pool = JetViewProService.pool;
		clientMap = clients;
		socket = s1;
		tlvServer = tlvServer1;
		this.queue = queue;
	}
	
	@Override
	public void run() {
		// Never exits. deQueue catches its own exceptions, so one failing command does not end the
		// loop.
		while(true) {
		    deQueue();
		}
    }

	public void deQueue() {
		try {
			// Blocks until a command arrives. An interrupt surfaces as InterruptedException, which
			// the catch below prints before the loop takes the next command.
			TLVCmd tlvCmd = queue.take();
			if (tlvCmd == null) return;
			Iterator itc = tlvCmd.tlvChain.iterator();
			// An empty chain carries no command type, so it is dropped.
			if (!itc.hasNext()) return;
			TLV tlv = (TLV)itc.next();
			String mac, ip, origIP, mask, newIP;
			int device_index;
			int i;
			// The first TLV names the command. For many commands its value is also the first
			// argument, and the rest of the chain supplies the others in order.
			int type = tlv.getType();
			switch (type) {            	        	
                case TLV_CMD_JETVIEW_CHANGE_IP: // change device IP
                    TLV tlv1;
                    mac = tlv.getValueString().trim();
                    System.err.println("MAC = " + mac);
                    // Needs four TLVs in the order MAC, new IP, mask, original IP. If the chain
                    // ends early, nothing is sent to the device.
                    if(itc.hasNext()) {
                    	tlv1 = (TLV)itc.next();
                    	newIP = tlv1.getValueString().trim();
                    	System.err.println("IP = " + newIP);
                    	if(itc.hasNext()) {
                    		tlv1 = (TLV)itc.next();
                    		mask = tlv1.getValueString().trim();
                    		System.err.println("MASK = " + mask);
                    		if(itc.hasNext()) {
                    			tlv1 = (TLV)itc.next();
                        		origIP = tlv1.getValueString().trim();
                    			System.err.println("oldIP = " + origIP);
                    			doJetViewChangeIP(mac, newIP, mask, origIP);
                    		}
                    	}
                    }
                    break;
                case TLV_CMD_REBOOT_DEVICE: // reboot device
                	mac = tlv.getValueString().trim();
                	System.err.println("TLV_CMD_REBOOT_DEVICE mac = " + mac);
                	// The second TLV is the device IP; without it no reboot is sent.
                	if(itc.hasNext()) {
                		tlv1 = (TLV)itc.next();
                		ip = tlv1.getValueString().trim();
                		doJetViewRebootDevice(mac, ip);
                	}
                	break;
              	case TLV_CMD_LED_SIGNAL: // LED signal timer
              		// The head value turns signalling on when it is 1 and off otherwise. The next
              		// TLV holds the device count, followed by that many IP TLVs.
              		int ledSignalOnOff = tlv.getValueInt();
              		if(itc.hasNext()){
              			tlv1 = (TLV)itc.next();
              			int numDevice = tlv1.getValueInt();
              			String ipList[] = null;
              			if(numDevice > 0){
              				List<String> ipEntries = new ArrayList<String>();
              				// Stops at the announced count or at the chain's end, whichever comes
              				// first, so numDevice is lowered to the IPs actually present. For
              				// example, a count of 3 with only 2 IP TLVs signals 2 devices.
              				while(ipEntries.size() < numDevice && itc.hasNext()){
              					tlv1 = (TLV)itc.next();
              					ipEntries.add(tlv1.getValueString().trim());
              				}
              				ipList = ipEntries.toArray(new String[ipEntries.size()]);
              				numDevice = ipList.length;
              			}
              			doJetViewLEDSignalTimer(ledSignalOnOff, numDevice, ipList);              			
              		}
              		break;
                case TLV_CMD_ADD_DEVICE: // add device
                		if(itc.hasNext()) {
	                		tlv1 = (TLV)itc.next();
	                		if (DEBUG)
			                    System.out.println("IP = " + tlv1.getValueString());
	                		// Adding and refreshing both queue a pool task for the trimmed IP, so
	                		// the two commands act the same here.
	                		pool.addTask(tlv1.getValueString().trim(), master);
               		}
	                	break;
                case TLV_CMD_REFRESH_DEVICE: // refresh device
                		if(itc.hasNext()) {
               				tlv1 = (TLV)itc.next();
			                if (DEBUG)
			                    System.out.println("Refresh IP = " + tlv1.getValueString());
			                pool.addTask(tlv1.getValueString().trim(), master);
	            		}
	                	break;
                case TLV_CMD_REMOVE_DEVICE: // remove device
					// The other clients get the unchanged chain before the removal is queued.
					notifyOtherClient(tlvCmd.tlvChain, tlvCmd.source, tlvCmd.port);

					// The head TLV carries the device index. The optional next TLV is its IP; when
					// that TLV is absent, the remover task gets a null IP.
					device_index = tlv.getValueInt();
                    if(itc.hasNext()) {
                		tlv1 = (TLV)itc.next();
                		if (DEBUG)
						  System.err.println("Removing IP = " + tlv1.getValueString());
                		
	                	ip = tlv1.getValueString().trim();
	                	pool.addRemoverTask(device_index, ip, master);
	                	// The pool task for this IP is dropped only when jetviewTable reports
	                	// exactly one row with that address at this point. A task for an address
	                	// that other rows still hold is kept.
	                	int sameAddressNum = JetDbJetDevice.jetviewTable.countRowsFromJetViewTable(ip);
	                	if(sameAddressNum==1){
	                		pool.removeTask(ip);
	                	}
                    }
                	else{
                		pool.addRemoverTask(device_index, null, master);
                	}
                    break;
                case TLV_CMD_MOVE_DEVICE: // forward to the other clients
                    notifyOtherClient(tlvCmd.tlvChain, tlvCmd.source, tlvCmd.port);
                    break;
                case TLV_CMD_MSR_SETUP: // multi ring configuration
					// Takes seven values: the head TLV's string and the next six. Extra TLVs are
					// ignored, and a shorter chain skips the setup; for example, head plus 5
					// leaves i at 6, not 7.
					String multiRingConfig[] = new String[7];
					multiRingConfig[0] = tlv.getValueString().trim();
					i = 1;
					while(itc.hasNext()) {
	        			tlv1 = (TLV) itc.next();
	        			if(i < multiRingConfig.length){
	        				multiRingConfig[i++] = tlv1.getValueString().trim();
	        			}
	        			else break;
					}
					if(i == multiRingConfig.length){
						doMSRSetup(multiRingConfig);
					}
					break;
					case TLV_CMD_SAVE2FLASH: // save to flash
						String oidStringSave2Flash = null;
						String deviceIPSave2Flash = tlv.getValueString().trim();
						i = 1;
						// Only the first TLV after the head is used as the OID, since the loop
						// exits after one pass. Without that TLV nothing is saved.
						while(itc.hasNext()) {
		        			tlv1 = (TLV) itc.next();
		        			oidStringSave2Flash = tlv1.getValueString().trim();

		        			doSave2Flash(deviceIPSave2Flash,oidStringSave2Flash);
		    				break;
						}
						break;
						
					case TLV_CMD_TOPOLOGY_CHANGE:
					case TLV_CMD_UPDATE_DEVICE_ICON:
					case TLV_CMD_UPDATE_BACKGROUND: // forward to the other clients
						notifyOtherClient(tlvCmd.tlvChain, tlvCmd.source, tlvCmd.port);
						break;
						
					case TLV_CMD_GET_SERVER_IF:
						if(DEBUG) System.out.println("TLV_CMD_GET_SERVER_IF");
						getServerInterfaceList();
						break;
						
					case TLV_UPDATE_FW_VER: // update firmware version
						int selectDeviceNum = tlv.getValueInt();
						doUpdateFWVer(selectDeviceNum);
						break;
						
					case TLV_CMD_TRAPD_STATUS_GET:
                        if(DEBUG) System.out.println("TLV_CMD_TRAPD_STATUS_GET");
						// Only the requesting client gets the trap daemon's running state.
						tlvServer.sendTrapReceiverStatus(tlvCmd.source, tlvCmd.port, master.snmpTrapDaemon.isRunning());
						break;
					case TLV_CMD_TRAPD_START:
                        if(DEBUG) System.out.println("TLV_CMD_TRAPD_START");
						master.snmpTrapDaemon.run();
						// The status is read after run() returns, so the reply reflects the
						// daemon's state as that call left it.
						tlvServer.sendTrapReceiverStatus(tlvCmd.source, tlvCmd.port, master.snmpTrapDaemon.isRunning());
						
						master.eventDaemon.eventNotify(4, 3, NMSResource.getUIString("jetviewpro_service"), 
								NMSResource.getUIString("emsg_snmp_trap"), NMSResource.getUIString("emsg_snmp_trap_start"));
						break;
					case TLV_CMD_TRAPD_STOP:
                        if(DEBUG) System.out.println("TLV_CMD_TRAPD_STOP");
						master.snmpTrapDaemon.stop();
						tlvServer.sendTrapReceiverStatus(tlvCmd.source, tlvCmd.port, master.snmpTrapDaemon.isRunning());
						
						master.eventDaemon.eventNotify(4, 3, NMSResource.getUIString("jetviewpro_service"), 
								NMSResource.getUIString("emsg_snmp_trap"), NMSResource.getUIString("emsg_snmp_trap_stop"));
						break;	
					case TLV_CMD_PREFERENCES_UPDATE:
                        if(DEBUG) System.out.println("TLV_CMD_PREFERENCES_UPDATE");
                        
                        System.out.println("TLV_CMD_PREFERENCES_UPDATE");
						
                        // Captured before the reload so that a changed trap port can be detected
                        // afterwards. The daemon is moved only when the port actually differs.
                        int oldTrapListenPort = master.systemPreferences.trapListenPort;

						master.systemPreferences.loadPreferences();
						
						changeServerLanguage();
						
						master.eventDaemon.doEventActionsUpdate();
	   		            master.eventDaemon.doEventAlarmsUpdate();
	   		            
	   		            // Check and change trap receiver port
	   		            if(oldTrapListenPort != master.systemPreferences.trapListenPort) {
	   		            	master.snmpTrapDaemon.setTrapListenPort(master.systemPreferences.trapListenPort);
	   		            }
						break;
						
					case TLV_CMD_UPDATE_RSTP_DB:
						if(DEBUG) System.out.println("TLV_CMD_UPDATE_RSTP_DB");
						doGetRstpMib(tlvCmd.source, tlvCmd.port);
						break;
						
					case TLV_CMD_JETVIEW_DISCOVERY:
						if(DEBUG) System.out.println("TLV_CMD_JETVIEW_DISCOVERY");
						// A request that arrives during a discovery or scan is dropped, and the
						// client gets no reply.
						if (jetviewDiscoverying || networkScaning) {
							System.err.println("Error: Still discoverying!!");
							return;
						}
						String interfaceAddress = tlv.getValueString().trim();
						// A value of four characters or fewer counts as no interface, so an empty
						// string, for example, runs discovery with null.
						if(interfaceAddress.length() <= 4) {
							discovery(null, tlvCmd.source, tlvCmd.port);
						}
						else {
							discovery(interfaceAddress, tlvCmd.source, tlvCmd.port);
						}
						
						break;
					case TLV_CMD_ICMP_DISCOVERY:
						if(DEBUG) System.out.println("TLV_CMD_ICMP_DISCOVERY");
						if (jetviewDiscoverying || networkScaning) {
							System.err.println("Error: Still discoverying!!");
							return;
						}
						// Needs a start TLV and an end TLV after the head. If either is missing,
						// no scan starts and no ack is sent.
						if(itc.hasNext()) {
							String start = null, end = null;
                			tlv1 = (TLV)itc.next();
                			if(DEBUG) System.out.println("start = " + tlv1.getValueString());
                			start = tlv1.getValueString().trim();
                			if(itc.hasNext()) {
                    			TLV tlv2 = (TLV)itc.next();
      
                    			end = tlv2.getValueString().trim();
	                			networkScan(start, end, tlvCmd.source, tlvCmd.port);
                			}
						}
						
						break;
					case TLV_CMD_ICMP_DISCOVERY_STOP:
						if(DEBUG) System.out.println("TLV_CMD_ICMP_DISCOVERY_STOP");
						// Only interrupts the thread. networkScaning is cleared solely by the scan
						// listener's onStop.
						if(scanningThread != null) {
							System.err.println("TLV_CMD_ICMP_DISCOVERY_STOP");
							scanningThread.interrupt();
						}
						break;
					case TLV_CMD_SERVICE_CFG_BACKUP:
						if(DEBUG) System.out.println("TLV_CMD_SERVICE_CFG_BACKUP");
						// The head value is the device index handed to the service's backup task.
						int deviceIndex = tlv.getValueInt();
						doCfgBackup(deviceIndex);
						break;
					case TLV_CMD_SERVICE_CFG_RESTORE:
						if(DEBUG) System.out.println("TLV_CMD_SERVICE_CFG_RESTORE");						
						// The head value is the device IP. The restore runs on this thread, so the
						// queue waits until it ends.
						String restoreIp = tlv.getValueString().trim();
						doCfgRestore(restoreIp);
						break;
                default:
                    break;
            }
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the chain to every known client except the one whose address bytes and port both match
	 * the source, so the sender does not get its own command back.
	 */
	public void notifyOtherClient(TLVChain tlvChain, InetAddress source, int port) {
		try {
			ClientInfo client;
			Map.Entry entry;
			Iterator it = this.clientMap.entrySet().iterator();
			while(it.hasNext()) {
				entry = (Map.Entry)it.next();
				client = (ClientInfo)entry.getValue();
				if(Arrays.equals(client.getAddress().getAddress(), source.getAddress()) && client.getPort() == port) continue;
		        // The chain is serialized again for each client. A send failure ends the loop, so
		        // clients later in the map are skipped.
		        KByteArrayOutputStream o = new KByteArrayOutputStream();
		        tlvChain.writeTLVChain(o, tlvChain);
		        DatagramPacket packet2 = new DatagramPacket(o.toByteArray(), o.size(), client.getAddress(), client.getPort());
		        this.socket.send(packet2);	
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Asks the device with this MAC to take a new IP and mask by broadcasting a TLV request from
	 * every local IPv4 address.
	 */
	public void doJetViewChangeIP(String strMac, String strIP, String strMask, String origIP) {
        // Collects local non-loopback IPv4 addresses, each paired with a mask derived from its
        // prefix length.
        Vector interface_vector = new Vector();
        try {
	        Enumeration e = NetworkInterface.getNetworkInterfaces();
	        //add local address
	        while(e.hasMoreElements()) {
	            NetworkInterface n = (NetworkInterface) e.nextElement();
	            List<InterfaceAddress> list = n.getInterfaceAddresses();
	            Iterator<InterfaceAddress> it = list.iterator();
	            
	            while(it.hasNext()) {
	                InterfaceAddress ia = it.next();
	                
	                InetAddress add = ia.getAddress();
	                if(add instanceof Inet6Address) continue;
	                if(add.isLoopbackAddress()) continue;
	                String subNetMask = null;
	                // Only /8, /16 and /24 are mapped. Any other prefix, such as /20 or /25, falls
	                // back to 255.255.255.0.
	                switch(ia.getNetworkPrefixLength()) {
	                case 8:
	                	subNetMask = "255.0.0.0";
	                	break;
	                case 16:
	                	subNetMask = "255.255.0.0";
	                	break;
	                case 24:
	                	subNetMask = "255.255.255.0";
	                	break;
	                default:
	                	subNetMask = "255.255.255.0";
	                }
	                InterfaceInfo ethInfo = new InterfaceInfo(add, subNetMask);
	                interface_vector.addElement(ethInfo);
	            }
	        }
        }
        catch (SocketException e) {
	        e.printStackTrace();
        }
        try {
            byte mac[] = Utility.macStringToByte(strMac);
            byte ip[] = Utility.netStringToByte(strIP);
            byte mask[] = Utility.netStringToByte(strMask);
            TLVChain tlvChain = new TLVChain();
            TLV tlv = new TLV();
            // The chain holds the set flag with byte value 1, then the MAC, IP and mask as raw
            // bytes, each with its length set to its byte count.
            tlv.setType(TLV_IP_CFG_SET);
            tlv.setValueByte(1);
            tlv.setLength(1);
            tlvChain.addTLV(tlv);
            tlv = new TLV();
            tlv.setType(TLV_MAC_ADD);
            tlv.setValue(mac);
            tlv.setLength(mac.length);
            tlvChain.addTLV(tlv);
            tlv = new TLV();
            tlv.setType(TLV_IP_ADD);
            tlv.setValue(ip);
            tlv.setLength(ip.length);
            tlvChain.addTLV(tlv);
            tlv = new TLV();
            tlv.setType(TLV_IP_MASK);
            tlv.setValue(mask);
            tlv.setLength(mask.length);
            tlvChain.addTLV(tlv);

            KByteArrayOutputStream o = new KByteArrayOutputStream();
            tlvChain.writeTLVChain(o, tlvChain);
            UDPThread udp_cmd = null;
            for(int i = 0; i < interface_vector.size(); i++) {                
                InterfaceInfo ethInfo = (InterfaceInfo) interface_vector.get(i);
                InetAddress add = ethInfo.addr;
                udp_cmd = new UDPThread(3000, add, InetAddress.getByName("255.255.255.255"), o.toByteArray(), tlvServer, InetAddress.getByName(strIP), origIP, true);
                Thread t = new Thread(udp_cmd);
                t.start();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Runs an ICMP sweep from start to end on its own thread. Each answering device that is not
	 * yet known is added to the database and the pool.
	 */
	public void networkScan(final String start, final String end, final InetAddress source, final int port) {
		
		master.checkLicenseExpired();
		
		PingResponseListener listener = new PingResponseListener() {

			@Override
			public synchronized void onStop() {
				networkScaning = false;
				System.err.println("Network Scan finished.");
				tlvServer.sendNetworkScanAck(source, port);
			}

			@Override
			public synchronized void onResponse(PingResponseEvent event) {
				if (DEBUG)
					System.out.println("Ping add device Event! Device ACK" + event.getDeviceIP());
				// Addresses already present in snmpDevTable are skipped.
				if(JetDbJetDevice.snmpDevTable.isIPExist(event.getDeviceIP())){
					return;
				}
				// The device count is checked against discoveryNodes before each insert. Once the
				// limit is reached, every further reply raises a license event and is skipped.
				if(JetDbJetDevice.jetviewTable.getDeviceCount() >= master.systemPreferences.discoveryNodes){
					System.err.println("Exceed license count!!");
					master.eventDaemon.eventNotify(3, 2, NMSResource.getUIString("jetviewpro_service"), 
							NMSResource.getUIString("license"), NMSResource.getUIString("emsg_license_not_enough"));
					return;
				}		
				// A negative index means the row was not added. Clients hear about the device only
				// when the pool also accepts the task, and the model is passed as null.
				int index = JetViewProService.jdbJetDevice.addRow2JetViewDeviceTb(event.getDeviceIP());
				if (index >= 0) {
					if (pool.addTask(event.getDeviceIP().trim(), master)) {
						tlvServer.add(index, event.getDeviceIP().trim(), null);
					}
				}
				else{
					System.err.println("add to db failed!!");
				}			    
			}
		};
		final NetworkScanTask task = new NetworkScanTask(start, end, master);
		task.addListener(listener);
		// The flag is set before the thread starts, so the listener's onStop, which clears it,
		// cannot run before it is set.
		scanningThread = new Thread(task);
		networkScaning = true;
		scanningThread.start();
	}
	
	/**
	 * Runs a discovery broadcast and registers each new device that replies.
	 */
	public void discovery(final String interfaceAddress, final InetAddress source, final int port) {
		System.out.println("jetview discovery start!");
		// Cleared so that MAC merging starts afresh for this run.
		jetViewDeviceMap.clear();
		
		master.checkLicenseExpired();
		
		JetViewResponseListener listener = new JetViewResponseListener() {

			@Override
			public void onStop() {
				System.err.println("JetView discovery Stop!!");
				jetviewDiscoverying = false;
				tlvServer.sendFastScanAck(source, port);
			}

			@Override
			public void onResponse(JetViewResponseEvent event) {
				// A repeat reply for a MAC already kept only refreshes its mask and version; it is
				// never added to the database a second time.
				if (jetViewDeviceMap.containsKey(event.getDeviceMac())) {
					DeviceData dd = jetViewDeviceMap.get(event.getDeviceMac());
					dd.setNetMask(event.getDeviceMask());
					dd.version = event.getDeviceVersion();
				}
				else {
					DeviceData dd = new DeviceData(event.getDeviceModel(), event.getDeviceMac(), event.getDeviceIP());
					// Empty mask or version fields leave DeviceData's own values in place.
					if (!"".equals(event.getDeviceMask())) {
						dd.setNetMask(event.getDeviceMask());
					}
					if (!"".equals(event.getDeviceVersion())) {
						dd.version = event.getDeviceVersion();
					}
					System.out.println("JetView Response:" + event.getDeviceModel() + ":" + event.getDeviceMac() + ":" + event.getDeviceIP() + ":" + event.getDeviceMask() + ":" + event.getDeviceVersion());
					System.out.println("DeviceData:" + dd.model + ":" + dd.mac + ":" + dd.ip.ip + ":" + dd.netmask.ip + ":" + dd.version);
					// Replies that fail verification are not stored in the map, so a later reply
					// from the same MAC takes this path again.
					if (dd.verify()) {
						System.out.println("verified!!");
						// check if duplicate MAC address;
						if(JetDbJetDevice.jetviewTable.getDeviceIndex(dd.mac) >= 0) {
							System.out.println("mac address " + dd.mac + "already exists!!");
							return;
						}
						// An IP already held by a device with a different MAC is refused as well.
						if(JetDbJetDevice.jetviewTable.isIPExistWithoutMac(dd.ip.ip)) {
							System.out.println("ip address " + dd.ip.ip + "already exists!!");
							return;
						}
						// The same license cap as in the ping scan. A reply dropped here never
						// reaches the map.
						int count = JetDbJetDevice.jetviewTable.getDeviceCount();
						if(count >= master.systemPreferences.discoveryNodes){
							System.err.println("Exceed license count!!");
							master.eventDaemon.eventNotify(3, 2, NMSResource.getUIString("jetviewpro_service"), 
									NMSResource.getUIString("license"), NMSResource.getUIString("emsg_license_not_enough"));
							return;
						}
						int index = JetViewProService.jdbJetDevice.addRow2JetViewDeviceTb(dd.ip.ip,
								dd.model,
								dd.netmask.ip,
								dd.mac,
								dd.version);
						if (index >= 0) {
							// The new row index is stored back as the device's number.
							dd.number = String.valueOf(index);
							if (pool.addTask(event.getDeviceIP().trim(), master)) {
								tlvServer.add(index, event.getDeviceIP().trim(), event.getDeviceModel().trim());
							}
						}
						else{
							System.err.println("add to db failed!!");
						}
						// an incomplete reply (a JetPort's search reply) is not kept, so its full one is added
						jetViewDeviceMap.put(event.getDeviceMac(), dd);
					}
				}
			}
		};
		
		DiscoveryFrame df = new DiscoveryFrame(5);
		df.addListener(listener);

		int ret;
		// A null address calls the no-argument Discovery(); otherwise the given interface address
		// is passed on.
		if(interfaceAddress == null) {
			ret = df.Discovery();
		}
		else {
			ret = df.Discovery(interfaceAddress);
		}
		// On a negative result the flag is never set, so no discovery counts as running and
		// another can be requested at once.
		if (ret < 0) {
			return;
		}
		// The frame is sized and placed but kept hidden; it is never shown here.
		df.setSize(480, 300);
		df.setLocation(500, 300);
		df.setVisible(false);
		
		// Set only after a successful start; the listener's onStop clears it.
		jetviewDiscoverying = true;
	}
	
	/**
	 * Runs the RSTP MIB scan on a new thread. Per-device responses are ignored, and only the final
	 * onStop acks the requester.
	 */
	public void doGetRstpMib(final InetAddress source, final int port) {
		TlvResponseListener listener = new TlvResponseListener() {

            @Override
            public void onStop() {
                tlvServer.sendGetRstpMibAck(source, port);
            }

            @Override
            public void onResponse(TlvResponseEvent event) {
            }
        };
        RstpMibScanTask task = new RstpMibScanTask(master);
        task.addListener(listener);
        Thread t = new Thread(task);
        t.start();
	}
	
	public void doJetViewLEDSignalTimer(int on, int numDevice, String[] ipList) {
		
		String ipList2[] = null;
		// ipList is used only when numDevice is positive. A zero or negative count leads to a
		// stop.
		if(numDevice > 0) {
			ipList2 = ipList;
		}
		
		if(on == 1)
        {	
			if(numDevice > 0){
				TLVTimerTask mt =
		                new TLVTimerTask(tlvServer, 91, numDevice, ipList2);
		            // Any running timer is cancelled and replaced, so a new device list takes
		            // effect. The task first fires after one second and then repeats every two
		            // seconds.
		            led_signal_timer.cancel();
		            led_signal_timer = new Timer();
		            led_signal_timer.schedule(mt, 1000, 2000);
			}
			else{
	            // An on request with no devices only stops signalling.
	            led_signal_timer.cancel();
			}       	        	        	
        } else
        {
        	led_signal_timer.cancel();
        }
	}
	
	public void doUpdateFWVer(final int selectDeviceNum) {
		
		// The rows are read once, up front. Each row's first element is compared with the MAC of
		// every reply.
		final Vector list = JetDbJetDevice.fwUpdateVerTable.getAllRow();		
			
		JetViewResponseListener fwListener = new JetViewResponseListener() {				
			
			@Override
			public void onStop() {				
				tlvServer.updateFWVersionAck(selectDeviceNum);
			}
			
			@Override
			public void onResponse(JetViewResponseEvent event) {									
				
				// Replies missing a MAC or a version cannot update anything and are ignored.
				boolean flag = false;
				if( event == null ){
					flag = false;
				}else if( event.getDeviceMac().trim().equals("") ){
					flag = false;
				}else if( event.getDeviceVersion().trim().equals("") ){
					flag = false;
				}else{
					flag = true;
				}
				
				if(flag){
					
					for(int i=0; i < list.size(); i++){
						
						Vector entry = (Vector)list.elementAt(i);
						
						if( event.getDeviceMac().trim().equals(entry.elementAt(0).toString().trim()) ) {
							
							// A matching MAC must also exist in jetviewTable. Both tables then get
							// the reported version and an ack is sent, so one run can ack once per
							// updated device.
							if(JetDbJetDevice.jetviewTable.getDeviceIndex(event.getDeviceMac()) >= 0){									
								JetDbJetDevice.jetviewTable.updateFWVerByMac(event.getDeviceMac().trim(),event.getDeviceVersion().trim());

								JetDbJetDevice.fwUpdateVerTable.updateRow(event.getDeviceMac().trim(),event.getDeviceVersion().trim());
								onStop();								
							}
						}
						
					}
					
				}
				
			}
		};
		
		DiscoveryFrame df = new DiscoveryFrame(5);
		df.addListener(fwListener);

		int ret;
		
		// Always discovers without an interface address. A negative result returns before the
		// hidden frame is set up.
		ret = df.Discovery();
		
		if (ret < 0) {
			return;
		}
		
		df.setSize(480, 300);
		df.setLocation(500, 300);
		df.setVisible(false);
		
	}
	
	/**
	 * Broadcasts a reboot request for the MAC on every local subnet, then tells every client and
	 * queues a reboot task in the pool.
	 */
	public void doJetViewRebootDevice(String strMac, String ip) {
        Vector interface_vector = new Vector();
        try {
	        Enumeration e = NetworkInterface.getNetworkInterfaces();
	        //add local address
	        while(e.hasMoreElements()) {
	            NetworkInterface n = (NetworkInterface) e.nextElement();
	            List<InterfaceAddress> list = n.getInterfaceAddresses();
	            Iterator<InterfaceAddress> it = list.iterator();
	            
	            while(it.hasNext()) {
	                InterfaceAddress ia = it.next();
	                
	                InetAddress add = ia.getAddress();
	                if(add instanceof Inet6Address) continue;
	                if(add.isLoopbackAddress()) continue;
	                String subNetMask = null;
	                switch(ia.getNetworkPrefixLength()) {
	                case 8:
	                	subNetMask = "255.0.0.0";
	                	break;
	                case 16:
	                	subNetMask = "255.255.0.0";
	                	break;
	                case 24:
	                	subNetMask = "255.255.255.0";
	                	break;
	                default:
	                	subNetMask = "255.255.255.0";
	                }
	                InterfaceInfo ethInfo = new InterfaceInfo(add, subNetMask);
	                interface_vector.addElement(ethInfo);
	            }
	        }
        }
        catch (SocketException e) {
	        e.printStackTrace();
        }
        try {
            byte mac[] = Utility.macStringToByte(strMac);
            TLVChain tlvChain = new TLVChain();
            TLV tlv = new TLV();
            // The chain holds the reboot flag with byte value 1, then the MAC bytes.
            tlv.setType(TLV_REBOOT_B);
            tlv.setValueByte(1);
            tlv.setLength(1);
            tlvChain.addTLV(tlv);
            tlv = new TLV();
            tlv.setType(TLV_MAC_ADD);
            tlv.setValue(mac);
            tlv.setLength(mac.length);
            tlvChain.addTLV(tlv);
            
            KByteArrayOutputStream o = new KByteArrayOutputStream();
            tlvChain.writeTLVChain(o, tlvChain);
            UDPThread udp_cmd = null;
            for(int k = 0; k < interface_vector.size(); k++) {                 
                InterfaceInfo ethInfo = (InterfaceInfo) interface_vector.get(k);
                InetAddress add = ethInfo.addr;
                
                // Unlike the IP change, each address sends to its own subnet's broadcast.
                // noReceive keeps the thread from waiting for a reply.
                String broadcastAddr = ethInfo.getBroadcastAddr();
                udp_cmd = new UDPThread(5000, add, InetAddress.getByName(broadcastAddr), o.toByteArray(), tlvServer, InetAddress.getByName(ip), strMac, false);
                udp_cmd.noReceive = true;
                Thread t = new Thread(udp_cmd);
                t.start();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
        	
    		int deviceIndex = JetDbJetDevice.jetviewTable.getDeviceIndex(strMac);
    		// A MAC that is not in jetviewTable ends the method here. Clients are not told and no
    		// reboot task is queued, although the broadcast has already gone out.
    		if(deviceIndex == -1) return;
    		ClientInfo client; Map.Entry entry;
            Iterator it = this.clientMap.entrySet().iterator();
            // Every client, the requester included, gets the index and the MAC so it can refresh
            // the device.
            while(it.hasNext()) {
            	entry = (Map.Entry)it.next();
            	client = (ClientInfo)entry.getValue();
	    		TLV tlv2 = new TLV();
	    		TLVChain tlvChain2 = new TLVChain();
	    		tlv2.setType(TLV_CMD_UPDATE_AFTER_REBOOT_DEVICE);
	    		tlv2.setValueInt(deviceIndex); // device_index
	    		tlvChain2.add(tlv2);
	    		tlv2 = new TLV();
	    		tlv2.setType(1013);
	    		tlv2.setValueString(strMac);
	    		tlvChain2.add(tlv2);    		

	            KByteArrayOutputStream o = new KByteArrayOutputStream();
	            tlvChain2.writeTLVChain(o, tlvChain2);
	            DatagramPacket packet2 = new DatagramPacket(o.toByteArray(), o.size(), client.getAddress(), client.getPort());
	            this.socket.send(packet2);
            }
	    	// Queued only after all clients have been sent the update; a send failure skips it.
	    	JetViewProService.pool.addRebootTask(strMac, master);
        }
        catch(Exception e) {
        	e.printStackTrace();
        }
    }
	
	/**
	 * Runs the save task on this thread with a listener that does nothing, so the queue waits
	 * until the task finishes.
	 */
	public void doSave2Flash(final String ip, final String oid) {
		TlvResponseListener listener = new TlvResponseListener() {
			
			@Override
		    public void onResponse(TlvResponseEvent event) {}	        

		    @Override
		    public void onStop() {}
		};
		SaveCfgMgtActionTask task = new SaveCfgMgtActionTask(master, ip, oid);
		task.addListener(listener);
		task.run();
	}
	
	public void doCfgBackup(int idx) {
		// Delegates to the service; the runner keeps no state for backups.
		master.addCfgBackupTask(idx);
	}
	
	/**
	 * Runs the restore on this thread; the listener ignores all callbacks.
	 */
	public void doCfgRestore(final String ip) {
		TlvResponseListener listener = new TlvResponseListener() {
			
			@Override
		    public void onResponse(TlvResponseEvent event) {}	        

		    @Override
		    public void onStop() {}
		};

		RestoreCfgTask task = new RestoreCfgTask(master, ip, "00:00:00:00:00:00");
		task.addListener(listener);
		task.run();
	}
	
	/**
	 * Runs on this thread. The listener's onStop sends the setup ack keyed by the first config
	 * value.
	 */
	public void doMSRSetup(final String[] msrConfigValues) {
		TlvResponseListener listener = new TlvResponseListener() {
			@Override
			public void onResponse(TlvResponseEvent event) {}	        
			@Override
		    public void onStop() {
				tlvServer.sendMSRSetupAck(msrConfigValues[0]);
			}
		};
		MsrConfigMibTask task = new MsrConfigMibTask(master, msrConfigValues);
		task.addListener(listener);
		task.run();
	}
	
	/**
	 * Builds one reply listing the local non-loopback IPv4 addresses and sends it to every client,
	 * not only the one that asked.
	 */
	public void getServerInterfaceList() {
		Vector interface_vector = new Vector();
		TLV tlv2 = new TLV();
		TLVChain tlvChain = new TLVChain();
		try {
			tlv2.setType(TLV_CMD_GET_SERVER_IF_ACK);
			// The ack TLV comes first with value 0. Each address follows as its own GET_NEXT TLV,
			// in interface order.
			tlv2.setValueInt(0);
			tlvChain.add(tlv2);
			
	        Enumeration e = NetworkInterface.getNetworkInterfaces();
	        //add local address
	        while(e.hasMoreElements()) {
	            NetworkInterface n = (NetworkInterface) e.nextElement();
	            Enumeration e2 = n.getInetAddresses();

	            while(e2.hasMoreElements()) {
	            	InetAddress address = (InetAddress)e2.nextElement();
	            	if(address instanceof Inet6Address) continue;
	            	if(address.isLoopbackAddress()) continue;
	            	tlv2 = new TLV();
	    			tlv2.setType(TLV_CMD_GET_NEXT);
	    			tlv2.setValueString(address.getHostAddress());
	    			tlvChain.add(tlv2);
	            }
	        }
	        ClientInfo client; Map.Entry entry;
            Iterator it = this.clientMap.entrySet().iterator();
            while(it.hasNext()) {
            	entry = (Map.Entry)it.next();
            	client = (ClientInfo)entry.getValue();
        		KByteArrayOutputStream o = new KByteArrayOutputStream();
        		tlvChain.writeTLVChain(o, tlvChain);
        		DatagramPacket packet2 = new DatagramPacket(o.toByteArray(), o.size(), client.getAddress(), client.getPort());
        		// A send failure stops the loop, so clients later in the map are skipped.
        		this.socket.send(packet2);
            }
        }
		catch(Exception e) {
	        e.printStackTrace();
        }
	}
	
	public void changeServerLanguage() {
		
		// Called after the preferences reload, so the server's locale follows the saved language.
		NMSResource.setCurrentLocale(master.systemPreferences.Language);
		
	}	
}
