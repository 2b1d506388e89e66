/*
 * Holds constants shared across the application: feature switches, pieces of SNMP object
 * identifiers, display names, image and executable file names, and the project backup file
 * extension. The flags and most strings are static final constant expressions, so the compiler
 * copies them into the classes that read them, and changing one means recompiling those readers.
 */
package com.solbeza.nms;

public class Common {
	public static final boolean bOEMVersion = false;
	public static final boolean bRingGroupSetupEnbale=true;
	public static final boolean bJetviewScanEnable=true;
	public static final boolean bIncludeJetNetMib=true;//Set true include jetnet mib, false sne's and other mib
	public static final boolean bShowVerisonLang = false;
	public static final boolean bTopologyManualBackupConfig = false;
	public static final boolean bTopologyManualRestoreConfig = false;
	
	/**
	 * This is the standard SNMP private-enterprises subtree. enterpriseOID below is this prefix
	 * plus "." plus companyOID.
	 */
	public static final String privateOID = "1.3.6.1.4.1";
	/**
	 * Both branches of each bOEMVersion conditional in this class hold the same value, so the flag
	 * does not change any of these strings.
	 */
	public static final String companyOID = (Common.bOEMVersion)?"24062":"24062";
	public static final String productOID = "2";
	public static final String managedSwitchOID = "2";
	public static final String modelOID = "1";
	public static final String notificationOID = "13";
	public static final String nsCompanyName = (Common.bOEMVersion)?"Solbeza":"Solbeza";
	public static final String nsSoftName = "JetViewPro";
	public static final String companyName = (Common.bOEMVersion)?"Northwind":"Northwind";
	public static final String softName = (Common.bOEMVersion)?"JetView Pro":"JetView Pro";
	public static final String webURL = (Common.bOEMVersion)?"http://www.northwind.example":"http://www.northwind.example";
	/**
	 * This is the only field here that is not final, so it is not copied into other classes and
	 * can be reassigned at run time.
	 */
	public static String authUrl = (Common.bOEMVersion)?"http://www.northwind.example/JetView-Pro_industrial_network_management_system.htm":"http://www.northwind.example/JetView-Pro_industrial_network_management_system.htm";
	public static final String logoFileName = (Common.bOEMVersion)?"jetview_logo.png":"jetview_logo.png";
	public static final String copyRight = (Common.bOEMVersion)?"Copyright(C) 2009-2012":"Copyright(C) 2009-2012";
	public static final String iconFileName = (Common.bOEMVersion)?"jetviewpro.png":"jetviewpro.png";
	public static final String trayIconFileName = (Common.bOEMVersion)?"jviewpro-tray.png":"jviewpro-tray.png";
	public static final String nmsFrameTitle = (Common.bOEMVersion)?"JetView Pro Network Management":"JetView Pro Network Management";
	public static final String nmsBackgroudImage = (Common.bOEMVersion)?"korenixlogo6.jpg":"korenixlogo6.jpg";
	/**
	 * JVPFilter accepts a file only when its name ends with exactly this text, for example
	 * "site.jvp".
	 */
	public static final String backupFilenameExt = ".jvp";
	public static final String backupFilenameDesc = "*.jvp (JetViw Pro Project)";
	public static final String fullSoftName = (Common.bOEMVersion)?"Northwind JetView Pro":"Northwind JetView Pro";
	public static final String serviceName = (Common.bOEMVersion)?"Solbeza JetView Pro Service":"Solbeza JetView Pro Service";
	public static final String restartFileName = (Common.bOEMVersion)?"RestartJetViewPro.exe":"RestartJetViewPro.exe";
	public static final String nmsFileName = (Common.bOEMVersion)?"JetViewPro.exe":"JetViewPro.exe";
	public static final String enterpriseOID = (bOEMVersion)?"1.3.6.1.4.1.24062":"1.3.6.1.4.1.24062";
	/**
	 * This equals enterpriseOID followed by productOID, managedSwitchOID and modelOID:
	 * 1.3.6.1.4.1.24062 + .2 + .2 + .1.
	 */
	public static final String deviceSystemOID = (bOEMVersion)?"1.3.6.1.4.1.24062.2.2.1":"1.3.6.1.4.1.24062.2.2.1";


	
}
