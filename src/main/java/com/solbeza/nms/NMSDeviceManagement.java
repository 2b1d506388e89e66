/*
 * Launches tools against a list of device addresses. One tool is an in-process SNMP browser window
 * per address. The others are external programs (web browser, telnet, SSH, ping) whose paths come
 * from NMSMainFrame.systemPreferences. Each external launcher first checks that its configured
 * path is non-empty; if it is empty, it warns through Preferences.showMessage and returns.
 * Otherwise it builds one Windows "cmd.exe /c start" command per address and runs it with
 * Runtime.exec. Telnet first calls returnInstallTelnet, which checks for telnet.exe on Windows 6.0
 * and later. openPDFViwer follows the same pattern for a single file path.
 */
package com.solbeza.nms;

import com.solbeza.nms.preferences.Preferences;
import com.solbeza.nms.resource.NMSResource;
import com.solbeza.nms.snmp.browser.SnmpBrowserFrame;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class NMSDeviceManagement {
    /**
     * Creates an independent SnmpBrowserFrame for each address. All of them share the main frame's
     * jdbconnDaemon, and DISPOSE_ON_CLOSE lets each window be closed on its own.
     */
    public static void openSnmpBrowser(NMSMainFrame mf , Vector deviceIPs)
    {
        for ( int i = 0; i<deviceIPs.size(); i++)
        {
            SnmpBrowserFrame  snmpBrowserFrame = new SnmpBrowserFrame(mf, NMSMainFrame.jdbconnDaemon);
            snmpBrowserFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            // Vector elements are untyped, so each one is converted with toString and trimmed
            // before it is used as the target address.
            snmpBrowserFrame.setSnmpDeviceIPAddress( deviceIPs.elementAt(i).toString().trim());
            snmpBrowserFrame.setVisible(true);
        }    
    }

    /**
     * An empty address list passes the preference check and then starts nothing.
     */
    public static void openWebBrowser(NMSMainFrame mf , Vector deviceIPs)
    {
        //check the parameters first
        if ( NMSMainFrame.systemPreferences.webBrowserAP.isEmpty())
        {
            Preferences.showMessage(mf, JOptionPane.WARNING_MESSAGE ,NMSResource.getUIString("emsg_webapp_not_set"));
            return;
        }
        
        for ( int i = 0; i<deviceIPs.size(); i++)
        {
            try
            {
                //spaces in the application path are quoted for cmd.exe
                String commandStr = "cmd.exe /c start " + NMSMainFrame.systemPreferences.webBrowserAP.replace(" ", "\" \"") + " " + escapeForCmd(deviceIPs.elementAt(i).toString().trim());
                // exec returns without waiting for the program. An IOException is printed and the
                // loop goes on to the next address.
                Runtime.getRuntime().exec(commandStr);
                System.out.println("openWebBrowser " + commandStr);
            } catch (IOException ioe)
            {
                ioe.printStackTrace();
            }
        }    
    }

    /**
     * The telnet-client check runs before the path check, so on a qualifying Windows system
     * without telnet.exe only the setup dialog appears.
     */
    public static void openTelnet(NMSMainFrame mf , Vector deviceIPs)
    {
        //check whether telnet installed ?
        if ( returnInstallTelnet(mf)  == false)
            return;
        
        //check the parameters first
        if ( NMSMainFrame.systemPreferences.telnetAP.isEmpty())
        {
            Preferences.showMessage(mf, JOptionPane.WARNING_MESSAGE ,NMSResource.getUIString("emsg_telnet_not_set"));
            return;
        }
        
        for ( int i = 0; i<deviceIPs.size(); i++)
        {
            try
            {
                //spaces in the application path are quoted for cmd.exe
                String commandStr = "cmd.exe /c start " + NMSMainFrame.systemPreferences.telnetAP.replace(" ", "\" \"") + " " + escapeForCmd(deviceIPs.elementAt(i).toString().trim());
                Runtime.getRuntime().exec(commandStr);
                System.out.println("openTelnet " + commandStr);
            } catch (IOException ioe)
            {
                ioe.printStackTrace();
            }
        }        
    }

    /**
     * Same flow as openWebBrowser, but it uses the sshAP path and shows the emsg_ssh_not_set
     * warning.
     */
    public static void openSSH(NMSMainFrame mf , Vector deviceIPs)
    {
        //check the parameters first
        if ( NMSMainFrame.systemPreferences.sshAP.isEmpty())
        {
            Preferences.showMessage(mf, JOptionPane.WARNING_MESSAGE ,NMSResource.getUIString("emsg_ssh_not_set"));
            return;
        }
        
        for ( int i = 0; i<deviceIPs.size(); i++)
        {
            try
            {
                //spaces in the application path are quoted for cmd.exe
                String commandStr = "cmd.exe /c start " + NMSMainFrame.systemPreferences.sshAP.replace(" ", "\" \"") + " " + escapeForCmd(deviceIPs.elementAt(i).toString().trim());
                Runtime.getRuntime().exec(commandStr);
                System.out.println("openSSH " + commandStr);
            } catch (IOException ioe)
            {
                ioe.printStackTrace();
            }
        }    
    }

    /**
     * Same flow as openWebBrowser, but it uses the pingAP path and shows the emsg_ping_not_set
     * warning.
     */
    public static void doPing(NMSMainFrame mf , Vector deviceIPs)
    {
        //check the parameters first
        if ( NMSMainFrame.systemPreferences.pingAP.isEmpty())
        {
            Preferences.showMessage(mf, JOptionPane.WARNING_MESSAGE ,NMSResource.getUIString("emsg_ping_not_set"));
            return;
        }
        
        for ( int i = 0; i<deviceIPs.size(); i++)
        {
            try
            {
                //spaces in the application path are quoted for cmd.exe
                String commandStr = "cmd.exe /c start " + NMSMainFrame.systemPreferences.pingAP.replace(" ", "\" \"") + " " + escapeForCmd(deviceIPs.elementAt(i).toString().trim());
                Runtime.getRuntime().exec(commandStr);
                System.out.println("doPing " + commandStr);
            } catch (IOException ioe)
            {
                ioe.printStackTrace();
            }
        }
    }

    //prefixes cmd.exe special characters with ^ so they are passed on literally
    private static String escapeForCmd(String arg)
    {
        StringBuilder sb = new StringBuilder(arg.length() * 2);
        for (int i = 0; i < arg.length(); i++)
        {
            char c = arg.charAt(i);
            if ("^&|<>()\"%!".indexOf(c) >= 0)
                sb.append('^');
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Takes one file path and appends it as given, without escapeForCmd. An empty viewer setting
     * only warns, and an IOException from exec is printed.
     */
    public static void openPDFViwer(NMSMainFrame mf , String pdf)
    {
        try
        {
            //check the parameters first
            if ( NMSMainFrame.systemPreferences.pdfViewerAP.isEmpty())
            {
                Preferences.showMessage(mf, JOptionPane.WARNING_MESSAGE ,NMSResource.getUIString("emsg_pdfviewer_not_set"));
            }
            else
            {
                //spaces in the application path are quoted for cmd.exe
                String commandStr = "cmd.exe /c start " + NMSMainFrame.systemPreferences.pdfViewerAP.replace(" ", "\" \"") + " " + pdf;
                Runtime.getRuntime().exec(commandStr);
                System.out.println("openPDFViwer " + commandStr);
            }
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }
    }

    /**
     * Splits java.library.path on ";" and checks only the first entry containing "system32".
     * Opening telnet.exe there returns true, while a failed open throws and leads to false.
     */
    public static boolean isInstallTelnet()
    {
        try
        {
            String libraryPath = System.getProperty("java.library.path");
            StringTokenizer pathTokens = new StringTokenizer(libraryPath,";");
            String pathEntry;
            while (pathTokens.hasMoreTokens())
            {
                pathEntry = pathTokens.nextToken().trim();
                // The match is case-sensitive, so an entry spelled "System32" is skipped.
                if (pathEntry.indexOf("system32") >= 0)
                {
                    FileInputStream fin =new FileInputStream(pathEntry + "\\telnet.exe");
                    fin.close();
                    return true;
                }
            }
            // Reached when no entry contains "system32"; telnet is then reported as installed.
            return true;
        }
        catch (Exception e){
        }
        
        // Any exception ends here, including a missing telnet.exe or a null library path, which
        // makes the StringTokenizer constructor throw.
        return false;
    }

    /**
     * Because a custom options array with a single OK button is passed, the dialog shows only that
     * button despite YES_NO_OPTION. The choice is ignored.
     */
    public static void  NoInstallTelnetShowErrorMessage(NMSMainFrame mf) {
        String[] options = {NMSResource.getUIString("ok")};// create button
        JOptionPane.showOptionDialog(mf, NMSResource.getUIString("Uninstalls_Telnet") + "\n\n" +
                                     NMSResource.getUIString("TelnetHint") + "\n\n" +
                                     NMSResource.getUIString("Please_refer_to_the_following_steps") +"\n" +
                                     "  " + NMSResource.getUIString("Turn_on_Telnet_client")+"\n" +
                                     "    " + NMSResource.getUIString("TelnetMethod1")+"\n" +
                                     "    " + NMSResource.getUIString("TelnetMethod2")+"\n" +
                                     "    " + NMSResource.getUIString("TelnetMethod3")+"\n\n" +
                                     NMSResource.getUIString("For_64-bit_Windows_the_other_steps_may_be_required")+"\n" +
                                     "  "+ NMSResource.getUIString("TelnetWindows64bitmessage")
                                     ,NMSResource.getUIString("Telnet_Information")
                                     ,JOptionPane.YES_NO_OPTION
                                     ,JOptionPane.INFORMATION_MESSAGE
                                     ,null,options,options[0]);
    }

    /**
     * Returns false only when both conditions hold. Thanks to && short-circuiting, isInstallTelnet
     * is never called off Windows or below version 6.0.
     */
    public static boolean returnInstallTelnet(NMSMainFrame mf) {
       boolean returnState = true;
         if ( ((checkOperatingSystemVersion() == true) && (isInstallTelnet() == false))) {
             NoInstallTelnetShowErrorMessage(mf);
             returnState = false;
         }
      return returnState;
    }

    /**
     * Parses os.version as a float. For example, "6.1" gives true, "5.1" gives false, and any
     * non-Windows name gives false without parsing. A version that Float cannot parse throws
     * NumberFormatException to the caller.
     */
    public static boolean checkOperatingSystemVersion() {
        boolean versionTranscendWindowsXP = false;
        String OSName = System.getProperty("os.name").toLowerCase();
        String OSVersion = System.getProperty("os.version");
        if(OSName.indexOf("windows") != -1) {
            if (Float.parseFloat(OSVersion) >= 6.0) {
                versionTranscendWindowsXP = true;
            } else {
                versionTranscendWindowsXP = false;
            }
        }
        return versionTranscendWindowsXP;
    }
    
}
