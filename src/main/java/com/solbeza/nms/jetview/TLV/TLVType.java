/*
 * Names the int type codes carried in each TLV's type field, grouped by purpose in rising numeric
 * ranges. Interface fields are implicitly public, static and final, so a class that implements
 * this interface can use the names unqualified. TLVChain writes each code with writeInt as a
 * four-byte big-endian field. TLV.toString prints the code in hex without leading zeros, so
 * TLV_DISCOVERY appears as 0x7.
 */
package com.solbeza.nms.jetview.TLV;

/**
 * Definition of protocol TLV type, it's value is simple integer,
 * and it will be used to identify what command/TLV packet will
 * do
 *
 */
public interface TLVType {
	/**
	 * Zero is also the type of a TLV made with the no-argument constructor, since an unset int
	 * field starts at zero.
	 */
	public static final int TLV_NONE					= 0x0000;
	public static final int TLV_COMPANY_NAME			= 0x0001;
	public static final int TLV_MODEL_NAME			= 0x0002;
	public static final int TLV_MAC_ADD				= 0x0003;
	public static final int TLV_IP_ADD				= 0x0004;
	public static final int TLV_IP_MASK				= 0x0005;
	public static final int TLV_IP_GW					= 0x0006;
	public static final int TLV_DISCOVERY				= 0x0007;
	public static final int TLV_DISCOVERY_RESP		= 0x0008;
	public static final int TLV_MULTICAST_SUPPORT	= 0x0009;

	// Basic IP Setting
	public static final int TLV_IP_CFG_SET			= 0x000b;
	/**
	 * The OK and FAILED replies take the two values right after TLV_IP_CFG_SET at 0x000b, and
	 * 0x000a has no name here.
	 */
	public static final int TLV_IP_CFG_OK			= 0x000c;
	public static final int TLV_IP_CFG_FAILED		= 0x000d;
	
	// Configuration File Backup/Restore
	public static final int TLV_CFG_FILE_BACKUP				  = 0x0015;
	/**
	 * The block starts at 0x0015, decimal 21. Backup and restore each use a request code followed
	 * by its OK and FAILED codes.
	 */
	public static final int TLV_CFG_FILE_BACKUP_OK			  = 0x0016;
	public static final int TLV_CFG_FILE_BACKUP_FAILED		  = 0x0017;
	public static final int TLV_CFG_FILE_RESTORE				  = 0x0018;
	public static final int TLV_CFG_FILE_RESTORE_OK			  = 0x0019;
	public static final int TLV_CFG_FILE_RESTORE_FAILED	      = 0x001a;
	public static final int TLV_CFG_LOAD_DEFAULT				  = 0x001b;
	
	// F/W Upgrade
	public static final int TLV_FW_UPGRADE				= 0x001f;
	/**
	 * Firmware and boot loader upgrades each use a run of three values, 0x001f to 0x0021 and
	 * 0x0023 to 0x0025, with TLV_FW_VERSION at 0x0022 between them.
	 */
	public static final int TLV_FW_UPGRADE_OK			= 0x0020;
	public static final int TLV_FW_UPGRADE_FAILED		= 0x0021;
	public static final int TLV_FW_VERSION				= 0x0022;
	public static final int TLV_BLOADER_UPGRADE			= 0x0023;
	public static final int TLV_BLOADER_UPGRADE_OK		= 0x0024;
	public static final int TLV_BLOADER_UPGRADE_FAILED	= 0x0025;
	
	// Reboot Device
	public static final int TLV_REBOOT					= 0x0029;
	/**
	 * The reboot group starts at 0x0029, decimal 41, and its codes run consecutively up to 0x002e.
	 */
	public static final int TLV_REBOOT_ACK				= 0x002a;
	public static final int TLV_TFTP_CLEAR_FILE			= 0x002b;	
	public static final int TLV_REBOOT_B				= 0x002c;
	public static final int TLV_LOAD_FACTORY_DEFAULT	= 0x002d;
	public static final int TLV_UPDATE_FW_VER			= 0x002e;
	
	// Save running config to flash
	public static final int TLV_SAVE_TO_FLASH			= 0x0032;	
	
	// Auto Recovery
	public static final int TLV_LED_SIGNAL_ON				= 0x005b;
	public static final int TLV_LED_SIGNAL_OFF			= 0x005c;
	public static final int TLV_SYS_STATUS					= 0x005d;
	public static final int TLV_SFP_CHK					= 0x005e;
	public static final int TLV_SFP_CHK_OK				= 0x005f;
	public static final int TLV_SFP_CHK_FAILED			= 0x0060;	
	/**
	 * Numbering jumps from 0x0060 to 0x006e here, and the self-test codes then run from 0x006f to
	 * 0x0072.
	 */
	public static final int TLV_SYS_ERROR_JFFS2FS		= 0x006e;
	public static final int TLV_SELF_TEST					= 0x006f;
	public static final int TLV_SELF_TEST_DONE			= 0x0070;
	public static final int TLV_SELF_TEST_FAILED			= 0x0071;
	public static final int TLV_SELF_TEST_NOT_SUPPORT	= 0x0072;
	
	// File Download
	public static final int TLV_FILE_DOWNLOAD	= 0x00c8;	
	/**
	 * Takes the value right after TLV_FILE_DOWNLOAD, which is 0x00c8, decimal 200.
	 */
	public static final int TLV_FILE_DATA		= 0x00c9;
	
	// Command Translator
	public static final int TLV_CMD_REGISTER				= 0x03e8;			
	/**
	 * TLV_CMD_REGISTER above is 0x03e8, decimal 1000, and every code after it in this interface
	 * lies above that value.
	 */
	public static final int TLV_CMD_REGISTER_ACK			= 0x03e9;
	public static final int TLV_CMD_PING					= 0x03ea;
	public static final int TLV_CMD_FIN					= 0x03eb;
	public static final int TLV_CMD_FIN_ACK				= 0x03ec;
	/**
	 * 0x03ed and 0x03ee are skipped, so this code is 0x03ef.
	 */
	public static final int TLV_CMD_GET_NEXT				= 0x03ef;	
	public static final int TLV_CMD_JETVIEW_CHANGE_IP		= 0x03f0;
	public static final int TLV_CMD_REBOOT_DEVICE			= 0x03f1;	
	public static final int TLV_CMD_LED_SIGNAL			= 0x03f2;
	
	// Editor 
	public static final int TLV_CMD_ADD_DEVICE				= 0x03f3;
	/**
	 * The editor codes continue the same run as the command translator codes, starting at 0x03f3
	 * with TLV_CMD_ADD_DEVICE.
	 */
	public static final int TLV_CMD_ADD_DEVICE_NAME			= 0x03f4;
	public static final int TLV_CMD_ADD_DEVICE_IPV4_ADDRESS = 0x03f5;
	public static final int TLV_CMD_ADD_DEVICE_MODEL		= 0x03f6;
	public static final int TLV_CMD_REMOVE_DEVICE			= 0x03f7;
	public static final int TLV_CMD_MOVE_DEVICE			= 0x03f8;
	public static final int TLV_CMD_REFRESH_DEVICE			= 0x03f9;
	public static final int TLV_CMD_MSR_SETUP				= 0x03fa;
	public static final int TLV_CMD_SAVE2FLASH				= 0x03fb;
	/**
	 * 0x03fc is skipped between TLV_CMD_SAVE2FLASH and this code.
	 */
	public static final int TLV_CMD_UPDATE_DEVICE			= 0x03fd;
	public static final int TLV_CMD_PING_DEVICE			= 0x03fe;
	public static final int TLV_CMD_PING_STATUS			= 0x03ff;
	public static final int TLV_CMD_TRAP_NEW				= 0x0400;
	public static final int TLV_CMD_UPDATE_DEVICE_BY_INDEX	= 0x0401;
	public static final int TLV_CMD_GET_SERVER_IF			= 0x0401;
	public static final int TLV_CMD_GET_SERVER_IF_ACK		= 0x0402;
	/**
	 * Numbering jumps from 0x0402 to 0x0407 for the LLDP table codes, which then run consecutively
	 * to 0x040a.
	 */
	public static final int TLV_CMD_LLDP_TABLE_INSERT 		= 0x0407;
	public static final int TLV_CMD_LLDP_TABLE_DELETE 		= 0x0408;
	public static final int TLV_CMD_LLDP_TABLE_DROP 		= 0x0409;
	public static final int TLV_CMD_LLDP_TABLE_AGEOUT		= 0x040a;
	public static final int TLV_CMD_DOT1D_PORT_CHANGE      = 0x0410;
	public static final int TLV_CMD_TOPOLOGY_CHANGE		= 0x0411;
	public static final int TLV_CMD_TOPOLOGY_REPAINT		= 0x0412;	
	public static final int TLV_CMD_MSR_PORT_CHANGE		= 0x0413;
	public static final int TLV_CMD_UPDATE_AFTER_MSR_SETUP	= 0x0414;
	/**
	 * This reply has no CMD prefix, yet it sits in the command range at 0x0415, far from
	 * TLV_UPDATE_FW_VER at 0x002e.
	 */
	public static final int TLV_UPDATE_FW_VER_ACK			= 0x0415;	
	public static final int TLV_CMD_REMOVE_CONN			= 0x0416;	
	public static final int TLV_CMD_UPDATE_DEVICE_ICON		= 0x0417;	
	public static final int TLV_CMD_UPDATE_BACKGROUND		= 0x0418;
	public static final int TLV_CMD_EVENT_UPDATE			= 0x041a;
	public static final int TLV_CMD_TRAP_UPDATE			= 0x041b;
	public static final int TLV_CMD_TRAPD_START			= 0x041c;
	public static final int TLV_CMD_TRAPD_STOP				= 0x041d;
	public static final int TLV_CMD_TRAPD_STATUS_GET		= 0x041e;
	public static final int TLV_CMD_TRAPD_STATUS_RUNING 	= 0x041f;
	public static final int TLV_CMD_TRAPD_STATUS_STOPPING 	= 0x0420;
	public static final int TLV_CMD_PREFERENCES_UPDATE		= 0x0424;
	/**
	 * The remote access codes run from 0x042e to 0x043e, with 0x0435 skipped between the two edit
	 * authenticate codes.
	 */
	public static final int TLV_CMD_REMOTE_ACCESS_MONITOR_AUTHENTICATE 		    = 0x042e;
	public static final int TLV_CMD_REMOTE_ACCESS_NO_MONITOR_AUTHENTICATE 		= 0x042f;
	public static final int TLV_CMD_REMOTE_ACCESS_MONITOR_AUTHORIZED 			= 0x0430;	
	public static final int TLV_CMD_REMOTE_ACCESS_HAS_MONITOR_AUTHORIZED 		= 0x0431;
	public static final int TLV_CMD_REMOTE_ACCESS_MONITOR_UNAUTHORIZED 		    = 0x0432;
	public static final int TLV_CMD_REMOTE_ACCESS_MONITOR_EXCEED 				= 0x0433;
	public static final int TLV_CMD_REMOTE_ACCESS_EDIT_AUTHENTICATE 			= 0x0434;
	public static final int TLV_CMD_REMOTE_ACCESS_NO_EDIT_AUTHENTICATE 		    = 0x0436;
	public static final int TLV_CMD_REMOTE_ACCESS_EDIT_AUTHORIZED 				= 0x0437;
	public static final int TLV_CMD_REMOTE_ACCESS_EDIT_UNAUTHORIZED 			= 0x0438;
	public static final int TLV_CMD_REMOTE_ACCESS_EDIT_NOT_MONITOR 			    = 0x0439;
	public static final int TLV_CMD_REMOTE_ACCESS_EDIT_OCCUPIED 				= 0x043a;	
	public static final int TLV_CMD_REMOTE_ACCESS_SERVER_KEEPALIVE 			    = 0x043b;
	public static final int TLV_CMD_REMOTE_ACCESS_SERVER_KEEPALIVE_ACK 		    = 0x043c;
	public static final int TLV_CMD_REMOTE_ACCESS_CLIENT_KEEPALIVE 			    = 0x043d;
	public static final int TLV_CMD_REMOTE_ACCESS_CLIENT_KEEPALIVE_ACK 		    = 0x043e;
	public static final int TLV_CMD_UPDATE_AFTER_CHANGE_IP					    = 0x044d;
	public static final int TLV_CMD_UPDATE_AFTER_REBOOT_DEVICE				    = 0x044e;
	public static final int TLV_CMD_UPDATE_RSTP_DB							    = 0x0457;
	public static final int TLV_CMD_UPDATE_RSTP_DB_FIN						    = 0x0458;
	public static final int TLV_CMD_EVENT_ACTION_POPUP_MESSAGE                  = 0x0461;
	/**
	 * The discovery codes come in threes of start, FIN and STOP: 0x046b to 0x046d for JETVIEW and
	 * 0x046e to 0x0470 for ICMP.
	 */
	public static final int TLV_CMD_JETVIEW_DISCOVERY                       = 0x046b;
	public static final int TLV_CMD_JETVIEW_DISCOVERY_FIN                   = 0x046c;
	public static final int TLV_CMD_JETVIEW_DISCOVERY_STOP                   = 0x046d;
	public static final int TLV_CMD_ICMP_DISCOVERY                 = 0x046e;
	public static final int TLV_CMD_ICMP_DISCOVERY_FIN                 = 0x046f;
	public static final int TLV_CMD_ICMP_DISCOVERY_STOP                 = 0x0470;
	/**
	 * The six reconnect codes run consecutively from 0x0475 to 0x047a.
	 */
	public static final int TLV_CMD_CLIENT_RECONNECT                           = 0x0475;
	public static final int TLV_CMD_CLIENT_RECONNECT_PASSWORD                  = 0x0476;
	public static final int TLV_CMD_CLIENT_RECONNECT_OPENDB                    = 0x0477;
	public static final int TLV_CMD_CLIENT_RECONNECT_PASSWORD_OPENDB           = 0x0478;
	public static final int TLV_CMD_CLIENT_RECONNECT_CHANGEPREF                = 0x0479;
	public static final int TLV_CMD_CLIENT_RECONNECT_PASSWORD_CHANGEPREF       = 0x047a;
	public static final int TLV_CMD_CLIENT_OPENMAP							= 0x047e;
	/**
	 * The service configuration codes run from 0x047f up to 0x0484, the highest value in this
	 * interface.
	 */
	public static final int TLV_CMD_SERVICE_CFG_BACKUP					    = 0x047f; 
	public static final int TLV_CMD_SERVICE_CFG_BACKUP_FIN   				= 0x0480; 
	public static final int TLV_CMD_SERVICE_CFG_BACKUP_STOP 				= 0x0481;
	public static final int TLV_CMD_SERVICE_AUTO_CFG_RESORE_ENABLE 			= 0x0482;
	public static final int TLV_CMD_SERVICE_AUTO_CFG_RESORE_DISABLE 		= 0x0483;
	public static final int TLV_CMD_SERVICE_CFG_RESTORE 					= 0x0484;

}
