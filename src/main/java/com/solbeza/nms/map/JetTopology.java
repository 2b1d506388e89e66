/*
 * Draws a zoomable network map of devices and the links between them, lets the user select, drag
 * and act on devices through popup menus, and keeps the map in step with a database and a TLV
 * client. At construction it waits for the database, then queues devices and then connections onto
 * the event thread, so each connection runnable runs after the device runnables it looks up.
 * Devices live in jdm and links in jcm; both report changes back through update(), which persists
 * moves, drops the links of removed devices and repaints. Positions are kept in map units and
 * multiplied by zoomFactor when painted, so every mouse handler divides event coordinates by
 * zoomFactor first. setMainFrame, a viewport (setView or setJViewPort), scrollPane and setClient
 * must be supplied before painting, wheel events, layout or any client action.
 */
package com.solbeza.nms.map;

import com.solbeza.nms.NMSDebugManager;
import com.solbeza.nms.NMSDeviceManagement;
import com.solbeza.nms.NMSMainFrame;
import com.solbeza.nms.daemon.TLVClient;
import com.solbeza.nms.jetdb.JetDbConnection;
import com.solbeza.nms.jetdb.JetDbJetDevice;
import com.solbeza.nms.jetview.TLV.TLVType;
import com.solbeza.nms.map.dialog.AutoTopologyDialog;
import com.solbeza.nms.map.dialog.AutoTopologyProgress;
import com.solbeza.nms.map.dialog.JetSystemNameChangeFrame;
import com.solbeza.nms.map.dialog.JetViewDiscoveryDialog;
import com.solbeza.nms.map.dialog.MSRGroupSetupDialog;
import com.solbeza.nms.map.dialog.ManualAddConnectionDialog;
import com.solbeza.nms.map.dialog.ManualAddDeviceDialog;
import com.solbeza.nms.map.dialog.ManualTopologyProgress;
import com.solbeza.nms.map.dialog.ScanNetworkDialog;
import com.solbeza.nms.map.event.DeviceMoveEvent;
import com.solbeza.nms.map.event.DeviceRemoveEvent;
import com.solbeza.nms.map.event.RemoteDeviceMoveEvent;
import com.solbeza.nms.map.handle.JetConnectionManager;
import com.solbeza.nms.map.handle.JetDeviceInfo;
import com.solbeza.nms.map.handle.JetDeviceInfoHandler;
import com.solbeza.nms.map.handle.JetDeviceManager;
import com.solbeza.nms.map.handle.JetLineHandler;
import com.solbeza.nms.map.util.MapUtils;
import com.solbeza.nms.preferences.Preferences;
import com.solbeza.nms.resource.NMSDeviceIconManager;
import com.solbeza.nms.resource.NMSResource;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Label;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ProgressMonitor;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import org.snmp4j.PDU;

/**
 * Main topology component
 * 
 *
 */
public class JetTopology extends JPanel
	implements
		MouseListener,
		MouseMotionListener,
		TLVType,
		Observer,
		KeyListener {
    private static final long serialVersionUID = 1L;
    private static final boolean ENABLE_JAVA_DB = true;
    /**
     * Read once at class load from the system debug settings; every debug print and the red ring,
     * tree and grid overlays in paintComponent depend on it.
     */
    private static final boolean DEBUG = NMSDebugManager.getSystemDebug("topology.Debug");;
    protected static Label label;
    private JPopupMenu devicePopup;
    private JPopupMenu mapPopup;
    private JPopupMenu connPopup;
  
    Point2D lastOccuiied = new Point2D.Double(20,20);
    private NMSMainFrame m_mainFrame = null;
    /**
     * Lets the anonymous Runnable and SwingWorker bodies below reach this panel, where a bare this
     * would mean the anonymous object.
     */
    private JetTopology jt = this;
    private SwingWorker worker;
    /**
     * Captured at construction and restored when a drag or a line-up ends; mc is shown while a
     * rubber band is started and wc while lineupAllDevices runs.
     */
    private final Cursor dc = getCursor();
    private final Cursor mc = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
    private final Cursor wc = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
    private static final boolean READONLY = false;
    /**
     * Set by setView or setJViewPort; paintComponent, setRowTopology and the parameterless line-up
     * read its visible rect, so one of those calls must come first.
     */
    private JViewport viewport = null;
    private JetLineHandler jLineHandler;
    public JScrollPane  scrollPane;
    private boolean isEditMode = false;

    /**
     * jdm holds the devices, looked up by IP or by database index, and jcm the links; this panel
     * observes both, and most map edits go through them.
     */
    public JetDeviceManager jdm = new JetDeviceManager();
    public JetConnectionManager jcm = new JetConnectionManager();
    public NMSDeviceIconManager deviceIconManager = new NMSDeviceIconManager();

    /**
     * One-shot highlight box: paintComponent draws it once and then clears it.
     */
    Rectangle2D boundingRec = null;
    /**
     * The device under the last left press, the one a drag moves. selectedVector holds the
     * multi-selection; getSelectedVector folds selectedDevice into it when the vector is empty.
     */
    public JetDevice selectedDevice  = null;
    public Vector<JetDevice> selectedVector = new Vector<JetDevice>();
    public JetConnection selectedConnection = null;
    /**
     * Outlines of laid-out rings and trees, drawn only when DEBUG is on; doTopologyGenManual
     * clears ringVector.
     */
    public Vector<JetRing> ringVector = new Vector<JetRing>();
    public Vector<Rectangle> treeVector = new Vector<Rectangle>();
    /**
     * Screen pixels per map unit. The wheel handler keeps it from 0.1 up to about 1.0, while
     * setZoomFactor takes any value; at 0.5 a device at map x = 400 is drawn at pixel 200.
     */
    public double zoomFactor = 0.5;
    boolean firstTime = true;
    /**
     * Map-sized rectangle built by the first paint and used by isDeviceInMap to clamp devices.
     */
    Rectangle area;
    boolean pressOut = false;
    public JetDbJetDevice jdbJetDevice;
    /**
     * Rubber-band state in map units: selectStart is the press point and selectRect the normalized
     * box, null when no drag is under way.
     */
    Rectangle selectRect = null;
    Point selectStart = null;
    Point selectEnd = null;
    /**
     * Set by setClient; refresh, move, delete, backup, restore, fast scan and topology-change
     * messages all go through it, so it must be set before any of them.
     */
    private TLVClient client;
    private Vector interfaceList = new Vector();
    /**
     * Slot counter shared by successive setRingTopology(count, index) calls; doAutoLayoutRing and
     * doFastScan reset it to 0.
     */
    private int ringPosition = 0;
    private int maxRingPosition = 0;
    /**
     * Cell size used by setRowTopology and the parameterless line-up; the DEBUG grid in
     * paintComponent uses the same 150 by 100 spacing.
     */
    private int blockWidth = 150;
    private int blockHeight = 100;
    private ProgressMonitor deleteProgressDialog;
    private Timer deleteActivityMonitor;
    /**
     * True while doDeleteDevice's timer is removing devices; doNetworkScan and doFastScan return
     * at once while it is set.
     */
    private boolean deleteInProgress = false;
  
    /**
     * used to store panel drawable rect
     */
    private int clipX = 0, clipY = 0;
    
    /**
     * size of the map area
     */
    public int mapMaxX = 8030;
    public int mapMaxY = 8640;
	private BufferedImage imageMap;
	/**
	 * Set only while printToPdf paints; it skips super.paintComponent and the clip capture, so the
	 * PDF gets no panel background and clipX/clipY keep their screen values.
	 */
	private boolean g2pdf = false;
	
	//PopUp Menu Item
	private JMenuItem jMenuItemFastScan;
	private JMenuItem jMenuItemScanNetwork;
	private JMenuItem jMenuItemAutoTopology;
	private JMenuItem jMenuItemLineUpAll;
	private JMenuItem jMenuItemAddNewDeviceManual;

	private JMenuItem jMenuItemDelete;
	private JMenuItem jMenuItemWeb;
	private JMenuItem jMenuItemSnmp;
	private JMenuItem jMenuItemTelnet;
	private JMenuItem jMenuItemSsh;
	private JMenuItem jMenuItemPing;
	private JMenuItem jMenuItemLayoutAsRing;
	private JMenuItem jMenuItemTest;
	private JMenuItem jMenuItemRefresh;
	private JMenuItem jMenuItemChangeDeviceName;
	private JMenuItem jMenuItemSelectAll;
	private JMenuItem jMenuItemManualAddConn;
	private JMenuItem jMenuItemMSRGroupSetup;
	
	//Line Popup Item
	private JMenuItem jMenuItemLineDelete;
	private JMenuItem jMenuItemLineProp;
	private JMenuItem jMenuItemBackupCfg;
	private JMenuItem jMenuItemRestoreCfg;
	
	/**
	 * Dialogs built on first use and then reused on every later show.
	 */
	private AutoTopologyDialog autoTopologyDialog;
	private JetViewDiscoveryDialog jetviewDiscoveryDialog;	
	private ScanNetworkDialog scanNetworkDialog;
	private ManualAddConnectionDialog manualAddConnectionDialog;
	public MSRGroupSetupDialog msrGroupSetupDialog;

	// ---------------------  startup ---------------
	public JetTopology(NMSMainFrame mf) {
		setBackground(Color.white);
		setPreferredSize(new Dimension(1024,768));
	    setDoubleBuffered(true);
	    addMouseMotionListener(this);
	    addMouseListener(this);
	    addKeyListener(this);
	    initDevicePopUpMenu();
	    initMapPopUpMenu();
		initLinePopUpMenu();
	    JetDeviceInfoHandler deviceScanner = new JetDeviceInfoHandler(this);
	    addMouseListener(deviceScanner);
	    addMouseMotionListener(deviceScanner);
	    jLineHandler = new JetLineHandler(this);
	    this.addMouseListener(jLineHandler);
	    this.addMouseMotionListener(jLineHandler);
	    // This panel observes both managers; their events arrive in update().
	    jdm.addObserver(this);
	    jcm.addObserver(this);
	    try {
	    	// Blocks the calling thread up to about 50 s until the database answers and sets
	    	// jdbJetDevice, which the device and connection loads need. A final failure is only
	    	// printed, and those loads then skip themselves because jdbJetDevice is still null.
	    	this.waitForStart();
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	    // Icons first, then devices, then connections: the last two only queue work on the event
	    // thread, and the queue runs it in that order, so each connection finds its end devices
	    // already in jdm.
	    this.loadDeviceIconFromDB();
	    this.loadDeviceFromDB();
	    this.loadConnectionFromDb();
	    // First entry of the interface list; setInterfaceList later replaces the whole list.
	    interfaceList.addElement("All Interfaces");
	    this.test();	    
	    if(DEBUG)
	    	System.err.println("topology debug enabled!");

	    //register mouse wheel, use for zoom in/out (with ctrl) and scrolling
	    this.addMouseWheelListener(new MouseWheelListener() {
			public void mouseWheelMoved(MouseWheelEvent e) {
	    		// Returns unless the outer scroll pane allows wheel scrolling, so scrollPane must
	    		// be set before the first wheel event.
	    		if (!scrollPane.isWheelScrollingEnabled()) {
	    			return;
	    		}
	    		if (e.getScrollAmount() == 0)
	    			return;
	    		if (e.getScrollType() != MouseWheelEvent.WHEEL_UNIT_SCROLL )
	    			return;
	    		// Ctrl plus wheel zooms: a positive rotation zooms out by 0.1 down to 0.1, a
	    		// negative one zooms in by 0.1 while below 1.0, and the main frame's zoom control
	    		// gets the percent, e.g. 0.4 becomes 40. m_mainFrame must already be set through
	    		// setMainFrame.
	    		if((e.getModifiers() & InputEvent.CTRL_MASK)!=0) {	    			 		    			    			
	    			if(e.getWheelRotation() > 0)
	    			{
	    				if(zoomFactor >0.1)
	    				{
	    					zoomFactor = Math.max(0.1, zoomFactor - 0.1);
	    					m_mainFrame.setSpannerZoomLevel((int)(zoomFactor*100));
	    				}
	    			}
	    			else 
	    			{
	    				if(zoomFactor<1.0)
	    				{
	    					zoomFactor += 0.1;
	    					m_mainFrame.setSpannerZoomLevel((int)(zoomFactor*100));
	    				}
	    			}
	    		} else {
	    			// Scroll horizontally if there is no visible vertical scrollbar
	    			// or the alt key is down, as long as a horizontal scrollbar is visible.
	    			JScrollBar toScroll = scrollPane.getVerticalScrollBar();
	    			int direction = 0;

	    			if ((toScroll == null) || !toScroll.isVisible()
	    					|| (e.getModifiers() & InputEvent.ALT_MASK) != 0) {
	    				toScroll = scrollPane.getHorizontalScrollBar();
	    				if ((toScroll == null) || !toScroll.isVisible())
	    					return;
	    			}
	    			direction = (e.getWheelRotation() < 0) ? -1 : 1;

	    			// Scroll by the difference between the block increment and
	    			// the unit increment, reduced by 10.
	    			int oldValue = toScroll.getValue();
	    			int blockIncrement = toScroll.getBlockIncrement(direction) -
	    			toScroll.getUnitIncrement(direction);
	    			blockIncrement -=10;
	    			// With a block increment of 100 and a unit increment of 16 one notch moves 74;
	    			// the sign follows the wheel direction.
	    			int delta = blockIncrement * ((direction > 0) ? +1 : -1);
	    			int newValue = oldValue + delta;

	    			// If the addition overflowed int the sign flips, so the value is pinned to the
	    			// bar's maximum or minimum instead.
	    			if ((delta > 0) && (newValue < oldValue))
	    				newValue = toScroll.getMaximum();
	    			else if ((delta < 0) && (newValue > oldValue))
	    				newValue = toScroll.getMinimum();

	    			toScroll.setValue(newValue);
	    		}
		    }
		});
	}

	/**
	 * Enable map edit mode
	 * @param mode if true, enable edit mode, else disable it.
	 */
	public void beEditMode(boolean mode) {
		// Besides these items, mapPopup only opens in edit mode (checkPopup), and drags and rubber
		// bands only work in edit mode (mouseDragged, mouseReleased).
		isEditMode = mode;
		mapPopup.setEnabled(mode);
		jMenuItemDelete.setEnabled(mode);
		jMenuItemLineDelete.setEnabled(mode);
		jMenuItemChangeDeviceName.setEnabled(mode);
		jMenuItemManualAddConn.setEnabled(mode);
		jMenuItemMSRGroupSetup.setEnabled(mode);
		jMenuItemBackupCfg.setEnabled(mode);
		jMenuItemRestoreCfg.setEnabled(mode);
		// Takes focus so keyPressed receives Ctrl+A without a click on the map first.
		this.requestFocusInWindow();
	}

	public void loadDeviceIconFromDB() {
		ResultSet rs;
		rs = NMSMainFrame.systemPreferences.jdbDeviceIcon.getAllRowsFromDeviceIconTb();
	    // A null result means no rows could be read; the icon manager then keeps whatever it
	    // already held.
	    if(rs == null) {
	    	return;
	    }
	    try {
	    	// Cleared only once rows are in hand, so a reload replaces the whole icon set.
	    	deviceIconManager.removeAll();
	    	while (rs.next()) {	    		
	    		Object[] valueDeviceIcon = new Object[2];
	    		// Column 2 is the icon's key and column 5 a blob holding an ImageIcon written with
	    		// Java serialization, read back here with readObject.
	    		valueDeviceIcon[0] = rs.getString(2);	    		
	    		Blob image;
	    		ObjectInputStream ois = null;
				image = rs.getBlob(5);
				try {
					ois = new ObjectInputStream(image
							.getBinaryStream());
					ImageIcon ii = (ImageIcon) ois.readObject();
					deviceIconManager.update(rs.getString(2), ii);
				} catch (Exception e2) {
					// An unreadable icon skips only its own row.
					e2.printStackTrace();
				} finally {
					// An IOException from close leaves the row loop and lands in the outer catch,
					// ending the load early; rs is still closed in the outer finally.
					if (ois != null)
						ois.close();
				}
	    	}
	    } catch (IOException e1) {
			e1.printStackTrace();
		} catch (SQLException e3) {
			e3.printStackTrace();
		} finally {
			try {
				rs.close();
			} catch (SQLException e4) {
				e4.printStackTrace();
			}
		}
	}

	void loadDeviceFromDB() {
	    ResultSet rs;
	    JetDeviceInfo info;
	    // Does nothing when waitForStart never set a connected store.
	    if(jdbJetDevice != null && jdbJetDevice.isDbConnected()) {
	    	rs = jdbJetDevice.getAllRowFromjetviewDeviceTb();
	    	try {
	    		while(rs!=null && rs.next()) {
	    			info = jdbJetDevice.jetviewResultSet2DeviceInfo(rs);
	    			// Each row is only queued for the event thread, so nothing from the database
	    			// is on the map yet when this method returns.
	    			delayAddNewDeviceFromDb(info);
	    		}
	    	} catch (SQLException e1) {
	    		e1.printStackTrace();
	    	}
	    	if (rs != null) {
	    		try {
	    			rs.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
	    	}
	    }
	}

	public void loadConnectionFromDb() {
		ResultSet rs;
		if (jdbJetDevice != null && jdbJetDevice.isDbConnected()) {
			rs = JetDbJetDevice.jetviewConnTable.getAllRowFromJetViewConnTb();
			try {
				while (rs!=null && rs.next()) {
					// port state: 2 is block, 5 normal
					int portState = 5; 
					// Columns 7 and 11 are the port states of the two ends; a link counts as
					// blocked if either end is blocked.
					if (rs.getInt(7)== 2 || rs.getInt(11)== 2)
						portState = 2;
					// Columns 4 and 8 hold the device indexes, 6 and 10 the stored interface
					// numbers and 3 the link state; the argument order must match
					// delayAddNewConnectionFromDb(index1, port1, index2, port2, linkState,
					// portState).
					delayAddNewConnectionFromDb(
							rs.getInt(4), 
							rs.getInt(6), 
							rs.getInt(8), 
							rs.getInt(10), 
							rs.getInt(3), 
							portState);
				}
				// Runs before the queued connection adds have executed.
				repaint();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			if (rs!=null) {
				try {
					rs.close();
				}
				catch (SQLException e) {
					e.printStackTrace();
				}
			}
	    }
	}

	private void waitForStart() throws Exception{
	   System.out.println("Testing if Network Server is up and running!");
	   // Up to ten tries: a false answer and an exception both wait 5 s, so a database that never
	   // answers delays startup by about 50 s.
	   for(int i=0; i<10; i++){
		   try{
			   if(JetDbConnection.test()) {
			       jdbJetDevice = NMSMainFrame.jdbJetDevice;
			       return;
			   }
			   Thread.sleep(5000);
		   }catch(Exception e){
			   System.out.println("Try #"+i+" "+e.toString());
			   // Only the tenth failure by exception is rethrown; the constructor prints it and
			   // carries on.
			   if(i==9){
				   System.out.println("Giving up trying to connect to Network Server!");
				   throw e;
			   }
			   Thread.sleep(5000);
		   }
	   }
	   System.out.println("Derby Network Connected");
	}
	
	/**
	 * this method will try to set device position in MAP
	 * 
	 * it will start from startX, startY
	 * try to put device from left to right
	 * once it reaches the visible width, it will start another row
	 * 
	 * @param jd the device which will be located in this method	 
	 * @param startX 
	 * @param startY
	 */
	private void setRowTopology(JetDevice jd, int startX, int startY) {
		int locDeviceX = 0;
		int locDeviceY = 0;
		int blockX = startX;
		int blockY = startY;
		
		// Scans cells left to right, then row by row, and puts the device in the centre of the
		// first cell nothing overlaps; a 60 by 40 device in the cell at (150, 100) goes to (195,
		// 130).
		while(true) {
			locDeviceX = blockX + ((blockWidth-jd.getWidth())/2);
			locDeviceY = blockY + ((blockHeight-jd.getHeight())/2);
			// check if current device location is conflict to other device
			if(jdm.intersects(new Rectangle(blockX, blockY, blockWidth, blockHeight)) == null) {
				jdm.move(jd.getDeviceIndex(), locDeviceX, locDeviceY);
				if(DEBUG)
					System.out.printf("setRowTopology :move device %d to %d,%d\n", jd.getDeviceIndex(), locDeviceX, locDeviceY);
				break;
			}
			
			Rectangle vRect = viewport.getVisibleRect();
			// The row wraps when the next cell would pass the visible width in map units: at zoom
			// 0.5 and a 1000-pixel view that width is 2000, so cells start at x = 0, 150, ...,
			// 1800, thirteen per row.
			if(blockX + 2*blockWidth > vRect.getWidth()/zoomFactor) {				
				blockX = 0;
				blockY += blockHeight;			
			} else {
				blockX += blockWidth;
			}	
			
			// Stops without moving the device once rows run past the map height; it then keeps its
			// old position.
			if(blockY > mapMaxY) {
				break;
			}
		}
	}
	
	public Rectangle getViewRect() {
	    return viewport.getViewRect();
	}
	
	void test() {
	}
	
	public void setView() {
	    if(!(this.getParent() instanceof JViewport)) {
	    	System.err.println("parent not JViewport!!");
	    	return;
	    }
	    // Besides setJViewPort, this is where the viewport field is taken from the parent.
	    viewport = (JViewport)this.getParent();
	    Rectangle vr = viewport.getViewRect();
	    int w = vr.width;
	    int h = vr.height;
	    System.out.printf("w = %d, h = %d\n", w, h);
	    // ptZero is the current view position in panel coordinates.
	    Point ptZero = SwingUtilities.convertPoint(viewport, 0,0, this);
	    System.out.printf("Point x = %d, y = %d\n", ptZero.x, ptZero.y);
	    Rectangle rect = new Rectangle(0, 0, 100, 50);
	    // Asking for a view-sized rectangle 1000 left and 600 up shifts the view by that much,
	    // clamped at the map's top-left corner; from (1500, 900) the view moves to (500, 300).
	    rect.setRect(ptZero.x - 1000, ptZero.y - 600, w, h);
	    System.out.printf("this w = %d, h = %d\n", this.getWidth(), this.getHeight());
	    this.scrollRectToVisible(rect);
	}
	
	public void selectADevice(JetDevice jd) {
		// Replaces the whole multi-selection with the one device; selectedDevice is left as it is.
		selectedVector.removeAllElements();
		selectedVector.add(jd);
		repaint();
	}

	///////////////////////////////////////////////////////////////////////////////
	//  Device Manipulation Functions
	///////////////////////////////////////////////////////////////////////////////
	/**
	 * add new device from DB info, the function runs in Swing thread.
	 * 
	 * @param info JetDeviceInfo used to add new device.
	 * @return always null, the device is added later
	 */
	public JetDevice delayAddNewDeviceFromDb(final JetDeviceInfo info){
		// Runs later on the event thread: addNewDevice may place the device by row layout, and the
		// stored coordinates from info are then handed to jdm.remoteMove.
		Runnable delayAddDeviceToMap = new Runnable() {
			public void run() {
				JetDevice jd = jt.addNewDevice(info, JetDevice.modelName2Int(info.device_model));
				jdm.remoteMove(jd.getDeviceIndex(),
						info.x,
						info.y);
			}
		};
		SwingUtilities.invokeLater(delayAddDeviceToMap);
		return null; 
	}
	
	/**
	 * add new device to MAP with unknown device type
	 * 
	 * @param index Device index in DB
	 * @param ip device ip, string format
	 * @return the device
	 */
	public JetDevice addNewDevice(int index, String ip) {
		if(DEBUG) {
			System.out.println("add index = " + index + ", ip = " +ip);
		}
		JetDeviceInfo info;
		// Only index and IP are known, so the device gets the Unknown type; all the work is in
		// addNewDevice(JetDeviceInfo, JetNetType).
		info = new JetDeviceInfo(index, ip);
		return addNewDevice(info, JetDevice.JetNetType.Unknown);
	}
	
	public JetDevice addNewDevice(int index, String ip, JetDevice.JetNetType type) {
		JetDeviceInfo info;
		info = new JetDeviceInfo(index, ip);
		return addNewDevice(info, type);
	}
	
	public synchronized JetDevice addNewDevice(JetDeviceInfo info, JetDevice.JetNetType type) {
		JetDevice jd = new JetDevice(type);
		jd.setDeviceInfo(info);
		jd.setStatus(JetDevice.JetStatus.NIL);
		jd.setIPAddress(info.device_ip);
		// A negative index means the device has no database row yet: one is created from the IP
		// and its index adopted, and a negative answer from the store returns null with nothing
		// added to jdm.
		if(jd.getDeviceIndex() <0) {
			int new_index = jdbJetDevice.addRow2JetViewDeviceTb(info.device_ip);
			if(new_index < 0) {				
				if(DEBUG)
					System.err.println("device add to DB failed!!");
				return null;
			}
			jd.setDeviceIndex(new_index);
		}
		// jdm can hold several devices for one address, which is why lookups by IP return a
		// Vector.
		jdm.add(info.device_ip, jd);
		// (0, 0) is read as no stored position, so the device goes into the first free cell from
		// (0, 100) on.
		if(jd.deviceInfo.x ==0 && jd.deviceInfo.y == 0) {
			if(DEBUG)
				System.out.println("Device "+jd.getIPAddress()+" has null coordinate!");
			setRowTopology(jd, 0, 100);
		}
		return jd;
	}

	public JetDevice addNewDevice(String ip, String picture) {
		if(DEBUG) {
			System.err.println("add , ip = " +ip);
		}
		int index;
		// Unlike the JetDeviceInfo variant this always creates a new database row, even for an IP
		// already on the map.
		JetDevice jd = new JetDevice(picture);
		jd.setDevieType(JetDevice.JetNetType.Unknown);
		jd.setStatus(JetDevice.JetStatus.NIL);
		jd.setIPAddress(ip);
		index = jdbJetDevice.addRow2JetViewDeviceTb(ip); 
		if(index < 0) {
			if(DEBUG)
				System.err.println("device add to DB failed!!");
			return null;
		}
		jd.setDeviceIndex(index);
		jdm.add(ip, jd);
		if(jd.deviceInfo.x ==0 && jd.deviceInfo.y == 0) {
			if(DEBUG)
				System.out.println("Device "+jd.getIPAddress()+" has null coordinate!");
			setRowTopology(jd, 0, 100);
		}
		return jd;
	}
	
	public JetDevice delayUpdateDeviceInfo(final String ip) {
		Runnable delayUpdateDevice = new Runnable() {
		    public void run() {
		    	updateDeviceInfo(ip);
		    }
		};
		// Lets non-Swing threads ask for a refresh; the caller always gets null back.
		SwingUtilities.invokeLater(delayUpdateDevice);
		return null;
	}
	
	public void updateDeviceInfo(String ip) {
		// Every device under that IP is reloaded by its own index.
		Vector devices = findDeviceByIP(ip);
		if(devices == null) {
			if(DEBUG)
				System.err.println(this.getClass().toString()+": can't find device "+"("+ip+") to update!!");
			return;
		}
		for(int i=0; i<devices.size(); i++) {
			JetDevice jd = (JetDevice) devices.elementAt(i);
			updateDeviceInfo(jd, ip);  
		}
	}
	
	private void updateDeviceInfo(JetDevice jd, String ip)
	{
		// Without a live database nothing is reloaded and nothing is repainted.
		if(!jdbJetDevice.isDbConnected()) {
			return;
		}
		// The row is read by index, not by IP, so a device whose address changed in the store is
		// still found.
		JetDeviceInfo jdinfo = jdbJetDevice.getRowFromJetViewDeviceTb(jd.getDeviceIndex());
		if(DEBUG)
			System.out.println("updating device info from db: ip = "+ip+" snmpStatus = "+jdinfo.snmp_status);
		jd.updateDeviceInfo(jdinfo);
		// After a change of IP the row holds the new address; the map and tree follow it.
		if (jdinfo.device_ip != null && !jdinfo.device_ip.trim().equals(ip.trim()))
			jdm.changeAddress(jd, jdinfo.device_ip.trim());
	    repaint();	
	}
	
	/**
	 * add new Connection from DB, the function run in Swing thread.
	 * 
	 * @param index1 JetDevice index in deviceMap
	 * @param port1  connection port in JetDevice.
	 * @param index2 JetDevice index in deviceMap
	 * @param port2
	 */
	public void delayAddNewConnectionFromDb(final int index1, final int port1, final int index2, final int port2, final int linkState, final int portState) {
		Runnable delayAddConnectionToMap = new Runnable() {
		    public void run() {
		    	int logPort1=0;
		    	int logPort2=0;
		    	JetDevice jd1 = jdm.get(index1);
		    	JetDevice jd2 = jdm.get(index2);
		    	// Dropped silently when either index has no device in jdm.
		    	if(jd1==null || jd2==null)
		    		return;
		    	// The store keeps interface numbers; for the two device types tested here MapUtils
		    	// turns them into the port ids the map uses, while addConnection2Map converts the
		    	// other way before writing a row.
		    	if(jd1.getDeviceType() == JetDevice.JetNetType.Lynx || jd1.getDeviceType() == JetDevice.JetNetType.RedFox)
		    		logPort1 = MapUtils.ifIndex2WestermoPortid(port1);
		    	else
		    		logPort1 = port1;
		    	if(jd2.getDeviceType() == JetDevice.JetNetType.Lynx || jd2.getDeviceType() == JetDevice.JetNetType.RedFox)
		    		logPort2 = MapUtils.ifIndex2WestermoPortid(port2);
		    	else
		    		logPort2 = port2;
		    	jt.addNewConnection(jd1, logPort1, jd2, logPort2, linkState, portState);
		    }
		};
		SwingUtilities.invokeLater(delayAddConnectionToMap);
	}
	/**
	 * add connection to the connection manager, but not update connection table DB
	 * 
	 * @param jd1
	 * @param port1
	 * @param jd2
	 * @param port2
	 * @return true : success add, 
	 * 		   false: the connection is already in MAP
	 */
	private boolean addNewConnection(JetDevice jd1, int port1, JetDevice jd2,int port2) {
		// jcm keys links by trimmed IPs and ports, and a false result means the link is already on
		// the map, which addConnection2Map relies on to avoid duplicate rows.
		JetConnection jc = new JetConnection(jd1, port1, jd2, port2);
		return jcm.add(jd1.getIPAddress().trim(), port1, jd2.getIPAddress().trim(), port2, jc);
	}
	
	/**
	 * add connection from DB to the connection manager, but not update connection table DB
	 * 
	 * @param jd1
	 * @param port1
	 * @param jd2
	 * @param port2
	 * @param linkState link link, 1 : link good, 2: broken; portState: 2 is block, 5 normal
	 * @return true : success add, 
	 * 		   false: the connection is already in MAP
	 */
	private boolean addNewConnection(JetDevice jd1, int port1, JetDevice jd2, int port2, int linkState, int portState) {
		// Same keying as the four-argument form; the states are set before adding, so the first
		// paint already shows them.
		JetConnection jc = new JetConnection(jd1, port1, jd2, port2);
		jc.setLinkStatus(linkState);
		jc.setPortStatus(portState);
		return jcm.add(jd1.getIPAddress().trim(), port1, jd2.getIPAddress().trim(), port2, jc);
	}
	/**
	 * search and get Vector Object by IP.
	 * 
	 * @param ip the ip we will search
	 * @return all device which matches this ip
	 */
	public synchronized Vector findDeviceByIP(String ip){		
		return this.jdm.get(ip);
	}
	
	void clean() {
		// Clears devices only; links stay in jcm until removeAllConnection.
		jdm.removeAll();
	}

    public void setCurrentLocale() {
    	// Telnet, SSH and Ping keep their built-in English labels, and the backup and restore
    	// items get fixed English text below.
    	jMenuItemFastScan.setText(NMSResource.getUIString("fastscan"));
    	jMenuItemScanNetwork.setText(NMSResource.getUIString("scannetwork"));
    	jMenuItemAutoTopology.setText(NMSResource.getUIString("auto_topology"));
		jMenuItemLineUpAll.setText(NMSResource.getUIString("lineupall"));
		jMenuItemDelete.setText(NMSResource.getUIString("delete"));
		jMenuItemLineDelete.setText(NMSResource.getUIString("delete"));
		jMenuItemWeb.setText(NMSResource.getUIString("webbrowser"));
		jMenuItemSnmp.setText(NMSResource.getUIString("snmpbrowser"));
		jMenuItemSelectAll.setText(NMSResource.getUIString("select_all_devices"));
		jMenuItemRefresh.setText(NMSResource.getUIString("refresh"));
		jMenuItemChangeDeviceName.setText(NMSResource.getUIString("change_device_name"));
    	jMenuItemManualAddConn.setText(NMSResource.getUIString("add_new_connection"));
    	jMenuItemMSRGroupSetup.setText(NMSResource.getUIString("msr_group_setup"));
		jMenuItemBackupCfg.setText("Backup Config");
		jMenuItemRestoreCfg.setText("Restore Config");
	}

    /**
	 * Create Topology popup menu
	 */
	void initMapPopUpMenu() {
		mapPopup = new JPopupMenu();
		// Debug-only listener that logs the command; the real work goes through the adapter added
		// to each item.
		ActionListener menuListener = new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if (DEBUG)
					System.out.println("Popup menu item ["
							+ event.getActionCommand() + "] was pressed.");
			}
		};

		// An exception here stops building the later items, but the label, border and listeners
		// below are still set.
		try {
			ImageIcon fastScan = NMSResource.getIcon("fast_scan");
			mapPopup.add(jMenuItemFastScan = new JMenuItem("Fast Scan", fastScan));
			jMenuItemFastScan.addActionListener(new JetTopology_jMenuItemTopology_actionAdapter(this));
			jMenuItemFastScan.setHorizontalTextPosition(SwingConstants.RIGHT);	        
			jMenuItemFastScan.addActionListener(menuListener);

			mapPopup.add(jMenuItemScanNetwork = new JMenuItem("Scan Network", NMSResource.getIcon("scan_network")));
			jMenuItemScanNetwork.addActionListener(new JetTopology_jMenuItemTopology_actionAdapter(this));
			jMenuItemScanNetwork.setHorizontalTextPosition(SwingConstants.RIGHT);	        
			jMenuItemScanNetwork.addActionListener(menuListener);
			
			mapPopup.addSeparator();

			ImageIcon web = NMSResource.getIcon("web.png");
			mapPopup.add(jMenuItemAutoTopology = new JMenuItem("Auto Topology", web));
			jMenuItemAutoTopology.addActionListener(new JetTopology_jMenuItemTopology_actionAdapter(this));
			jMenuItemAutoTopology.setHorizontalTextPosition(SwingConstants.RIGHT);

			mapPopup.add(jMenuItemLineUpAll = new JMenuItem("Line up all Devices"));
			jMenuItemLineUpAll.addActionListener(new JetTopology_jMenuItemTopology_actionAdapter(this));
			jMenuItemLineUpAll.setHorizontalTextPosition(SwingConstants.RIGHT);	        
			jMenuItemLineUpAll.addActionListener(menuListener);
			
			mapPopup.add(jMenuItemSelectAll = 	new JMenuItem("Select all Devices"));
			jMenuItemSelectAll.addActionListener(new JetTopology_jMenuItemTopology_actionAdapter(this));
			jMenuItemSelectAll.setHorizontalTextPosition(SwingConstants.RIGHT);
			jMenuItemSelectAll.addActionListener(menuListener);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		mapPopup.setLabel("mapmenu");
		mapPopup.setBorder(new BevelBorder(BevelBorder.RAISED));
		mapPopup.addPopupMenuListener(new PopupPrintListener());
		// Each init method registers its own MousePopupListener, and every one of them checks all
		// three popups.
		addMouseListener(new MousePopupListener());
	}

	/**
	 * Create device popup menu
	 */
	void initDevicePopUpMenu() {
		devicePopup = new JPopupMenu();
		ActionListener menuListener = new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if (DEBUG)
					System.out.println("Popup menu item ["
							+ event.getActionCommand() + "] was pressed.");
			}
		};

		try {
			ImageIcon delete = NMSResource.getIcon("delete.gif");
			devicePopup.add(jMenuItemDelete = new JMenuItem("Delete", delete));
			jMenuItemDelete.addActionListener(new JetTopology_jMenuItemDevice_actionAdapter(this));
			jMenuItemDelete.setHorizontalTextPosition(SwingConstants.RIGHT);
			devicePopup.addSeparator();
			devicePopup.add(jMenuItemWeb = new JMenuItem("Web Browser", NMSResource.getIcon("web.png")));
			jMenuItemWeb.setHorizontalTextPosition(SwingConstants.RIGHT);
			jMenuItemWeb.addActionListener(new JetTopology_jMenuItemDevice_actionAdapter(this));
			devicePopup.add(jMenuItemSnmp = new JMenuItem("SNMP Browser", NMSResource.getIcon("snmp")));
			jMenuItemSnmp.setHorizontalTextPosition(SwingConstants.RIGHT);
			jMenuItemSnmp.addActionListener(new JetTopology_jMenuItemDevice_actionAdapter(this));
			devicePopup.add(jMenuItemTelnet = new JMenuItem("Telnet", NMSResource.getIcon("console.gif")));
			jMenuItemTelnet.setHorizontalTextPosition(SwingConstants.RIGHT);	        
			jMenuItemTelnet.addActionListener(new JetTopology_jMenuItemDevice_actionAdapter(this));
			devicePopup.add(jMenuItemSsh = new JMenuItem("SSH", NMSResource.getIcon("console.gif")));
			jMenuItemSsh.setHorizontalTextPosition(SwingConstants.RIGHT);	        
			jMenuItemSsh.addActionListener(new JetTopology_jMenuItemDevice_actionAdapter(this));
			
			devicePopup.addSeparator();			
			devicePopup.add(jMenuItemPing = new JMenuItem("Ping"));
			jMenuItemPing.setHorizontalTextPosition(SwingConstants.RIGHT);	        
			jMenuItemPing.addActionListener(new JetTopology_jMenuItemDevice_actionAdapter(this));
			devicePopup.add(jMenuItemRefresh = new JMenuItem("Refresh"));
			jMenuItemRefresh.setHorizontalTextPosition(SwingConstants.RIGHT);	        
			jMenuItemRefresh.addActionListener(new JetTopology_jMenuItemDevice_actionAdapter(this));

			devicePopup.add(jMenuItemChangeDeviceName = 	new JMenuItem("Change Device Name"));
			jMenuItemChangeDeviceName.setHorizontalTextPosition(SwingConstants.RIGHT);	        
			jMenuItemChangeDeviceName.addActionListener(new JetTopology_jMenuItemDevice_actionAdapter(this));

			devicePopup.add(jMenuItemManualAddConn = new JMenuItem("Add Connection"));
			jMenuItemManualAddConn.setHorizontalTextPosition(SwingConstants.RIGHT);	        
			jMenuItemManualAddConn.addActionListener(new JetTopology_jMenuItemDevice_actionAdapter(this));
			jMenuItemManualAddConn.addActionListener(menuListener);

			// Created and wired first, then added, so the menu order follows the add calls.
			jMenuItemMSRGroupSetup = new JMenuItem("MSR Group Setup");
			jMenuItemMSRGroupSetup.setHorizontalTextPosition(SwingConstants.RIGHT);	        
			jMenuItemMSRGroupSetup.addActionListener(new JetTopology_jMenuItemDevice_actionAdapter(this));
			jMenuItemMSRGroupSetup.addActionListener(menuListener);
			devicePopup.add(jMenuItemMSRGroupSetup);
			
			
			jMenuItemBackupCfg = new JMenuItem("Backup Config");
			jMenuItemBackupCfg.setHorizontalTextPosition(SwingConstants.RIGHT);	        
			jMenuItemBackupCfg.addActionListener(new JetTopology_jMenuItemDevice_actionAdapter(this));
			jMenuItemBackupCfg.addActionListener(menuListener);
			
			jMenuItemRestoreCfg = new JMenuItem("Restore Config");
			jMenuItemRestoreCfg.setHorizontalTextPosition(SwingConstants.RIGHT);
			jMenuItemRestoreCfg.addActionListener(new JetTopology_jMenuItemDevice_actionAdapter(this));
			jMenuItemRestoreCfg.addActionListener(menuListener);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		devicePopup.setLabel("menu");
		devicePopup.setBorder(new BevelBorder(BevelBorder.RAISED));
		devicePopup.addPopupMenuListener(new PopupPrintListener());
		addMouseListener(new MousePopupListener());
	}

	/**
	 * Create Line setting popup menu
	 */
	void initLinePopUpMenu() {
		// Holds only Delete; checkPopup opens it when the pointer is on a link and
		// selectedConnection is set.
		connPopup = new JPopupMenu();
		
		try {
			ImageIcon delete = NMSResource.getIcon("delete.gif");			
	        connPopup.add(jMenuItemLineDelete = new JMenuItem("Delete", delete));
	        jMenuItemLineDelete.addActionListener(new JetTopology_jMenuItemLine_actionAdapter(this));
	        jMenuItemLineDelete.setHorizontalTextPosition(SwingConstants.RIGHT);
	        
	    } catch (Exception ex) {
	        ex.printStackTrace();
	    }	    
	    connPopup.setLabel("menu");
	    connPopup.setBorder(new BevelBorder(BevelBorder.RAISED));
	    connPopup.addPopupMenuListener(new PopupPrintListener());
	    addMouseListener(new MousePopupListener());
	}
	
	/**
	 * The popup trigger comes on press on some platforms and on release on others, so all three
	 * mouse events are checked.
	 */
	class MousePopupListener extends MouseAdapter {
		public void mousePressed(MouseEvent e) {
			checkPopup(e);
		}

		public void mouseClicked(MouseEvent e) {
			checkPopup(e);
		}

		public void mouseReleased(MouseEvent e) {
			checkPopup(e);
		}

		private void checkPopup(MouseEvent e) {

			if (e.isPopupTrigger()) {
				// Popups are placed in screen pixels, but hit tests use map units: at zoom 0.5 a
				// click at (100, 60) tests map point (200, 120).
				Point mousePoint = new Point((int)(e.getX()/zoomFactor), (int) (e.getY()/ zoomFactor));
				JetDevice jd = jdm.contains(mousePoint);
				// The device menu needs both a device under the pointer and a non-empty selection;
				// getSelectedVector may move selectedDevice into selectedVector as a side effect.
				if(jd!=null && !getSelectedVector().isEmpty()) {					
					devicePopup.show(JetTopology.this, e.getX(), e.getY());					
					return;
				}
				
				JetConnection jc = jcm.contains(mousePoint);
				// Device hits win over links, and links over the map menu.
				if(jc!=null && selectedConnection !=null) {					
					connPopup.show(JetTopology.this, e.getX(), e.getY());					
					return;
				}
							
				// The map menu opens only in edit mode, and only when neither earlier menu opened.
				if(isEditMode) {
					mapPopup.show(JetTopology.this, e.getX(), e.getY());
				}
			}
		}
	}

	/**
	 * Logs popup visibility changes when DEBUG is on; it changes no state.
	 */
	class PopupPrintListener implements PopupMenuListener {
		public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
			if (DEBUG)
				System.out.println("Popup menu will be visible!");
		}

		public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
			if (DEBUG)
				System.out.println("Popup menu will be invisible!");
		}

		public void popupMenuCanceled(PopupMenuEvent e) {
			if (DEBUG)
				System.out.println("Popup menu is hidden!");
		}
	}

	/** 
	 * returns true if control key is pressed
	 */
	private boolean ctrlKeyPressed(MouseEvent e) {
		if((e.getModifiers() & InputEvent.CTRL_MASK) > 0) 
			return true;  
		return false;
	}

	public void mousePressed(MouseEvent e) {

		// Right presses are left to MousePopupListener, so they never change the selection.
		if(SwingUtilities.isRightMouseButton(e)) {
			return;
		}
		
		if (DEBUG)
			System.err.println("On mousePressed");
		// Focus is taken so the Ctrl+A shortcut in keyPressed works after any click.
		this.requestFocusInWindow();

		// A plain press starts a new selection; with Ctrl the device grabbed by the previous press
		// is added to selectedVector first.
		if(!ctrlKeyPressed(e))  {
			selectedVector.removeAllElements();
			selectedDevice = null;
		} else {
			if(selectedDevice!=null) {
				selectedVector.addElement(selectedDevice);
			}
		}

		Point mousePoint = new Point((int)(e.getX()/zoomFactor), (int) (e.getY()/ zoomFactor));

		selectedDevice = null;

		JetDevice j = jdm.contains(mousePoint);
		if(j!=null) {	
			if(DEBUG) {
				System.out.println("selected device = " + j.getDeviceIndex() + "--" + j.getIPAddress());
			}
			
			/*we have to calculate last_x and last_y. 
			 *if the device moves, we can decide how much it moved.
			 */
			j.last_x = j.x - (int) mousePoint.getX();
			j.last_y = j.y - (int) mousePoint.getY();
			// Example at zoom 1: a device at (180, 100) pressed at (200, 120) stores offset (-20,
			// -20), and a drag to (300, 220) puts it at (280, 200).
			updateLocation(e, j);
			selectedDevice = j;
			// A hit ends here even outside edit mode, so devices can be selected there but not
			// dragged.
			return;
		}
		
		// Outside edit mode an empty-space press only clears the selection; in edit mode it starts
		// a rubber band.
		if(isEditMode == false)
		  return;
		
		this.setCursor(mc);
		selectStart = mousePoint;
		selectRect = new Rectangle ();
		repaint();
	}

	public void mouseDragged(MouseEvent e) {

		// Drags do nothing outside edit mode or with any button but the left.
		if(isEditMode == false)
			return;
		
		if(!SwingUtilities.isLeftMouseButton(e)) {
			return;
		}

		int mouseX = (int) (e.getX() / zoomFactor);
		int mouseY = (int) (e.getY() / zoomFactor);
		// A grabbed device follows the pointer; otherwise the rubber band is resized.
		if (selectedDevice != null) {
			updateLocation(e, selectedDevice);
			return;
		}

		if(selectRect != null)
		{
			// All four cases give x and y as the smaller of start and pointer, and width and
			// height as the distances: from (200, 200) to (150, 260) the box is (150, 200, 50,
			// 60).
			if(selectStart.x<=mouseX && selectStart.y<=mouseY) 
				selectRect.setRect(selectStart.x, selectStart.y, Math.abs(mouseX-selectStart.x), Math.abs(mouseY-selectStart.y));
			else if(selectStart.x<=mouseX && selectStart.y>mouseY)
				selectRect.setRect(selectStart.x, mouseY, Math.abs(mouseX-selectStart.x), Math.abs(mouseY-selectStart.y));
			else if(selectStart.x>mouseX && selectStart.y<=mouseY)
				selectRect.setRect(mouseX, selectStart.y, Math.abs(mouseX-selectStart.x), Math.abs(mouseY-selectStart.y));
			else if(selectStart.x>mouseX && selectStart.y>mouseY)
				selectRect.setRect(mouseX, mouseY, Math.abs(mouseX-selectStart.x), Math.abs(mouseY-selectStart.y));
		}
		repaint();
	}

	public void mouseReleased(MouseEvent e) {
		// Outside edit mode a release changes nothing, so a device selected there stays in
		// selectedDevice.
		if(isEditMode == false)
			return;
		
		if(SwingUtilities.isRightMouseButton(e)) {
			return;
		}
		
		if (DEBUG)
			System.err.println("On mouseReleased");
		this.setCursor(dc);
		if (selectedDevice != null) {
			// The last pointer position is applied, then jdm.move records it; moves during the
			// drag only touched the device itself.
			updateLocation(e, selectedDevice);
			jdm.move(selectedDevice.getDeviceIndex(), selectedDevice.x, selectedDevice.y);
			// With Ctrl the device joins the multi-selection and selectedDevice is cleared, so the
			// next Ctrl press does not add it a second time.
			if(ctrlKeyPressed(e)) {
				selectedVector.addElement(selectedDevice);		
				selectedDevice = null;
				if(DEBUG) {				
					for (JetDevice j: selectedVector) {
						System.out.println(j.deviceInfo.device_ip);
					}
				}
				return;
			}			
			return;
		}
		

		// With Ctrl the devices inside the box are appended to the selection; without it
		// selectedVector becomes the Vector jdm.insides returns.
		if(selectRect != null) {
			if(ctrlKeyPressed(e))
				selectedVector.addAll(jdm.insides(selectRect));
			else
				selectedVector = jdm.insides(selectRect);

			if(DEBUG && selectedVector.size()>0) {
				System.out.println("Number of devices selected:" + selectedVector.size());
			}
			selectRect = null;
			repaint();
		}
	}

	public void mouseMoved(MouseEvent e) {
		;
	}

	public void mouseClicked(MouseEvent e) {;}
	public void mouseExited(MouseEvent e) {;}
	public void mouseEntered(MouseEvent e) {;}

	/**
	 * Moves the device by the offset stored on press, clamps it into the map, redraws its links
	 * and repaints; it does not record the position in jdm.
	 */
	public void updateLocation(MouseEvent e, JetDevice j) {
		Point mousePoint = new Point((int)(e.getX()/zoomFactor), (int) (e.getY()/ zoomFactor));
		j.setLocation(j.last_x + (int)mousePoint.getX() , j.last_y + (int)mousePoint.getY() );
		isDeviceInMap(j);
		j.updateConnection();
		repaint();
	}

	public void paintComponent(Graphics g) {
		// Skipped for PDF output so only the map is drawn, without the panel's own background.
		if(!g2pdf)
	  		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g.create();		
		Dimension dim = new Dimension(mapMaxX, mapMaxY);
		int w = (int) dim.getWidth();
		int h = (int) dim.getHeight();
		// area always matches the map size, so isDeviceInMap can clamp only after the first paint.
		if (area == null) {
			area = new Rectangle(dim);
		} else {
			area.setSize(dim);
		}
		if (firstTime) {
			firstTime = false;
		}
		g2.setPaint(Color.white);
		// The white fill covers the whole map at full size, before scaling, so zooming leaves no
		// unpainted margins.
		g2.fillRect(0, 0, w, h);		
		
		if (!g2pdf) {
			// The clip size of each screen paint is kept for getPreferredSize; PDF painting leaves
			// the screen values alone.
			Rectangle rect = (Rectangle) g2.getClip();
			if(rect!=null) {
				clipX = rect.width;
				clipY = rect.height;
			}			
		}
		
		/* Map background image can displayed two case:
		 *   1. if visible view port isn't fully occupied, then perform background image scale to fit view port. 
		 *   2. if visible view port is fully occupied, then draw the original size background image.
		 */ 
		Rectangle vRect = viewport.getVisibleRect();
		// The background is drawn before g2.scale, so zoom never resizes it; an image larger than
		// the visible rect in either direction is stretched to exactly that rect on every paint,
		// otherwise it is drawn at its own size at the origin.
		if(vRect.width >= NMSMainFrame.systemPreferences.mapBackgroundImage.getIconWidth() && 
		   vRect.height >= 	NMSMainFrame.systemPreferences.mapBackgroundImage.getIconHeight() )		    
		{			
			Image img = NMSMainFrame.systemPreferences.mapBackgroundImage.getImage();
			g2.drawImage(img, 0, 0, null);			
		}
		else
		{
			Image img =new ImageIcon(MapUtils.ResizeImage(NMSMainFrame.systemPreferences.mapBackgroundImage, vRect.width, vRect.height)).getImage();
			g2.drawImage(img, 0, 0, null);
		}
		
		// From here on everything is drawn in map units.
		g2.scale(zoomFactor, zoomFactor);
		
		if(DEBUG) {
			Iterator rit = ringVector.iterator();
			while (rit.hasNext()) {
				JetRing ring = (JetRing) rit.next();
				g2.setPaint(Color.red);
				g2.draw (new Ellipse2D.Double (ring.centerX-ring.radius+50, ring.centerY-ring.radius+50, ring.radius*2, ring.radius*2));
			}	
			
			Iterator tit = treeVector.iterator();
			while (tit.hasNext()) {
				Rectangle tRect = (Rectangle) tit.next();
				g2.draw(tRect);
			}
		}
		
		if(DEBUG) {	
			Line2D line = new Line2D.Double();
			Point2D pt1 = null, pt2 = null;
			int offset = 0;
			Stroke thindashed1 = new BasicStroke(0.30f);
			g2.setPaint(new Color(96,96,148));
			g2.setStroke(thindashed1);
			// Debug grid lines every 100 down and every 150 across, the same as the layout cells.
			for(offset = 100; offset<h; offset+=100) {
				pt1 = new Point2D.Double(0, offset);
				pt2 = new Point2D.Double(w, offset);
				line.setLine(pt1, pt2);
				g2.draw(line);
			}
			for(offset = 150; offset<w; offset+=150) {
				pt1 = new Point2D.Double(offset, 0);
				pt2 = new Point2D.Double(offset, h);
				line.setLine(pt1, pt2);
				g2.draw(line);
			}
		}
		// Devices are painted bucket by bucket in jdm's map, in that map's iteration order.
		Iterator<?> it = jdm.getDeviceMap().values().iterator();		
		while(it.hasNext()) {
			Vector<?> v = (Vector<?>) it.next();
			Iterator<?> itr = v.iterator();
			while (itr.hasNext()) {
				JetDevice j = (JetDevice) itr.next();
				j.paintComponent(g2, this);
			}
		}
		
		if (selectedDevice != null) {
			drawHighlightSquares(g2, selectedDevice.getBounds2D());
		}
		if(selectedVector.size() >0) {
			for(int i=0; i<selectedVector.size(); i++){
				JetDevice j = selectedVector.elementAt(i);
				drawHighlightSquares(g2, j.getBounds2D());
			}
		}
		if (boundingRec != null) {
			drawHighlightSquares(g2, boundingRec);
		}
		// Cleared after use, so a bounding box must be set again before each repaint that should
		// show it.
		boundingRec = null;

		// Links are painted after devices, so lines lie on top of icons.
		jcm.paintAllConnection(g2);
		if(selectedConnection != null) {
			selectedConnection.drawHighlightSquares(g2);
		}

		g2.setPaint(Color.black);
		//draw drag reticle
	    Stroke thindashed = new BasicStroke(2.0f,
	    		BasicStroke.CAP_BUTT,
	    		BasicStroke.JOIN_BEVEL,
	    		1.0f,
	    		new float[]{8, 3, 2, 3},
	    		0.0f);
	    
	    g2.setStroke(thindashed);
		if(selectRect != null)
			g2.draw(selectRect);
		// g2 came from g.create(), so disposing it leaves the caller's Graphics usable.
		g2.dispose();
	}

	public void drawHighlightSquares(Graphics2D g2D, Rectangle2D r) {
		double x = r.getX();
		double y = r.getY();
		double w = r.getWidth();
		double h = r.getHeight();

		g2D.setStroke(new BasicStroke(2.0f));
		g2D.setPaint(Color.ORANGE);
		// Eight 6 by 6 squares centred on the corners and edge midpoints; for a box at (10, 20)
		// sized 60 by 40 the top-left square spans (7, 17) to (13, 23).
		g2D.fill(new Rectangle2D.Double(x-3, y-3, 6, 6));
		g2D.fill(new Rectangle2D.Double(x+(w*0.5)-3, y-3, 6, 6));
		g2D.fill(new Rectangle2D.Double(x+w-3, y-3, 6, 6));


		g2D.fill(new Rectangle2D.Double(x-3, y+(h*0.5)-3, 6, 6));
		g2D.fill(new Rectangle2D.Double(x+w-3, y+(h*0.5)-3, 6, 6));

		g2D.fill(new Rectangle2D.Double(x-3, y+h-3, 6, 6));
		g2D.fill(new Rectangle2D.Double(x+(w*0.5)-3, y+h-3, 6, 6));
		g2D.fill(new Rectangle2D.Double(x+w-3, y+h-3, 6, 6));
	}

	public boolean isDeviceInMap(JetDevice j) {
		if (area == null) return false;
		// Returns false whenever the device had to be moved back inside. Until the first paint,
		// area is null, so nothing is clamped. With a map width of 8030, a 60-wide device at x =
		// 8000 is moved to 7970.
		if (area.contains(j.x, j.y,j.getWidth(),j.getHeight())) {
			return true;
		}
		int new_x = j.x;
		int new_y = j.y;

		if (j.x + j.getWidth()  > area.getWidth()) {
			new_x = (int) area.getWidth() - j.getWidth();
		}
		if (j.x < 0) {
			new_x = 0;
		}
		if (j.y + j.getHeight() > area.getHeight()) {
			new_y = (int) area.getHeight() - j.getHeight();
		}
		if (j.y < 0) {
			new_y = 0;
		}
		j.setLocation(new_x, new_y);

		return false;
	}

	/**
	 * create a swing work thread to run the LLDP Scan.
	 * this function doesn't do scan in Swing Thread.
	 */
	public void lldpScanWorkerManual() {
		// doTopologyGenManual runs on a background thread; its returned string is the worker's
		// result, and the field keeps only the newest worker.
		worker = new SwingWorker() {
			protected Object doInBackground() throws Exception {
				return jt.doTopologyGenManual();
			}
		};
		worker.execute();
	}

		
	public void addConnection2Map(String ip1, int port1, String ip2, int port2) {
		int ifIndex1=0, ifIndex2=0;
		Vector<?> v1 = jdm.get(ip1);
		Vector<?> v2 = jdm.get(ip2);
		// Nothing is added unless both IPs have at least one device; with several devices on an IP
		// the first one is used.
		if ((v1==null) || (v2==null)) {
			return;
		}
		
		if ((v1.size()==0) || (v2.size()==0))
			return;
		JetDevice jd1, jd2;
		
		jd1 = (JetDevice) v1.elementAt(0);
		jd2 = (JetDevice) v2.elementAt(0);
		
		// For the two device types tested, the port id is converted to an interface number for the
		// database row only; the map link keeps the port ids, and delayAddNewConnectionFromDb
		// converts back when loading.
		if(jd1.getDeviceType() == JetDevice.JetNetType.Lynx || jd1.getDeviceType() == JetDevice.JetNetType.RedFox)
			ifIndex1 =  MapUtils.portid2WestermoIfIndex(port1); 
		else
			ifIndex1 = port1;
		
		if(jd2.getDeviceType() == JetDevice.JetNetType.Lynx || jd2.getDeviceType() == JetDevice.JetNetType.RedFox)
			ifIndex2 = MapUtils.portid2WestermoIfIndex(port2);
		else
			ifIndex2 = port2;

		// The row is written only when jcm accepted a new link, so repeating a scan adds no
		// duplicate rows.
		if (addNewConnection(jd1, port1, jd2, port2)){
			if(DEBUG) {
				System.out.println("index1 = " + jd1.getDeviceIndex() + ", index2 = " + jd2.getDeviceIndex());
			}
			JetDbJetDevice.jetviewConnTable.insertRow2JetViewConnTable(
					null,
					0,
					jd1.getDeviceIndex(),
					ifIndex1,
					0,
					jd2.getDeviceIndex(),
					ifIndex2,
					0, 0, 0,
					jd1.deviceInfo.device_ip,
					jd2.deviceInfo.device_ip
					);
		}
	}
	
	public void addConnectionByLldpTable () {		
		// Same LLDP pass as the first half of doTopologyGenManual, without the ring pass and
		// without notifying the client.
		Iterator<?> it = jdm.getAllIpSet().iterator();
		while(it.hasNext()) {
			String k = (String) it.next();
			if(DEBUG)
				System.out.println("key = (" + k + ")");
			if(jdbJetDevice.isDbConnected()) {
				// Each peer entry pairs a local port with a peer address and port; with the
				// database down only a message per device is printed.
				Vector vp = JetDbJetDevice.lldpTable.getPeerAddress(k);
				if (vp!=null ){					
					Iterator itv = vp.iterator();
					while(itv.hasNext()) {
						JetLldpPortPair pair = (JetLldpPortPair) itv.next();;
						if(DEBUG)
							System.out.println("DB Peer found "+k+":"+pair.getLocalPort()+" -- "+pair.getPeerAddr()+":"+pair.getPeerPort());
						// skip entries whose peer is the device itself
						if(k.trim().compareToIgnoreCase(pair.getPeerAddr().trim()) == 0)
							continue;
						this.addConnection2Map(k, pair.getLocalPort(), pair.getPeerAddr(), pair.getPeerPort());
					}
				}
			}
			else
				System.err.println("Can't get device pair");
		}
	}
	
	Object doTopologyGenManual() {
		String k = null;
		// Runs on the worker thread from lldpScanWorkerManual: it first adds links from the LLDP
		// table, then marks blocked ring ports, then tells the client the topology changed.
		Iterator<?> it = jdm.getAllIpSet().iterator();
		while(it.hasNext()) {
			k = (String) it.next();
			if(DEBUG)
				System.out.println("key = (" + k + ")");
			if(jdbJetDevice.isDbConnected()) {
				Vector vp = JetDbJetDevice.lldpTable.getPeerAddress(k);
				if (vp!=null ){					
					Iterator itv = vp.iterator();
					while(itv.hasNext()) {
						JetLldpPortPair pair = (JetLldpPortPair) itv.next();
						if(DEBUG)
							System.out.println("DB Peer found "+k+":"+pair.getLocalPort()+" -- "+pair.getPeerAddr()+":"+pair.getPeerPort());
						// skip entries whose peer is the device itself
						if(k.trim().compareToIgnoreCase(pair.getPeerAddr().trim()) == 0)
							continue;
						this.addConnection2Map(k, pair.getLocalPort(), pair.getPeerAddr(), pair.getPeerPort());
					}
				}
			}
			else
				System.err.println("Can't get device pair");
		}
		//  Mark MSR blocking ports
		// clear ringVector, in default
		ringVector.clear();
		double bottomY = 0;
		jdm.getAllDeviceIdVector();

		// Each ring entry is a Vector of ring id and MAC string, which together select the members
		// and the blocking-port detail.
		Vector rings = JetDbJetDevice.msrTable.getRingList();
		Iterator rit = rings.iterator();
		while(rit.hasNext()) {
			Vector v = (Vector)rit.next();
			int ringId = (int)v.elementAt(0);
			String rmMac = (String)v.elementAt(1);
			System.out.println("------------------ MSR "+ringId+" ----------------------");
			System.out.printf("MSR (%d) MAC = %s\n", ringId, rmMac);
			
			Vector<Integer> devices = jdbJetDevice.getMSRMemberList(ringId, rmMac);
			Vector<JetConnection> allLink = jcm.getAll();
			// The ordered member list is only printed, in debug mode.
			LinkedList<Integer> orderedDeviceList = MapUtils.getOrderedDeviceList(devices, allLink);
			
			if (DEBUG) {
				System.out.printf("Devices in the ring: ");
				for(Iterator itDevice = orderedDeviceList.iterator(); itDevice.hasNext();)
					System.out.printf("%d, ", itDevice.next());
				System.out.printf("\n");
			}

			Vector rmDetail = jdbJetDevice.getMSRBlockingPortList(ringId, rmMac);
			// The detail holds the device index first and the port bitmask second; shorter results
			// are skipped.
			if (rmDetail.size()>1) {
				int rmIndex = (int) rmDetail.elementAt(0);
				// colon separated hex bytes, one bit per port, most significant bit first
				String rmBlockingPorts = (String) rmDetail.elementAt(1);
				StringTokenizer st2 = new StringTokenizer(rmBlockingPorts, ":");
				int base = 0;
				while (st2.hasMoreTokens()) {
					String strBlockPort = st2.nextToken();
					byte b = (byte) Integer.parseInt(strBlockPort, 16);				
					// Example: tokens 41:80 mark ports 2 and 8 (0x41 is 0100 0001) and port 9 (the
					// top bit of the second byte, base 8).
					for(int i=0;i<8;i++) {
						if((0x80 >> i & (b & 0xff)) >0) {
							int blockingPort = base+i+1;
							System.out.println("port "+blockingPort+" is blocked");
							// Only a port that already has a link on the map is marked, both in
							// the map and in the stored row, with status 2.
							JetConnection jc = jcm.get(rmIndex, blockingPort);
							if(jc!=null) {
								jc.setPortStatus(2);
								String rmAddress = jdm.get(rmIndex).getIPAddress();
								JetDbJetDevice.jetviewConnTable.updatePortStatus(rmAddress, blockingPort, 2);
							}
						}
					}
					base +=8;
				}
			}			
			
			System.out.println("------------------ MSR End ----------------------");
		}
		// Sent once after all rings, whether or not anything changed.
		client.topoChange(0);
		return "done";
	}
	
	public void doAutoTopology() {
		// The dialog is built once and reused; size, texts and position are refreshed on each
		// show.
		if(autoTopologyDialog == null) {
			autoTopologyDialog = new AutoTopologyDialog(m_mainFrame);
		}    	    	
		autoTopologyDialog.pack();
		autoTopologyDialog.setCurrentLocale();		
		autoTopologyDialog.setLocationRelativeTo(m_mainFrame);
		autoTopologyDialog.setVisible(true);
	}
	
	public void doNetworkScan() {		
		if(deleteInProgress)
			return;
		if(scanNetworkDialog == null) {
			scanNetworkDialog = new ScanNetworkDialog(m_mainFrame, this);
		}
		scanNetworkDialog.pack();
		scanNetworkDialog.setCurrentLocale();		
		scanNetworkDialog.setLocationRelativeTo(m_mainFrame);
		scanNetworkDialog.setVisible(true);
	}
	
	public void doManualAddConnection () {
		// Reads selectedVector directly, so a lone selectedDevice is not folded in and fails the
		// first check; exactly two devices must be selected.
		if (selectedVector.isEmpty()) {
			Preferences.showMessage(m_mainFrame, JOptionPane.WARNING_MESSAGE, NMSResource.getUIString("emsg_not_select_device"));
			return;
		}
		if (selectedVector.size()!= 2) {
			for (JetDevice j: selectedVector) {
				System.out.println(j.deviceInfo.device_ip);				
			}
			Preferences.showMessage(m_mainFrame, JOptionPane.WARNING_MESSAGE, NMSResource.getUIString("emsg_not_select_2device"));
			return;
		}
		
		if(manualAddConnectionDialog == null) {
			manualAddConnectionDialog = new ManualAddConnectionDialog(m_mainFrame);
		}
		// The two devices go to the dialog in selection order.
		manualAddConnectionDialog.setConnectedDevices(selectedVector.elementAt(0), selectedVector.elementAt(1));
		manualAddConnectionDialog.pack();		
		manualAddConnectionDialog.setLocationRelativeTo(m_mainFrame);
		manualAddConnectionDialog.setVisible(true);
	}

	public void doMSRGroupSetup () {
		String ip;
		// getSelectedVector may move selectedDevice into selectedVector, so the refresh below sees
		// it as part of the multi-selection.
		Vector<JetDevice> selectedDevices = this.getSelectedVector();
		if (selectedDevices.isEmpty()) {
			Preferences.showMessage (
					m_mainFrame,
					JOptionPane.WARNING_MESSAGE,
					NMSResource.getUIString("emsg_not_select_device")
					);
			return;
		}

		/* refresh selected device's status
		 * 
		 * we don't know if ICMP is failure when we open MSR Setup dialog.
		 * here, we perform device refresh command to update device info
		 */
		this.doDeviceRefresh();
		
		/* check member ip,  
		 * it is not allowed to have same ip devices in the group
		 */
		String selectedDeviceList = "";
		// Each pair is compared both ways, so n devices cost n*(n-1) checks; the first duplicate
		// IP shows a warning and stops before the dialog opens.
		for (int i=0;i<selectedDevices.size();i++) {			
			ip = selectedDevices.elementAt(i).getIPAddress().trim();
			// An empty IP is only logged; two empty IPs still count as duplicates.
			if (ip.equals("")) {
				System.err.println("[" + String.valueOf(i) + "] ip of selected device is empty.");
			}
			selectedDeviceList += "[" + ip + "]"; 
			
			for (int j=0;j<selectedDevices.size();j++) {
				if (j==i)
					continue;
				
				if (selectedDevices.elementAt(j).getIPAddress().trim().equals(ip)) {
					Preferences.showMessage (
							m_mainFrame, JOptionPane.WARNING_MESSAGE,
							NMSResource.getUIString("emsg_msr_group_setup_err_same_ip")
							);
					return;
				}
			}
		}

		System.out.println("selected: " + selectedDevices.size());
		System.out.println(selectedDeviceList);
		if(msrGroupSetupDialog == null) {
			msrGroupSetupDialog = new MSRGroupSetupDialog(m_mainFrame);
		}
		msrGroupSetupDialog.setSelectedDevices(selectedDevices);
		msrGroupSetupDialog.setLocationRelativeTo(m_mainFrame);
		msrGroupSetupDialog.setVisible(true);
	}
	
	public void doFastScan () {
		if(deleteInProgress)
			return;		
		// The interface list is requested from the client before the dialog opens; a failure in
		// either step is only printed.
		try {
			client.getInterfaceList();        	
			if(jetviewDiscoveryDialog == null) {
				jetviewDiscoveryDialog = new JetViewDiscoveryDialog(m_mainFrame, jt);
			}
			jetviewDiscoveryDialog.pack();
			jetviewDiscoveryDialog.setCurrentLocale();
			jetviewDiscoveryDialog.setLocationRelativeTo(m_mainFrame);
			ringPosition = 0;
			jetviewDiscoveryDialog.setVisible(true);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	public void doServiceBackupCfg2Db () {
		if(DEBUG)
			System.err.println("doServiceBackupCfg2Db");

	   	// Besides the empty check, this call folds a lone selectedDevice into selectedVector,
	   	// which the loop below reads directly.
	   	Vector<JetDevice> selectedDevices=this.getSelectedVector();
	   	if(selectedDevices.isEmpty()) {
	   		Preferences.showMessage(m_mainFrame, JOptionPane.WARNING_MESSAGE, NMSResource.getUIString("emsg_not_select_device"));
	   		return;
	   	}

	   	// only back up devices that answer ICMP
	   	for (JetDevice j: selectedVector) {
	   		if(j.deviceInfo.icmp_status == 1)
	   			client.doCfgBackup(j.getDeviceIndex());
	   	}
	}
	
	public void doServiceRestoreCfg2Db () {
		if(DEBUG)
			System.err.println("doServiceRestoreCfg2Db");

	   	Vector<JetDevice> selectedDevices=this.getSelectedVector();
	   	if(selectedDevices.isEmpty()) {
	   		Preferences.showMessage(m_mainFrame, JOptionPane.WARNING_MESSAGE, NMSResource.getUIString("emsg_not_select_device"));
	   		return;
	   	}
	   	// Restore goes by trimmed IP to every selected device, with no ICMP filter.
	   	for (JetDevice j: selectedVector) {
	   		client.doCfgRestore(j.getIPAddress().trim());
	   	}
	}

	
	public void doManualAddDevice () {
	   	// A new dialog each time, unlike the cached dialogs above.
	   	ManualAddDeviceDialog dialog = new ManualAddDeviceDialog(m_mainFrame);
	   	dialog.pack();
	   	dialog.setLocationRelativeTo(m_mainFrame);
	   	dialog.setVisible(true);
	}
	
	public void removeAllConnection() {
		jcm.removeAll();
	    repaint();
	}
	
	public void doDeleteDevice(){
        // max allows two ticks per device: one removal tick each, then as many sync-database
        // ticks. It is read before getSelectedVector folds a lone selectedDevice in, so that case
        // gives 0 and the first tick stops the timer after removing the one device.
        int max = selectedVector.size() * 2; 
        deleteProgressDialog =
            new ProgressMonitor(m_mainFrame,
                                "Waiting for delete progress",
                                "", 0, max);

	   	// deleteVector is a clone, so removals from it and from selectedVector are done
	   	// separately.
	   	final Vector deleteVector=this.getSelectedVector();
	   	if(deleteVector.isEmpty()) {
	   		return;
	   	}
	   	deleteInProgress = true;
	   	// removes one device per timer tick
	   	deleteActivityMonitor = new Timer(500, new ActionListener() {
            int i = 1;

            public void actionPerformed(ActionEvent evt) {
            	// Trace for three devices: ticks 1 to 3 each remove one, ticks 4 to 6 show the
            	// sync note, and tick 6 pushes i to 7, stops the timer and clears
            	// deleteInProgress, about 3 s in all.
            	deleteProgressDialog.setProgress(i++);
                if (i > max ) {
                    deleteActivityMonitor.stop();
                    deleteInProgress = false;
                }

                if (deleteVector.size()==0) {
                    deleteProgressDialog.setNote("sync database");
                    return;
                }
                // Devices go from the end of the list; each is dropped from jdm by index and the
                // client is told its index and IP.
                JetDevice remove=(JetDevice)deleteVector.lastElement();
                String ip = remove.getIPAddress().trim();
                System.out.println("removing "+ip+" index "+remove.getDeviceIndex());
                deleteVector.removeElement(remove);
               	selectedVector.removeElement(remove);
				jdm.removeByIndex(remove.getDeviceIndex());
				client.removeDevice(remove.getDeviceIndex(), remove.getIPAddress().trim());
                deleteProgressDialog.setNote("deleting "+remove.getIPAddress());

                // Cancel is checked only on ticks that remove a device.
                if (deleteProgressDialog.isCanceled()) {
                	deleteInProgress = false;
                    deleteActivityMonitor.stop();
                    deleteProgressDialog.close();
                }
            }
        });
        deleteActivityMonitor.start();
	}
	
	public void doPing() {
		// The single grabbed device takes precedence over the multi-selection; doHttp, doSnmp,
		// doSsh, doTelnet, doDeviceRefresh and doDeviceNameChange make the same choice.
		if(selectedVector.isEmpty() && selectedDevice == null) {
			Preferences.showMessage(m_mainFrame, JOptionPane.WARNING_MESSAGE, NMSResource.getUIString("emsg_not_select_device"));
			return;
		}
		
		Vector<String> deviceIPs =new Vector<String> ();

		if (selectedDevice == null) {
			for (JetDevice j: selectedVector) {
				deviceIPs.addElement(j.getIPAddress().trim());
			}
		} else {
			deviceIPs.addElement(selectedDevice.getIPAddress());
		}
		NMSDeviceManagement.doPing(m_mainFrame, deviceIPs);
	}
	
	public void doHttp() {
		if(selectedVector.isEmpty() && selectedDevice ==null) {
			Preferences.showMessage(m_mainFrame, JOptionPane.WARNING_MESSAGE, NMSResource.getUIString("emsg_not_select_device"));
			return;
		}
		
		Vector<String> deviceIPs =new Vector<String> ();

		if (selectedDevice == null) {
			for (JetDevice j: selectedVector) {
				deviceIPs.addElement(j.getIPAddress().trim());
			}
		} else {
			deviceIPs.addElement(selectedDevice.getIPAddress());
		}
		NMSDeviceManagement.openWebBrowser(m_mainFrame, deviceIPs);
	}
	
	public void doSnmp() {
		if(selectedVector.isEmpty() && selectedDevice == null) {
			Preferences.showMessage(m_mainFrame, JOptionPane.WARNING_MESSAGE, NMSResource.getUIString("emsg_not_select_device"));
			return;
		}
		
		Vector<String> deviceIPs =new Vector<String> ();

		if (selectedDevice == null) {
			for (JetDevice j: selectedVector) {
				deviceIPs.addElement(j.getIPAddress().trim());
			}
		} else {
			deviceIPs.addElement(selectedDevice.getIPAddress());
		}
		NMSDeviceManagement.openSnmpBrowser(m_mainFrame, deviceIPs);
	}
	
	public void doSsh() {
		if(selectedVector.isEmpty() && selectedDevice == null) {
			Preferences.showMessage(m_mainFrame, JOptionPane.WARNING_MESSAGE, NMSResource.getUIString("emsg_not_select_device"));
			return;
		}
		
		Vector<String> deviceIPs =new Vector<String> ();

		if (selectedDevice == null) {
			for (JetDevice j: selectedVector) {
				deviceIPs.addElement(j.getIPAddress().trim());
			}
		} else {
			deviceIPs.addElement(selectedDevice.getIPAddress());
		}
		NMSDeviceManagement.openSSH(m_mainFrame, deviceIPs);
	}
	
	public void doTelnet() {
		if(selectedVector.isEmpty() && selectedDevice == null) {
			Preferences.showMessage(m_mainFrame, JOptionPane.WARNING_MESSAGE, NMSResource.getUIString("emsg_not_select_device"));
			return;
		}
		
		Vector<String> deviceIPs =new Vector<String> ();

		if (selectedDevice == null) {
			for (JetDevice j: selectedVector) {
				deviceIPs.addElement(j.getIPAddress().trim());
			}
		} else {
			deviceIPs.addElement(selectedDevice.getIPAddress());
		}
		NMSDeviceManagement.openTelnet(m_mainFrame, deviceIPs);
	}	
	
	/**
	 * Line up devices in a ring topology
	 * @param center center (x, y) of the ring
	 * @param devices device db id
	 */
	void setRingTopology(LinkedList<Integer> devices, Point2D center) {
		int[] coords = new int[2];

		double centerX = center.getX();
		double centerY = center.getY();
		
		double radius, angle, angle90 = Math.PI/2;
		int i = 0;
		// Radius is 110*n/π, so the circumference is 220 map units per device; six devices give a
		// radius of about 210 and 60° between them.
		radius = 110*devices.size()/Math.PI;
		// An empty list makes the angle infinite, but the loop then never runs.
		angle = Math.PI*2 / devices.size();
		System.out.println("MSR: count = "+devices.size()+", radius = "+radius+", angle = "+Math.toDegrees(angle));

		for (Iterator<Integer> iter = devices.iterator(); iter.hasNext(); i++) {
			int index = (int) (iter.next());

			// Device i sits at 90° + i*angle; subtracting the sine because screen y grows downward
			// puts the first device straight above the centre and the rest counter-clockwise.
			coords[0] = (int) (centerX+radius*Math.cos(i*angle+angle90));
			coords[1] = (int) (centerY-radius*Math.sin(i*angle+angle90));

			jdm.move(index, coords[0], coords[1]);
		}
	}

	void setRingBlockPort(LinkedList<Integer> devices) {
		for (Iterator<Integer> iter = devices.iterator(); iter.hasNext();) {
			iter.next().intValue();
		}
	}
	
	void setRingTopology(int count, int index) {
		int[] coords = new int[2];

		// Center of the ring, the bounding rectangle is 1024 x 768
		double centerX = 512;
		double centerY = 384;
		double radius = 150; 
		
		double angle = Math.PI*2/count;
		double angle90 = Math.PI/2;

		// Uses and advances the shared ringPosition, so slot k of count goes at 90° + k*360°/count
		// on a circle of radius 150; slot 0 lands at (512, 234).
		coords[0] = (int) (centerX+radius*Math.cos(ringPosition*angle+angle90));
		coords[1] = (int) (centerY-radius*Math.sin(ringPosition*angle+angle90));

		jdm.move(index, coords[0], coords[1]);

		jdm.get(index);
		ringPosition++;
	}
	
	public void doAutoLayoutRing() {
		if(selectedVector==null)
			return;

		ringPosition = 0;
		// Reads selectedVector directly, so a lone selectedDevice is not laid out; count is the
		// selection size, which spaces the devices evenly.
		for (JetDevice jd: selectedVector) {
			setRingTopology(selectedVector.size(), jd.getDeviceIndex());
		}
	}

	public void doDeviceRefresh() {
		if(selectedVector.isEmpty() && selectedDevice == null) {
			Preferences.showMessage(m_mainFrame, JOptionPane.WARNING_MESSAGE, NMSResource.getUIString("emsg_not_select_device"));
			return;
		}		
		Vector<String> deviceIPs =new Vector<String> ();

		if (selectedDevice == null) {
			for (JetDevice j: selectedVector) {
				// Only sends requests to the client; nothing on the map changes here.
				client.refreshDevice(j.getIPAddress().trim());
			}
		} else {
			client.refreshDevice(selectedDevice.getIPAddress());
		}
	}
	
	public void doDeviceNameChange() {		

		if(selectedVector.isEmpty() && selectedDevice == null) {
			Preferences.showMessage(m_mainFrame, JOptionPane.WARNING_MESSAGE, NMSResource.getUIString("emsg_not_select_device"));
			return;
		}
		Vector<String> deviceIPs =new Vector<String> ();

		if (selectedDevice == null) {
			for (JetDevice j: selectedVector) {
				JetSystemNameChangeFrame jetDeviceNameChangeFrame = new JetSystemNameChangeFrame(m_mainFrame, j);
				jetDeviceNameChangeFrame.setLocation(m_mainFrame.getLocation().x + 250, m_mainFrame.getLocation().y + 200);
				jetDeviceNameChangeFrame.setVisible(true);
				// The panel is disabled while a rename window is open; one window opens per
				// selected device.
				this.setEnabled(false);
			}
		} else {
			JetSystemNameChangeFrame jetDeviceNameChangeFrame = new JetSystemNameChangeFrame(m_mainFrame, selectedDevice);
			jetDeviceNameChangeFrame.setLocation(m_mainFrame.getLocation().x + 250, m_mainFrame.getLocation().y + 200);
			jetDeviceNameChangeFrame.setVisible(true);
			this.setEnabled(false);
		}
	}
	
	private void lineupAllDevices () {
		lineupAllDevices(0, 100);
	}	
	
	private void lineupAllDevices (int startX, int startY) {
		// Places every device in 150 by 100 cells from (startX, startY), wrapping rows at the
		// visible width in map units like setRowTopology but without checking for overlaps; later
		// rows start at x = 0, not startX.
		Vector allDevice = jdm.getAllDeviceVector();
		Iterator iter = allDevice.iterator();
		int locDeviceX = 0;
		int locDeviceY = 0;
		int blockX = startX;
		int blockY = startY;

		Rectangle vRect = viewport.getVisibleRect();
		// The wait cursor is shown for the whole pass; each move goes through jdm.move.
		this.setCursor(wc);
		while (iter.hasNext()) {
			JetDevice jd = (JetDevice) iter.next();			
			locDeviceX = blockX + ((blockWidth-jd.getWidth())/2);
			locDeviceY = blockY + ((blockHeight-jd.getHeight())/2);
			jdm.move(jd.getDeviceIndex(), locDeviceX, locDeviceY);
			if(blockX + 2*blockWidth > vRect.getWidth()/zoomFactor) {				
				blockX = 0;
				blockY += blockHeight;							
			} else
				blockX += blockWidth;
		}
		this.setCursor(dc);
	}


	/**
	 * line up all devices in a tree connection list.
	 * 
	 * @param root root node in the tree list.
	 * @param tree tree relationship list.
	 * @param startX lineup at x position
	 * @param startY lineup at y position,
	 * @return the tree rectangle.
	 */
	public Rectangle drawTree (int startX, int startY, int root, LinkedList<Vector<Integer>> tree) {
		int locDeviceX = 0;
		int locDeviceY = 0;
		// Local cells are 150 by 200, shadowing the fields.
		int blockWidth = 150;
		int blockHeight = 200;
		int blockX = startX;
		int blockY = startY;
		int treeMaxWidth = 0;
		int treeMaxHeight = 0;

		// The root is centred in the first cell at (startX, startY); each list in tree is one
		// level, drawn on the next row down from x = 100 whatever startX is.
		JetDevice jd = jdm.get(root);
		locDeviceX = blockX + ((blockWidth-jd.getWidth())/2);
		locDeviceY = blockY + ((blockHeight-jd.getHeight())/2);
		jdm.move(root, locDeviceX, locDeviceY);

		for (Iterator<Vector<Integer>> ti = tree.iterator(); ti.hasNext();) {
			Vector<Integer> nodes = ti.next();
			blockX = 100;
			blockY += blockHeight;
			treeMaxHeight = blockY>treeMaxHeight? blockY : treeMaxHeight;
			for (Iterator<Integer> iter = nodes.iterator(); iter.hasNext();) {
				Integer n = iter.next();

				jd = jdm.get(n.intValue());
				locDeviceX = blockX + ((blockWidth-jd.getWidth())/2);
				locDeviceY = blockY + ((blockHeight-jd.getHeight())/2);
				jdm.move(n.intValue(), locDeviceX, locDeviceY);

				blockX += blockWidth;
				treeMaxWidth = blockX > treeMaxWidth? blockX : treeMaxWidth; 
			}
		}
		// Width and height are the furthest cell edge x and the last row's top y, not sizes
		// relative to the start: root at (0, 0) and one level of three nodes gives (0, 0, 550,
		// 200).
		return new Rectangle(startX, startY, treeMaxWidth, treeMaxHeight);
	}

	public void lineupAllDevices (Vector<Integer> devices, int startX, int startY) {
		Iterator<Integer> iter = devices.iterator();
		int locDeviceX = 0;
		int locDeviceY = 0;
		int blockWidth = 150;
		int blockHeight = 100;
		int blockX = startX;
		int blockY = startY;
		while (iter.hasNext()) {
			int findId = iter.next();
			JetDevice jd = jdm.get(findId);
			System.out.println("lineup device = "+findId);
			locDeviceX = blockX + ((blockWidth-jd.getWidth())/2);
			locDeviceY = blockY + ((blockHeight-jd.getHeight())/2);
			jdm.move(jd.getDeviceIndex(), locDeviceX, locDeviceY);
			// Rows wrap against the full map width, not the view: with mapMaxX 8030 and startX 0 a
			// row holds cells at x = 0 to 7800, 53 of them; each new row starts at x = 0.
			if(blockX + 2*blockWidth > mapMaxX) {
				blockX = 0;
				blockY += blockHeight;							
			} else
				blockX += blockWidth;
		}
	}
	
	public void doDeleteLine() {		
		// Removes the selected link from jcm, deletes its row by both end addresses and interface
		// numbers, tells the client and clears the selection; with nothing selected it does
		// nothing.
		if(selectedConnection !=null) {			
			jcm.remove(selectedConnection);
			JetDbJetDevice.jetviewConnTable.deleteRow(selectedConnection.getPoint1Address(),
					selectedConnection.getPoint1ifIndex(),
					selectedConnection.getPoint2Address(),
					selectedConnection.getPoint2ifIndex()
					);
			client.topoChange(0);
			selectedConnection = null;
		}		
	}

	public void doTest() {		
	}
	
	public void showAutoTopologyTask () {
    // Builds the progress window on the event thread, whatever thread calls this.
    EventQueue.invokeLater(new Runnable() {
	    public void run() {
	    	AutoTopologyProgress.createAndShowGUI(m_mainFrame, jt);
	    }
	});
	}
	
	public void showManualTopologyTask () {
    EventQueue.invokeLater(new Runnable() {
	    public void run() {
	    	ManualTopologyProgress.createAndShowGUI(m_mainFrame, jt);
	    }
	});
	}
	
	/**
	 * Handles the devicePopupmenuitem events
	 * 
	 * @param e
	 *            The action event generated by the menu item
	 */
	public void jMenuItemDevice_actionPerformed(ActionEvent e) {

		Object source = e.getSource();

		// Dispatches on the identity of the menu item that fired.
		if (source instanceof JMenuItem) {			
			if(source == jMenuItemTelnet) {
				doTelnet();
			} else if (source == jMenuItemSsh) {
				doSsh();
			} else if (source == jMenuItemPing) {
				doPing();
			} else if (source == jMenuItemSnmp) {
				doSnmp();
			} else if (source == jMenuItemWeb) {
				doHttp();
			} else if (source == jMenuItemDelete) {
				doDeleteDevice();
			} else if (source == jMenuItemLayoutAsRing) {
		    	doAutoLayoutRing();
			} else if (source == jMenuItemTest) {
				System.out.println("Testing");
				doTest();
			} else if (source == jMenuItemRefresh) {
				doDeviceRefresh();
			} else if (source == jMenuItemChangeDeviceName) {
				doDeviceNameChange();
			} else if (source == jMenuItemManualAddConn) {
				doManualAddConnection();
			} else if (source == jMenuItemMSRGroupSetup) {
				doMSRGroupSetup();	
			} else if (source == jMenuItemBackupCfg) {
				doServiceBackupCfg2Db();
			} else if (source == jMenuItemRestoreCfg) {
				doServiceRestoreCfg2Db();
			}
		}
	}

	/**
	 * Handles the Map popupmenuitem events
	 * 
	 * @param e
	 *            The action event generated by the menu item
	 */
	public void jMenuItemTopology_actionPerformed(ActionEvent e) {

		Object source = e.getSource();

		if (source instanceof JMenuItem) {
			JMenuItem menuItem = (JMenuItem) source;

			if (source == jMenuItemLineUpAll ) {
				this.lineupAllDevices();
			} else if (source == jMenuItemAutoTopology) {
				this.doAutoTopology();
			} else if (source == jMenuItemScanNetwork) {
				System.out.println("do icmp discovery");
				doNetworkScan();
			} else if (source == jMenuItemFastScan) {
				doFastScan();
			} else if (source == jMenuItemAddNewDeviceManual) {
				doManualAddDevice();
			} else if(source == jMenuItemSelectAll) {
				selectAll();
			}
		}
	}
	
	public void jMenuItemLine_actionPerformed(ActionEvent e) {

		Object source = e.getSource();

		if (source instanceof JMenuItem) {
			JMenuItem menuItem = (JMenuItem) source;

			// Only Delete is handled.
			if (source == jMenuItemLineDelete ) {
				this.doDeleteLine();
			} 
		}
	}

	public void selectAll() {
		// selectedVector becomes the Vector jdm.getAllDeviceVector returns, and the single grab is
		// dropped.
		selectedDevice = null;
		selectedVector = jdm.getAllDeviceVector();
		repaint();
	}

	public void trapUpdateMap(int trapIndex) {
		// Reads one trap row by index: column 2 the sender address, 5 the PDU type, 7 the
		// enterprise and 9 the variable bindings as text.
		ResultSet rs = NMSMainFrame.jdbSnmpTrap.getRowFromSnmpTrapTb(trapIndex);
		String enterpris =null;
		String bindings =null;
		String address = new String();
		int type = 0;
		int port = 255;
		int ifIndex = 255;
		int start=0;
		
		
		if(rs==null)
			return;
		try {
			// A missing row ends here; the result set is closed in finally either way.
			if (rs.next()) {
				;
			}
			else {
				return;
			}
			
			type = rs.getInt(5 );
			
			enterpris = rs.getString(7).trim();
			address = rs.getString(2).trim();
			bindings = rs.getString(9).trim();
			
		} catch (SQLException e) {
			e.printStackTrace();
			return;
		} finally {
			try {
				rs.close();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}
		// Three cases by PDU type and bindings, tried in order: the private enterprise (by v1
		// enterprise field or v2 enterprise binding), then v2 traps carrying the second prefix,
		// then any other v2 trap, so the catch-all must stay last.
		if ( (type == PDU.V1TRAP
				&& enterpris.compareToIgnoreCase("1.3.6.1.4.1.24062")==0)
			|| ((type == PDU.TRAP
        			&&bindings.indexOf("1.3.6.1.6.3.1.1.4.3.0 = 1.3.6.1.4.1.24062")>=0)) ) {
			// Do the Solbeza Private mibs trap operation
			System.out.println("Solbeza Private mib's trap");

			// Bindings are split on [, ] and ^; each piece is split on single spaces and needs at
			// least four words, the first holding the OID and the fourth the port.
			StringTokenizer st = new StringTokenizer(bindings,"[]^");

			while(st.hasMoreTokens()) {
				
				String[] status = (st.nextToken().toString()).trim().split(" ");
				if (status.length < 4) {
					continue;
				}
				
				port = 255;
				start=0;
				
				// Entries under the first two OIDs are ignored; the third sets link status 1 and
				// the fourth status 2 on the link at the sender address and port.
				if ( (start=status[0].trim().indexOf("1.3.6.1.4.1.24062.4.1.1.0"))>=0
					|| (start=status[0].trim().indexOf("1.3.6.1.4.1.24062.4.2.1.0"))>=0 ) {
					// ignore, if linkState is up/down
				}
				else if ((start=status[0].trim().indexOf("1.3.6.1.4.1.24062.4.3.1.0"))>=0) {
                    	// A fourth word that is not a number throws NumberFormatException out of
                    	// this method.
                    	port = Integer.valueOf(status[3]);
                    	jcm.setLinkStatus(address.trim(), port, 1);
                }
                else if ((start=status[0].trim().indexOf("1.3.6.1.4.1.24062.4.4.1.0"))>=0) {
                    	port = Integer.valueOf(status[3]);
                    	jcm.setLinkStatus(address.trim(), port, 2);
                }
			}	
		}
		
		else if (type == PDU.TRAP
				&& bindings.indexOf("1.3.6.1.6.3.1.1.4.3.0 = 1.3.6.1.6.3.1.1.5")>=0) {
			port = 255;
			ifIndex = 255;
			start = 0;

			System.out.println("Westermo SNMPv2-MIB snmptrap");

			if (bindings.indexOf("1.3.6.1.6.3.1.1.4.1.0 = 1.3.6.1.6.3.1.1.5.4")>=0) {
				// The digits after the 20-character prefix 1.3.6.1.2.1.2.2.1.1. up to the next
				// comma or equals sign are the interface number; ifIndex stays 255 if none follow.
				start = bindings.trim().indexOf("1.3.6.1.2.1.2.2.1.1.");
				if(start >=0) {
					StringTokenizer st=new StringTokenizer(bindings.substring(start+20), ",=");
					if (st.hasMoreTokens())
						ifIndex = Integer.parseInt(st.nextToken().toString().trim());
					// The port is the low 12 bits plus one: ifIndex 4098 gives 2, then port 3.
					port = (ifIndex & 0xFFF);
					port = port + 1;
					jcm.setLinkStatus(address.trim(), port, 2);
				}
			}
			else if (bindings.indexOf("1.3.6.1.6.3.1.1.4.1.0 = 1.3.6.1.6.3.1.1.5.3")>=0) {
				start = bindings.trim().indexOf("1.3.6.1.2.1.2.2.1.1.");
				if(start >=0) {
					StringTokenizer st=new StringTokenizer(bindings.substring(start+20), ",=");
					if (st.hasMoreTokens())
						ifIndex = Integer.parseInt(st.nextToken().toString().trim());
					port = (ifIndex & 0xFFF);
					port = port + 1;
					jcm.setLinkStatus(address.trim(), port, 1);
				}
			}
		}

		else if (type == PDU.TRAP) {
			port = 255;
			ifIndex = 255;
			start = 0;

			System.out.println("SNMPv2-MIB snmptrap");

			if (bindings.indexOf("1.3.6.1.6.3.1.1.4.1.0 = 1.3.6.1.6.3.1.1.5.4")>=0) {
				start = bindings.trim().indexOf("1.3.6.1.2.1.2.2.1.1.");
				if(start >=0) {
					StringTokenizer st=new StringTokenizer(bindings.substring(start+20), ",=");
					if (st.hasMoreTokens())
						ifIndex = Integer.parseInt(st.nextToken().toString().trim());
					// Here the low 12 bits are the port with no offset, so ifIndex 3 is port 3.
					port = (ifIndex & 0xFFF);
					jcm.setLinkStatus(address.trim(), port, 2);
				}
			}
			else if (bindings.indexOf("1.3.6.1.6.3.1.1.4.1.0 = 1.3.6.1.6.3.1.1.5.3")>=0) {
				start = bindings.trim().indexOf("1.3.6.1.2.1.2.2.1.1.");
				if(start >=0) {
					StringTokenizer st=new StringTokenizer(bindings.substring(start+20), ",=");
					if (st.hasMoreTokens())
						ifIndex = Integer.parseInt(st.nextToken().toString().trim());
					port = (ifIndex & 0xFFF);
					jcm.setLinkStatus(address.trim(), port, 1);
				}
			}
		}
		
		else {
			// Anything else is only logged.
			System.err.println("Trap "+bindings.toString()+" not supported!!");
		}
	}

	private void deviceRemoveHandler(DeviceRemoveEvent event) {
		// The event source is the removed device's index; every link jcm lists for it is removed
		// from the map.
		int index = (int) event.getSource();
		Vector removes = jcm.get(index);
		System.out.println("removing connection related to device "+index);
		if(removes!=null) {
	 		for(Iterator it = removes.iterator(); it.hasNext(); ) {        		
	 			jcm.remove((JetConnection)it.next());
			}        		
		}      		
	}
	
	private void deviceMoveHandler(DeviceMoveEvent event) {
		JetDevice jd = (JetDevice) event.getSource();
		// Stores the new position and sends it to the client.
		JetDbJetDevice.jetviewTable.updateLocationByIndex(jd.getDeviceIndex(),
				jd.getX(), jd.getY());
		client.moveDevice(jd.getDeviceIndex(), jd.getX(), jd.getY());
	}
	
	private void remoteDeviceMoveHandler(RemoteDeviceMoveEvent event) {
		JetDevice jd = (JetDevice) event.getSource();
		// Stores the position only; unlike deviceMoveHandler it does not call client.moveDevice.
		JetDbJetDevice.jetviewTable.updateLocationByIndex(jd.getDeviceIndex(), jd.getX(), jd.getY());
	}

	@Override
	public Dimension getPreferredSize(){		
		// Before any clip is known both are set to the map size. The result is the larger of the
		// last clip and the zoomed map: at zoom 0.5 with a 1200 by 900 clip that is 4015 by 4320.
		if(this.clipX==0 || this.clipY==0) {
			this.clipX = this.mapMaxX;
			this.clipY = this.mapMaxY;
		}		
		return new Dimension(
				(int)(mapMaxX*zoomFactor < clipX ? clipX : mapMaxX*zoomFactor) ,
				(int)(mapMaxY*zoomFactor < clipY ? clipY : mapMaxY*zoomFactor) 
				);		
	}

	public BufferedImage getScreenShot() {
		// Renders the whole map at zoom 1 into a new map-sized RGB image, then restores the
		// previous zoom; the viewport is still needed for the background.
		imageMap = new BufferedImage(this.mapMaxX, this.mapMaxY, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = imageMap.createGraphics();
		double zoomFactorBackup = this.zoomFactor;
		this.zoomFactor = 1.0;
		paintComponent(g);
		this.zoomFactor = zoomFactorBackup;
		g.dispose();
		return this.imageMap;
	}
	
	public void printToPdf (int width, int height, String filename) {
		// The page is width by height points; painting runs at zoom 1 with g2pdf set, which skips
		// the panel background and the clip capture.
		Document document = new Document (new com.lowagie.text.Rectangle(width, height));
		try {
			PdfWriter writer = PdfWriter.getInstance(
					document, new FileOutputStream(filename));
			document.open();
			PdfContentByte cb = writer.getDirectContent();
			PdfTemplate tp = cb.createTemplate(width, height);
			Graphics2D g2d = tp.createGraphics (width, height, new DefaultFontMapper());
			g2pdf = true;
			double zoomFactorBackup = this.zoomFactor;
			this.zoomFactor = 1.0;
			paintComponent (g2d);
			this.zoomFactor = zoomFactorBackup;
			g2pdf = false;
			g2d.dispose ();
			tp.sanityCheck();
			cb.addTemplate (tp, 0,0);
			cb.sanityCheck ();
		} catch (DocumentException de) {
			de.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}	
		// Reached after success and after either caught failure.
		document.close();
	}	
	
	public Vector getSelectedVector() {
	   	Vector selectedDevices = new Vector ();

	   	//if selectedVector have value
	   	if (selectedVector != null && selectedVector.size() > 0) {
	   		selectedDevices = (Vector) selectedVector.clone();
	   		return selectedDevices;
	   	}
	   	
	   	if (selectedDevice != null) {
	   		selectedVector.add(selectedDevice);
	   		selectedDevice = null;
	   		selectedDevices = (Vector) selectedVector.clone();
	   		return selectedDevices;
	   	}
	   	return selectedDevices;
	}
	
	public void setDbConn(JetDbJetDevice db) {
	    this.jdbJetDevice = db;
	}

	public void setMainFrame(NMSMainFrame mf) {
	    m_mainFrame = mf;
	}

	public NMSMainFrame getMainFrame() {
		return m_mainFrame;
	}

	public void setJViewPort (JViewport vport) {
		viewport = vport;
	}
	
	public void update(Observable o, Object arg) {
		// Called by jdm and jcm as an Observer; any other argument only triggers the repaint.
		if (arg instanceof DeviceRemoveEvent) {
			DeviceRemoveEvent event = (DeviceRemoveEvent) arg;
			this.deviceRemoveHandler(event);
		} else if (arg  instanceof DeviceMoveEvent) {
			DeviceMoveEvent event = (DeviceMoveEvent) arg;
			this.deviceMoveHandler(event);
		} else if (arg instanceof RemoteDeviceMoveEvent) {
			RemoteDeviceMoveEvent event = (RemoteDeviceMoveEvent) arg;
			this.remoteDeviceMoveHandler(event);
		}
		repaint();
	}

	public void setZoomFactor(double z) {
		// No bounds are applied here, unlike the wheel handler.
		this.zoomFactor = z;
		this.repaint();
	}

	public void setInterfaceList(Vector list) {
		// Appends the catch-all entry to the caller's own Vector and keeps that Vector.
		interfaceList = list;
		interfaceList.addElement("All interfaces");
	}
	
	public Vector getInterfaceList() {
		return this.interfaceList;		
	}
   	
   	public TLVClient getClient () {
   		return client;
   	}
   	
   	public TLVClient setClient (TLVClient c) {
   		client = c;
   		return c;
   	}

   	public int getMapWidth() {
   		return this.mapMaxX;
   	}

   	public int getMapHeight() {
   		return this.mapMaxY;
   	}
   	
   	public void setSelectedConnection(JetConnection jc) {
   		// The connection popup and doDeleteLine act on this field.
   		selectedConnection = jc;
   		this.repaint();
   	}

	/**
	 * Handle the key typed event.
	 */
	public void keyTyped(KeyEvent e) {
		
	}

	/**
	 * Handle the key pressed event.
	 */
	public void keyPressed(KeyEvent e) {
		// Ctrl+A selects every device; focus comes from mousePressed or beEditMode.
		int keyCode = e.getKeyCode();
		//control + A
		if(e.isControlDown() && keyCode == KeyEvent.VK_A) {
			this.selectAll();
		}
	}

	/**
	 * Handle the key released event.
	 */
	public void keyReleased(KeyEvent e) {
		

	}
 }

 /**
  * Forwards map popup actions to jMenuItemTopology_actionPerformed; each menu item gets its own
  * instance.
  */
 class JetTopology_jMenuItemTopology_actionAdapter implements java.awt.event.ActionListener {
	 JetTopology adaptee;

	 JetTopology_jMenuItemTopology_actionAdapter(JetTopology adaptee) {
		 this.adaptee = adaptee;
	 }

	 public void actionPerformed(ActionEvent e) {
		 adaptee.jMenuItemTopology_actionPerformed(e);
	 }
 }

 /**
  * Forwards device popup actions to jMenuItemDevice_actionPerformed.
  */
 class JetTopology_jMenuItemDevice_actionAdapter implements java.awt.event.ActionListener {
	 JetTopology adaptee;

	 JetTopology_jMenuItemDevice_actionAdapter(JetTopology adaptee) {
		 this.adaptee = adaptee;
	 }

	 public void actionPerformed(ActionEvent e) {
		 adaptee.jMenuItemDevice_actionPerformed(e);
	 }
 }
 
 /**
  * Forwards link popup actions to jMenuItemLine_actionPerformed.
  */
 class JetTopology_jMenuItemLine_actionAdapter implements java.awt.event.ActionListener {
	 JetTopology adaptee;

	 JetTopology_jMenuItemLine_actionAdapter(JetTopology adaptee) {
		 this.adaptee = adaptee;
	 }

	 public void actionPerformed(ActionEvent e) {
		 adaptee.jMenuItemLine_actionPerformed(e);
	 }
 }
