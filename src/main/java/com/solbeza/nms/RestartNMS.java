/*
 * Stops and relaunches the installed application, or relaunches it so that it reconnects to a
 * server, by building Windows command lines and running them with Runtime.exec. main reads the
 * mode from args[0], stores any server address and password in the static fields, and then calls
 * restartNMS or reconnectNMS on a new instance. restartNMS stops the service through
 * executeCommandWithSleep, which bounds the wait, and relaunches the executable only when a
 * dbrestore folder exists under the install temp directory. reconnectNMS waits about 5 s and then
 * launches the executable with client or reconnect arguments. Both are synchronized on the
 * instance, so calls on one object run one at a time.
 */
package com.solbeza.nms;

import com.solbeza.nms.resource.RegQuery;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class RestartNMS extends Thread{
	/**
	 * Mode chosen by main: 0 gives a plain restart, 1 adds the client argument, and 2 makes
	 * reconnectNMS build a reconnect command; restartNMS treats 2 the same as 0.
	 */
	private int nmsMainFrameMode = 0;
	/**
	 * Static and shared by every instance; main sets it before reconnectNMS reads it, and it stays
	 * "localhost" when mode 2 gets no address argument.
	 */
	private static String serverAddress = "localhost";
	/**
	 * Appended as an extra command argument only when it is non-empty.
	 */
	private static String password = "";
	
	public RestartNMS(int mode){
	    
	    // setting NMS MainFrame with Start Mode
	    nmsMainFrameMode = mode;
	}
	
    /**
     * Returns the command's exit code, or -1 if it could not be started, was interrupted or did
     * not finish within timeOut ms. For example, with timeOut 10000 a command that exits with 2
     * after 2 s returns 2, while one still running after 10 s returns -1 and is left running.
     */
    public static int executeCommandWithSleep(String command, final long timeOut) {
        int returnValue = -1;

        try {
            Runtime runtime = Runtime.getRuntime();
            final Process process = runtime.exec(command);

            // A one-element array lets the anonymous timer thread change a value that the
            // enclosing method still reads; the timer clears it once timeOut has elapsed.
            final boolean[] flags = {true};

            // Start a timer thread with a parameterized timeout.
            new Thread() {
                public void run() {
                    try {
                        sleep(timeOut);
                    } catch (InterruptedException ex) {
                        System.err.println("Timeout loop thread unexpectedly interrupted.");
                    }
                    flags[0] = false;
                }
            }.start();

            // Loop until the timer expires or the process completes.
            while ( (flags[0]) && (returnValue < 0) ) {

                // exitValue() would throw if the process has not completed yet,
                // so waitFor() with the timeout is used first.
                if (!process.waitFor(timeOut, TimeUnit.MILLISECONDS)) {
                    // waitFor returned false, so the timeout passed with the process still alive
                    // and returnValue stays -1.
                    break;
                }
                // exitValue cannot throw here because waitFor has just confirmed the exit, and a
                // non-negative code ends the loop.
                returnValue = process.exitValue();
            }
            if (returnValue < 0) {
                System.err.println("The command ["
                        + command
                        + "] did not "
                        + "complete before the timeout( " + timeOut + " ms)");
            }
        }
        catch (InterruptedException ex) {
            // Interruption while waiting ends the method with -1.
            System.err.println("The command ["
                    + command
                    + "] did not complete.");
        } catch (IOException ex) {
            // Reached when exec itself fails, for example when the program cannot be found.
            System.err.println("The command ["
                    + command
                    + "] did not complete.");
		}

    	return returnValue;
    }
    
    public synchronized void restartNMS() {
	    // A null result stops the method after one message, with nothing stopped or launched.
	    String installPath = RegQuery.getInstallPath();
	    String installBinDir = null;
	    String execPath = "";
		
		// Pauses 5 s before doing anything; an interruption only prints a message and the steps go
		// on.
		try {Thread.sleep(5000);} catch (InterruptedException ex) {System.err.println("Timeout loop thread unexpectedly interrupted.");}
		
		// The install path must already end with a separator because "bin" is appended directly:
		// "C:\App\" gives "C:\App\bin\".
		if(installPath != null)
			installBinDir = installPath + "bin" + System.getProperty("file.separator");
		else{
			System.err.println("INSTALLDIR in registry is not exist!!");
			return;
		}

		if(installBinDir != null){
			String OSName = System.getProperty("os.name").toLowerCase();
			String OSVersion = System.getProperty("os.version");
			execPath = "";
							
			// The service is stopped only on Windows; on other systems the method goes straight to
			// the pause and then reports the OS as unsupported.
			if (OSName.indexOf("windows") >= 0){
				// When os.version contains "6.", the stop goes through the elevate program in the
				// bin directory, wrapped in an outer quote pair that cmd /c strips so the inner
				// quoted path and service name survive.
				if(OSVersion.indexOf("6.") >= 0) {
					execPath = "cmd /c ";
					execPath += "\"\"" + installBinDir + "elevate\" ";
					execPath += "net stop " + "\"" + "Solbeza JetView Pro Service" + "\"\"";
				}
				else{
					execPath = "net stop \"Solbeza JetView Pro Service\"";  
				}
				System.out.println("net stop JetViewProservice");
				// Waits at most 10 s; the exit code is ignored, so the relaunch check runs whether
				// or not the stop succeeded.
				executeCommandWithSleep(execPath, 10000);
			}	  
			
			try {Thread.sleep(5000);} catch (InterruptedException ex) {System.err.println("Timeout loop thread unexpectedly interrupted.");}
			
			// The dbrestore folder alone decides whether the executable is relaunched; without it
			// the stopped service is not started again here.
			String tempdir = installPath + "temp" + System.getProperty("file.separator");
			File dbrestoreFolder = new File(tempdir + "dbrestore");
			boolean restoreExist = dbrestoreFolder.exists();
			
			if (restoreExist && installBinDir != null) { // if folder is exist, 
				execPath = "";  
			    if (OSName.indexOf("windows") >= 0) {
			    	
                    if (OSVersion.indexOf("6.") >= 0) {
	                    execPath = "cmd /c ";  
	                    // Mode 1 puts " client" inside the outer quote pair so cmd /c passes it to
	                    // the executable.
	                    if(nmsMainFrameMode == 1){
	                        execPath += "\"\"" + installBinDir + "JetViewPro.exe\" client\"";
	                    }
	                    else{
	                        execPath += "\"" + installBinDir + "JetViewPro.exe\"";
	                    }
                    }
                    else {
                        // Example: bin dir "C:\App\bin\" in mode 1 gives the executable's quoted
                        // path followed by " client".
                        execPath = "\"" + installBinDir + "JetViewPro.exe\"";
                        if(nmsMainFrameMode == 1){
                            execPath += " client";
                        }
                    }
			            
			        try {
						// The launched process is not waited on; an IOException is only printed.
						Runtime.getRuntime().exec(execPath);
					} catch (IOException e) {
						e.printStackTrace();
					}
			    }else {
			    	System.err.println("OS " + OSName + " is not supported restartNMS()");
			    }
			}
			
			// The final pause means a restart takes at least 15 s plus the stop time.
			try {Thread.sleep(5000);} catch (InterruptedException ex) {System.err.println("Timeout loop thread unexpectedly interrupted.");}
		}
	}
    
    public synchronized void reconnectNMS() {
	    String installPath = RegQuery.getInstallPath();
	    String installBinDir = null;
	    String execPath = "";
		
		// waiting service regain control
		final AtomicBoolean flags = new AtomicBoolean(true);
        new Thread() {
            public void run() {
                try {
                    sleep(5000);
                } catch (InterruptedException ex) {
                    System.err.println("Timeout loop thread unexpectedly interrupted.");
                }
                flags.set(false);
            }
        }.start();

        // Holds the caller for about 5 s by polling the flag without sleeping.
        while (flags.get()) {}
		
		// The install path lookup here only decides whether the method continues; the path itself
		// is replaced just below.
		if(installPath != null)
			installBinDir = installPath + "bin" + System.getProperty("file.separator");
		else{
			System.err.println("INSTALLDIR in registry is not exist!!");
			return;
		}

		// The executable is taken from the working directory with a backslash appended, not from
		// the install bin directory.
		installBinDir = System.getProperty("user.dir") + "\\";
		
		if(installBinDir != null){
			String OSName = System.getProperty("os.name").toLowerCase();
			String OSVersion = System.getProperty("os.version");
			execPath = "";
							
			if (installBinDir != null) {
			    if (OSName.indexOf("windows") >= 0) {
                    if (OSVersion.indexOf("6.") >= 0) {
                        if(nmsMainFrameMode == 1){
                            // reconnect server
                            execPath = "cmd /c \"\"" + installBinDir + "JetViewPro.exe\" " + " client " + this.serverAddress;  
                        }
                        else if(nmsMainFrameMode == 2){
				            // reconnect command:
			                // JVP.exe reconnect {serverIP} {password}
                            // reconnect server
                            execPath = "cmd /c \"\"" + installBinDir + "JetViewPro.exe\" " + " reconnect " + this.serverAddress;
                            if(!this.password.isEmpty()){
				                execPath = execPath + " " + this.password;
				            }
                        }
                        // Closes the outer quote pair opened after cmd /c, for both modes.
                        execPath = execPath + " \"";
                    }
                    else {
                        if(nmsMainFrameMode == 1){
				            // reconnect server
				            execPath = "\"" + installBinDir + "JetViewPro.exe\"" + " client " + this.serverAddress;  
				        }
				        else if(nmsMainFrameMode == 2){
				            // reconnect command:
				            // JVP.exe reconnect {serverIP} {password}
                            // reconnect server
                            execPath = "\"" + installBinDir + "JetViewPro.exe\"" + " reconnect " + this.serverAddress;
                            if(!this.password.isEmpty()){
                                execPath = execPath + " " + this.password;
				            }
                        }
                    }
                    
				    try {
				        // Started without waiting for it; an IOException is only printed.
				        Runtime.getRuntime().exec(execPath);
				    } catch (IOException e) {
				        e.printStackTrace();
				    }
				    
				}
			    else {
                    System.err.println("OS " + OSName + " is not supported reconnectNMS()");
                }
            }
			
			try {Thread.sleep(5000);} catch (InterruptedException ex) {System.err.println("Timeout loop thread unexpectedly interrupted.");}
		}
	}
    
    /**
     * Accepts {mode}, {mode, address} or {mode, address, password}; modes other than 0, 1 and 2 do
     * nothing.
     */
    public static void main(String[] args){
        int mode = 0;
        if(args.length > 0){
            // A non-numeric first argument throws NumberFormatException out of main.
            mode = Integer.valueOf(args[0]).intValue();
        }
            
        if(mode == 0){
            RestartNMS reNMS = new RestartNMS(mode);
            reNMS.restartNMS();
        }
        else if(mode == 1){
            // Mode 1 restarts when given no address and reconnects when given one; three or more
            // arguments do nothing.
            if(args.length == 1){
                RestartNMS reNMS = new RestartNMS(mode);
                reNMS.restartNMS();
            }
            else if(args.length == 2){
                serverAddress = args[1];
                RestartNMS reNMS = new RestartNMS(mode);
                reNMS.reconnectNMS();
            }
        }
        else if(mode == 2){
            // With only the mode, or with four or more arguments, mode 2 still reconnects using
            // the default address and an empty password.
            if(args.length == 2){
				serverAddress = args[1];
			}
			else if(args.length == 3){
				serverAddress = args[1];
				password = args[2];
			}
            RestartNMS reNMS = new RestartNMS(mode);
            reNMS.reconnectNMS();
        }
    }
	
}
