package com.solbeza.nms.preferences;

import com.solbeza.nms.jetdb.JetDbConnection;
import com.solbeza.nms.jetdb.JetDbDeviceIcon;
import com.solbeza.nms.jetdb.JetDbEventActionAlarm;
import com.solbeza.nms.jetdb.JetDbPreference;
import com.solbeza.nms.jetdb.JetDbSnmpConfiguration;
import com.solbeza.nms.resource.NMSResource;
import com.solbeza.nms.resource.RegQuery;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class Preferences
{
	private JetDbConnection jdbconn;
	private JetDbPreference jdbPreference;
	public  JetDbSnmpConfiguration jdbSnmpConfiguration;
	public  JetDbEventActionAlarm jdbEventActionAlarm;
	public JetDbDeviceIcon jdbDeviceIcon;

    public static final Font DEFAULT_FONT = new Font("Times New Roman", Font.PLAIN, 12);

    public static final int tableRowHeight = 18;
    public static final Color tableContentPanelBG = Color.white;

    public static final Font tableHeaderOnTopFont          = DEFAULT_FONT;
    public static final Color tableHeaderOnTopBG           = Color.lightGray;
    public static final Color tableHeaderOnTopFG           = Color.black;
    public static final int   tableHeaderOnTopAlignment    = JLabel.CENTER;
    public static final Border borderHeaderOnTop =
        BorderFactory.createCompoundBorder(
            BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.white, tableHeaderOnTopBG,
                                          new Color(96, 96, 96), tableHeaderOnTopBG),
            BorderFactory.createEmptyBorder(1, 1, 1, 1));

    public static final Font tableHeaderOnLeftFont          = DEFAULT_FONT;
    public static final Color tableHeaderOnLeftBG           = Color.lightGray;
    public static final Color tableHeaderOnLeftFG           = Color.black;
    public static final int   tableHeaderOnLeftAlignment    = JLabel.LEFT;
    public static final Border borderHeaderOnLeft =
        BorderFactory.createCompoundBorder(
            BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.white, tableHeaderOnLeftBG,
                                          new Color(96, 96, 96), tableHeaderOnLeftBG),
            BorderFactory.createEmptyBorder(1, 1, 1, 1));

    public static final Font tableCellFont                         = DEFAULT_FONT;
    public static final Color tableCellBG                          = Color.white;
    public static final Color tableCellFG                          = Color.black;
    public static final Color tableCellSelectionBG                 = new Color(128, 160, 208);
    public static final Color tableCellSelectionFG                 = Color.black;
    public static final Color tableCellUneditableBG                = Color.white;
    public static final Color tableCellUneditableFG                = Color.black;
    public static final Color tableCellUneditableSelectionBG       = new Color(128, 160, 208);
    public static final Color tableCellUneditableSelectionFG       = Color.black;
    public static final int   tableCellAlignment                   = JLabel.CENTER;
    public static final Border borderTableCell = new EmptyBorder(1, 3, 1, 3);

    public static final int REMOTE_ACCESS_UNKNOW_MODE      = 0;
    public static final int REMOTE_ACCESS_MONITOR_MODE     = 1;
    public static final int REMOTE_ACCESS_EDIT_MODE        = 2;
    public static final int REMOTE_ACCESS_KEEPALIVE_PERIOD = 20;
    public static final int REMOTE_ACCESS_KEEPALIVE_TIMEOUT_COUNT = 3;

    public static final int MAX_NUM_OF_EVENTS = 1000;
    public static final boolean EVENT_LOG_TO_FILE = false;
    public static final String EVENT_LOG_DIR_NAME = "";

    public int maxNumOfEvents = MAX_NUM_OF_EVENTS;
    public boolean eventLogToFile = EVENT_LOG_TO_FILE;
    public String  eventLogDirName = EVENT_LOG_DIR_NAME;

    public static final int MAX_NUM_OF_EVENT_ACTIONS = 10;
    public static final int MAX_NUM_OF_EVENT_ALARMS = 20;

    public static final int EVENT_ACTION_TYPE_POPUP       = 0;
    public static final int EVENT_ACTION_TYPE_EMAIL       = 1;
    public static final int EVENT_ACTION_TYPE_APPLICATION = 2;
    public static final int EVENT_ACTION_TYPE_SMS         = 3;
    public static final int EVENT_ACTION_TYPE_MSN         = 4;

    public static final Color EVENT_OK_STATUS_BG           = Color.green;
    public static final Color EVENT_OK_STATUS_FG           = Color.black;
    public static final Color EVENT_WARNING_STATUS_BG      = Color.orange;
    public static final Color EVENT_WARNING_STATUS_FG      = Color.black;
    public static final Color EVENT_ERROR_STATUS_BG        = Color.red;
    public static final Color EVENT_ERROR_STATUS_FG        = Color.white;
    public static final Color EVENT_NORMAL_STATUS_BG       = Color.white;
    public static final Color EVENT_NORMAL_STATUS_FG       = Color.black;
    public static final Color EVENT_ACKED_STATUS_BG        = Color.lightGray;
    public static final Color EVENT_ACKED_STATUS_FG        = Color.black;

    public Color eventOkStatusBG       = Preferences.EVENT_OK_STATUS_BG;
    public Color eventOkStatusFG       = Preferences.EVENT_OK_STATUS_FG;
    public Color eventWarningStatusBG  = Preferences.EVENT_WARNING_STATUS_BG;
    public Color eventWarningStatusFG  = Preferences.EVENT_WARNING_STATUS_FG;
    public Color eventErrorStatusBG    = Preferences.EVENT_ERROR_STATUS_BG;
    public Color eventErrorStatusFG    = Preferences.EVENT_ERROR_STATUS_FG;
    public Color eventNormalStatusBG  = Preferences.EVENT_NORMAL_STATUS_BG;
    public Color eventNormalStatusFG  = Preferences.EVENT_NORMAL_STATUS_FG;
    public Color eventAckedStatusBG    = Preferences.EVENT_ACKED_STATUS_BG;
    public Color eventAckedStatusFG    = Preferences.EVENT_ACKED_STATUS_FG;
    
    public static final String SMTP_SERVER         = "";
    public static final String SMTP_MAIL_ACCOUNT   = "";
    public static final boolean SMTP_AUTHENTICATION = false;
    public static final String SMTP_USER_NAME      = "";
    public static final String SMTP_USER_PASSWORD  = "";

    public String  smtpServer         = SMTP_SERVER;
    public String  smtpMailAccount     = SMTP_MAIL_ACCOUNT;
    public boolean smtpAuthentication = SMTP_AUTHENTICATION;
    public String  smtpUserName       = SMTP_USER_NAME;
    public String  smtpPassword       = SMTP_USER_PASSWORD;
    //=====================================================================================
    // SNMP agent and trap related
    //=====================================================================================
    public static final int     DEFAULT_AGENT_PORT        = 161;
    public static final char     DEFAULT_AGENT_PROTOCOL  = '\0';
    public static final String     DEFAULT_RO_COMMUNITY    = "public";
    public static final String     DEFAULT_RW_COMMUNITY    = "private";
    public static final char     DEFAULT_V3_AUTH         = '\u0001';
    public static final char     DEFAULT_V3_ENCRYPTION   = '\u0001';
    public static final int     DEFAULT_REQUEST_RETRIES = 4;
    public static final int     DEFAULT_REQUEST_TIMEOUT = 5;

    public static boolean START_TRAP_RECEIVER_ON_START = false;
    public static final int    TRAP_LISTEN_PORT         = 162;
    public static final int    MAX_NUM_OF_TRAPS         = 1000;
    public static final boolean TRAP_LOG_TO_FILE       = false;
    public static final String TRAP_LOG_DIR_NAME       = "";

    public boolean startTrapReceiverOnStart = START_TRAP_RECEIVER_ON_START;
    public int     trapListenPort           = TRAP_LISTEN_PORT;
    public int     maxNumOfTraps           = MAX_NUM_OF_TRAPS;
    public boolean trapLogToFile            = TRAP_LOG_TO_FILE;
    public String  trapLogDirName            = TRAP_LOG_DIR_NAME;

    //=====================================================================================
    // External Applications related
    //=====================================================================================
    public static final String TELNET_AP      = "telnet.exe";
    public static final String SSH_AP         = "";
    public static final String WEB_BROWSER_AP = "iexplore.exe";
    public static final String PING_AP        = "ping.exe";
    public static final String SMS_AP         = "";
    public static final String PDF_VIWER_AP   = "AcroRd32.exe";

    public static final boolean TELNET_AP_DEFAULT      = true;
    public static final boolean SSH_AP_DEFAULT          = false;
    public static final boolean WEB_BROWSER_AP_DEFAULT = true;
    public static final boolean PING_AP_DEFAULT        = true;
    public static final boolean SMS_AP_DEFAULT         = true;
    public static final boolean PDF_VIWER_AP_DEFAULT   = true;

    public String   telnetAP      = TELNET_AP;
    public String   sshAP          = SSH_AP;
    public String   webBrowserAP = WEB_BROWSER_AP;
    public String   pingAP        = PING_AP;
    public String   smsAP         = SMS_AP;
    public String   pdfViewerAP   = PDF_VIWER_AP;

    public boolean  telnetAPDefault      = TELNET_AP_DEFAULT;
    public boolean  sshAPDefault          = SSH_AP_DEFAULT;
    public boolean  webBrowserAPDefault = WEB_BROWSER_AP_DEFAULT;
    public boolean  pingAPDefault        = PING_AP_DEFAULT;
    public boolean  smsAPDefault         = SMS_AP_DEFAULT;
    public boolean  pdfViewerAPDefault   = PDF_VIWER_AP_DEFAULT;
    //=====================================================================================
    // Remote Access related
    //=====================================================================================
    public static final int MAX_NUM_OF_REMOTE_CLIENTS = 5;
    public static final String MONITOR_CLIENT_PASSWORD = "<CLIENT_PASSWORD>";
    public static final String EDIT_CLIENT_PASSWORD = "<CLIENT_PASSWORD>";
    public static final int  MAX_TLV_QUEUE_LENGTH = 1024;

    public int maxNumOfRemoteClients = MAX_NUM_OF_REMOTE_CLIENTS;
    public String  monitorClientPassword = MONITOR_CLIENT_PASSWORD;
    public String  editClientPassword    = EDIT_CLIENT_PASSWORD;

    //=====================================================================================
    // Devices related
    //=====================================================================================
    public static final Dimension DEFAULT_DEVICE_ICON_DIMENSION = new Dimension(64, 64);
    public static final String DEFAULT_STANDATD_DEVICE_MODEL_NAME = "Default Standard Device";
    public static final String DEFAULT_STANDATD_DEVICE_ICON_FILE = "unknown2.png";
    public static final String [] DEFAULT_DEVICE_MODEL_NAME = new String [] {
    };
    public static final String [] DEFAULT_DEVICE_ICON_FILE = new String [] {

    };

    //=====================================================================================
    // Map related
    //=====================================================================================
    public static final Dimension DEFAULT_BACKGROUND_DIMENSION = new Dimension(2000, 1076);

    public static final String DEFAULT_BACKGROUND_IMAGE = "korenixlogo6.jpg";
    public static final String BACKGROUND_IMAGE_FILE = "background.img";

    public String bgFilename = "";
    public String bgFullPath = "";
    public ImageIcon mapBackgroundImage;
    //=====================================================================================
    // license related
    //=====================================================================================
    public final static int DEFAULT_AUTHORIZED_LEVEL = 0x10;
    public final static int V1TRIAL_AUTHORIZED_LEVEL = 0x40;
    public final static String NODE16_EXPIRED_DATA="2100-01-01 00:00:00.0";
    public final static String NODE64_EXPIRED_DATA="2013-01-01 00:00:00.0";
    public String licenseUser = "";
    public String licenseCompany = "";
    public String licenseSerialNumber = "";
    public int    authorizedLevel = DEFAULT_AUTHORIZED_LEVEL;
    public int discoveryNodes=0;
    public String authorizationCode = "";
    public String licenseFile = "";
    public String authInterface = "";
    public String expire = NODE16_EXPIRED_DATA;

    public final static String DEFAULT_LANGUAGE = "English";
    public String Language = DEFAULT_LANGUAGE;

    public Preferences (JetDbConnection jc, boolean parserinstall)
    {
    	try
    	{
    	  jdbconn = jc;
    	  jdbPreference = new JetDbPreference(jdbconn,parserinstall);
    	  jdbSnmpConfiguration=new JetDbSnmpConfiguration(jdbconn, parserinstall);
    	  jdbEventActionAlarm=new JetDbEventActionAlarm(jdbconn, parserinstall);
    	  jdbDeviceIcon=new JetDbDeviceIcon(jdbconn, parserinstall);

    	} catch(Exception ex) {ex.printStackTrace();}

    }
    private void loadEventConfigurationPref()
    {
      ResultSet rs=jdbPreference.getPrefEventConfigurationTb();
      if(rs==null)return;
      try
      {
        if(rs.next())
        {
          maxNumOfEvents=rs.getInt(2);
          eventLogToFile=rs.getInt(3)==1;
          eventLogDirName=rs.getString(4);
        }

      }catch (SQLException ex){ex.printStackTrace();}
    }

public static String convertColor2String( Color c )
    {

      if( c == null )
              return "255,255,255";
      return( new StringBuilder( String.valueOf( c.getRed() ) ).append( "," ).append(
                      String.valueOf( c.getGreen() ) ).append( "," ).append(
                      String.valueOf( c.getBlue() ) ).toString() );
    }

    public static Color convertString2Color( String s )
    {
    StringTokenizer st;

             if( s == null || s.trim().length() == 0 )
             return Color.white;

             st=new StringTokenizer( s, "," );
             return( new Color( Integer.parseInt( st.nextToken().trim() ), Integer.parseInt( st.nextToken().trim() ), Integer.parseInt( st.nextToken().trim() ) ) );
   }

    private void loadEventStatusColorPref()
    {
      ResultSet rs=jdbPreference.getPrefEventStatusColorsTb();
      if(rs==null)return;
      try
      {
        if(rs.next())
        {
          eventOkStatusBG = convertString2Color(rs.getString(2));
          eventOkStatusFG = convertString2Color(rs.getString(3));
          eventWarningStatusBG = convertString2Color(rs.getString(4));
          eventWarningStatusFG = convertString2Color(rs.getString(5));
          eventErrorStatusBG = convertString2Color(rs.getString(6));
          eventErrorStatusFG = convertString2Color(rs.getString(7));
          eventNormalStatusBG = convertString2Color(rs.getString(8));
          eventNormalStatusFG = convertString2Color(rs.getString(9));
        }

      }catch (SQLException ex){ex.printStackTrace();}
    }

    private void loadSmtpConfigurationPref()
    {
      ResultSet rs=jdbPreference.getPrefSmtpConfigurationTb();
      if(rs==null)return;
      try
      {
        if(rs.next())
        {
          smtpServer=rs.getString(2);
          smtpMailAccount=rs.getString(3);
          smtpAuthentication=rs.getInt(4)==1;
          smtpUserName=rs.getString(5);
          smtpPassword=rs.getString(6);
        }

      }catch (SQLException ex){ex.printStackTrace();}
    }

    private void loadSnmpTrapReceiverPref()
    {
      ResultSet rs=jdbPreference.getPrefSnmpTrapReceiverTb();
      if(rs==null)return;
      try
      {
        if(rs.next())
        {
          startTrapReceiverOnStart=rs.getInt(2)==1;
          trapListenPort=rs.getInt(3);
          maxNumOfTraps=rs.getInt(4);
          trapLogToFile=rs.getInt(5)==1;
          trapLogDirName=rs.getString(6);
        }

      }catch (SQLException ex){ex.printStackTrace();}
    }
    
    private void loadExternalApplicationsPref()
    {
      ResultSet rs=jdbPreference.getPrefExternalApplicationsTb();
      if(rs==null)return;
      try
      {
        if(rs.next())
        {
           telnetAPDefault=rs.getInt(3)==1;
           telnetAP=telnetAPDefault?TELNET_AP:rs.getString(2);

           sshAPDefault=rs.getInt(5)==1;
           sshAP=sshAPDefault?SSH_AP:rs.getString(4);

           webBrowserAPDefault=rs.getInt(7)==1;
           webBrowserAP=webBrowserAPDefault?WEB_BROWSER_AP:rs.getString(6);

           pingAPDefault=rs.getInt(9)==1;
           pingAP=pingAPDefault?PING_AP:rs.getString(8);

           smsAPDefault=rs.getInt(11)==1;
           smsAP=smsAPDefault?SMS_AP:rs.getString(10);

           pdfViewerAPDefault=rs.getInt(13)==1;
           pdfViewerAP=pdfViewerAPDefault?PDF_VIWER_AP:rs.getString(12);

        }

      }catch (SQLException ex){ex.printStackTrace();}
    }

    private void loadRemoteAccessPref()
    {
      ResultSet rs=jdbPreference.getPrefRemoteAccessTb();
      if(rs==null)return;
      try
      {
        if(rs.next())
        {
           maxNumOfRemoteClients=rs.getInt(2);
           monitorClientPassword=rs.getString(3);
           editClientPassword=rs.getString(4);

        }

      }catch (SQLException ex){ex.printStackTrace();}
    }

    //=========================================================================
    //
    //  Desktop background image related
    //
    //=========================================================================
    public void updateDesktopBgPref(ImageIcon bgImage)
    {
       RegQuery query=new RegQuery();
       String home=query.getInstallPath();
       if(home==null)
    	   home="C:\\";
       RenderedImage bi=null;

       File backgroundImageFile=new File(home+BACKGROUND_IMAGE_FILE);

       System.out.println("backgroundImageFile path="+home+BACKGROUND_IMAGE_FILE);

       if(!backgroundImageFile.exists())
       {
           try
           {
              backgroundImageFile.createNewFile();
           }
           catch (IOException ex) { ex.printStackTrace();return;}
       }


       if(bgImage.getImage() instanceof RenderedImage && !((RenderedImage)bgImage.getImage()).getColorModel().hasAlpha()) {
         bi=(RenderedImage)bgImage.getImage();
       }
       else
       {
           bi=new BufferedImage(bgImage.getIconWidth(), bgImage.getIconHeight(), BufferedImage.TYPE_INT_RGB);

           Graphics2D g = ((BufferedImage)bi).createGraphics();
           g.drawImage(bgImage.getImage(), 0, 0, null);
           g.dispose();
       }

       try
       {
    	  if(!ImageIO.write(bi, "JPEG", backgroundImageFile)) return;
       }catch(IOException ex){ex.printStackTrace();return;}
       mapBackgroundImage=bgImage;
    }

    public void loadDesktopBgPref()
    {
       RegQuery query=new RegQuery();
       String home=query.getInstallPath();
       Image defaultBackgroundImage=NMSResource.getIcon(Preferences.DEFAULT_BACKGROUND_IMAGE).getImage();

       if(home==null)
    	   home="C:\\";

       File backgroundImageFile=new File(home+BACKGROUND_IMAGE_FILE);
       System.out.println("backgroundImageFile path="+home+BACKGROUND_IMAGE_FILE);
       if(!backgroundImageFile.exists() || !backgroundImageFile.isFile()) {
          mapBackgroundImage=new ImageIcon(defaultBackgroundImage);
          return;
       }
        try
        {
        	BufferedImage image = ImageIO.read(backgroundImageFile);
 			// an unreadable or empty file yields no image; fall back to the default
 			mapBackgroundImage=image==null?new ImageIcon(defaultBackgroundImage):new ImageIcon(image);
          if(mapBackgroundImage.getIconWidth()==0 || mapBackgroundImage.getIconHeight()==0)
             mapBackgroundImage=new ImageIcon(defaultBackgroundImage);

        }
        catch (IOException ex)
        {
        	ex.printStackTrace(); mapBackgroundImage=new ImageIcon(defaultBackgroundImage);
		}

    }
    //=========================================================================
    // end of desktop background image related
    //=========================================================================
    private void loadLicensePref()
    {
      ResultSet rs=jdbPreference.getPrefLicenseTb();
      if(rs==null)return;

      try
      {
        if(rs.next())
        {
          licenseUser=rs.getString(2);
          licenseCompany=rs.getString(3);
          licenseSerialNumber=rs.getString(4);
          authorizedLevel=rs.getInt(5);
          authorizationCode=rs.getString(6);
          licenseFile=rs.getString(7);
          authInterface=rs.getString(8);
          expire=rs.getString(9);
          getDiscoveryNodes();

        }

      }catch (SQLException ex){ex.printStackTrace();}
    }

    private void loadLanguagePref()
    {
      ResultSet rs=jdbPreference.getPrefSelectLanguage();
      if(rs==null)return;

      try
      {
        if(rs.next())
        {
          Language=rs.getString(2);
        }

      }catch (SQLException ex){ex.printStackTrace();}
    }
    
    public void loadPreferences()
    {
    	System.out.println("loadPreferences");
      // load from database
      loadEventConfigurationPref();
      loadEventStatusColorPref();
      loadSmtpConfigurationPref();
      loadSnmpTrapReceiverPref();
      loadExternalApplicationsPref();
      loadRemoteAccessPref();
      loadLicensePref();
      loadLanguagePref();
    }

    public  ResultSet loadSnmpAgentProfiles ()
    {
      ResultSet rs=jdbSnmpConfiguration.getAllRowsFromSnmpAgentProfileTb();
      if(rs==null)return null;
      return rs;
    }

    public void removeSnmpAgentProfile(String ip)
    {
      jdbSnmpConfiguration.removeRowFromSnmpAgentProfileTb(ip);
    }

    public void newSnmpAgentProfile(String ip)
    {
      jdbSnmpConfiguration.addRow2SnmpAgentProfileTb(ip);
    }

    private void saveEventConfigurationPref()
    {
      jdbPreference.updatePrefEventConfigurationTb(maxNumOfEvents, eventLogToFile, eventLogDirName, 0);

    }

    private void saveEventStatusColorPref()
    {
      jdbPreference.updatePrefEventStatusColorsTb(convertColor2String(eventOkStatusBG), convertColor2String(eventOkStatusFG),
                                       convertColor2String(eventWarningStatusBG), convertColor2String(eventWarningStatusFG),
                                       convertColor2String(eventErrorStatusBG),   convertColor2String(eventErrorStatusFG),
                                       convertColor2String(eventNormalStatusBG), convertColor2String(eventNormalStatusFG));
    }

    private void saveSmtpConfigurationPref()
    {
      jdbPreference.updatePrefSmtpConfigurationTb(smtpServer, smtpMailAccount, smtpAuthentication, smtpUserName, smtpPassword);
    }

    private void saveSnmpTrapReceiverPref()
    {
      jdbPreference.updatePrefSnmpTrapReceiverTb(startTrapReceiverOnStart, trapListenPort, maxNumOfTraps, trapLogToFile, trapLogDirName, 0);
    }

    private void saveExternalApplicationsPref()
    {
      jdbPreference.updatePrefExternalApplicationsTb(telnetAP, telnetAPDefault, sshAP, sshAPDefault, webBrowserAP, webBrowserAPDefault,
                                                     pingAP, pingAPDefault, smsAP, smsAPDefault, pdfViewerAP, pdfViewerAPDefault);
    }

    private void saveRemoteAccessPref()
    {
      jdbPreference.updatePrefRemoteAccessTb(maxNumOfRemoteClients, monitorClientPassword, editClientPassword);
    }

    private void saveLicensePref()
    {
      jdbPreference.updatePrefLicenseTb(licenseUser, licenseCompany, licenseSerialNumber, authorizedLevel, authorizationCode, licenseFile, authInterface, expire);
    }

    public void saveLanguagePref()
    {
      jdbPreference.updatePrefSelectLanguage(Language);
    }


    public void savePreferences()
    {
      saveEventConfigurationPref();
      saveEventStatusColorPref();
      saveSmtpConfigurationPref();
      saveSnmpTrapReceiverPref();
      saveExternalApplicationsPref();
      saveRemoteAccessPref();
      saveLicensePref();
      saveLanguagePref();
    }

    public void applyPreferences()
    {

    }

    public static boolean checkIPAddrFormat(String addr)
    {
       try
       {
          if (addr.indexOf(" ")>=0 ||(addr.indexOf("..")>=0) || addr.startsWith(".") || addr.endsWith(".")) return false;

          StringTokenizer st = new StringTokenizer(addr, ".");
          //check token
          if (st.countTokens()!=4) return false;

          int subnet=0;
          for (int i=0; i<4; i++)
          {
             subnet=Integer.parseInt((st.nextToken()).trim());

             if  (i==0)//the first subnet can be 1~255
             {
                if (subnet<1 || subnet>255) return false;
             }
             else// others can be 0~255
             {
                if (subnet<0 || subnet>255) return false;
             }

          }
       }catch (Exception ex) { return false; }
       return true;


    }
    
  public boolean isLicenseExpired()
  {
	  
	  Timestamp timenow =new Timestamp(System.currentTimeMillis());
	  Timestamp expired=Timestamp.valueOf(expire); 
	  
	  System.out.println("time now:"+timenow.toString()+" "+timenow.getTime());  
	  
	  if(expired.before(timenow))return true;
	  
	  return false;
  }
    
  public int getDiscoveryNodes()
  {
    Timestamp timenow =new Timestamp(System.currentTimeMillis());
	Timestamp expired=Timestamp.valueOf(expire); 
	  
	System.out.println("time now:"+timenow.toString()+" "+timenow.getTime());
	if(expired.before(timenow))discoveryNodes=16;
	else
	 if(authorizedLevel==0x0FF0)discoveryNodes=0x8000;
	 else if(authorizedLevel==0x0FE0) discoveryNodes=64; 
	 
	 else discoveryNodes=authorizedLevel;
	
	System.out.println("discoveryNodes:"+discoveryNodes);
    return discoveryNodes;	  
  }   

    public  String getCurrentLocale()
    {
         ResultSet rs=jdbPreference.getPrefSelectLanguage();
         if(rs==null)
            return "en_US";
         try{
           if(!rs.next())
              return "en_US";
           return rs.getString(2);
         }catch (SQLException ex){ex.printStackTrace();}
         return "en_US";
    }
    
    public static void showMessage( Component parentComponent, int type, String msg )
    {
		Object [] options = {"OK"};

		if(type==0)//INFO
      		JOptionPane.showOptionDialog( parentComponent, msg,NMSResource.getUIString("success_message"), JOptionPane.DEFAULT_OPTION,JOptionPane.INFORMATION_MESSAGE, null, options, options[0] );
		else if (type==1)//error
      		JOptionPane.showOptionDialog( parentComponent, msg,NMSResource.getUIString("error_message"), JOptionPane.DEFAULT_OPTION,JOptionPane.ERROR_MESSAGE, null, options, options[0] );
		else if (type==2)//warning
      		JOptionPane.showOptionDialog( parentComponent, msg,NMSResource.getUIString("warning_message"), JOptionPane.DEFAULT_OPTION,JOptionPane.WARNING_MESSAGE, null, options, options[0] );


    }

}
