/*
 * Modal Swing dialog that finds network devices and lists them by MAC address. The constructor
 * first collects non-loopback IPv4 interface addresses with a derived netmask, then builds the
 * components and a six-column table. A Discovery call then starts DiscoveryThread workers that
 * send UDP broadcasts or multicasts. Results are merged into the table through add_to_table and
 * updateTable, which match rows by the MAC in column 2 and notify registered
 * JetViewResponseListeners. Every started thread is kept in thread_vector so that cancel or close
 * can interrupt it; the Stop button and closing the window both end discovery and fire a stop
 * event.
 */
package com.solbeza.nms.jetview;

import com.solbeza.nms.jetview.MyTable.MySimpleTableModel;
import com.solbeza.nms.jetview.MyTable.MyTableModel;
import com.solbeza.nms.jetview.TLV.TLVType;
import com.solbeza.nms.jetview.Utility.SolbezaFamily;
import com.solbeza.nms.resource.NMSResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramSocket;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.EventListenerList;
import javax.swing.table.JTableHeader;

public class DiscoveryFrame extends JDialog implements ActionListener, TLVType, WindowListener {

	Border border1;
	TitledBorder titledBorder1;
	JPanel jPanel1 = new JPanel();
	JScrollPane jScrollPane1 = new JScrollPane();
	JTable jTable1 = new JTable();

	/**
	 * Model behind jTable1; columns 0 to 5 hold number, model, MAC, IP, mask and version, in the
	 * order table_init gives them, and rows are found by the MAC in column 2.
	 */
	MySimpleTableModel my_t;
	/**
	 * Counts rows added by add_to_table and supplies the row number in column 0, so the first
	 * device gets "1".
	 */
	int dev_count;
	/**
	 * Holds every discovery thread started by this frame, so cancel and close can interrupt the
	 * ones still running.
	 */
	public Vector thread_vector = new Vector();
	JButton jButton1 = new JButton();
	JPanel jPanel2 = new JPanel();
	Border border2;
	TitledBorder titledBorder2;
	JLabel jLabel1 = new JLabel();
	JLabel jLabel2 = new JLabel();
	JLabel jLabel3 = new JLabel();
	/**
	 * Passed unchanged to every DiscoveryThread this frame creates.
	 */
	int search_count;
	/**
	 * Static, so all instances share it; the Stop button sets it and cancel clears it again.
	 */
	static boolean forced_interrupt = false;
	public static boolean jetport_added = false;

	/**
	 * One InterfaceInfo per non-loopback IPv4 address, filled by getInterface in the constructor
	 * and read by both Discovery methods.
	 */
	Vector interface_vector = new Vector();
	Date time;
	int device_count = 0;
	int device_count_pre = 0;
	boolean discovering = false;
	protected EventListenerList listenerList = new EventListenerList();

	public void addListener(JetViewResponseListener l) {
		listenerList.add(JetViewResponseListener.class, l);
	}

	public void removeListener(JetViewResponseListener l) {
		listenerList.remove(JetViewResponseListener.class, l);
	}

	void fireNewDeviceEvent(String model, String mac, String ip, String mask, String ver) {
		JetViewResponseEvent jev = new JetViewResponseEvent(this, model, mac, ip, mask, ver);
		// EventListenerList keeps class and listener pairs in one flat array, so the loop steps by
		// two and checks the class slot before casting the next slot.
		Object[] listeners = listenerList.getListenerList();
		// Notify every registered JetViewResponseListener, first to last
		for (int i = 0; i <= listeners.length - 2; i += 2) {
			if (listeners[i] == JetViewResponseListener.class) {
				((JetViewResponseListener) listeners[i + 1]).onResponse(jev);
			}
		}
	}

	void fireDiscoveryStopEvent() {
		Object[] listeners = listenerList.getListenerList();
		for (int i = 0; i <= listeners.length - 2; i += 2) {
			if (listeners[i] == JetViewResponseListener.class) {
				((JetViewResponseListener) listeners[i + 1]).onStop();
			}
		}
	}

	protected void processWindowEvent(WindowEvent e) {
		// A close from the window frame goes through cancel first, so threads are interrupted and
		// onStop fires before the default handling runs.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			cancel();
		}
		super.processWindowEvent(e);
	}

	boolean IsInterrupted() {
		if (forced_interrupt)
			return true;
		else
			return false;

	}

	/**
	 * Live threads are interrupted but stay in thread_vector.
	 */
	void cancel() {
		Thread t = null;
		discovering = false;
		try {
			for (int i = 0; i < thread_vector.size(); i++) {
				t = (Thread) thread_vector.get(i);
				if (t.isAlive()) {
					System.out.println(t.getName() + " still alive");
					t.interrupt();
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		fireDiscoveryStopEvent();
		// Cleared only after fireDiscoveryStopEvent, so after the Stop button IsInterrupted still
		// returns true while listeners handle onStop.
		forced_interrupt = false;
		dispose();
	}

	/**
	 * Reads the process's standard output one byte at a time until end of stream; each byte
	 * becomes one char, so only single-byte output reads as written.
	 */
	private String runCommand(String command) throws IOException {
		Process process = Runtime.getRuntime().exec(command);
		InputStream iStream = new BufferedInputStream(process.getInputStream());

		StringBuffer buffer = new StringBuffer();
		while (true) {
			int c = iStream.read();
			if (c == -1)
				break;
			buffer.append((char) c);
		}
		iStream.close();

		return buffer.toString();
	}

	private String getNetmask(String result, String ip) {
		String line;
		String address;
		String mask;
		// The text is lower-cased, so the keys passed to parseIPConfig must be lower case.
		result = result.toLowerCase();

		StringTokenizer tok = new StringTokenizer(result, "\n");
		while (tok.hasMoreTokens()) {
			line = tok.nextToken();

			address = parseIPConfig(line, "ip address");
			if (address != null && address.indexOf(ip, 0) >= 0) {
				line = tok.nextToken();
				mask = parseIPConfig(line, "subnet mask");
				if (mask != null) {
					return mask;
				}
			}
		}
		return "255.255.255.0";
	}

	// Parse line for key and return trimmed value
	private String parseIPConfig(String line, String name) {
		String result = null;
		String value;
		int found;
		int index;

		found = line.indexOf(name);
		if (found >= 0) {
			// The value starts after the first colon anywhere in the line; with no colon, index is
			// -1 and the whole trimmed line is returned.
			index = line.indexOf(":");
			value = line.substring(index + ":".length()).trim();
			if (value != null) {
				result = value;
			}
		}
		return result;
	}

	/**
	 * Appends to interface_vector without clearing it, so a second call adds duplicate entries.
	 */
	public void getInterface() {
		try {
			for (Enumeration e = NetworkInterface.getNetworkInterfaces(); e.hasMoreElements();) {
				NetworkInterface n = (NetworkInterface) e.nextElement();
				List<InterfaceAddress> list = n.getInterfaceAddresses();
				for (Iterator<InterfaceAddress> it = list.iterator(); it.hasNext();) {
					InterfaceAddress ia = it.next();
					InetAddress add = ia.getAddress();
					if (add instanceof Inet6Address) // skip IPV6
						continue;
					if (add.isLoopbackAddress()) {
						continue;
					}
					String subNetMask;
					// Only the exact prefixes 8, 16 and 24 map to their own masks; any other
					// length, such as 20 or 32, falls back to 255.255.255.0.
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
		} catch (SocketException e2) {
			e2.printStackTrace();
		}
	}

	/**
	 * Dead threads are removed as they are found, and i is decremented so the element that shifted
	 * into slot i is not skipped; live threads are interrupted, and the vector is then emptied
	 * anyway.
	 */
	void close() {
		discovering = false;
		Thread t = null;
		for (int i = 0; i < thread_vector.size(); i++) {
			t = (Thread) thread_vector.get(i);
			if (!t.isAlive()) {
				thread_vector.removeElementAt(i);
				i--;
				continue;
			}
			t.interrupt();
		}
		fireDiscoveryStopEvent();
		thread_vector.removeAllElements();
		dispose();
	}

	public void actionPerformed(ActionEvent e) {
	}

	/**
	 * Order matters: interfaces are read first, then jbInit lays out the components and table_init
	 * replaces the placeholder table; any exception is only printed, leaving a partly built
	 * dialog.
	 */
	public DiscoveryFrame(int count) {
		try {
			search_count = count;
			getInterface();
			jbInit();
			table_init();
			addWindowListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		ImageIcon image1 = NMSResource.getIcon("discovery_24.png");

		// A missing icon is only reported, and jLabel3 then gets a null icon.
		if (image1 == null) {
			System.err.println("Error can't find image!!");
		}

		border1 = BorderFactory.createEtchedBorder(Color.white, new Color(165, 163, 151));
		border2 = BorderFactory.createEtchedBorder(Color.white, new Color(165, 163, 151));
		titledBorder2 = new TitledBorder(border2, NMSResource.getUIString("status"));
		// Modal, so showing the dialog blocks the calling thread until it is disposed.
		this.setModal(true);
		this.setResizable(false);
		this.setTitle("Device Discovery");
		jButton1.setText("Stop");
		jButton1.addActionListener(new DiscoveryFrame_jButton1_actionAdapter(this));
		jPanel2.setBorder(titledBorder2);
		jLabel1.setText("");
		jLabel3.setPreferredSize(new Dimension(0, 0));
		jLabel3.setRequestFocusEnabled(true);
		jLabel3.setIcon(image1);
		jLabel3.setText("");

		this.getContentPane().add(jPanel1, BorderLayout.CENTER);
		// Null layouts, so every component needs the explicit bounds set below.
		jPanel1.setLayout(null);
		jScrollPane1.setBounds(new Rectangle(19, 78, 444, 165));
		jPanel1.add(jScrollPane1, null);
		jPanel2.setLayout(null);
		jPanel2.setBorder(titledBorder2);
		jLabel1.setBounds(new Rectangle(24, 20, 87, 25));
		jPanel2.add(jLabel1, null);
		jLabel2.setBounds(new Rectangle(121, 20, 98, 25));
		jPanel2.add(jLabel2, null);
		jLabel3.setBounds(new Rectangle(219, 20, 29, 28));
		jLabel3.setPreferredSize(new Dimension(0, 0));
		jLabel3.setRequestFocusEnabled(true);
		jLabel3.setIcon(image1);
		jLabel3.setText("");
		jPanel2.add(jLabel3, null);
		jButton1.setBounds(new Rectangle(317, 20, 103, 40));
		jPanel1.add(jButton1, null);
		jPanel2.setBounds(new Rectangle(12, 10, 271, 60));
		jPanel1.add(jPanel2, null);
		// This placeholder table is replaced in the viewport by table_init.
		jScrollPane1.getViewport().add(jTable1, null);
		dev_count = 0;
	}

	/**
	 * Builds a new MySimpleTableModel and JTable, replacing jTable1. Turning off auto-creation
	 * after the identifiers are set freezes the six columns they created.
	 */
	public void table_init() {
		// Title for Table
		String titles[] = { NMSResource.getUIString("No_num"), NMSResource.getUIString("model"),
				NMSResource.getUIString("mac_address"), NMSResource.getUIString("ip_adderss"),
				NMSResource.getUIString("netmask"), NMSResource.getUIString("version") };

		// Create Table
		my_t = new MySimpleTableModel();
		jTable1 = new JTable(my_t);

		// Change table style
		JTableHeader h1 = jTable1.getTableHeader();
		h1.setReorderingAllowed(false);
		my_t.setColumnIdentifiers(titles);
		jTable1.setAutoCreateColumnsFromModel(false);
		jScrollPane1.getViewport().add(jTable1, null);
		// Table init finished
	}

	void jButton1_actionPerformed(ActionEvent e) {
		forced_interrupt = true;
		cancel();
	}

	/**
	 * Returns true when a row already has this MAC. A row whose current model is 4X-series is left
	 * unchanged. A plain "JetPort" row is upgraded to the reported JetPort-series model and
	 * version, with columns 1 and 5 made editable only around those writes. The IP and mask are
	 * then written, and columns 3 and 4 are painted black.
	 */
	boolean check_table(MyTableModel table_model, String model, String mac, String ip, String mask, String version) {
		for (int i = 0; i < table_model.getRowCount(); i++) {
			if (table_model.getValueAt(i, 2).equals(mac)) {
				if (SolbezaFamily.is4XSeries(table_model.getValueAt(i, 1).toString()))
					return true;
				if (SolbezaFamily.isJetPortSeries(model)) {
					if (table_model.getValueAt(i, 1).equals("JetPort")) {
						table_model.setCellEditable(1, true);
						table_model.setCellEditable(5, true);
						table_model.setValueAt(model, i, 1);
						if (version.length() > 0)
							table_model.setValueAt(version, i, 5);
						table_model.setCellEditable(1, false);
						table_model.setCellEditable(5, false);
						if (mask.length() > 0)
							table_model.setValueAt("", i, 6);
					}
				}
				table_model.setValueAt(ip, i, 3);
				if (mask.length() > 0)
					table_model.setValueAtMask(mask, i);
				table_model.setColorAt(Color.BLACK, i, 3);
				table_model.setColorAt(Color.BLACK, i, 4);
				return true;
			}
		} // for
		return false;
	}

	/**
	 * Same MAC lookup as check_table without the 4X-series check or coloring; an empty mask or
	 * version leaves the existing cell as it is.
	 */
	boolean check_table2(MySimpleTableModel table_model, String model, String mac, String ip, String mask,
			String version) {
		for (int i = 0; i < table_model.getRowCount(); i++) {
			if (table_model.getValueAt(i, 2).equals(mac)) {
				if (SolbezaFamily.isJetPortSeries(model)) {
					if (table_model.getValueAt(i, 1).equals("JetPort")) {
						table_model.setCellEditable(1, true);
						table_model.setCellEditable(5, true);
						table_model.setValueAt(model, i, 1);
						if (version.length() > 0)
							table_model.setValueAt(version, i, 5);
						table_model.setCellEditable(1, false);
						table_model.setCellEditable(5, false);
					}
				}
				table_model.setValueAt(ip, i, 3);
				if (mask.length() > 0)
					table_model.setValueAt(mask, i, 4);
				return true;
			}
		} // for
		return false;
	}

	void doJetNet45xxDiscovery(InterfaceInfo my_addr) {
		try {
			SecureRandom system_random;
			DatagramSocket skt;
			DiscoveryThread discovery;
			if (my_addr == null) {
				skt = new DatagramSocket();// socket for <any> network card
				discovery = new DiscoveryThread(skt, this, search_count, 3);
				discovery.dst_addr = InetAddress.getByName("255.255.255.255");
			} // <any> interface
			else {// actual interface
				system_random = SecureRandom.getInstance("SHA1PRNG");
				skt = new DatagramSocket(5000 + system_random.nextInt(1000), my_addr.addr);
				discovery = new DiscoveryThread(skt, this, search_count, 3);
				discovery.dst_addr = InetAddress.getByName(my_addr.broadcastAddr);
			} // my_addr

			Thread t = new Thread(discovery);
			t.setName("JetNet 45xx broadcast thread t");
			t.start();
			thread_vector.addElement(t);

		} // try
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	void doJetPortDiscovery(InterfaceInfo my_addr) {
		try {
			DatagramSocket skt;
			DiscoveryThread discovery;
			if (my_addr == null) {
				// Port 603 is fixed, so a second JetPort socket opened while this one is bound
				// fails to bind and the exception is only printed; ports below 1024 can also need
				// privileges.
				skt = new DatagramSocket(603);// Broadcast
												// for JetPort
												// port 603
				discovery = new DiscoveryThread(skt, this, search_count, 2);
				discovery.dst_addr = InetAddress.getByName("255.255.255.255");
			} // <any> interface
			else {
				skt = new DatagramSocket(603, my_addr.addr);
				discovery = new DiscoveryThread(skt, this, search_count, 2);
				discovery.dst_addr = InetAddress.getByName(my_addr.broadcastAddr);
			} // actual interface

			Thread t = new Thread(discovery);
			t.setName("JetPort broadcast thread t");
			t.start();
			thread_vector.addElement(t);

		} // try
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int Discovery() {

		InterfaceInfo ifall;
		discovering = true;

		DiscoveryThread discovery;
		DatagramSocket skt;

		Thread t;

		// broadcast to all!!JetNet45xx
		doJetNet45xxDiscovery(null);

		// discovery on every interface
		for (int i = 0; i < interface_vector.size(); i++) {
			ifall = (InterfaceInfo) interface_vector.get(i);

			InetAddress add = ifall.addr;
			if (add.isLoopbackAddress()) {
				continue;
			}
			try {
				SecureRandom system_random;
				system_random = SecureRandom.getInstance("SHA1PRNG");
				DatagramSocket skt_mcast;
				skt_mcast = new DatagramSocket(6000 + system_random.nextInt(1000), add);
				DiscoveryThread discovery_mcast = new DiscoveryThread(skt_mcast, this, search_count, 1);
				discovery_mcast.dst_addr = InetAddress.getByName("239.255.10.25");

				try {
					skt = new DatagramSocket(5000 + system_random.nextInt(1000), add);
				} catch (SocketException se) {
					// Closes the already bound multicast socket before rethrowing; the outer catch
					// then skips this interface and goes on with the next.
					skt_mcast.close();
					throw se;
				}
				discovery = new DiscoveryThread(skt, this, search_count, 0);
				discovery.dst_addr = InetAddress.getByName("255.255.255.255");
				t = new Thread(discovery);
				Thread t2 = new Thread(discovery_mcast);

				t.setName("broadcast thread t");
				t2.setName("multicast thread t2");

				t.start();
				thread_vector.addElement(t);

				t2.start();
				thread_vector.addElement(t2);

			} // try
			catch (Exception e) {
				e.printStackTrace();
			}
		} // interface all

		return 0;
	}

	// interface_vector must be initialized already
	// error codes
	// -1 : invalid interface addres
	// -2 : discovery thread exeception
	public int Discovery(String interfaceAddress) {

		discovering = true;
		int index = -1;
		for (int i = 0; i < interface_vector.size(); i++) {
			InterfaceInfo info = (InterfaceInfo) interface_vector.get(i);
			if (info.addr.getHostAddress().compareToIgnoreCase(interfaceAddress) == 0) {
				index = i;
				break;
			}
		}
		if (index < 0) {
			System.err.println("Invalid interface addres: " + interfaceAddress);
			fireDiscoveryStopEvent();
			return -1;
		}

		InterfaceInfo ifo = (InterfaceInfo) interface_vector.elementAt(index);
		InetAddress add = ifo.addr;
		// The return value is ignored; ifo.broadcastAddr is read by the 45xx and broadcast steps
		// below.
		ifo.getBroadcastAddr();// may be already set

		// JetPort discovery runs on any interface, while the other two kinds use only the chosen
		// interface.
		doJetPortDiscovery(null);

		// broadcast to JetNet45xx
		doJetNet45xxDiscovery(ifo);

		try {
			SecureRandom system_random;
			system_random = SecureRandom.getInstance("SHA1PRNG");
			DatagramSocket skt;
			skt = new DatagramSocket(5000 + system_random.nextInt(1000), add);
			DiscoveryThread discovery = new DiscoveryThread(skt, this, search_count, 0);
			System.out.println("JetNet dst add = " + ifo.broadcastAddr);
			discovery.dst_addr = InetAddress.getByName(ifo.broadcastAddr);
			Thread t6 = new Thread(discovery);
			t6.setName("broadcast thread t6 for single interface");
			t6.start();
			thread_vector.addElement(t6);

			DatagramSocket skt_mcast;
			skt_mcast = new DatagramSocket(6000 + system_random.nextInt(1000), add);
			DiscoveryThread discovery_mcast = new DiscoveryThread(skt_mcast, this, search_count, 1);
			Thread t7 = new Thread(discovery_mcast);
			t7.setName("multicast thread t7 for single interface");
			t7.start();
			thread_vector.addElement(t7);
		} catch (Exception e3) {
			e3.printStackTrace();
			// cancel interrupts the threads already started and disposes the dialog before -2 is
			// returned.
			cancel();
			return -2;
		}
		return 0;

	}

	/**
	 * Removes only the first row with this MAC; it locks the frame like add_to_table and
	 * updateTable.
	 */
	synchronized boolean remove_form_table(String mac) {
		for (int i = 0; i < my_t.getRowCount(); i++) {
			if (my_t.getValueAt(i, 2).equals(mac)) {
				my_t.removeRow(i);
				return true;
			}
		}
		return false;
	}

	/**
	 * The new-device event fires for every report, including MACs already listed; only an unknown
	 * MAC adds a row. With two rows so far, the new row is numbered "3".
	 */
	synchronized boolean add_to_table(String model, String mac, String ip, String mask, String version, String status,
			int op_mode) {

		boolean added = false;
		Object data2[] = new Object[6];
		data2[0] = String.valueOf(dev_count + 1);
		data2[1] = model;
		data2[2] = mac;
		data2[3] = ip;
		data2[4] = mask;
		data2[5] = version;

		fireNewDeviceEvent(model, mac, ip, mask, version);
		if (!check_table2(my_t, model, mac, ip, mask, version)) {
			my_t.addRow(data2);
			added = true;
			dev_count++;
			System.err.println("Find " + dev_count + " device(s)");
		}

		// The caller holds this frame's monitor because the method is synchronized, so notifyAll
		// here is legal and wakes threads waiting on the frame.
		notifyAll();// wake up threads waiting on this frame

		return added;
	}

	/**
	 * update a device info on table
	 * 
	 * @return true if success, false otherwise
	 */
	public synchronized boolean updateTable(String model, String mac, String ip, String mask, String version, String status, String gateway, int op_mode) {
		// Unlike add_to_table, it only changes an existing row and never adds one; an empty
		// argument leaves that cell as it is.
		boolean added = true;
		int i = 0;
		for (i = 0; i < my_t.getRowCount(); i++)
			if (my_t.getValueAt(i, 2).equals(mac)) {
				if (model.length() > 0) {
					my_t.setCellEditable(1, true);
					my_t.setValueAt(model, i, 1);
					my_t.setCellEditable(1, false);
				}
				if (ip.length() > 0)
					my_t.setValueAt(ip, i, 3);
				if (model.length() > 0)
					my_t.setValueAt(model, i, 1);
				if (mask.length() > 0)
					my_t.setValueAt(mask, i, 4);
				if (version.length() > 0)
					my_t.setValueAt(version, i, 5);
				break;
			}

		// not found device and not successfully updated
		if (i >= my_t.getRowCount())
			return false;

		// Reached only when the MAC was found, so waiters are woken only after a real update.
		notifyAll();// wake up threads waiting on this frame

		return added;
	}

	public void windowActivated(WindowEvent e) {
	}

	public void windowClosed(WindowEvent e) {
		// Runs after dispose, so listeners can receive onStop here as well as from cancel or
		// close.
		fireDiscoveryStopEvent();
	}

	public void windowClosing(WindowEvent e) {
	}

	public void windowDeactivated(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowOpened(WindowEvent e) {
	}

} // class
