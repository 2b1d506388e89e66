/*
 * Runs a background network-management service. main configures log4j, starts the database and
 * builds the service. The constructor loads the native ping library, opens one shared database
 * connection with its table helpers and preferences, and adds a tray icon. startServer then
 * creates the task pools, the TLV server, the event daemon and the trap daemon, and loadTaskFromDB
 * queues one task per stored device once the database answers. A license routine decrypts a
 * license file and matches its records against this machine's CPU ID, MAC address and stored user
 * data, recording an error code that sendLicenseEvent reports. Order matters: later steps read
 * fields set by earlier ones.
 */
package com.solbeza.nms.daemon;

import com.solbeza.licensetool.security.CryptoFileHandler;
import com.solbeza.licensetool.security.CryptoKeyMaker;
import com.solbeza.licensetool.security.MyRandomFile;
import com.solbeza.nms.NMSMainFrame;
import com.solbeza.nms.daemon.natives.WindowsIcmpPing;
import com.solbeza.nms.event.EventD;
import com.solbeza.nms.jetdb.JetDbConnection;
import com.solbeza.nms.jetdb.JetDbEvent;
import com.solbeza.nms.jetdb.JetDbJetDevice;
import com.solbeza.nms.jetdb.JetDbSnmpConfiguration;
import com.solbeza.nms.jetdb.JetDbSnmpTrap;
import com.solbeza.nms.jetview.TLV.TLVType;
import com.solbeza.nms.map.handle.JetDeviceInfo;
import com.solbeza.nms.preferences.Preferences;
import com.solbeza.nms.resource.NMSResource;
import com.solbeza.nms.resource.RegQuery;
import com.solbeza.nms.snmp.trapreceiver.SnmpTrapD;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class JetViewProService implements TLVType {

    private final static boolean DEBUG = true;
    private final static boolean ENABLE_JAVA_DB = true;
    private final static boolean running = true;
    
    /**
     * Created in startServer and filled by loadTaskFromDB, so it is null until startServer has
     * run.
     */
    static JetTaskPool pool;
    private TLVServer server;
    
    /**
     * Record indexes passed to MyRandomFile.readSpecifiedRecord when reading the decrypted
     * license; each record is read into its own one-element array.
     */
    private final static int CPU_ID_RECORD = 978;
	private final static int MAC_RECORD = 1424;
	private final static int USER_RECORD = 1867;
	private final static int COMPANY_RECORD = 2548;
	private final static int SERIAL_NUMBER_RECORD = 3495;
	private final static int AUTHORIZED_LEVEL_RECORD = 2813;
    
    /**
     * Assigned once in the constructor and read statically by other classes such as
     * MaintainDbTask; all of them stay null until a service instance has been constructed.
     */
    public static JetDbConnection jdbconnDaemon;
    public static JetDbJetDevice jdbJetDevice;
    public static JetDbSnmpTrap jdbSnmpTrap;
    public static JetDbEvent jdbEvent;
    public static JetDbSnmpConfiguration jdbSnmpConfig;
    
    public Preferences systemPreferences;    
    
    public EventD eventDaemon;
    public SnmpTrapD snmpTrapDaemon;
    private String serverAddress = "localhost";
    private static boolean libraryLoaded = false;
    public static WindowsIcmpPing ping;
    static Logger logger = Logger.getLogger(JetViewProService.class);
    
    /**
     * Stays 0 unless doLoadLicense fails a check, which sets it to a value from -1 to -8;
     * sendLicenseEvent turns the value back into an event.
     */
    private int licenseErrno = 0;
    
    /**
     * Created in startServer; addCfgRestoreTask and addCfgBackupTask dereference them, so calling
     * those earlier throws a NullPointerException.
     */
    static CfgRestoreTaskPool restorePool;
    static CfgBackupTaskPool backupPool;
    /*
     * Load the library from the jar file.
     */
	public static void loadLibrary (String library) {
		// Copies resource/lib/<library>.dll from the classpath into the temp directory under the
		// platform-mapped file name, then loads that copy with System.load; any IOException is
		// rethrown as a RuntimeException.
		String filename = System.mapLibraryName(library);
		Logger logger = Logger.getLogger(JetViewProService.class);
		// build the target path in the tmp dir
        String tempdir = System.getProperty("java.io.tmpdir");
        // Adds a separator only when tmpdir lacks a trailing one, e.g. "C:\Temp" becomes
        // "C:\Temp\" before the file name is appended.
        if (!tempdir.endsWith("/") && !tempdir.endsWith("\\"))
            tempdir += System.getProperty("file.separator");
        
        String fullFilename = tempdir + filename;
        
        try {
        	// this is the path within the jar file
            InputStream input = NMSMainFrame.class.getResourceAsStream("resource/lib/" + library + ".dll");
            // getResourceAsStream returns null instead of throwing, so a missing resource is
            // turned into an IOException to share the same failure path.
            if (input == null) {
                logger.error(filename + " not found in the jar file (classpath)");
                throw new IOException(filename + " not found in the jar file (classpath)");
            }
            byte[] buffer = new byte[4096];
            logger.info("lib fullpath = " + fullFilename);
            OutputStream output = new FileOutputStream(fullFilename);
            int read;
            // Writes only the bytes actually read, because the last chunk is usually shorter than
            // the 4096-byte buffer.
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            output.close();
            input.close();
            // Loading happens only after the output stream is closed, so the whole file is on disk
            // first.
            System.load(fullFilename);
            return;
        }catch (IOException ioe) {
        	logger.error("Unable to extract native library: " + library);
            throw new RuntimeException("Unable to extract native library: " + library, ioe);
        }
	}
    
    /**
     * The library load and the WindowsIcmpPing construction share one try; any failure ends the
     * process with status 0 because the service cannot run without the static ping object.
     */
    private void loadWindowIcmpDll () {
		try {
			if (libraryLoaded == false) {
				loadLibrary("windowsping");
			}

			ping = new WindowsIcmpPing(10000);
		} catch (Exception ex) {
			ex.printStackTrace();
			logger.error("Can not load icmp.dll");
			// Can not load icmp.dll, stop NMS
			System.exit(0);
		}
	}
    
    /**
     * The ping library is loaded first. A single connection is then shared by the preferences and
     * all four table helpers. Any failure exits with status 1, so systemPreferences is non-null
     * when the locale is set below.
     */
    public JetViewProService()  {
    	loadWindowIcmpDll();
        try {
            jdbconnDaemon = new JetDbConnection();
            jdbconnDaemon.connect();

            systemPreferences = new Preferences(jdbconnDaemon,true);
            systemPreferences.loadPreferences();
            
            jdbJetDevice = new JetDbJetDevice(jdbconnDaemon, true);
            jdbSnmpTrap = new JetDbSnmpTrap(jdbconnDaemon, true);
            jdbSnmpConfig = new JetDbSnmpConfiguration(jdbconnDaemon,true);
            jdbEvent = new JetDbEvent(jdbconnDaemon,true);       
            jdbJetDevice.cleanUpDynamicTables();
            
        }
        catch(Exception ex) {
            ex.printStackTrace();
            logger.error("Can not load system preferences from database");
            System.exit(1);
        }
        
        // Set Resource by system preferences
        NMSResource.setCurrentLocale(systemPreferences.getCurrentLocale());
        
        // The tray icon is created last, after the locale is set.
        setupTrayIcon (); 
    }

    public TLVServer getServer () { return server; }
    
    /**
     * Shows an icon whose popup holds only an Exit item. Without tray support it returns and the
     * service runs without an icon. An AWTException from tray.add is only printed, so startup
     * continues.
     */
    private void setupTrayIcon () {
        // JetView Pro tray icon
        if (!SystemTray.isSupported()) {
            System.err.println("system tray not supported");
            return;
        }

        final SystemTray tray = SystemTray.getSystemTray();
                     
        String jetviewProIconName = "jetviewpro-tray.png";           
        
        Image image = NMSResource.getIcon(jetviewProIconName).getImage();
        PopupMenu popup = new PopupMenu();
        final TrayIcon icon = new TrayIcon(image, "JetViewPro", popup);

        // Create the pop-up menu components
        MenuItem exitItem = new MenuItem("Exit");
        exitItem.addActionListener(new ActionListener() {
            public void actionPerformed (ActionEvent e) {
                // Removes the icon, then ends the whole process with status 0, which stops every
                // service thread.
                tray.remove(icon);
                System.exit(0);
            }
        });
        popup.add(exitItem); 
        
        try {
            tray.add(icon);
        } catch (AWTException e) {
            e.printStackTrace();
        }        
    }
    
    public void addCfgRestoreTask (String ip, String mac) {
        restorePool.addTask(ip, mac);
    }
    
    public void addCfgBackupTask (int idx) {
        backupPool.addTask (idx);
    }

    /**
     * Creation order matters. The event daemon must exist before the eventNotify calls and
     * checkLicenseExpired. The pools and servers get this instance so they can call back into the
     * service.
     */
    private void startServer () {
    	
        try {
            // Create task pool
            pool = new JetTaskPool(this);
            // Create TLVServer and wait for NMS connection
            server = new TLVServer (this);
            
            eventDaemon = new EventD(this);

            restorePool = new CfgRestoreTaskPool (this);
            backupPool = new CfgBackupTaskPool(this);
            // JetViewPro: Service Started
            eventDaemon.eventNotify(4,3,
            		NMSResource.getUIString("jetviewpro_service"),"","JetView Pro Started");

            snmpTrapDaemon = new SnmpTrapD(this,systemPreferences.trapListenPort);
            if (systemPreferences.startTrapReceiverOnStart==true) {     	
            	// run() is called directly rather than on a new Thread, so it executes on the
            	// calling thread before the license check and before the server thread starts.
            	snmpTrapDaemon.run();
            	// TrapReceiver:Trap Service Ready.                  
            	eventDaemon.eventNotify(4,3,
            			NMSResource.getUIString("jetviewpro_service"),"","Trap Service Ready");
            }
            // The result is ignored; an expired license only raises an event and does not stop
            // startup.
            checkLicenseExpired();
            
        }
        catch (SocketException e) {
            e.printStackTrace();
            logger.error ("Start server failed");
            System.exit(1);
        }         
        // Reached only when no SocketException occurred, since that case exits above. Other
        // exceptions skip this and propagate to main.
        Thread t = new Thread (server);
        t.start();
        
    }    
    
    /**
     * Waits for the database, then adds one pool task per row of the device table, keyed by the
     * row's trimmed IP. If waitForStart gives up, no tasks are loaded. An SQLException stops the
     * loop, but the result set is still closed afterwards.
     */
    void loadTaskFromDB() {
    	
        // Read from database
    	try {
            waitForStart();
        }catch (Exception e) {
            e.printStackTrace();
            return;
        }
    	ResultSet rs = null;
        rs = jdbJetDevice.getAllRowFromjetviewDeviceTb();
        JetDeviceInfo info;
        try {
			while (rs != null && rs.next()) {
				info = jdbJetDevice.jetviewResultSet2DeviceInfo(rs);
				pool.addTask(info.device_ip.trim(), this);
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
        if (rs != null)
			try {
				rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
    }
    
    /**
     * Tries JetDbConnection.test up to 10 times, sleeping 5 s after each failed try, about 50 s in
     * all. If every test returns false, the loop ends and throws "Network Server is not
     * available". An exception on the tenth try is rethrown at once; earlier ones are printed and
     * retried.
     */
    private void waitForStart() throws Exception {
        logger.debug("Testing if Network Server is up and running!");
        int MaxtestLoop = 10;
        for (int testLoop = 0; testLoop < MaxtestLoop; testLoop++)
        {
            try {
            	if (JetDbConnection.test() == true) {
            		logger.info("Derby Network Connected");
            		return;
            	}
            	Thread.currentThread();
            	Thread.sleep(5 * 1000);
            }catch (Exception e) {
                System.out.println("Try #" + testLoop + " " + e.toString());
                if(testLoop == MaxtestLoop - 1) {
                    logger.error("Giving up trying to connect to Network Server!");
                    throw e;
                }
                Thread.sleep(5 * 1000);
            }
            
        }  
        logger.error("Giving up trying to connect to Network Server!");
        throw new Exception("Network Server is not available");
    }
    
    /**
     * Takes the install path from the registry query and falls back to the user.dir property when
     * it is null. doLoadLicense uses it to place the decrypted license copy.
     */
    private static String getAPPath(){
        RegQuery regQuery = new RegQuery();
        String path = regQuery.getInstallPath();
        
        if(path == null) {
        	System.err.println("Can't find program install path");
        	// fall back to the working directory
        	path = System.getProperty("user.dir");
        }
        return path;   
    }
    
    /**
     * Derives the key with CryptoKeyMaker set to SHA1 and DESede, then decrypts fromFile into
     * toFile. It returns 0 on success and -1 on any exception. doLoadLicense ignores the return
     * value and checks whether toFile exists instead.
     */
    private int decodeEncryptedFile (String fromFile, String toFile) {
    	int returnValue = -1;
    	
    	try {
    		CryptoKeyMaker keyMaker = CryptoKeyMaker.getInstance();
            keyMaker.useSHA1AndDESede();
    		
    		CryptoFileHandler fileHandler = new CryptoFileHandler(keyMaker.makeKey(), keyMaker.getKeyParams(), keyMaker.getAlgorithm());
    		
    		InputStream fromStream = new FileInputStream(fromFile);
    		OutputStream toStream = new FileOutputStream(toFile);
    		
    		fileHandler.decryptFile(fromStream, toStream);
    		returnValue = 0;
    	} catch (Exception e) {
            e.printStackTrace();
            System.err.println(e.getMessage());
        }
    	
    	return returnValue;
    }
    
    /**
     * Writes a temporary VBScript that echoes ProcessorID for every WMI Win32_Processor instance,
     * runs it with cscript, and joins all output lines with no separator. On an error it prints
     * the stack trace and returns whatever was read, trimmed, possibly "".
     */
    public static String getCPUID()
    {
    	String result = "";
    	File file;
    	
    	try
    	{
    		file = File.createTempFile("realhowto",".vbs");
    		// The temporary script is removed when the JVM exits.
    		file.deleteOnExit();
    		FileWriter fw = new java.io.FileWriter(file);
    		
    		// get CPU ID from WMI
        	String vbs = "Dim wmi, cpu\n" +
        	      "Set wmi = GetObject(\"winmgmts:\")\n" +
        	      "For Each cpu in wmi.InstancesOf(\"Win32_Processor\")\n" +
        	      " wscript.echo cpu.ProcessorID\n" +
        	      "Next\n";
        	fw.write(vbs);
        	fw.close();
        	Process process = Runtime.getRuntime().exec("cscript //NoLogo " + file.getPath());
        	BufferedReader input = new BufferedReader(new InputStreamReader(process.getInputStream()));
        	String line;
        	while((line=input.readLine())!=null)
        		result = result + line;
        	input.close();
    	}
    	catch(Exception e) {
    		e.printStackTrace();
    	}
        
    	return result.trim();
    }
    
/**
 * Formats the first six bytes as upper-case hex joined by colons; buf must hold at least six
 * bytes. Example: bytes 0x01 and (byte)0xF4 become "01" and "F4".
 */
private static String getMACString(byte[] buf) {
    	
        /* convert a byte array MAC address (0x0001F45678DE) to string */
		
        StringBuffer buffer = new StringBuffer(18);
        int unsigned;

        for ( int i=0; i < 6; i++ ) {
            Byte byteValue = new Byte(buf[i]);

            unsigned = byteValue.intValue();
            // Java bytes are signed, so 0xF4 arrives as -12, and adding 256 gives 244 before hex
            // conversion.
            if (unsigned < 0)
                unsigned += 256;
            if (unsigned < 0xF)
                buffer.append('0');
            String hex = Integer.toHexString(unsigned);

            buffer.append(hex.toUpperCase());
            if ( i != 5 ) {
                buffer.append(':');
            }
        }
        String mac_string = new String(buffer);
        return mac_string.trim();
    }
    
    /**
     * Finds the interface whose display name equals interfaceName exactly, then takes its first
     * address that is neither IPv6 nor loopback. It looks up the interface owning that address and
     * formats its hardware address. It returns null when no name matches, no such address exists,
     * the hardware address is null, or a SocketException occurs.
     */
    private static String getMACAddress(String interfaceName ) {

        byte[] mac = null;
        String mac_string = null;
        try
        {
        
        // find the interface by its display name and take the MAC of its first IPv4 non-loopback address
        
        Enumeration e = NetworkInterface.getNetworkInterfaces();
        while(e.hasMoreElements())
        {
            NetworkInterface ni = (NetworkInterface) e.nextElement();

            if (ni.getDisplayName().equals(interfaceName) == true) 
            {
                Enumeration ip = ni.getInetAddresses();
                while(ip.hasMoreElements())
                {
                    InetAddress ipAddress = (InetAddress)ip.nextElement();

                    if ( !(ipAddress instanceof Inet6Address))
                    	if (ipAddress.isLoopbackAddress() == false) {
                            NetworkInterface networkInterface = NetworkInterface.getByInetAddress(ipAddress);
                            mac = networkInterface.getHardwareAddress();
                            System.out.println("ip address = " + ipAddress.getHostAddress().toString());
                            if(mac != null) {
                            	System.out.println("mac address = " + getMACString(mac));
                            	mac_string = getMACString(mac);
                            }
                            System.out.println(" ");
                            // Stops after the first qualifying address even if it had no hardware
                            // address.
                            break;
                        }
                }
                
                // Stops scanning further interfaces once a MAC has been found.
                if (mac != null) break; 
            }
        }
        
        }
        catch(SocketException ex) {
            ex.printStackTrace();
        }
        
        return mac_string;
    }
    
    /**
     * Reads the node count and expiry flag from preferences. When expired, it emits a
     * license-expired event that includes the node count and returns false; otherwise it returns
     * true.
     */
    public boolean checkLicenseExpired () {
    	
    	int nodes = systemPreferences.getDiscoveryNodes();    	
        boolean isExpired = systemPreferences.isLicenseExpired();
        if (isExpired == true) {

        	System.err.println ("License is expired. node:" + nodes);
        	// JetView Pro: License
            eventDaemon.eventNotify(2, 3, 
            				NMSResource.getUIString("jetviewpro_service"), 
            				NMSResource.getUIString("license"),
                            NMSResource.getUIString("emsg_license_expire")+nodes);
            return false;
        }
        else
        {
        	System.out.println ("License is not expired. node:" +nodes);
            return true;
        }
    }
    
    /**
     * Serial and level are reset to "" and 16 and saved before any check, so every failure leaves
     * those defaults stored. The checks run in this order: license file exists (-1), decrypted
     * copy exists (-2), size is exactly 4096 (-3), user and company match preferences (-4), CPU ID
     * matches (-5), auth interface MAC is found (-6) and matches (-7).
     */
    private boolean doLoadLicense () {
    	
    	// reset license setting
		systemPreferences.licenseSerialNumber = "";
		systemPreferences.authorizedLevel = 16;
		systemPreferences.savePreferences();
    	
    	String encryptedLicenseFile = systemPreferences.licenseFile;
    	// The decrypted copy goes into the install path, joined with a Windows backslash.
    	String plainLicenseFile = new String(getAPPath()+"\\decrypted_license.dat") ;	
    	
    	// get encrypted license
		File EncryptedFile = new File(encryptedLicenseFile);
        if (!EncryptedFile.exists())
        {
        	eventDaemon.eventNotify(2, 3, NMSResource.getUIString("jetviewpro_service"),  NMSResource.getUIString("license"),
        					NMSResource.getUIString("emsg_license_file") + ":" + encryptedLicenseFile + " " + NMSResource.getUIString("emsg_is_not_exist")+"!");   
        	licenseErrno = -1;
			return false;
        }
        
        // get plain license
        decodeEncryptedFile(encryptedLicenseFile, plainLicenseFile);
        
        File plainFile = new File(plainLicenseFile);
        // Decryption failure shows up only as a missing output file, because decodeEncryptedFile's
        // return value is discarded.
        if (!plainFile.exists())
        {
        	plainFile.delete();
        	System.err.println("File \"" + plainLicenseFile + "\" not found!!");
        	eventDaemon.eventNotify(2, 3, NMSResource.getUIString("jetviewpro_service"),  NMSResource.getUIString("license"),
        			NMSResource.getUIString("emsg_license_file") + ":" + encryptedLicenseFile + " " + NMSResource.getUIString("emsg_is_not_exist")+"!");   
        	licenseErrno = -2;
			return false;
        }
        // Get cpu_id, mac_address from file
	       
        String	cpuIdRecord[] = new String[1];
        String	macRecord[] = new String[1];
        String	userRecord[] = new String[1];
        String	companyRecord[] = new String[1];
        String 	serialNumberRecord[] = new String[1];
        String	authorizedLevelRecord[] = new String[1];
        try {
        	MyRandomFile randomFile = new MyRandomFile (plainLicenseFile,false, 1);
        	
        	long randFileSize = randomFile.getSize();
        	if( randFileSize == 4096) {
        		System.out.println("File size is correct!!");
        	}
        	else {
        		plainFile.delete();
        		System.err.println("File size " + String.valueOf(randFileSize) + " is wrong!!");
        		eventDaemon.eventNotify(2, 3, NMSResource.getUIString("jetviewpro_service"),  NMSResource.getUIString("license"),
        				NMSResource.getUIString("emsg_license_file") + ":" + encryptedLicenseFile + " " + NMSResource.getUIString("emsg_file_size_is_wrong")+"!");
        		licenseErrno = -3;
    			return false;
        	}
        	
        	randomFile.readSpecifiedRecord(CPU_ID_RECORD, cpuIdRecord);
        	randomFile.readSpecifiedRecord(MAC_RECORD, macRecord);
        	randomFile.readSpecifiedRecord(USER_RECORD, userRecord);
        	randomFile.readSpecifiedRecord(COMPANY_RECORD, companyRecord);
        	randomFile.readSpecifiedRecord(SERIAL_NUMBER_RECORD, serialNumberRecord);
        	randomFile.readSpecifiedRecord(AUTHORIZED_LEVEL_RECORD, authorizedLevelRecord);
        	randomFile.closeRandomFile();
        	 
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
       
        // delete decrypted license file for security
		plainFile.delete();
        // compare if user or company is valid
        if (!systemPreferences.licenseUser.equals(userRecord[0]) || 
			!systemPreferences.licenseCompany.equals(companyRecord[0]))
	    {
	    	System.err.println("License User or Company is not for this machine. Please change User and Company or get right license file.");
	    	eventDaemon.eventNotify(2, 3,  NMSResource.getUIString("jetviewpro_service"),  NMSResource.getUIString("license"),
	    			NMSResource.getUIString("emsg_wrong_user_company"));
	    	licenseErrno = -4;
			return false;
	    }
               
        // compare cpu_id        
        if (!getCPUID().equals(cpuIdRecord[0]))
        {
        	System.err.println("License file is not for this machine.");
        	eventDaemon.eventNotify(2, 3,  NMSResource.getUIString("jetviewpro_service"),  NMSResource.getUIString("license"),
        			NMSResource.getUIString("emsg_wrong_customer_data"));
        	licenseErrno = -5;
			return false;
        }
        
        // compare mac address in selectdAuthInterface
        String macAddress = getMACAddress(systemPreferences.authInterface);
        if (macAddress == null || macAddress.isEmpty()==true) 
        {
        	System.err.println("Can not get autherntication interface information.");
        	eventDaemon.eventNotify(2, 3,  NMSResource.getUIString("jetviewpro_service"),  NMSResource.getUIString("license"),
        			NMSResource.getUIString("emsg_wrong_auth_interface"));
            licenseErrno = -6;
    		return false;
        }

        if (!macAddress.equals(macRecord[0])) {
            System.err.println("License file is not for this machine.");
            eventDaemon.eventNotify(2, 3,  NMSResource.getUIString("jetviewpro_service"),  NMSResource.getUIString("license"),
                    NMSResource.getUIString("emsg_wrong_customer_data"));
            licenseErrno = -7;
    		return false;
        }

    	systemPreferences.licenseSerialNumber = serialNumberRecord[0];
    	// "Unlimited" maps to 32768, and 128, 256 and 1024 are kept as read. Any other number sets
    	// 16 and -8, yet the method still saves and returns true. Non-numeric text makes
    	// Integer.parseInt throw a NumberFormatException out of this method.
    	if (authorizedLevelRecord[0].equals("Unlimited"))
    		systemPreferences.authorizedLevel = 32768;
    	else {
    		System.out.println("authotizedLevel0[0] = " + authorizedLevelRecord[0]);
    		int level = Integer.parseInt(authorizedLevelRecord[0]);
    		System.out.println("level=" + level);
    		switch (level) {
    			case 128:
    			case 256:
                case 1024:
    				systemPreferences.authorizedLevel = level;
    				eventDaemon.eventNotify(4, 3,  NMSResource.getUIString("jetviewpro_service"),  NMSResource.getUIString("license"),
    						NMSResource.getUIString("emsg_load_success"));
    				break;
    			default:
    				systemPreferences.authorizedLevel = 16;
    				eventDaemon.eventNotify(2, 3,  NMSResource.getUIString("jetviewpro_service"),  NMSResource.getUIString("license"),
    						NMSResource.getUIString("emsg_wrong_license_content"));
    				licenseErrno = -8;
    				break;        			
    		}
    	}

        systemPreferences.savePreferences();
        System.out.println("Load License success!");
        return true;
    }
    
    /**
     * Replays the event for the stored licenseErrno. -2 reuses the -1 message and -7 reuses the -5
     * message; 0 or any other value reports a successful load.
     */
    public void sendLicenseEvent () {
    	
    	String encryptedLicenseFile = systemPreferences.licenseFile; 
    	switch (licenseErrno) {
        case -1:
        	eventDaemon.eventNotify(2, 3, NMSResource.getUIString("jetviewpro_service"),  NMSResource.getUIString("license"),
        					NMSResource.getUIString("emsg_license_file") + ":" + encryptedLicenseFile + " " + NMSResource.getUIString("emsg_is_not_exist")+"!");
        	break;
        case -2:
        	eventDaemon.eventNotify(2, 3, NMSResource.getUIString("jetviewpro_service"),  NMSResource.getUIString("license"),
					NMSResource.getUIString("emsg_license_file") + ":" + encryptedLicenseFile + " " + NMSResource.getUIString("emsg_is_not_exist")+"!");
        	break;
        case -3:
        	eventDaemon.eventNotify(2, 3, NMSResource.getUIString("jetviewpro_service"),  NMSResource.getUIString("license"),
    				NMSResource.getUIString("emsg_license_file") + ":" + encryptedLicenseFile + " " + NMSResource.getUIString("emsg_file_size_is_wrong")+"!");
        	break;
        case -4:
        	eventDaemon.eventNotify(2, 3,  NMSResource.getUIString("jetviewpro_service"),  NMSResource.getUIString("license"),
        					NMSResource.getUIString("emsg_wrong_user_company"));
        	break;
        case -5:
        	eventDaemon.eventNotify(2, 3,  NMSResource.getUIString("jetviewpro_service"),  NMSResource.getUIString("license"),
					NMSResource.getUIString("emsg_wrong_customer_data"));
        	break;
        case -6:
        	eventDaemon.eventNotify(2, 3,  NMSResource.getUIString("jetviewpro_service"),  NMSResource.getUIString("license"),
			NMSResource.getUIString("emsg_wrong_auth_interface"));
        	break;
        case -7:
        	eventDaemon.eventNotify(2, 3,  NMSResource.getUIString("jetviewpro_service"),  NMSResource.getUIString("license"),
					NMSResource.getUIString("emsg_wrong_customer_data"));
        	break;
        case -8:
        	eventDaemon.eventNotify(2, 3,  NMSResource.getUIString("jetviewpro_service"),  NMSResource.getUIString("license"),
					NMSResource.getUIString("emsg_wrong_license_content"));
        	break;
        default:
        	eventDaemon.eventNotify(4, 3,  NMSResource.getUIString("jetviewpro_service"),  NMSResource.getUIString("license"),
					NMSResource.getUIString("emsg_load_success"));
        	break;
        }
    			
    }

    /**
     * log4j is configured from config\log.config under the install path, or from log.config in
     * user.dir when the registry has no path. The database is started before the service is built,
     * because the constructor connects and exits if that fails.
     */
    public static void main(String[] args) {
    	  
    	RegQuery regQuery = new RegQuery();
        String path = regQuery.getInstallPath();
        
        if(path != null) {
        	System.out.println("Install in " + regQuery.getInstallPath());
        	PropertyConfigurator.configure(path + "\\config\\log.config");
        }else {
        	System.err.println("Can't find program install path");
        	String userDir = System.getProperty("user.dir");
        	PropertyConfigurator.configure(userDir + "\\log.config");
        }
    	
    	logger.info("Starting JetViewPro service ...");
    	for(int i = 0; i < args.length; i++) {
    		logger.info("arg" + i + "=" + args[i] );
    	}
    	try {
    		JetViewProDb db = new JetViewProDb();
    		db.startJetViewProDb();
    	}catch (Exception e1) {
    		e1.printStackTrace();
    		logger.error("Connect to database failed!");
    		System.exit(0);
    	}
    	
    	JetViewProService service = new JetViewProService();
    	System.err.println("The current system locale is: " +  Locale.getDefault().toString());
        
        // startServer must run before loadTaskFromDB, because tasks are added to the pool that
        // startServer creates; exceptions from either are logged here.
        try {
            service.startServer();        
            service.loadTaskFromDB();
        }catch (Exception e) {
        	logger.error("Service start failed!");
        	e.printStackTrace();
        }
        logger.info("JetViewPro Service start success!");
    }
}
