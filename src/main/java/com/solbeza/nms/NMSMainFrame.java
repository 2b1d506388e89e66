/*
 * Builds and runs the network-management client's main window. main picks a server address from
 * the arguments, a prompt, or a small history file in the temp directory, and starts a background
 * TLV client. It then optionally waits for the local service, logs in, opens the database and
 * loads preferences, and only after all that builds the frame on the Swing event thread. The frame
 * puts a device tree beside tabbed map views above an event and trap area; menus and a toolbar
 * dispatch through small adapter classes into the *_actionPerformed methods. Much state is static
 * and shared: the client, database handles, preferences, event and trap panels, and
 * remoteAccessMode. beEditMode switches all controls between view and edit access, and closeNMS
 * logs out according to remoteAccessMode before ending the process.
 */
package com.solbeza.nms;

import com.solbeza.nms.daemon.TLVClient;
import com.solbeza.nms.event.EventManagement;
import com.solbeza.nms.jetdb.JetDbConnection;
import com.solbeza.nms.jetdb.JetDbDisconnectEvent;
import com.solbeza.nms.jetdb.JetDbDisconnectListener;
import com.solbeza.nms.jetdb.JetDbEvent;
import com.solbeza.nms.jetdb.JetDbJetDevice;
import com.solbeza.nms.jetdb.JetDbPreference;
import com.solbeza.nms.jetdb.JetDbSnmpConfiguration;
import com.solbeza.nms.jetdb.JetDbSnmpTrap;
import com.solbeza.nms.jetview.InterfaceInfo;
import com.solbeza.nms.jetview.TLV.TLVType;
import com.solbeza.nms.map.JetAllDevicePanel;
import com.solbeza.nms.map.JetDevice;
import com.solbeza.nms.map.JetDeviceFindFrame;
import com.solbeza.nms.map.JetDeviceTreeMenu;
import com.solbeza.nms.map.JetTopology;
import com.solbeza.nms.preferences.Preferences;
import com.solbeza.nms.preferences.PreferencesFrame;
import com.solbeza.nms.resource.JTabbedPaneWithCloseIcons;
import com.solbeza.nms.resource.NMSDeviceIcon;
import com.solbeza.nms.resource.NMSFontPolicy;
import com.solbeza.nms.resource.NMSResource;
import com.solbeza.nms.resource.RegQuery;
import com.solbeza.nms.snmp.browser.SnmpBrowserFrame;
import com.solbeza.nms.snmp.trapreceiver.SnmpTrapReceiver;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.OverlayLayout;
import javax.swing.SpinnerListModel;
import javax.swing.SpinnerModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

import org.jvnet.substance.SubstanceLookAndFeel;
import org.jvnet.substance.api.SubstanceConstants;
import org.jvnet.substance.fonts.FontPolicy;
import org.jvnet.substance.skin.SubstanceModerateLookAndFeel;

/**
 * Network Management System Main Window
 * 
 * First class to call
 * Main class to load other components.
 *
 */
@SuppressWarnings({ "serial", "unchecked", "rawtypes" })
public class NMSMainFrame extends JFrame implements  ComponentListener, WindowFocusListener, TLVType {
	// Static variables
	private static final long serialVersionUID = 1L;
	// Gates the database connection step in main; the rest of start-up reads jdbconnDaemon and the
	// table handles that step creates.
	private static final boolean ENABLE_JAVA_DB = true;
	// Compared in closeNMS, doEditMode and beEditMode against RemoteAccessAuthFrame.MODE_MONITOR
	// and MODE_EDIT; while it matches neither, closeNMS sends no logout request.
	public static int remoteAccessMode = 0; // 0=>not initial, 1=>view, 2=>edit
	// Flags for closeNMS: LOGOUT_SERVER withdraws authentication and then exits with status 0,
	// DO_NOTHING exits with status 0 at once, and any other value exits with status 1.
	public static final int CLOSE_NMS_MODE_LOGOUT_SERVER = 1;
	public static final int CLOSE_NMS_MODE_DO_NOTHING = 2;
	
	private JPanel mainContentPane;
    private JSplitPane jSplitPaneTopBottom = new JSplitPane();
    private JPanel jPanelTopSplit = new JPanel();
    private JPanel jPanelBottomSplit = new JPanel();
    private JSplitPane jSplitPaneTopLR = new JSplitPane();
    public JScrollPane jScrollPaneMap = new JScrollPane();
	// Bottom tabs: index 0 is event management and index 1 the trap receiver.
	// jTabbedPaneBottom_stateChanged relies on these positions to pick the matching toolbar, and
	// jTabbedPaneBottomSelectedIndex remembers the last index so the toggle only runs on a real
	// change.
	private JTabbedPane jTabbedPaneBottom = new JTabbedPane(JTabbedPane.TOP);
	private int jTabbedPaneBottomSelectedIndex = 0;

    // Static so other classes can reach the panels, but both are created in initComponents, so
    // setCurrentLocale, beEditMode and the event handlers must not run before the frame is built.
    public static SnmpTrapReceiver snmpTrapReceiver;
    public static EventManagement eventManagement;
    
    // Edit-mode login window created by doEditMode; main uses its own local monitor-mode instance
    // instead of this field.
    private RemoteAccessAuthFrame remoteAccessAuthFrame;
    // reconnecting is a flag for DB server reconnection
    private static boolean reconnecting = false;
    
    private JPanel jPanelStatusBar = new JPanel();
    private JLabel statusBar = new JLabel();
    
    private JMenuBar jMenuBarMain = new JMenuBar();
    private JMenu jMenuFile;
    private JMenuItem jMenuItemNew; 
    private JMenuItem jMenuItemOpen;
    private JMenuItem jMenuItemSave;
    private JMenuItem jMenuItemSaveAs;
    private JMenuItem jMenuItemFileExit;
    private JMenuItem jMenuItemFileExitStop;
    private JMenuItem jMenuItemExport;
    private JMenuItem jMenuItemPrint;
    private JMenu jMenuEdit;
    private JMenuItem jMenuItemCut;
    private JMenuItem jMenuItemCopy;
    private JMenuItem jMenuItemPaste;
    private JMenuItem jMenuItemDelete;
    private JMenuItem jMenuItemFind;
    private JMenu jMenuManagement;
    private JMenuItem jMenuItemSNMPBrowser;
    private JMenuItem jMenuItemManagementWebBrowser;
    private JMenuItem jMenuItemManagementTelnet;
    private JMenuItem jMenuItemManagementSSH;
    private JMenuItem jMenuItemManagementJetview;
    private JMenu jMenuConfiguration;
    private JMenuItem jMenuItemConfigurationPreferences;
    private JMenu jMenuHelp;
    private JMenuItem jMenuHelpAbout;
    
    private JToolBar jToolBarCommon;
    private JToolBar jToolBarZoomMap;
    private JButton jButtonFind;
    private JButton jButtonEditMode;
    private JButton jButtonWeb;
    private JButton jButtonSNMP;
    private JButton jButtonScanNetwork;
    private JButton jButtonFastScan;
    private JButton jButtonPreferences;

    // initComponents adds the topology tab first (tabIndexMap, 0) and the device list second
    // (tabIndexAllDevice, 1); setCurrentLocale and the tab change listener rely on that order, and
    // addToTabbedPaneMap appends further tabs after them.
    private JTabbedPaneWithCloseIcons jTabbedPaneMap = new JTabbedPaneWithCloseIcons();
    public JetTopology jTopology;
	public JetDeviceTreeMenu jDeviceTreeMenu;
	// Set in initComponents with a SHA1PRNG instance; if that algorithm is unavailable getInstance
	// throws, which stops the rest of initComponents.
	public static SecureRandom system_random;
	public JetAllDevicePanel jAllDevicePanel;
	// Filled by getInterface with one InterfaceInfo per non-loopback IPv4 address of this host;
	// each call appends, so a second call would repeat entries.
	public Vector interface_vector = new Vector();

	// Shared database connection and table handles, created by initJavaDb in main before the frame
	// exists; initMapPanel and initAllDevicePanel pass jdbJetDevice to their panels.
	public static JetDbConnection jdbconnDaemon;
	public static JetDbConnection jdbconnLocal;

	public static JetDbJetDevice jdbJetDevice;
	public static JetDbSnmpTrap jdbSnmpTrap;
	public static JetDbEvent jdbEvent;
	public static JetDbSnmpConfiguration jdbSnmpConfiguration;
	public static JetDbPreference jdbPreference;

	// Created by startJetViewTlvClient and run on a daemon thread; the topology, device list,
	// login windows and closeNMS all talk to the server through this one instance.
	public static TLVClient client;	
	// Loaded in main from jdbconnDaemon before the frame is built, because initComponents passes
	// it to the trap receiver and event management panels.
	public static Preferences systemPreferences;

	// Address of the server to connect to
	private static String serverAddress = "localhost";
	// For Server & Client mode change
	private static int nmsMainFrameMode = 0;
	private String jetviewProIconName = "jetviewpro.png";
	// File name in java.io.tmpdir holding up to five recent server addresses, one per line, newest
	// first; serverAddressChooser reads it and writeServerAddress replaces it.
	private static final String serverAddressHistoryFile = ".server-address-history";
	// Default and wait cursors swapped around long actions such as database backup and image or
	// PDF export.
	private final Cursor dc = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
	private final Cursor wc = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
	private PreferencesFrame preferencesFrame;
	private SnmpBrowserFrame snmpBrowserFrame;
	private Locale[] locales = new Locale[] { Locale.US, Locale.CHINA, Locale.TAIWAN };
	private Locale currentLocale;
	private ResourceBundle res;
	
	private JLabel jLabelZoom;
	// Number of one-second connection attempts main makes in auto-run mode before asking whether
	// to restart.
	private static int serviceInitTimeout = 50;
	
	// Zoom percentages as strings for the spinner model; the zoom listener divides the chosen
	// value by 100, so "50" gives a zoom factor of 0.5.
	String[] zoomLevels = {"10", "20", "30", "40", "50", "60", "70", "80", "90", "100"};
	SpinnerListModel model = new SpinnerListModel(zoomLevels);
	private JSpinner zoomLevel; 
	
	// Positions of the map tabs for setFocusTab; they follow the order in which initComponents
	// adds the tabs.
	public static final int tabIndexMap = 0;
	public static final int tabIndexAllDevice = 1;
	public static final int tabIndexAllConnection = 2;
	
    // Reapplies localized text from NMSResource to every menu item, toolbar button, the zoom label
    // and the first two tabs of each tabbed pane, then asks the topology, event, trap, device list
    // and tree panels to do the same. Every one of these fields must already exist, so it can only
    // run at the end of initComponents or later.
    public void setCurrentLocale()
    {
    	jMenuItemNew.setText(NMSResource.getUIString("new"));
    	jMenuItemOpen.setText(NMSResource.getUIString("open"));
    	jMenuItemSave.setText(NMSResource.getUIString("save"));
    	jMenuItemSaveAs.setText(NMSResource.getUIString("saveas"));
    	jMenuItemFileExit.setText(NMSResource.getUIString("exit"));
   		jMenuItemFileExitStop.setText(NMSResource.getUIString("exitandstop"));
   		jMenuItemExport.setText(NMSResource.getUIString("export"));
   		jMenuItemPrint.setText(NMSResource.getUIString("print"));
   		jMenuFile.setText(NMSResource.getUIString("file"));
   		jMenuEdit.setText(NMSResource.getUIString("edit"));
   		jMenuItemCut.setText(NMSResource.getUIString("cut"));
        jMenuItemCopy.setText(NMSResource.getUIString("copy"));
        jMenuItemPaste.setText(NMSResource.getUIString("paste"));
        jMenuItemDelete.setText(NMSResource.getUIString("delete"));
        jMenuItemFind.setText(NMSResource.getUIString("find"));
        jMenuManagement.setText(NMSResource.getUIString("management"));
        jMenuItemManagementWebBrowser.setText(NMSResource.getUIString("webbrowser"));
        jMenuItemSNMPBrowser.setText(NMSResource.getUIString("snmpbrowser"));
        jMenuConfiguration.setText(NMSResource.getUIString("configuration"));
        jMenuItemConfigurationPreferences.setText(NMSResource.getUIString("preferences"));
        jMenuHelp.setText(NMSResource.getUIString("help"));
        jMenuHelpAbout.setText(NMSResource.getUIString("about"));
        
        jButtonFind.setText(NMSResource.getUIString("find"));
        jButtonEditMode.setText(NMSResource.getUIString("editmode"));
        jButtonWeb.setText(NMSResource.getUIString("webbrowser"));
        jButtonSNMP.setText(NMSResource.getUIString("snmpbrowser"));
        jButtonPreferences.setText(NMSResource.getUIString("preferences"));
        jButtonFastScan.setText(NMSResource.getUIString("fastscan"));
        jButtonScanNetwork.setText(NMSResource.getUIString("scannetwork"));
        
        jLabelZoom.setText(NMSResource.getUIString("zoom") + " ");
        
        // Titles are set by position, so this depends on the topology and device list tabs sitting
        // at 0 and 1 and on both bottom tabs being present.
        jTabbedPaneMap.setTitleAt(tabIndexMap, NMSResource.getUIString("topology"));
        jTabbedPaneMap.setTitleAt(tabIndexAllDevice, NMSResource.getUIString("devicelist"));
        jTabbedPaneBottom.setTitleAt(0, NMSResource.getUIString("eventmanagement"));
        jTabbedPaneBottom.setTitleAt(1, NMSResource.getUIString("snmptrapreceiver"));
        
        jTopology.setCurrentLocale();
        eventManagement.setCurrentLocale();
        snmpTrapReceiver.setCurrentLocale();
        jAllDevicePanel.setCurrentLocale();
        jDeviceTreeMenu.setCurrentLocale();
    }
    
    /**
     * Constructor
     */
	public NMSMainFrame() {
		// Any exception from initComponents is printed and swallowed, so the caller gets a frame
		// built only as far as initComponents got.
		try {
			initComponents();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @param g
	 * @param frame
	 */
	static void renderSplashFrame(Graphics2D g, int frame) {
		// Clears a 200x40 box at (120,140), then draws a loading label that changes every five
		// frames: frame 12 gives 12/5=2 and 2%3=2, so the third entry is shown.
		final String[] comps = { "foo", "bar", "baz" };
		g.setComposite(AlphaComposite.Clear);
		g.fillRect(120, 140, 200, 40);
		g.setPaintMode();
		g.setColor(Color.BLACK);
		g.drawString("Loading " + comps[(frame / 5) % 3] + "...", 120, 150);
	}

	/**
	 * read the server address history
	 * 
	 * @param localIPAddress
	 * @return
	 */
	public static LinkedList serverAddressChooser(String localIPAddress) {
		LinkedList<String> addresses = new LinkedList<String>();
		String line;
		try {
			// java.io.tmpdir may or may not end in a separator, so one is added when missing;
			// writeServerAddress builds the same path the same way.
			String tempdir = System.getProperty("java.io.tmpdir");
			if (!tempdir.endsWith("/") && !tempdir.endsWith("\\")) {
				tempdir = tempdir + System.getProperty("file.separator");
			}
			FileInputStream fis = new FileInputStream(tempdir + serverAddressHistoryFile);
			InputStreamReader isr = new InputStreamReader(fis);
			BufferedReader input = new BufferedReader(isr);
			try {
				while ((line = input.readLine()) != null) {
					addresses.add(line.trim());
					// show maximum 5 elements
					if (addresses.size() >= 5)
						break;
				}
			} finally {
				// Closing the reader also closes the streams beneath it, and the finally block
				// does this even when reading stops early at five lines or fails.
				input.close();
			}
		} catch (FileNotFoundException FNF) {
			// No such file or directory
			// Default : add localhost
			System.err.println("File not found: " + FNF);
			addresses.addFirst("127.0.0.1");
			addresses.addFirst("");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return addresses;
	}

	/**
	 * create ".server-address-history" file
	 * 
	 * @param addresses
	 */
	public static void writeServerAddress(LinkedList<String> addresses) {
		// Rewrites the history file from scratch: the old file is deleted, then each address is
		// written on its own line in list order, so the first element becomes the top entry next
		// time. Errors are only printed.
		String tempdir = System.getProperty("java.io.tmpdir");
		if (!tempdir.endsWith("/") && !tempdir.endsWith("\\")) {
			tempdir = tempdir + System.getProperty("file.separator");
		}
		File f = new File(tempdir + serverAddressHistoryFile);
		if (f.exists()) {
			f.delete();
		}
		try {
			f.createNewFile();
			FileWriter fstream = new FileWriter(tempdir + serverAddressHistoryFile);
			BufferedWriter out = new BufferedWriter(fstream);
			for (String addr : addresses) {
				out.write(addr + "\n");
			}
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Main function, the first function to call.
	 * 
	 * @param args
	 */
	@SuppressWarnings("deprecation")
	public static void main(String args[]) {
		// Use the Windows look and feel
		try {
			// The Windows look and feel serves the splash, address prompt and login dialogs shown
			// before the frame; initialUIManager replaces it with Substance later on the event
			// thread. Where it is unsupported, setLookAndFeel throws and the error is only
			// printed.
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Substance setup for dialogs
		SubstanceLookAndFeel.setToUseConstantThemesOnDialogs(true);
		JDialog.setDefaultLookAndFeelDecorated(true);

		// The splash stays up through connection, login and database start-up, and is disposed on
		// the event thread once the main frame has been packed.
		final Frame nmsSplash = NMSSplashScreen2.splash();
		
		// default value is empty
		String password = "";

		// set up the current locale
		NMSResource.setCurrentLocale(RegQuery.getLocale());
        // The JVM default locale is aligned with the locale read from RegQuery, so standard Swing
        // dialogs shown before the frame match the NMSResource strings.
        if (Locale.getDefault() != NMSResource.getCurrentLocale())
        {
        	Locale.setDefault(NMSResource.getCurrentLocale());
        }
        System.err.println("The current system locale is: " + Locale.getDefault().toString());

        // choose the server to connect to from the arguments
		if (args.length > 0) {
			// Three arguments "reconnect <address> <password>" connect and log in without prompts.
			// Two arguments "reconnect <address>" take the address, and "client <address>" keeps
			// only localhost or 127.0.0.1. Every other argument count leads to the address prompt.
			// Three arguments whose first is not reconnect keep the default localhost with no
			// prompt.
			if (args.length == 3){
				// for auto connect			
				if (args[0].equalsIgnoreCase("reconnect")) {
					serverAddress = args[1];
					password = args[2];
				}
			}
			else
			{
				// so we always enter following state if user enter a wrong argument
				if (args.length == 2) {
					if (args[0].equalsIgnoreCase("reconnect")) {
						serverAddress = args[1];
					}
					else if (args[0].equalsIgnoreCase("client")) {
						if ( args[1].equals("localhost") || args[1].equals("127.0.0.1") )
						{
							serverAddress = args[1];
						}
						else
						{
							// Any other client address is cleared so the prompt below asks for
							// one.
							serverAddress = "";
						}
					}
				}
				else 
				{
					serverAddress = "";
				}
				// Choose a proper server address for the connections
				while (serverAddress.trim().isEmpty()) {
					LinkedList addresses = serverAddressChooser("");
					// insert an empty item as a new added choice
					addresses.addFirst("");
					
					JComboBox comboBox = new JComboBox(addresses.toArray());
					// The listener writes straight into the static serverAddress, so the loop
					// condition and the history update below see the address the user picked or
					// typed.
					comboBox.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							JComboBox cb = (JComboBox) e.getSource();
							NMSMainFrame.serverAddress = (String) cb.getSelectedItem();
						}
					});
					comboBox.setEditable(true);
					Object[] message = { NMSResource.getUIString("enter_server_address"), comboBox };
					int option = JOptionPane.showConfirmDialog(null, message, NMSResource.getUIString("enter_server_address"), JOptionPane.OK_CANCEL_OPTION);

					if ((option == JOptionPane.OK_OPTION) && (serverAddress != null)) {
						// It is not allowed to add a empty string in the server item
						if (!serverAddress.trim().isEmpty()) {
							// Keeps the history most-recent-first with at most five entries: with
							// [a,b,c,d,e] and a new address f, e is dropped and the file holds
							// [f,a,b,c,d]; choosing c instead moves it to the front as
							// [c,a,b,d,e].
							addresses.removeFirst();
							if (addresses.contains(serverAddress.trim())) {
								// if address exist, move it to the front
								addresses.remove(serverAddress.trim());
								addresses.addFirst(serverAddress.trim());
							} else {
								if (addresses.size() >= 5) {
									addresses.removeLast();
								}
								addresses.addFirst(serverAddress.trim());
							}
							writeServerAddress(addresses);
						}
					} else { // user cancel the dialog
						System.exit(0);
					}
				}
			}
			nmsSplash.requestFocus();
			if (serverAddress == null)
			{
				System.exit(0);
			}
			// Any command-line argument switches to mode 1: the title names the server, Open and
			// Save are left out of the File menu, restarts pass " 1" to the helper, and the frame
			// opens in normal state instead of maximized.
			nmsMainFrameMode = 1;
			System.out.println("Server address = " + serverAddress);
		}
		
		// start JetView Tlv Client after input server address without auto-connect
		startJetViewTlvClient(serverAddress);
		// The client exists from here on, so the auto-run polling and the login window below can
		// use it.
		client.setServerAddress(serverAddress);
		
		try {
			Properties p = System.getProperties();
			// Auto-run is enabled by starting the JVM with -Djetviewpro.server.auto=1; a value
			// that is not an integer throws NumberFormatException, which the catch below turns
			// into the connection error dialog.
			String autoRun = p.getProperty("jetviewpro.server.auto", "0");

			if (Integer.parseInt(autoRun) == 1) {
				// Polls once a second until the TLV client reports connected. In mode 0 the
				// Windows service is started on attempts 0, 10, 20 and so on; each pass sends a
				// keepalive and drains the client's queue. After serviceInitTimeout passes (50,
				// about 50 seconds) the user chooses between restarting through the helper and
				// exiting with status 1.
				int startCount = 0;
				while (client.connected == false) {
					if (nmsMainFrameMode == 0) {
						System.out.println("trying start service ");
						if (startCount % 10 == 0 ) {
							startJetViewProService();
						}
					}
					client.sendKeepalive2Server();
					Thread.sleep(1000);
					client.deQueue();
					startCount++;
					System.out.println("trying to connect service: count " + startCount);
					if (startCount >= serviceInitTimeout) {
						// dialog ask for restart.
						int option = JOptionPane.showConfirmDialog(null,
								NMSResource.getUIString("emsg_do_restart_client"), NMSResource.getUIString("emsg_connect_server_timeout"),
								JOptionPane.YES_NO_OPTION);
						// restartJetViewPro ends by calling closeNMS, so either answer ends the
						// process.
						if (option == JOptionPane.YES_OPTION)
							restartJetViewPro();
						else
							System.exit(1);
					}
				}
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, NMSResource.getUIString("emsg_connect_server_failed"),
					NMSResource.getUIString("error_message"), JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}

		// Authentication
		RemoteAccessAuthFrame remoteAccessAuthFrame = new RemoteAccessAuthFrame(client, serverAddress, RemoteAccessAuthFrame.MODE_MONITOR);
		remoteAccessAuthFrame.setLocationRelativeTo(null);
		try {
			// Without a password from the command line, the login window runs on its own thread
			// and main waits one second for it to appear, then polls every 50 ms until it is
			// hidden. With a password, login runs directly on this thread.
			if (password.isEmpty()) {
				Thread t = new Thread(remoteAccessAuthFrame);
				t.start();
				Thread.sleep(1000);
				while (remoteAccessAuthFrame.isVisible()){
					Thread.sleep(50);
				}
				
			} else {
				remoteAccessAuthFrame.setPassword(password);
				remoteAccessAuthFrame.login();
			}

			// Any status other than 1072 after login counts as a failed monitor login, and the
			// process exits with status 0 without a logout request.
			if (client.remoteAccessMonitorAuthStatus != 1072) {
				JOptionPane.showMessageDialog(null, NMSResource.getUIString("emsg_auth_failed"),
						NMSResource.getUIString("error_message"), JOptionPane.ERROR_MESSAGE);
				closeNMS(NMSMainFrame.CLOSE_NMS_MODE_DO_NOTHING);
			}
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		// JavaDB connect.
		if (ENABLE_JAVA_DB) {
			try {
				// With arguments the database is reached at the chosen server address; without
				// them initJavaDb() uses JetDbConnection's default constructor. On failure the
				// process is closed through closeNMS.
				if (args.length > 0) {
					initJavaDb(serverAddress);
				} else {
					// Initial database
					initJavaDb();
				}
			} catch (Exception e) {
				JOptionPane.showMessageDialog(null, NMSResource.getUIString("emsg_connect_db_failed"),
						NMSResource.getUIString("error_message"), JOptionPane.ERROR_MESSAGE);
				closeNMS(CLOSE_NMS_MODE_LOGOUT_SERVER);
			}
		}
		// Add DB disconnect listener
		JetDbDisconnectListener l = new JetDbDisconnectListener() {
			public void onDisconncetion(JetDbDisconnectEvent event) {
				dbConnectionLostHandler();
			}
		};
		jdbconnDaemon.addListener(l);

		// load the system preferences from the database
		systemPreferences = new Preferences(jdbconnDaemon, false);
		systemPreferences.loadPreferences();
		
		// load desktop background picture
		systemPreferences.loadDesktopBgPref();
		// Set current locale
	    NMSResource.setCurrentLocale(systemPreferences.getCurrentLocale());

		// Start client keepalive period task
	    client.startClientKeepalive(serverAddress);
		
		// preload the net device icons when create main frame, so that we do
		// not need to create objects again
		NMSDeviceIcon.getNMSDeviceIcons();		
		// The frame is built on the event thread once all static services are ready. Substance is
		// installed first, the frame is packed, the splash is closed, and beEditMode(false) puts
		// every control into view mode before the window appears. Mode 0 maximizes the window
		// through RegQuery instead of using normal state.
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				// Substance must be installed on the event thread, before the tree casts its renderer
				initialUIManager();
				NMSMainFrame frame = new NMSMainFrame();
				frame.pack();
				nmsSplash.dispose();
				frame.setMinimumSize(new Dimension(640, 480));
				frame.jTopology.setCurrentLocale();
				// the monitor login starts in view mode; Edit Mode asks for the edit login
				frame.beEditMode(false);
				if (nmsMainFrameMode == 1) {
				    frame.setState(JFrame.NORMAL);
				} else {
					RegQuery.ensureMaximize();
				}
				frame.setVisible(true);
			}
			
		});
	}
	
	// for single mode
	private void addNewTopology(JetTopology jTopology) {
		// Stores the topology used by the single map view; initMapPanel calls it with the panel it
		// has just created.
		this.jTopology = jTopology;
	}

	/**
	 * start the JetView Pro Windows service
	 * 
	 */
	private static void startJetViewProService() throws IOException{
		// Builds a net start command for the product's Windows service and runs it without waiting
		// for the result. When os.version contains "6.", the command runs through cmd /c and an
		// elevate program in the install's bin folder; other Windows versions call net start
		// directly, and other systems only get a message. An exec failure propagates as
		// IOException to main's catch.
		String OSName = System.getProperty("os.name").toLowerCase();
		String OSVersion = System.getProperty("os.version");
		String execPath = "";
		if (OSName.indexOf( "windows" ) >= 0) {
			if (OSVersion.indexOf( "6." ) >= 0) {
				new RegQuery();
				String path = RegQuery.getInstallPath();
				execPath = "cmd /c ";
				execPath += "\"\"" + path+"bin"+ System.getProperty("file.separator") + "elevate\" ";
				execPath += "net start "+"\"" + "Solbeza JetView Pro Service" + "\"\"";
			}
			else
			{
				execPath = "net start " + "\"" + "Solbeza JetView Pro Service" + "\"";
			}
			
			System.err.println("net start " + "JetViewProservice");
			Runtime.getRuntime().exec(execPath);
		} else {
			System.err.println("OS " + OSName + " is not supported startJetViewProService()");
		}
	}
	
	/**
	 * stop the JetView Pro Windows service
	 * 
	 */
	private static void stopJetViewProService() throws IOException{
		// Mirror of startJetViewProService issuing net stop; jMenuFile_actionPerformed calls it
		// before closing, and an IOException there skips the close.
		String OSName = System.getProperty("os.name").toLowerCase();
		String OSVersion = System.getProperty("os.version");
		String execPath = "";
		if (OSName.indexOf( "windows" ) >= 0) {
			if (OSVersion.indexOf( "6." ) >= 0) {
				new RegQuery();
				String path = RegQuery.getInstallPath();
				execPath = "cmd /c ";
				execPath += "\"\"" + path+"bin"+ System.getProperty("file.separator") + "elevate\" ";
				execPath += "net stop "+"\"" + "Solbeza JetView Pro Service" + "\"\"";
			}
			else
			{
				execPath = "net stop " + "\"" + "Solbeza JetView Pro Service" + "\"";
			}
			
			System.err.println("net stop " + "JetViewProservice");
			Runtime.getRuntime().exec(execPath);
		} else {
			System.err.println("OS " + OSName + " is not supported stopJetViewProService()");
		}
	}
	
	/**
	 * open another thread for JetView Client to connect the server
	 * 
	 */
	private static void startJetViewTlvClient(String serverAddress) {
		// If the constructor throws, the error is printed and client keeps its previous value. The
		// thread is a daemon, so it never keeps the JVM alive after the window closes.
		try {
			client = new TLVClient(serverAddress);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// this should be launched from a separate thread
		Thread t = new Thread(client);
		t.setDaemon(true);
		t.start();
	}
	
	/**
	 * initial UIManager for show
	 * 
	 */
	static void initialUIManager(){
        // Installs the Substance Moderate look and feel unless swing.defaultlaf was set, then sets
        // a font policy, several substancelaf UIManager keys and look-and-feel decorations for
        // frames and dialogs. A failure while reading the property is treated as not set.
        boolean hasLafSpecified = false;
        System.out.println("solbeza nms start");
        try {
            hasLafSpecified = System.getProperty("swing.defaultlaf") != null;
        } catch (Throwable t) {
            // failed - assume the property is not set
        }
        try {
            if (!hasLafSpecified){
            	UIManager.setLookAndFeel(new SubstanceModerateLookAndFeel());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        SubstanceLookAndFeel.setToUseConstantThemesOnDialogs(true);
      // Set Font
        String myFont = "Arial Unicode MS";
        try {
            // The policy uses a fixed font name with 0 as its second argument; if creating it
            // fails, Substance keeps its default fonts.
            FontPolicy fp = NMSFontPolicy.createPolicy(myFont, 0);
            SubstanceLookAndFeel.setFontPolicy(fp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        UIManager.put("substancelaf.componentFlat", Boolean.FALSE);
        UIManager.put("substancelaf.addWidgets", Boolean.TRUE);
        UIManager.put("substancelaf.focusKind", SubstanceConstants.FocusKind.ALL_STRONG_INNER);
        UIManager.put("substancelaf.tabbedpanehasclosebuttons", Boolean.FALSE);
        UIManager.put("substancelaf.colorizationFactor", new Double(1.0d));
        
        /* Let the look and feel decorate frames and dialogs */
        javax.swing.JFrame.setDefaultLookAndFeelDecorated(true);
		javax.swing.JDialog.setDefaultLookAndFeelDecorated(true);
	}

	// Runs an external command and returns everything it writes to standard output, read byte by
	// byte with each byte cast to one char. Standard error is not read, and the call blocks until
	// the process closes its output.
	private String runCommand(String command) throws IOException {
		Process process = Runtime.getRuntime().exec(command);
		InputStream iStream = new BufferedInputStream(process.getInputStream());
		StringBuffer buffer = new StringBuffer();
		int c;

		while ((c = iStream.read()) != -1) {
			buffer.append((char) c);
		}
		iStream.close();

		return buffer.toString();
	}

	private String parseIPConfig(String line, String name) {
		int found = line.indexOf(name);
		if (found >= 0) {
			int index = line.indexOf(":");
			String result = line.substring(index + ":".length()).trim();
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	private String getNetmask(String result, String ip) {
		result = result.toLowerCase();
		StringTokenizer tok = new StringTokenizer(result, "\n");

		while (tok.hasMoreTokens()) {

			String line = tok.nextToken();
			String address = parseIPConfig(line, "ip address");
			if (address != null) {

				if (address.indexOf(ip, 0) >= 0) { // interface ip address is
													// the same as user's ip
													// address, so that
													// interface is that user's
													// device ---> check subnet
													// mask
					line = tok.nextToken();
					String mask = parseIPConfig(line, "subnet mask");
					if (mask != null) {
						return mask;
					}
				}
			}
		}
		return "255.255.255.0";
	}

	// Collects each non-loopback IPv4 address of this host with a dotted mask derived from its
	// prefix length: /8, /16 and /24 get their usual masks, and any other length, such as /20,
	// falls back to 255.255.255.0. A socket error stops the scan with a printed trace, keeping
	// entries already added.
	public void getInterface() {
		try {

			Enumeration e = NetworkInterface.getNetworkInterfaces();

			while (e.hasMoreElements()) {
				NetworkInterface n = (NetworkInterface) e.nextElement();

				List list = n.getInterfaceAddresses();

				Iterator it = list.iterator();

				while (it.hasNext()) {
					InterfaceAddress ia = (InterfaceAddress) it.next();
					InetAddress add = ia.getAddress();
					if (add instanceof Inet6Address || add.isLoopbackAddress()) {
						continue;
					} else {
						String subNetMask;

						switch (ia.getNetworkPrefixLength()) {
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
								break;

						}
						InterfaceInfo ethInfo = new InterfaceInfo(add, subNetMask);
						interface_vector.addElement(ethInfo);
					}
				}
			}
		} catch (SocketException e2) {
			e2.printStackTrace();
		}
	}
	
	// Order matters here: split panes first, then interfaces and the random source, then the
	// topology and device list panels (which read the static client and jdbJetDevice), the map
	// tabs in fixed order, the tree, menus, toolbar, the event and trap panels (which need
	// systemPreferences), the zoom control, and finally setCurrentLocale, which touches nearly all
	// of these fields.
	private void initComponents() throws Exception {
		// Registered so componentResized can keep the bottom split at a fixed height.
		addComponentListener(this);
		
		// Set Dialog Size
		setLocationByPlatform(true);
        setMinimumSize(new Dimension(640, 480));
        setPreferredSize(new Dimension(1024, 768));
        setState(JFrame.NORMAL);
        
        // Window level code
        if(nmsMainFrameMode==1){
			// RegQuery supplies the installed version; in mode 1 the title also names the
			// connected server.
			this.setTitle("JetView Pro Network Management v" + RegQuery.getInstallVersion() + " (Server "+serverAddress+")");
		}else{
			this.setTitle("JetView Pro Network Management v" + RegQuery.getInstallVersion());
		}
        ImageIcon image = NMSResource.getIcon(jetviewProIconName);
        this.setIconImage(image.getImage());
        
        // main window layout
        mainContentPane = (JPanel) getContentPane();
        mainContentPane.setLayout(new BorderLayout());
        mainContentPane.setOpaque(true);
        
        this.addWindowFocusListener(this);
        
        mainContentPane.add(this.jSplitPaneTopBottom, BorderLayout.CENTER);
        this.jSplitPaneTopBottom.add(this.jPanelTopSplit, JSplitPane.TOP);
        this.jSplitPaneTopBottom.add(this.jPanelBottomSplit, JSplitPane.BOTTOM);
        this.jSplitPaneTopBottom.setOrientation(JSplitPane.VERTICAL_SPLIT);
        this.jSplitPaneTopBottom.setDividerSize(3);
        this.jSplitPaneTopBottom.setOpaque(true);
        // Places the divider 300 pixels above the bottom edge; the size is not final before pack,
        // so componentResized sets it again whenever the frame changes size.
        this.jSplitPaneTopBottom.setDividerLocation(this.getSize().height - 300);

        jPanelTopSplit.setLayout(new BorderLayout());
        jPanelTopSplit.add(this.jSplitPaneTopLR, BorderLayout.CENTER);
        this.jSplitPaneTopLR.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
        this.jSplitPaneTopLR.setDividerSize(3);
        this.jSplitPaneTopLR.setOpaque(true);
        // The device tree on the left starts 200 pixels wide.
        this.jSplitPaneTopLR.setDividerLocation(200);
 
        this.getInterface();

        system_random = SecureRandom.getInstance("SHA1PRNG");
        
        // add a tab, be very careful: setFocusTab() depends on the add tab sequence. 
        // Topology is on position 0; AllDevicePanel is on position1
        jSplitPaneTopLR.add(jTabbedPaneMap, JSplitPane.RIGHT);
        // Both panels must exist before their tabs are added below; initMapPanel also puts the
        // topology into jScrollPaneMap, which becomes tab 0.
        initMapPanel();
		initAllDevicePanel();
		
        jTabbedPaneMap.addTab("Topology", this.jScrollPaneMap, Boolean.valueOf(false));
        jTabbedPaneMap.addTab("All Devices", jAllDevicePanel, Boolean.valueOf(false));
        // Selecting tab 0 gives the topology keyboard focus, and selecting tab 1 reloads the
        // device table so it shows the latest data; tabs added later through addToTabbedPaneMap
        // fall to the default case.
        jTabbedPaneMap.addChangeListener(new ChangeListener() {
        	public void stateChanged(ChangeEvent evt) {
        		JTabbedPane pane = (JTabbedPane)evt.getSource();
        		int sel = pane.getSelectedIndex();
        		switch (sel) {
        		case 0: 
        			jTopology.requestFocusInWindow();
        			break;
        		case 1: 
        			jAllDevicePanel.refreshAllDeviceTable();
        			break;
        		default: break;
        		}
        	}
        });
		
		jDeviceTreeMenu = new JetDeviceTreeMenu(this);
        this.jSplitPaneTopLR.add(jDeviceTreeMenu, JSplitPane.LEFT);
        
        this.jPanelStatusBar.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.lightGray,
                1), BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        this.jPanelStatusBar.setLayout(new BorderLayout());
        this.jPanelStatusBar.add(statusBar, BorderLayout.WEST);
		
		// set menu context
        jMenuFile = new JMenu("File");
        jMenuFile.setActionCommand("File");
		jMenuFile.setMnemonic('F');
		
        // Every menu item field is created even when it is not added to a menu, because
        // setCurrentLocale and beEditMode call methods on all of them.
        jMenuItemNew = new JMenuItem("New");
    	// no need to enable client now, else close nms will failed
        jMenuItemNew.addActionListener(new NMSMainFrame_jMenuFile_actionAdapter(this));

		jMenuItemOpen = new JMenuItem("Open...");
		jMenuItemOpen.addActionListener(new NMSMainFrame_jMenuFile_actionAdapter(this));
		
		jMenuItemSave = new JMenuItem("Save");
		jMenuItemSave.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK, false));
		jMenuItemSave.addActionListener(new NMSMainFrame_jMenuFile_actionAdapter(this));
		
		jMenuItemSaveAs = new JMenuItem("Save As...");
		jMenuItemSaveAs.addActionListener(new NMSMainFrame_jMenuFile_actionAdapter(this));
		
		jMenuItemExport = new JMenuItem("Export");
		jMenuItemExport.addActionListener(new NMSMainFrame_jMenuFile_actionAdapter(this));
		
		jMenuItemPrint = new JMenuItem("Print");
		jMenuItemPrint.addActionListener(new NMSMainFrame_jMenuFile_actionAdapter(this));
		
		jMenuItemFileExitStop = new JMenuItem("Exit and Stop Service");
		jMenuItemFileExitStop.addActionListener(new NMSMainFrame_jMenuFile_actionAdapter(this));
		
		jMenuItemFileExit = new JMenuItem("Exit");	// no need to enable client now, else close nms will failed
		jMenuItemFileExit.addActionListener(new NMSMainFrame_jMenuFile_actionAdapter(this));

		// Open and Save, which restore and back up the database, appear only in mode 0, when no
		// command-line argument was given.
		if (nmsMainFrameMode == 0) {
			jMenuFile.add(jMenuItemOpen);
			jMenuFile.add(jMenuItemSave);
			jMenuFile.addSeparator();
		}
		// Export function for all users
		jMenuFile.add(jMenuItemExport);
		jMenuFile.add(jMenuItemPrint);
		jMenuFile.addSeparator();
		jMenuFile.add(jMenuItemFileExit);
		jMenuFile.add(jMenuItemFileExitStop);
		
		jMenuEdit = new JMenu("Edit");
		jMenuEdit.setMnemonic('E');
        jMenuItemCut = new JMenuItem("Cut",NMSResource.getIcon("edit-cut.png"));
    	jMenuItemCut.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.CTRL_MASK, false));
    	jMenuItemCut.addActionListener(new NMSMainFrame_jMenuEdit_actionAdapter(this));
    	jMenuItemCopy = new JMenuItem("Copy");
    	jMenuItemCopy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK, false));
    	jMenuItemCopy.addActionListener(new NMSMainFrame_jMenuEdit_actionAdapter(this));
    	jMenuItemPaste = new JMenuItem("Paste");
    	jMenuItemPaste.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK, false));
    	jMenuItemPaste.addActionListener(new NMSMainFrame_jMenuEdit_actionAdapter(this));
        jMenuItemDelete = new JMenuItem("Delete",NMSResource.getIcon("delete.gif"));
    	jMenuItemDelete.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false));
    	jMenuItemDelete.addActionListener(new NMSMainFrame_jMenuEdit_actionAdapter(this));
    	jMenuItemFind = new JMenuItem("Find");
    	jMenuItemFind.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, ActionEvent.CTRL_MASK, false));
    	jMenuItemFind.addActionListener(new NMSMainFrame_jMenuEdit_actionAdapter(this));
    	jMenuEdit.add(jMenuItemCut);
    	jMenuEdit.add(jMenuItemCopy);
    	jMenuEdit.add(jMenuItemPaste);
    	jMenuEdit.addSeparator();
    	jMenuEdit.add(jMenuItemDelete);
    	jMenuEdit.addSeparator();
    	jMenuEdit.add(jMenuItemFind);
		
		jMenuManagement = new JMenu("Management");
		jMenuManagement.setMnemonic('M');
		jMenuItemSNMPBrowser = new JMenuItem("SNMP Browser",NMSResource.getIcon("snmp"));
		jMenuItemSNMPBrowser.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK, false));
		jMenuItemSNMPBrowser.addActionListener(new NMSMainFrame_jMenuManagement_actionAdapter(this, jMenuItemSNMPBrowser));
		jMenuItemManagementWebBrowser = new JMenuItem("Web Browser",NMSResource.getIcon("web"));
		jMenuItemManagementWebBrowser.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, ActionEvent.CTRL_MASK, false));
		jMenuItemManagementWebBrowser.addActionListener(new NMSMainFrame_jMenuManagement_actionAdapter(this, jMenuItemManagementWebBrowser));
		jMenuItemManagementTelnet = new JMenuItem("Telnet");
		jMenuItemManagementTelnet.addActionListener(new NMSMainFrame_jMenuManagement_actionAdapter(this, jMenuItemManagementTelnet));
		jMenuItemManagementSSH = new JMenuItem("SSH");
		jMenuItemManagementSSH.addActionListener(new NMSMainFrame_jMenuManagement_actionAdapter(this, jMenuItemManagementSSH));
		jMenuItemManagementJetview = new JMenuItem("JetView");
		jMenuItemManagementJetview.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_J, ActionEvent.CTRL_MASK, false));

		jMenuManagement.add(jMenuItemSNMPBrowser);	
		jMenuManagement.add(jMenuItemManagementWebBrowser);
		jMenuManagement.add(jMenuItemManagementTelnet);
		jMenuManagement.add(jMenuItemManagementSSH);
		
		jMenuConfiguration = new JMenu("Configuration");
		jMenuConfiguration.setMnemonic('C');
		jMenuItemConfigurationPreferences = new JMenuItem("Preferences",NMSResource.getIcon("preference"));
		jMenuItemConfigurationPreferences.addActionListener(new NMSMainFrame_jMenuItemConfiguration_actionAdapter(this));
		jMenuConfiguration.add(jMenuItemConfigurationPreferences);
		
        jMenuHelp = new JMenu("Help");
		jMenuHelp.setMnemonic('H');
        jMenuHelpAbout = new JMenuItem("About");
        jMenuHelpAbout.addActionListener(new NMSMainFrame_jMenuHelp_ActionAdapter(this));
        jMenuHelp.add(jMenuHelpAbout);
		
		// add above menu into jMenuBarMain.
        jMenuBarMain.add(jMenuFile);			
        jMenuBarMain.add(jMenuManagement);		
        jMenuBarMain.add(jMenuConfiguration);	
        jMenuBarMain.add(jMenuHelp);

		this.setJMenuBar(jMenuBarMain);
		
		// All toolbar buttons share one adapter type that forwards to
		// jToolBarCommon_actionPerformed, which tells them apart by event source.
		jToolBarCommon = new JToolBar();
		jToolBarCommon.setFloatable(false);
		jButtonFind = new JButton("Find",NMSResource.getIcon("find"));
		jButtonFind.addActionListener(new NMSMainFrame_jToolBarCommon_ActionAdapter(this));
		jButtonEditMode = new JButton("Edit Mode",NMSResource.getIcon("edit"));
		jButtonEditMode.addActionListener(new NMSMainFrame_jToolBarCommon_ActionAdapter(this));
		jButtonWeb = new JButton("Web",NMSResource.getIcon("web"));
		jButtonWeb.addActionListener(new NMSMainFrame_jToolBarCommon_ActionAdapter(this));
		jButtonSNMP = new JButton("SNMP",NMSResource.getIcon("snmp"));
		jButtonSNMP.addActionListener(new NMSMainFrame_jToolBarCommon_ActionAdapter(this));
		jButtonScanNetwork = new JButton("Scan Network",NMSResource.getIcon("scan_network"));
		jButtonScanNetwork.addActionListener(new NMSMainFrame_jToolBarCommon_ActionAdapter(this));
		jButtonFastScan = new JButton("Fast Scan",NMSResource.getIcon("fast_scan"));
		jButtonFastScan.addActionListener(new NMSMainFrame_jToolBarCommon_ActionAdapter(this));
		jButtonPreferences = new JButton("Preferences",NMSResource.getIcon("preference"));
		jButtonPreferences.addActionListener(new NMSMainFrame_jToolBarCommon_ActionAdapter(this));

		jToolBarCommon.add(jButtonFind);
		jToolBarCommon.add(jButtonEditMode);
		jToolBarCommon.addSeparator();
		jToolBarCommon.add(jButtonWeb);
		jToolBarCommon.add(jButtonSNMP);
		jToolBarCommon.addSeparator();
		jToolBarCommon.add(jButtonScanNetwork);
		jToolBarCommon.add(jButtonFastScan);
		jToolBarCommon.addSeparator();
		jToolBarCommon.add(jButtonPreferences);
		jToolBarCommon.putClientProperty("substancelaf.componentFlat", Boolean.TRUE); 
		jToolBarCommon.repaint();
		mainContentPane.add(jToolBarCommon, BorderLayout.PAGE_START);
	    mainContentPane.add(this.jPanelStatusBar, BorderLayout.PAGE_END);
	    
	    // event management and trap receiver panels
	    snmpTrapReceiver = new SnmpTrapReceiver(this, systemPreferences);
		eventManagement = new EventManagement(this, systemPreferences);
		// the stored events; later ones come with the service's event updates
		eventManagement.reloadEventTable();
		jTabbedPaneBottom.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
		jTabbedPaneBottom.addTab("Event Management", eventManagement.getManagementPanel());
		jTabbedPaneBottom.addTab("SNMP Trap Receiver", snmpTrapReceiver.getReceiverPanel());
		jTabbedPaneBottom.addChangeListener(new NMSMainFrame_jTabbedPaneBottom_ChangeAdapter(this));
		// OverlayLayout stacks the two toolbars and the tab pane in the same area; the add order
		// fixes indices 0, 1 and 2, which jTabbedPaneBottom_stateChanged reads by number.
		jPanelBottomSplit.setLayout(new OverlayLayout(jPanelBottomSplit));
		jPanelBottomSplit.add(eventManagement.getToolBarPanel()); // index 0
		jPanelBottomSplit.add(snmpTrapReceiver.getToolBarPanel()); // index 1
		jPanelBottomSplit.add(jTabbedPaneBottom); // index 2
		
		// Only the event toolbar shows at first, matching the event tab that is selected by
		// default.
		jPanelBottomSplit.getComponent(1).setVisible(false);
		
		jToolBarZoomMap = new JToolBar("Zoom");
		jToolBarZoomMap.setFloatable(false);
		jToolBarCommon.addSeparator();

		// The zoom toolbar is nested inside the common toolbar, after a separator.
		jToolBarCommon.add(jToolBarZoomMap);

		// LabeledSpinners
		zoomLevel = addLabeledSpinner(jToolBarZoomMap, "Zoom(%) ", model);
		// The initial value is set before the listener is attached, so start-up does not run the
		// zoom handler.
		zoomLevel.setValue("50");
		zoomLevel.addChangeListener(new ChangeListener() {
			// Applies the spinner value to the topology as value/100 and revalidates the scroll
			// pane so its scroll range follows the new size. With exactly one device selected, the
			// view is centered on it: a device at x=400, 40 wide, in a 600-wide view gives
			// 400+20-300=120, and the rectangle scrolled to is scaled by the zoom factor,
			// 120*0.5=60. A non-positive result keeps the old coordinate.
			public synchronized void stateChanged(ChangeEvent e) {
				SpinnerListModel model = (SpinnerListModel)zoomLevel.getModel();
				
				// This local is value/10, so "50" prints 5.0; it only feeds the log line below,
				// while the topology receives value/100.
				double zoomFactor = Double.parseDouble(model.getValue().toString())/10;
				jTopology.setZoomFactor(Double.parseDouble(model.getValue().toString())/100);
				jScrollPaneMap.revalidate();
				Rectangle vRect = jTopology.getViewRect();
				
				if (jTopology.getSelectedVector().size() == 1)
				{
					// center the view on the device if exactly one is selected
					JetDevice sel=(JetDevice) jTopology.getSelectedVector().elementAt(0);
					vRect.x = (sel.deviceInfo.x + sel.getWidth()/2 - vRect.width/2) > 0 ?
							(sel.deviceInfo.x + sel.getWidth()/2 - vRect.width/2) : vRect.x;
					vRect.y = (sel.deviceInfo.y + sel.getHeight()/2 - vRect.height/2) > 0 ?
							(sel.deviceInfo.y + sel.getHeight()/2 - vRect.height/2) : vRect.y;
					jTopology.scrollRectToVisible(new Rectangle((int)(vRect.x * jTopology.zoomFactor), (int)(vRect.y * jTopology.zoomFactor), (int)(vRect.width * jTopology.zoomFactor), (int)(vRect.height * jTopology.zoomFactor)));
				}
				else
				{
					// Not to auto locate, locate again by yourself!
					System.out.println("zoom to " + zoomFactor );
				}
			}
		});
		
		this.setCurrentLocale();

	}
	// Adds a label and a spinner fixed at 50x20 to c and returns the spinner; the label goes into
	// jLabelZoom, so each call replaces that field.
	private JSpinner addLabeledSpinner(Container c,  
            String label, SpinnerModel model) {
			jLabelZoom = new JLabel(label);
			c.add(jLabelZoom,BorderLayout.WEST);
			JSpinner spinner = new JSpinner(model);
			spinner.setPreferredSize(new Dimension(50, 20));
			spinner.setMinimumSize(spinner.getPreferredSize());
			spinner.setMaximumSize(spinner.getPreferredSize());
			jLabelZoom.setLabelFor(spinner);
			c.add(spinner,BorderLayout.EAST);
			return spinner;
	}
	
	 // Opens the default database connection and creates the five table handles on it, all sharing
	 // jdbconnDaemon; a connect failure throws before any handle is created, and main then closes
	 // the application.
	 private static void initJavaDb() throws Exception {
	    	jdbconnDaemon = new JetDbConnection();
	    	jdbconnDaemon.connect();
	    	jdbJetDevice = new JetDbJetDevice(jdbconnDaemon, false);
	    	jdbSnmpTrap = new JetDbSnmpTrap(jdbconnDaemon, false);
	    	jdbEvent = new JetDbEvent(jdbconnDaemon, false);
	    	jdbSnmpConfiguration = new JetDbSnmpConfiguration(jdbconnDaemon, false);
	    	jdbPreference = new JetDbPreference(jdbconnDaemon, false);
		}
	
	 // Same as initJavaDb() but connects to the database at ip, the server address chosen in main.
	 private static void initJavaDb(String ip) throws Exception {
			jdbconnDaemon = new JetDbConnection(ip);
			jdbconnDaemon.connect();
			jdbJetDevice = new JetDbJetDevice(jdbconnDaemon, false);
			jdbSnmpTrap = new JetDbSnmpTrap(jdbconnDaemon, false);
		    jdbEvent = new JetDbEvent(jdbconnDaemon, false);
		    jdbSnmpConfiguration = new JetDbSnmpConfiguration(jdbconnDaemon, false);
		    jdbPreference = new JetDbPreference(jdbconnDaemon, false);
		}

    // Polls JetDbConnection.test up to ten times, five seconds apart, returning as soon as it
    // reports true. An exception on an attempt is printed and the loop retries; on the tenth
    // attempt (i == 9) it is rethrown. If test only ever returns false, the loop ends after ten
    // attempts and the method returns.
    private static void waitForStart() throws Exception {
        System.out.println("Testing if Network Server is up and running!");
        int i;
        for (i = 0; i < 10; i++)
            try {
                if (JetDbConnection.test())
                    return;
                Thread.sleep(5000);
            } catch (Exception e) {
                System.out.println("Try #" + i + " " + e.toString());
                if (i == 9) {
                    System.out.println("Giving up trying to connect to Network Server!");
                    throw e;
                }

            }
        System.out.println("Derby Network Connected");
    }
	
	// Asks whether to reconnect after jdbconnDaemon reports a lost connection. While a prompt is
	// open, overlapping calls return at once; finally clears the flag, so the next loss prompts
	// again even if reconnect failed. Answering No leaves the connection as it is.
	public static void dbConnectionLostHandler(){
		if (reconnecting) {
			// just quit if someone else is trying to reconnect the server
			return;
		}
		// set the flag to true to disable handler from other threads
		reconnecting = true;
		int ret = JOptionPane.showConfirmDialog(null, NMSResource.getUIString("emsg_reconnect_to_server"),
				NMSResource.getUIString("reconnect"), JOptionPane.YES_NO_OPTION);		
		try {
			if (ret == JOptionPane.YES_OPTION) {
				jdbconnDaemon.reconnect();
			}
		} catch (Exception e2) {
			System.err.println("reconnect failed!");
		} finally {
			// reset the flag to make the handler enable for next connection
			reconnecting = false;
		}
	}
	
	/**
	 * Add a new module tab into Map Tab
	 * @param the tab name which would use to identify the tabs at the application level
	 * @param a JComponent element
	 * @param JScrollPane,the JComponent element should put into JScrollPane 
	 * @return Tab Index, if no exception occur
	 */
	public int addToTabbedPaneMap( String name, Component panel, JScrollPane scroll ){
		
		// Wraps panel in the given scroll pane with as-needed scroll bars and 10-pixel scroll
		// steps, appends it as a new map tab and returns that tab's index, e.g. 2 when only the
		// two built-in tabs exist. A null panel or scroll pane throws IllegalArgumentException.
		if ( panel != null && scroll != null ){
			scroll.setVerticalScrollBarPolicy(
					JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			scroll.setHorizontalScrollBarPolicy(
					JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			scroll.setAutoscrolls(true);
			scroll.getVerticalScrollBar().setUnitIncrement( 10 );
			scroll.getHorizontalScrollBar().setUnitIncrement( 10 );
		    scroll.getViewport().add( panel , null);
		    jTabbedPaneMap.addTab( name, scroll, true );
		    
		    return this.jTabbedPaneMap.indexOfComponent(scroll);
		}else{
			throw new IllegalArgumentException();
		}
		
	}
	
	// index should be a tab constant or a value returned by addToTabbedPaneMap; JTabbedPane throws
	// IndexOutOfBoundsException for an index outside -1 to tab count minus one.
	public void setFocusTab(int index) {
		this.jTabbedPaneMap.setSelectedIndex(index);
	}
	
	// Reads the static client and jdbJetDevice, so it only works after main has started the TLV
	// client and the database.
	private void initAllDevicePanel(){
		this.jAllDevicePanel = new JetAllDevicePanel(this);
	    jAllDevicePanel.setClient(client);
	    jAllDevicePanel.setDbConn(jdbJetDevice);
	    jAllDevicePanel.setMainFrame(this);
	    jAllDevicePanel.setPreferredSize(new Dimension(1024, 768));
	}
	
	// Creates the topology panel and links it with the TLV client both ways: the panel gets the
	// client, the client gets the panel through setTopology, and getInterfaceList is sent at once.
	// The panel is fixed at 1024x768, placed in jScrollPaneMap and given the viewport, the device
	// table and this frame.
	private void initMapPanel() {
		jTopology = new JetTopology(this);
		
		jTopology.setClient(NMSMainFrame.client);
		addNewTopology(jTopology);			// for single use
		NMSMainFrame.client.setTopology(jTopology);						// for multiple use
		NMSMainFrame.client.getInterfaceList();

		jTopology.setPreferredSize(new Dimension(1024 , 768));
		jTopology.setMaximumSize(jTopology.getPreferredSize());
		jTopology.setMinimumSize(jTopology.getPreferredSize());
		jTopology.setJViewPort(jScrollPaneMap.getViewport());
		jTopology.setDbConn(jdbJetDevice);
		jTopology.setMainFrame(this);

	    jScrollPaneMap.getViewport().add( jTopology , null);
	    
	    jScrollPaneMap.setVerticalScrollBarPolicy(
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
	    jScrollPaneMap.setHorizontalScrollBarPolicy(
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	    jScrollPaneMap.setAutoscrolls(true);
	    jScrollPaneMap.getVerticalScrollBar().setUnitIncrement( 10 );
	    jScrollPaneMap.getHorizontalScrollBar().setUnitIncrement( 10 );
	    
	    // While the mouse is dragged on the map, a 1x1 rectangle at the pointer is scrolled into
	    // view, so dragging past the visible edge scrolls the map along.
	    MouseMotionListener doScrollRectToVisible = new MouseMotionAdapter() {
	        public void mouseDragged(MouseEvent e) {
	            Rectangle r = new Rectangle(e.getX(), e.getY(), 1, 1);
	            ((JPanel)e.getSource()).scrollRectToVisible(r);
	        }
	    };
		jTopology.addMouseMotionListener( doScrollRectToVisible );
	    
	    jTopology.setVisible( true );
	    
	    jTopology.setView();
	    jTopology.scrollPane = jScrollPaneMap;
	}
	
	public void setStatus(String text) {
		this.statusBar.setText(text);
	}

	// Ends the process. DO_NOTHING exits at once with status 0. LOGOUT_SERVER withdraws edit and
	// then monitor authentication in edit mode, or only monitor authentication in monitor mode,
	// then exits with 0; when remoteAccessMode matches neither, no logout is sent. Any other flag
	// exits with status 1.
	public static void closeNMS(int flag) {

		if (flag == CLOSE_NMS_MODE_DO_NOTHING)
		{
			System.exit(0);
		}
		else if (flag == CLOSE_NMS_MODE_LOGOUT_SERVER)
		{
			// log out from the server according to the current access mode
			if (remoteAccessMode == RemoteAccessAuthFrame.MODE_MONITOR){
				if (client != null){
					client.remoteAccessNoMonitorAuthenticate();
				}
			}else if (remoteAccessMode == RemoteAccessAuthFrame.MODE_EDIT){
				if (client != null){
					client.remoteAccessNoEditAuthenticate();
					client.remoteAccessNoMonitorAuthenticate();
				}
			}
			
			System.exit(0);
		}
		
		// other reason
		System.exit(1);
	}
	
	@Override
	protected void processWindowEvent(WindowEvent e) {
	    // Default processing runs first; on WINDOW_CLOSING the application then exits through
	    // closeNMS, whatever the frame's default close operation.
	    super.processWindowEvent(e);
	    if (e.getID() == WindowEvent.WINDOW_CLOSING){
	    	// Do Exit
	    	closeNMS(CLOSE_NMS_MODE_LOGOUT_SERVER);
	      }
	}
	
	// Opens a new preferences window offset (100, 80) from this frame and disables the frame;
	// beEditMode re-enables the frame if it is still disabled, and windowGainedFocus keeps passing
	// focus to this window while it is visible.
	private void openPreferenceFrame() {
		preferencesFrame = new PreferencesFrame(this, systemPreferences);
		preferencesFrame.setLocation(this.getLocation().x + 100, this.getLocation().y + 80);
		preferencesFrame.setVisible(true);
		// client Preference can not open at the same time
		this.setEnabled(false);
	}
	
	// Opens the device search window at the same offset and disables the main frame, which stays
	// disabled until setEnabled(true) is called again.
	public void doFindDevice(){
		JetDeviceFindFrame jetDeviceFindFrame = new JetDeviceFindFrame(this);
		jetDeviceFindFrame.setLocation(this.getLocation().x + 100, this.getLocation().y + 80);
		jetDeviceFindFrame.setVisible(true);
		// Find Device can not open at the same time
		this.setEnabled(false);
	}
	
	// Trap and system event notifications only schedule table refreshes on their panels; the
	// refresh work itself happens in those panels.
	public void snmpTrapHandler(){
		snmpTrapReceiver.scheduleUpdateTrapTable();
	}
	public void systemEventHandler(){
		eventManagement.scheduleUpdateEventTable();
	}
	
	public void doEventUpdate(){
		eventManagement.doEventFilter();
	}
	
	// From monitor mode, disables the frame and starts an edit-mode login window on its own
	// thread, waiting one second after starting it; the window gets this frame through
	// setNMSMainFrame. From edit mode, withdraws edit authentication on the server and returns to
	// view mode. An interrupt during the wait reverts to view mode and re-enables the frame.
	public void doEditMode(){
		if (remoteAccessMode == RemoteAccessAuthFrame.MODE_MONITOR)
		{
			//Ask for Password
			this.setEnabled(false);
    		remoteAccessAuthFrame = new RemoteAccessAuthFrame(this, client, serverAddress, RemoteAccessAuthFrame.MODE_EDIT);
    		remoteAccessAuthFrame.setNMSMainFrame(this);
    		remoteAccessAuthFrame.setLocationRelativeTo(null);
    		
    		try {
    			Thread t = new Thread(remoteAccessAuthFrame);
				t.start();
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
	    		beEditMode(false);
				this.setEnabled(true);
			}
			
		}
		else if (remoteAccessMode == RemoteAccessAuthFrame.MODE_EDIT)
		{
			this.setEnabled(false);
			client.remoteAccessNoEditAuthenticate();
    		beEditMode(false);
			this.setEnabled(true);
		}
	}
	
	// Records the access level in remoteAccessMode and sets every control to match. In view mode
	// New, Open, Save, Save As, the Configuration menu, both scan buttons and Preferences are
	// disabled, while the Management menu and the Web and SNMP buttons stay usable in both modes.
	// The same flag goes to the event, trap, topology and device list panels, and the frame is
	// re-enabled if something had disabled it.
	public void beEditMode(boolean mode){
		// true: edit mode ; false: view-only mode
		if (mode){
			// Enable all controls
			remoteAccessMode = RemoteAccessAuthFrame.MODE_EDIT;
			jButtonEditMode.setSelected(true);
			jButtonEditMode.setBackground(Color.green);
			jMenuItemNew.setEnabled(true);
			jMenuItemOpen.setEnabled(true);
			jMenuItemSave.setEnabled(true);
			jMenuItemSaveAs.setEnabled(true);
			jMenuManagement.setEnabled(true);
			jMenuConfiguration.setEnabled(true);
			jButtonWeb.setEnabled(true);
			jButtonSNMP.setEnabled(true);
			jButtonScanNetwork.setEnabled(true);
			jButtonFastScan.setEnabled(true);
			jButtonPreferences.setEnabled(true);
		}else{
			remoteAccessMode = RemoteAccessAuthFrame.MODE_MONITOR;
			jButtonEditMode.setSelected(false);
			// Taking the Web button's background restores the normal look after the green
			// edit-mode highlight.
			jButtonEditMode.setBackground(jButtonWeb.getBackground());
			jMenuItemNew.setEnabled(false);
			jMenuItemOpen.setEnabled(false);
			jMenuItemSave.setEnabled(false);
			jMenuItemSaveAs.setEnabled(false);
			jMenuManagement.setEnabled(true);
			jMenuConfiguration.setEnabled(false);
			jButtonWeb.setEnabled(true);
			jButtonSNMP.setEnabled(true);
			jButtonScanNetwork.setEnabled(false);
			jButtonFastScan.setEnabled(false);
			jButtonPreferences.setEnabled(false);
		}
		eventManagement.beEditMode(mode);
		snmpTrapReceiver.beEditMode(mode);
		jTopology.beEditMode(mode);
		jAllDevicePanel.beEditMode(mode);
		System.out.println("MainFrameis " + this.isEnabled());
		if (!this.isEnabled())
			this.setEnabled(true);
		System.out.println("beEditMode remoteAccessMode=" + remoteAccessMode);
	}
	
	// Restarts through the helper executable in the install's bin folder. When file is given, the
	// database is first restored from it, then the helper is launched, with " 1" appended in mode
	// 1. The method always ends in closeNMS, so the application exits even when the install path
	// or helper is missing.
	public void restartJetViewPro(File file) {
		new RegQuery();
		String path = RegQuery.getInstallPath();
		if ( path != null) {
			String backupPath = path + "bin" + System.getProperty("file.separator") + "RestartJetViewPro.exe";
			if (nmsMainFrameMode == 1) {
				backupPath += " 1";
			}
			boolean exists = (new File(backupPath)).exists();

			if ( exists ) {
				try {
					if (file != null) {
						jdbconnDaemon.restoreDatabase(file.getAbsolutePath());
					}
					Runtime.getRuntime().exec(backupPath);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} else {
				System.err.println("file not found!!");
			}
		}
		closeNMS(CLOSE_NMS_MODE_LOGOUT_SERVER);
	}
	
	// same as the method above but without a window
	public static void restartJetViewPro() {
		// Static variant usable before the frame exists: the helper gets "1 <serverAddress>" as
		// arguments and no database is restored. The process exits afterwards through closeNMS
		// whether or not the helper started.
		new RegQuery();
		String path = RegQuery.getInstallPath();
		if ( path != null) {
			String backupPath = path + "bin" + System.getProperty("file.separator") + "RestartJetViewPro.exe";
			boolean exists = (new File(backupPath)).exists();
			if ( exists ) {
				backupPath += " 1 " + serverAddress;
				try {
					Runtime.getRuntime().exec(backupPath);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} else {
				System.err.println("file not found!!");
			}
		}
		closeNMS(CLOSE_NMS_MODE_LOGOUT_SERVER);
	}
	

	// restart the application and reconnect to the current server
	public static void reconnectJetViewPro(String password) {
		// Launches the helper with "2 <serverAddress>", appending the password as a further
		// argument only when it is non-empty, then exits through closeNMS.
		new RegQuery();
		String path = RegQuery.getInstallPath();
		if ( path != null) {
			String backupPath = path + "bin" + System.getProperty("file.separator") + "RestartJetViewPro.exe";
			boolean exists = (new File(backupPath)).exists();
			if ( exists ) {
				backupPath += " 2 " + serverAddress;
				if(password != null && !password.isEmpty()){
					backupPath += " " + password;
				}
				try {
					Runtime.getRuntime().exec(backupPath);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} else {
				System.err.println("file not found!!");
			}
		}
		closeNMS(CLOSE_NMS_MODE_LOGOUT_SERVER);
	}

	// detect jMenuItem clicked.
	void jMenuFile_actionPerformed(ActionEvent e){

		// Every File menu item shares one adapter, so the item is identified by comparing the
		// event source with each field.
		Object source = e.getSource();
		//Close
		if( source == jMenuItemFileExit)
		{
			closeNMS(CLOSE_NMS_MODE_LOGOUT_SERVER);
		}
		else if( source == jMenuItemSave)
		{
			// Save backs the database up to the chosen path with .jvp always appended, so choosing
			// "site" writes site.jvp.
			JFileChooser fc = new JFileChooser();

			// Disable the "All files" option.
			fc.addChoosableFileFilter(new JVPFilter());
			fc.setAcceptAllFileFilterUsed(false);
			
			int returnVal = fc.showSaveDialog(this);
			if(returnVal == JFileChooser.APPROVE_OPTION){
				File file = fc.getSelectedFile();
				try{
					this.setCursor(wc);
					jdbconnDaemon.backUpDatabase(file.getAbsolutePath()+".jvp");
					this.setCursor(dc);
					
				}catch (Exception ex) {
					ex.printStackTrace();
				}

			}else{
				System.out.println("Save command cancelled by user.");
			}
		}
		else if( source == jMenuItemOpen)
		{
			JFileChooser fc = new JFileChooser();

			// Disable the "All files" option.
			fc.addChoosableFileFilter(new JVPFilter());
			fc.setAcceptAllFileFilterUsed(false);
			
			int returnVal = fc.showOpenDialog(this);
			if(returnVal==JFileChooser.APPROVE_OPTION){
				File file = fc.getSelectedFile();
				System.out.println("Opening: "+file.getAbsolutePath());
				
				int ret = JOptionPane.showConfirmDialog(this, "Do you really want to restart the service and application?\n" +
						"Note: The database will be updated !",
						"Restart confirm", JOptionPane.YES_NO_OPTION);
				
				// Open tells the server to start a new map, then restores the database from the
				// chosen file and restarts through the helper, which ends this process.
				if (ret == JOptionPane.YES_OPTION) {
					client.openNewMap();
					restartJetViewPro(file);
				}
			}else{
				 System.out.println("Open command cancelled by user.");
			}
		}
		else if( source == jMenuItemFileExitStop)
		{
			System.out.println("stop & exit");
			try {
				// If stopping the service throws, the trace is printed and the application stays
				// open.
				stopJetViewProService();
				closeNMS(CLOSE_NMS_MODE_LOGOUT_SERVER);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		else if( source == jMenuItemExport)
		{
			// Export saves a topology screenshot as BMP, JPEG or PNG, taking the format from the
			// file's extension. Without an extension the selected filter supplies it: the image is
			// written under the name as typed, and that file is then renamed, so "map" with the
			// PNG filter ends as map.png. An unknown extension such as gif shows an error and
			// writes nothing.
			JFileChooser fc = new JFileChooser();
			
			BmpFileFilter bmpFilter = new BmpFileFilter();
			JpgFileFilter jpgFilter = new JpgFileFilter();
			PngFileFilter pngFilter = new PngFileFilter();
			
			// Disable the "All files" option.
			fc.addChoosableFileFilter(bmpFilter);
			fc.addChoosableFileFilter(jpgFilter);
			fc.addChoosableFileFilter(pngFilter);
			fc.setAcceptAllFileFilterUsed(false);
			
			// Show save dialog
			int returnVal = fc.showSaveDialog(this);
			if(returnVal == JFileChooser.APPROVE_OPTION){
				File file = fc.getSelectedFile();
				FileFilter fileFilter = fc.getFileFilter();
				System.out.println("Export: "+ file.getName());
				// A chosen directory is rejected before any screenshot is taken.
				if ( file.isDirectory() ){
					JOptionPane.showMessageDialog(null, NMSResource.getUIString("emsg_file_is_directory"),
							NMSResource.getUIString("error_message"), JOptionPane.ERROR_MESSAGE);
					return;
				}
				
				boolean needRename = false;
				// Get Extension File Name
				String extension;
				try {
					extension = ExportUtils.getExtension(file);
					String newFileName = "";
					if (extension == null){
						// File Name is without extension, add the one of the chosen filter
						needRename = true;
						if (fileFilter.equals(bmpFilter)){
							extension = "bmp";
							newFileName = file.getAbsolutePath() + "." + "bmp";
							
						}else if (fileFilter.equals(jpgFilter)){
							extension = "jpg";
							newFileName = file.getAbsolutePath() + "." + "jpg";
							
						}else if (fileFilter.equals(pngFilter)){
							extension = "png";
							newFileName = file.getAbsolutePath() + "." + "png";
							
						}
					}
					
					if (extension != null){
						if (extension.equals("jpg")){
							this.setCursor(wc);
							BufferedImage image = jTopology.getScreenShot();
							ImageIO.write(image, "jpg", file);
							this.setCursor(dc);
							
						}else if (extension.equals("png")){
							this.setCursor(wc);
							BufferedImage image = jTopology.getScreenShot();
							ImageIO.write(image, "png", file);
							this.setCursor(dc);
							
						}else if (extension.equals("bmp")){
							this.setCursor(wc);
							BufferedImage image = jTopology.getScreenShot();
							ImageIO.write(image, "bmp", file);
							this.setCursor(dc);
							
						}else{
							JOptionPane.showMessageDialog(null, NMSResource.getUIString("emsg_unsupported_image_format"),
									NMSResource.getUIString("error_message"), JOptionPane.ERROR_MESSAGE);
							return;
						}
						
					}
					
					// The rename happens after the write, so if it fails the image stays under the
					// name without an extension.
					if (needRename){
							if (!file.renameTo(new File(newFileName))){
								System.err.println("Renmae to " + newFileName + " failed!\n");
							}
						}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
			}else{
				System.out.println("Export command cancelled by user.");
			}
		}
		else if( source == jMenuItemPrint){
			// Print writes the topology to a PDF sized by mapMaxX and mapMaxY, with the same
			// extension and rename rules as Export but only a PDF filter.
			JFileChooser fc = new JFileChooser();
			PdfFileFilter pdfFilter = new PdfFileFilter();
			fc.addChoosableFileFilter(pdfFilter);
			fc.setAcceptAllFileFilterUsed(false);
			
			// Show save dialog
			int returnVal = fc.showSaveDialog(this);
			if(returnVal == JFileChooser.APPROVE_OPTION){
				File file = fc.getSelectedFile();
				FileFilter fileFilter = fc.getFileFilter();
				System.out.println("Export: "+ file.getName());
				
				if (file.isDirectory()){
					JOptionPane.showMessageDialog(null, NMSResource.getUIString("emsg_file_is_directory"),
							NMSResource.getUIString("error_message"), JOptionPane.ERROR_MESSAGE);
					return;
				}
				// default not to rename
				boolean needRename = false;
				// Get Extension File Name
				String extension;
				try {
					extension = ExportUtils.getExtension(file);
					String newFileName = "";
					if (extension == null){
						// File Name is without extension, let's add .pdf
						needRename = true;
						if (fileFilter.equals(pdfFilter)){
							extension = "pdf";
							newFileName = file.getAbsolutePath() + "." + "pdf";
						}
					}
					
					if (extension != null){
						if (extension.equals("pdf")){
							this.setCursor(wc);
							jTopology.printToPdf(jTopology.mapMaxX, jTopology.mapMaxY, file.getAbsolutePath());
							this.setCursor(dc);
							
						}else{
							JOptionPane.showMessageDialog(null, NMSResource.getUIString("emsg_unsupported_image_format"),
									NMSResource.getUIString("error_message"), JOptionPane.ERROR_MESSAGE);
							return;
						}
						
					}
					if (needRename){
						if (!file.renameTo(new File(newFileName))){
							System.err.println("Renmae to " + newFileName + " failed!\n");
						}
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}else{
				System.out.println("Export command cancelled by user.");
			}
		}
	}
	
	void jMenuEdit_actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		if( source == jMenuItemCut)
		{}
		else if( source == jMenuItemCopy)
		{} 
		else if( source == jMenuItemPaste)
		{}
		else if( source == jMenuItemDelete)
		{}
		else if( source == jMenuItemFind)
		{
			doFindDevice();
		}
	 }
	
	// Acts on the devices selected in the topology: an empty selection shows the not-selected
	// message and stops. Otherwise the trimmed IP of each selected device is collected in
	// selection order and passed to the SNMP browser, web browser, Telnet or SSH helper that
	// matches the clicked item.
	void jMenuManagement_actionPerformed(ActionEvent e){
		
		Vector selectedDevices = jTopology.getSelectedVector();
		if( selectedDevices.isEmpty()){
			Preferences.showMessage(this, 2, NMSResource.getUIString("emsg_not_select_device"));
			return;
		}

			Vector deviceIPs = new Vector();
			Iterator it = selectedDevices.iterator();
			
			// get selected device IPs
			while(it.hasNext()){
				JetDevice dev = (JetDevice)it.next();
				deviceIPs.addElement(dev.getIPAddress().trim());
			}
			
		Object source = e.getSource();
		
		if(source == jMenuItemSNMPBrowser){
			
			NMSDeviceManagement.openSnmpBrowser(this, deviceIPs);
			
		}else if(source == jMenuItemManagementWebBrowser){
			
			NMSDeviceManagement.openWebBrowser(this, deviceIPs);

		}else if( source == jMenuItemManagementTelnet) {
			
			NMSDeviceManagement.openTelnet(this, deviceIPs);
			
		}else if( source == jMenuItemManagementSSH){
			
			NMSDeviceManagement.openSSH(this, deviceIPs);
			
		}else if( source == jMenuItemManagementJetview){
			// Open Jetview
			System.out.println("press " + source);
		}
	}
	
	void jMenuItemConfiguration_actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		if( source == jMenuItemConfigurationPreferences)
		{
			openPreferenceFrame();
		}
	 }
	
    // Shows the modal About box centered over this frame: x = (frame width - box width)/2 + frame
    // x, so a 1024-wide frame at x=100 with a 400-wide box gives 312+100=412.
    public void jMenuHelp_actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == jMenuHelpAbout) {
            NMSAboutBox aboutBox = new NMSAboutBox(this);
            System.out.println("Play sound 1");
            Dimension aboutBoxSize = aboutBox.getPreferredSize();
            Dimension frmSize = this.getSize();
            Point loc = this.getLocation();
            aboutBox.setLocation((frmSize.width - aboutBoxSize.width) / 2 + loc.x, (frmSize.height - aboutBoxSize.height) / 2 +
                    loc.y);
            aboutBox.setModal(true);
            aboutBox.pack();
            aboutBox.setVisible(true);
        }
    }
	
    // Web and SNMP use the single selectedDevice when it is set, and otherwise every device in
    // selectedVector; the not-selected message appears only when both are empty. The single
    // device's address is passed untrimmed, while addresses from the vector are trimmed.
    public void jToolBarCommon_actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		if( source == jButtonFind)
		{
			doFindDevice();
		}

		else if( source == jButtonEditMode)
		{
			doEditMode();
		} 
		else if( source == jButtonWeb || source == jButtonSNMP )
		{

			// do check selected device
			if ( jTopology.selectedVector.isEmpty() && 
				jTopology.selectedDevice == null) {
				Preferences.showMessage(this, 
						2, NMSResource.getUIString("emsg_not_select_device"));
				return;
			}

			Vector<String> deviceIPs = new Vector<String>();

			if (jTopology.selectedDevice == null) {
				Iterator it = jTopology.selectedVector.iterator();

				// get selected device IPs
				while(it.hasNext()){
					JetDevice dev = (JetDevice)it.next();
					deviceIPs.addElement(dev.getIPAddress().trim());
				}

			} else {
				deviceIPs.addElement(jTopology.selectedDevice.getIPAddress() );
			}			
			
			if (source == jButtonWeb) {
				NMSDeviceManagement.openWebBrowser(this, deviceIPs);
			}
			
			if( source == jButtonSNMP) {
				NMSDeviceManagement.openSnmpBrowser(this, deviceIPs);
			}
		}
		else if( source == jButtonFastScan)
		{
			// The scan buttons are disabled in view mode by beEditMode, so these branches only run
			// in edit mode.
			jTopology.doFastScan();
		}
		else if( source == jButtonScanNetwork)
		{
			jTopology.doNetworkScan();
		}
		else if( source == jButtonPreferences)
		{
			openPreferenceFrame();
		}
	 }
	
	// Shows the toolbar that belongs to the selected bottom tab by toggling overlay children 0 and
	// 1. It only acts when the index differs from the last one seen, and records the new index
	// either way.
	public void jTabbedPaneBottom_stateChanged(ChangeEvent arg0) {
		
		/*
		 * This function manage to show SNMP panel or Events panel.
		 */
		int index = jTabbedPaneBottom.getSelectedIndex();		
		
		if(jTabbedPaneBottomSelectedIndex != index){
			
			if(index == 0){
				jPanelBottomSplit.getComponent(0).setVisible(true);
				jPanelBottomSplit.getComponent(1).setVisible(false);
			}else if(index == 1){
				jPanelBottomSplit.getComponent(0).setVisible(false);
				jPanelBottomSplit.getComponent(1).setVisible(true);
			}
		}
		
		jTabbedPaneBottomSelectedIndex = index;
	}
	
	@Override
	public void componentHidden(ComponentEvent arg0) {}
	@Override
	public void componentMoved(ComponentEvent arg0) {}
	// Keeps the bottom area 300 pixels tall on resize; a frame 768 pixels high puts the divider at
	// 468.
	@Override
	public void componentResized(ComponentEvent arg0) {
        this.jSplitPaneTopBottom.setDividerLocation(this.getSize().height - 300);
	}	
	@Override
	public void componentShown(ComponentEvent arg0) {}

	// Whenever the main frame regains focus while the preferences window is visible, focus is
	// handed back to that window.
	@Override
	public void windowGainedFocus(WindowEvent arg0) {
		// keep the preferences frame in front while it is open
			if( preferencesFrame != null){
				if(preferencesFrame.isVisible()){
					preferencesFrame.requestFocus();
				}
			}
	}
	@Override
	public void windowLostFocus(WindowEvent arg0) {}
	
	public String getServerAddress(){
		return serverAddress;
	}
	
	 public java.util.ResourceBundle getResourceBoundle()
	    {
	    	return res;
	    }
	    
	    public Locale getCurrentLocale()
	    {
	    	return currentLocale;
	    }
	
	    // Posts the change to the event thread, so it may be called from any thread; the spinner's
	    // listener then rezooms the map. zoom must be one of the listed levels, a multiple of 10
	    // from 10 to 100, because SpinnerListModel rejects any value outside its list with
	    // IllegalArgumentException, which would then be thrown on the event thread.
	    public synchronized void setSpannerZoomLevel(final int zoom){
	    	System.out.println(zoom);

	    	Runnable changeSpannerZoomLevel = new Runnable() {
	    		public void run(){
	    			zoomLevel.setValue(String.valueOf(zoom));
	    		}
	    	};

	    	SwingUtilities.invokeLater(changeSpannerZoomLevel);

	    }
}

//detect Popup Menu
class NMSMainFrame_jMenuFile_actionAdapter implements java.awt.event.ActionListener {
/**
 * The same adapter instance type is attached to every File item; the frame tells the items apart
 * by event source.
 */
NMSMainFrame adaptee;
	NMSMainFrame_jMenuFile_actionAdapter(NMSMainFrame adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.jMenuFile_actionPerformed(e);
	}
}

/**
 * Forwards Management menu actions to the frame, which identifies the clicked item from the event
 * source.
 */
class NMSMainFrame_jMenuManagement_actionAdapter implements java.awt.event.ActionListener {
	NMSMainFrame adaptee;
	JMenuItem menuItem;
	
	NMSMainFrame_jMenuManagement_actionAdapter(NMSMainFrame adaptee, JMenuItem file) {
		this.adaptee = adaptee;
		this.menuItem = file;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.jMenuManagement_actionPerformed(e);
	}
}

class NMSMainFrame_jMenuEdit_actionAdapter implements java.awt.event.ActionListener {
	NMSMainFrame adaptee;
    NMSMainFrame_jMenuEdit_actionAdapter(NMSMainFrame adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.jMenuEdit_actionPerformed(e);
	}
}

class NMSMainFrame_jMenuItemConfiguration_actionAdapter implements java.awt.event.ActionListener {
	NMSMainFrame adaptee;
    NMSMainFrame_jMenuItemConfiguration_actionAdapter(NMSMainFrame adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.jMenuItemConfiguration_actionPerformed(e);
	}
}

class NMSMainFrame_jMenuHelp_ActionAdapter implements java.awt.event.ActionListener {
    NMSMainFrame adaptee;
    NMSMainFrame_jMenuHelp_ActionAdapter(NMSMainFrame adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.jMenuHelp_actionPerformed(e);
	}
}

class NMSMainFrame_jToolBarCommon_ActionAdapter implements java.awt.event.ActionListener {
	NMSMainFrame adaptee;
    NMSMainFrame_jToolBarCommon_ActionAdapter(NMSMainFrame adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.jToolBarCommon_actionPerformed(e);
	}
}

/**
 * Routes bottom tab changes to jTabbedPaneBottom_stateChanged, which swaps the visible toolbar in
 * the overlay.
 */
class NMSMainFrame_jTabbedPaneBottom_ChangeAdapter implements javax.swing.event.ChangeListener {
	NMSMainFrame adaptee;
    NMSMainFrame_jTabbedPaneBottom_ChangeAdapter(NMSMainFrame adaptee) {
		this.adaptee = adaptee;
	}
	@Override
	public void stateChanged(ChangeEvent arg0) {
		adaptee.jTabbedPaneBottom_stateChanged(arg0);		
	}
}
