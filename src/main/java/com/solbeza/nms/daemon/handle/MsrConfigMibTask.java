/*
 * Pushes one ring configuration to every device listed in the MSR setup table over SNMP, in
 * parallel. run reads each row's address and base OID, wraps an MSRSetup callable for it in a
 * FutureTask and submits it to a cached thread pool. Each callable first creates the table row,
 * then writes the columns one SET at a time, retrying each step a bounded number of times. It
 * yields 1 for full success and 0 otherwise. run then collects the results in submission order,
 * records each in the table, and finally fires onStop to the registered listeners.
 */
package com.solbeza.nms.daemon.handle;

import com.solbeza.nms.daemon.JetViewProService;
import com.solbeza.nms.jetdb.JetDbJetDevice;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import javax.swing.event.EventListenerList;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TableUtils;

public class MsrConfigMibTask implements Runnable{
	private JetViewProService service;
	ExecutorService scannerPool;
	private String[] msrConfigValues;
	
	
	/**
	 * Carries a device address and its outcome, where 1 means every column was written and 0 means
	 * a failure.
	 */
	class SetupResult {
		public String ip = "";
		public int value = 0;
		
		public SetupResult(String deviceIP) {
			this.ip = deviceIP;
		}
	}
	
	class MSRSetup implements Callable<SetupResult> {
		private static final int MAXRETRYTIMES = 3;
		private static final int MAXVARBINDING = 6;
		private String deviceIP;
		private String mainOID;
		private SetupResult setupResult;
		private String rowIndex;
		private String ringName;
		private String ringVersion;
		private String ringPort1;
		private String ringPort2;
		private String rapidDualHoming;	
		
		public MSRSetup(String ip, String oid, String[] lmsrConfigValues) {
			this.deviceIP = ip;
			this.mainOID = oid;
			setupResult = new SetupResult(deviceIP);
			// Index 0 of the values array is not read. With a null array or one whose length is
			// not 7, every field is empty; the later Integer.parseInt on an empty string then
			// throws out of call, and run reports that as an ExecutionException.
			if(lmsrConfigValues !=null && lmsrConfigValues.length ==7)
			{
				this.rowIndex = lmsrConfigValues[1];
				this.ringName = lmsrConfigValues[2];
				this.ringVersion = lmsrConfigValues[3];
				this.ringPort1 = lmsrConfigValues[4];
				this.ringPort2 = lmsrConfigValues[5];
				this.rapidDualHoming = lmsrConfigValues[6];
			}
			else
			{
				this.rowIndex = "";
				this.ringName = "";
				this.ringVersion = "";
				this.ringPort1 = "";
				this.ringPort2 = "";
				this.rapidDualHoming = "";
			}
		}
		
		@Override
		public SetupResult call() throws Exception {
			return doMSRConfig();
		}	
		
		/**
		 * Returns 0 when creating the row gives up, when an SNMP session throws, or when any
		 * column exhausts its retries; otherwise it returns 1.
		 */
		private SetupResult doMSRConfig() {
			boolean bRetry = false;
			String addr = deviceIP;
			
			// The target is the device's UDP port 161, reached with SNMP version 1 and a fixed
			// write community, with 4 retries of 2000 ms each per request.
			Address targetAddress = GenericAddress.parse("udp:" + addr + "/161");
		    CommunityTarget target = new CommunityTarget();
		    target.setCommunity(new OctetString("private"));
		    target.setVersion(SnmpConstants.version1);
		    target.setAddress(targetAddress);
		    target.setRetries(4);
		    target.setTimeout(2000);
		    target.setMaxSizeRequestPDU(65535);
		    Snmp snmp = null;
		    Counter32 counter = null;
		    // Create the row first; retry while creation fails.
		    bRetry = true;
		    int createRowRetryCount = 0;
		    while (bRetry) {
		    	counter = new Counter32();
		    	// The Counter32 is made here and never shared, so the wait below is simply a pause
		    	// of up to 2000 ms after each attempt.
		    	synchronized (counter) {
				    try {  
				    	PDU response = null;
					    snmp = null;
					    snmp = new Snmp(new DefaultUdpTransportMapping());
					    snmp.listen();	
					    DefaultPDUFactory pduf = new DefaultPDUFactory();
					    TableUtils tableUtils = new TableUtils(snmp , pduf);

					    int maxRepetitions = 10;
					    tableUtils.setMaxNumRowsPerPDU(maxRepetitions);
					    // The row is created under column .10 of the base OID, with the configured
					    // row index.
					    ResponseEvent responseEvent = tableUtils.createRow(target, new OID(mainOID + ".10"), new OID(rowIndex), null);
					    if(responseEvent != null){
					    	response = responseEvent.getResponse();
					    	if ((response != null) && (response.getErrorStatus() == PDU.noError)) {
					    		bRetry = false;
					    	}
					    	else{
					    		bRetry = true;
					    	}
					    }
					    else{
					    	 bRetry = true;
					    }
					    try{
					    	counter.wait(2000); 
					    }
					    catch(InterruptedException e){
					    }	
				    	
				    } catch (Exception e) {
				    	e.printStackTrace();
				    	if (snmp != null) {
				    		try { snmp.close(); } catch (IOException ce) { ce.printStackTrace(); }
				    	}
				    	setupResult.value = 0;
				    	return setupResult;
				    	
				    }
			    }
			    // Each attempt opens and closes its own SNMP session, so no socket carries over
			    // between retries.
			    try {
					snmp.close();
				} catch (IOException e) {
					e.printStackTrace();
					setupResult.value = 0;
					return setupResult;
				}
			    if(bRetry){
			    	// Trace: failures bring the count to 1, 2 and 3 with a retry each time, and
			    	// the fourth failure makes it 4, which exceeds 3; at most four attempts are
			    	// made.
			    	if(++createRowRetryCount > MAXRETRYTIMES){
			    		bRetry = false;
			    		System.err.println(deviceIP+ " >>[createRow]"+ " FAIL!!");
			    	}
			    }
		    }
		    // Give up if the row could not be created.
		    if(createRowRetryCount > MAXRETRYTIMES){
		    	setupResult.value = 0;
		    	return setupResult;
		    }
		    
		    String[] varbindStrings = { "ringName", "ringVersion", 
		    		"ringPort1", "ringPort2", "rapidDualHoming", "rowStatus" };		    
		    VariableBinding varbind[] = new VariableBinding[6];
	        // Each column OID is the base OID, the column number and the row index; for example,
	        // base 1.2.3 with row 4 gives 1.2.3.2.4 for ringName.
	        varbind[0] = new VariableBinding(new OID(mainOID + ".2." + rowIndex), new OctetString(ringName));
	        varbind[1] = new VariableBinding(new OID(mainOID + ".3." + rowIndex), new Integer32(Integer.parseInt(ringVersion)));
	        varbind[2] = new VariableBinding(new OID(mainOID + ".5." + rowIndex), new Integer32(Integer.parseInt(ringPort1)));
	        varbind[3] = new VariableBinding(new OID(mainOID + ".6." + rowIndex), new Integer32(Integer.parseInt(ringPort2)));
	        varbind[4] = new VariableBinding(new OID(mainOID + ".9." + rowIndex), new Integer32(Integer.parseInt(rapidDualHoming)));
	        // The row status column is written last with 1, after all the other columns.
	        varbind[5] = new VariableBinding(new OID(mainOID + ".10." + rowIndex), new Integer32(1));
		    int i=0;
		    // One retry counter per column lets the final check tell which columns gave up.
		    int retryCount[] = new int[MAXVARBINDING];
		    for(i=0;i<MAXVARBINDING;i++)
		    	retryCount[i] = 0;
		    // SET requests use a shorter 1000 ms timeout than row creation.
		    target.setTimeout(1000);
		    i=0;
		    // a column is set again until it succeeds or its retries run out
		    while(i<MAXVARBINDING){
		    	bRetry = false;
		    	
		    	// Skip ringVersion / rapidDualHoming when their value is 2
		    	if(((i==1) && Integer.parseInt(ringVersion) == 2) || ((i==4) && Integer.parseInt(rapidDualHoming) == 2)){
		    		i++;
		    		continue;
		    	}
		    	
		    	PDU request = new PDU();
		    	request.setType(PDU.SET);
		    	// Only one varbind goes into each SET, so a failing column is retried alone
		    	// without resending the others.
		    	request.add(varbind[i]);
		    	PDU response = null;
		    	counter = new Counter32();
			    	synchronized (counter) {
					    try {        	
						    snmp = null;
						    snmp = new Snmp(new DefaultUdpTransportMapping());
						    snmp.listen();
						    ResponseEvent responseEvent = snmp.send(request, target);
						    if(responseEvent != null){
						    	response = responseEvent.getResponse();
						    	if ((response != null) && (response.getErrorStatus() == PDU.noError)) {
						    		bRetry = false;
						    	}
						    	else{
							    	bRetry = true;
						    		if (response == null){
						    			System.err.println(deviceIP + ": Request timed out.");
						    		}
						    		else{
						    			if (responseEvent.getError() != null)
						    				System.err.println(deviceIP + ": " + responseEvent.getError().getLocalizedMessage());
						    			else
						    				System.err.println(deviceIP + ": " + response);
						    		}
						    	}
						    }
						    else{
						    	 bRetry = true;
						    	}
						    try{
						    	counter.wait(1000); 
						    }
						    catch (InterruptedException e) {
						    }
						    snmp.close();
						} catch (IOException e) {
							e.printStackTrace();
							if (snmp != null) {
								try { snmp.close(); } catch (IOException ce) { ce.printStackTrace(); }
							}
							setupResult.value = 0;
							return setupResult;
						}
			    }
		    	if(!bRetry){
		    		if (varbindStrings[i].equals("rowStatus") ){
		    	    	System.out.println(deviceIP + " snmpSet all columns SUCCESS!!");
		    	    }
		    		i++;
		    	}
		    	else{
			    		// A column is tried at most four times, as in row creation; on the fourth
			    		// failure its count reaches 4, it is logged, and the loop moves on to the
			    		// next column.
			    		retryCount[i]++;
			    		if(retryCount[i] > MAXRETRYTIMES){
			    	    	System.err.println(deviceIP+ " snmpSet >>"+ varbindStrings[i] + " FAIL!!");
			    	    	i++;
			    	}
		    	}
		    }
		    // A single exhausted column makes the whole device's result 0, even though the
		    // remaining columns were still sent.
		    for(i=0;i<MAXVARBINDING;i++){
		    	if(retryCount[i] > MAXRETRYTIMES){
		    		setupResult.value = 0;
		    		return setupResult;
		    	}
		    }
		    
		    setupResult.value = 1;
	    	return setupResult;
	}
	
	}
	
	public MsrConfigMibTask(JetViewProService s, String[] lmsrConfigValues) {
		this.service = s;
		// Each task instance makes its own cached pool, so every device row gets a thread and all
		// devices are configured at once.
		scannerPool = Executors.newCachedThreadPool();
		msrConfigValues = lmsrConfigValues;
	}
	
    protected EventListenerList listenerList = new EventListenerList();

    public void addListener(TlvResponseListener listener) {
        listenerList.add(TlvResponseListener.class, listener);
    }

    public void removeListener(TlvResponseListener l) {
        listenerList.remove(TlvResponseListener.class, l);
    }

    void fireStopEvent() {
        Object[] listeners = listenerList.getListenerList();
        
        for (int i = 0; i <= listeners.length-2; i+=2) {
            if (listeners[i] == TlvResponseListener.class) {
            	((TlvResponseListener) listeners[i + 1]).onStop();
            }
        }
    }
	
	public void run() {
		ArrayList<Future<SetupResult>> results = new ArrayList<Future<SetupResult>>();
		long startTime = System.currentTimeMillis();
		JetDbJetDevice jdbJetDevice = JetViewProService.jdbJetDevice;
		Vector list = JetDbJetDevice.msrSetupTable.getAllRow();
		// Every device receives the same configuration values; only the address and base OID
		// differ, taken from columns 0 and 1 of its row.
		for (int i = 0; i < list.size(); i++) {
			Vector entry = (Vector) list.elementAt(i);
			String ip = entry.elementAt(0).toString().trim();
			String oid = entry.elementAt(1).toString().trim();
			MSRSetup update= new MSRSetup(ip, oid, msrConfigValues);
			FutureTask<SetupResult> task = new FutureTask<SetupResult>(update);
			results.add(task);
			scannerPool.submit(task);
		}
		
		// get blocks until that device's callable finishes, so this loop ends only after the
		// slowest device is done.
		for (Future<SetupResult> result : results) {
			int errorCount = 0;
			try {
				SetupResult setupRes = result.get();
				if (setupRes != null) {
					// A device whose callable threw has no result recorded here; its exception is
					// only printed.
					JetDbJetDevice.msrSetupTable.updateResult(setupRes.ip, setupRes.value);
				}
				
			} catch (ExecutionException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		// Listeners are told to stop only after every future has been waited on.
		fireStopEvent();		
		System.out.println(getClass().toString() + " takes time: " + String.valueOf(System.currentTimeMillis() - startTime));
	}
}
