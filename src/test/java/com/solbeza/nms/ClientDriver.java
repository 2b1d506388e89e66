/*
 * Runs the client's main window and plays it from text steps, checking the client's static state
 * (`NMSMainFrame.client`, `jdbEvent`, `remoteAccessMode`) and the service's database. `step`
 * handles a few commands with arguments itself and hands every other name to the static
 * no-argument method of that name. The job methods build on the helpers below. Those helpers poll
 * windows and conditions for up to 30 seconds, ask Swing state on the event thread, and click
 * through the event queue. Jobs that enter edit mode through `login(null, ...)` leave it again in
 * a `finally`, so the next step starts in view mode.
 */
package com.solbeza.nms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solbeza.nms.daemon.TLVClient;
import com.solbeza.nms.jetdb.JetDbJetDevice;
import com.solbeza.nms.jetview.TLV.TLVType;
import com.solbeza.nms.map.JetDevice;
import com.solbeza.nms.resource.NMSResource;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * The client's JVM in NMSMainFrameTest: runs NMSMainFrame.main with the given arguments (it ends
 * with System.exit, so it gets a JVM of its own) and, on a thread of its own, the steps the test
 * writes to its input, one a line. Each step answers "@@ ok STEP" or "@@ fail STEP: reason".
 */
public class ClientDriver implements TLVType {
	/**
	 * Shared with `TestNetwork`, so the driver types the password that the test network was set up
	 * with.
	 */
	static final String PASSWORD = TestNetwork.PASSWORD;

	public static void main(String[] args) throws Exception {
		// Reads until standard input closes; each line is one step, answered before the next is
		// read.
		Thread steps = new Thread("steps") {
			public void run() {
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
					for (String line; (line = in.readLine()) != null;) {
						try {
							// Splits on single spaces: `s[0]` is the command, the rest are its
							// arguments.
							step(line.split(" "));
							System.out.println("@@ ok " + line);
						} catch (Throwable e) {
							// A step invoked by reflection wraps its failure in
							// `InvocationTargetException`; unwrapping it makes the reported reason
							// the assertion itself.
							if (e instanceof InvocationTargetException)
								e = e.getCause();
							// The trace goes to standard output, so it lies next to the "@@" line
							// that the test reads.
							e.printStackTrace(System.out);
							System.out.println("@@ fail " + line + ": " + e);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// A daemon thread, so the step reader alone never keeps the JVM alive.
		steps.setDaemon(true);
		steps.start();
		// The steps thread already runs here; its helpers poll for windows, so it may ask for them
		// before `main` has shown them.
		NMSMainFrame.main(args);
	}

	/**
	 * For "main a b", `join(s, 1)` gives "a b", and the title must end with it. An unknown name
	 * makes `getDeclaredMethod` throw `NoSuchMethodException`, which is reported as a failed step.
	 */
	static void step(String[] s) throws Exception {
		String c = s[0];
		if (c.equals("login")) // the password window of the start: a password, then OK
			login(window(RemoteAccessAuthFrame.class), s[1]);
		else if (c.equals("cancel")) // Cancel in the password window
			click(find(window(RemoteAccessAuthFrame.class), AbstractButton.class, NMSResource.getUIString("cancel")));
		else if (c.equals("message")) // the message box on top says the text of key s[1]; OK closes it
			message(s[1]);
		else if (c.equals("chooser")) // the server-address chooser: s[1] chosen, then OK
			chooser(s[1]);
		else if (c.equals("server")) // the password window names the server s[1]
			assertTrue(find(window(RemoteAccessAuthFrame.class), JLabel.class, s[1]) != null);
		else if (c.equals("main")) // the main window is up, its title ends with s[1..]
			assertTrue(frame().getTitle(), frame().getTitle().endsWith(join(s, 1)));
		else if (c.equals("exit"))
			click(menuItem("exit"));
		else
			ClientDriver.class.getDeclaredMethod(c).invoke(null);
	}

	// ---- the jobs of the main window ----

	static void monitorLogin() throws Exception {
		assertEquals(1, NMSMainFrame.remoteAccessMode);
		assertEquals(TLV_CMD_REMOTE_ACCESS_MONITOR_AUTHORIZED, NMSMainFrame.client.remoteAccessMonitorAuthStatus);
		// A wait of 0 looks once and returns null instead of failing, so this asserts the password
		// window has closed.
		assertTrue(window(RemoteAccessAuthFrame.class, 0) == null);
	}

	static void editMode() throws Exception {
		assertFalse("view mode", button("fastscan").isEnabled() || button("preferences").isEnabled() || button("ack_all").isEnabled());
		click(button("editmode"));
		RemoteAccessAuthFrame auth = window(RemoteAccessAuthFrame.class);
		// The same password window stays up after a wrong password, so it is reused for the right
		// one.
		login(auth, "wrong");
		message("emsg_wrong_password");
		assertEquals(1, NMSMainFrame.remoteAccessMode);
		login(auth, PASSWORD);
		until("edit mode", () -> NMSMainFrame.remoteAccessMode == 2 && button("fastscan").isEnabled()
				&& button("preferences").isEnabled() && button("ack_all").isEnabled());
		click(button("editmode"));
		until("view mode", () -> NMSMainFrame.remoteAccessMode == 1 && !button("fastscan").isEnabled());
	}

	/** The devices the service knows are on the map and in the tree; discovers them when not. */
	static void devices() throws Exception {
		// Discovery is started only when .11 is missing. It counts as done once scanning has
		// stopped and .15 is stored.
		if (!dbDevices().contains("10.213.47.11")) {
			NMSMainFrame.client.discovery("");
			until("discovery", () -> !NMSMainFrame.client.isNetworkScanning && dbDevices().contains("10.213.47.15"));
		}
		// The map must show exactly the database's IPs; the tree is compared by count only.
		until("the map shows the devices of the database", () -> dbDevices().equals(new TreeSet<String>(frame().jTopology.jdm.getAllIpSet()))
				&& dbDevices().size() == treeDevices().size());
	}

	static void deviceState() throws Exception {
		devices();
		final JetDevice jd = treeDevice("10.213.47.12");
		// Reset to 0 first, so the wait for 1 below can only be met by the state the service
		// pushes.
		onEdt(() -> { jd.setICMPStatus(0); return null; });
		onEdt(() -> { frame().jTopology.selectADevice(frame().jTopology.jdm.get("10.213.47.12").get(0)); return null; });
		// the map's Refresh (edit mode): the service pings again and pushes the state
		login(null, PASSWORD);
		try {
			onEdt(() -> { frame().jTopology.doDeviceRefresh(); return null; });
			until("the pushed ICMP state", () -> jd.getICMPStatus() == 1);
		} finally {
			click(button("editmode"));
		}
	}

	static void treeSelects() throws Exception {
		devices();
		// A null text matches the first `JTree` found, depth first.
		final JTree tree = find(frame().jDeviceTreeMenu, JTree.class, null);
		final DefaultMutableTreeNode node = treeNode("10.213.47.13");
		onEdt(() -> { tree.setSelectionPath(new TreePath(node.getPath())); return null; });
		assertEquals("10.213.47.13", onEdt(() -> {
			Vector<JetDevice> sel = frame().jTopology.getSelectedVector();
			// With anything other than one selected device, the vector's text goes into the
			// assertion message instead of an IP.
			return sel.size() == 1 ? sel.get(0).getIPAddress().trim() : "" + sel;
		}));
	}

	static void sortDevices() throws Exception {
		devices();
		onEdt(() -> { frame().setFocusTab(NMSMainFrame.tabIndexAllDevice); return null; });
		final JTable table = frame().jAllDevicePanel.jAllDeviceTable;
		// At least two rows, so the sort order says something.
		until("the device list", () -> table.getRowCount() >= 2);
		// Two header clicks: the first must leave column 1 in ascending string order, the second
		// in descending order.
		headerClick(table.getTableHeader(), 1);
		List<String> models = column(table, 1);
		List<String> sorted = new ArrayList<String>(models);
		java.util.Collections.sort(sorted);
		assertEquals(sorted, models);
		headerClick(table.getTableHeader(), 1);
		java.util.Collections.reverse(sorted);
		assertEquals(sorted, column(table, 1));
		// Back to the map tab, where other steps expect to start.
		onEdt(() -> { frame().setFocusTab(NMSMainFrame.tabIndexMap); return null; });
	}

	static void events() throws Exception {
		// two events of the test's own, as the service's event daemon stores them, then the
		// update the service's event notice starts
		String tag = "test-" + System.nanoTime();
		// The returned ids are what `row` looks for in column 0. The nanoTime tag makes the source
		// unique, so the source filter later lists exactly these 2 rows; the later event has a tag
		// of its own.
		final int error = NMSMainFrame.jdbEvent.addRow2EventTb(tag, 3, 2, 0, "Test", "error", 0);
		final int warning = NMSMainFrame.jdbEvent.addRow2EventTb(tag, 2, 3, 0, "Test", "warning", 0);
		final JTable table = find(NMSMainFrame.eventManagement.getManagementPanel(), JTable.class, null);
		final JComboBox filter = find(NMSMainFrame.eventManagement.getToolBarPanel(), JComboBox.class, null);
		until("the events listed", () -> {
			// Called on every poll, since an update may be merged away or come before the rows are
			// stored.
			frame().systemEventHandler(); // merged with updates less than a second apart
			return row(table, error) >= 0 && row(table, warning) >= 0;
		});
		login(null, PASSWORD);
		try {
			filterBy(filter, 4); // Errors
			assertTrue(row(table, error) >= 0 && row(table, warning) < 0);
			// an event arriving while the newest one, the warning, is hidden is listed once
			final int later = NMSMainFrame.jdbEvent.addRow2EventTb("later-" + System.nanoTime(), 3, 2, 0, "Test", "later error", 0);
			until("the later error listed", () -> {
				frame().systemEventHandler();
				return row(table, later) >= 0;
			});
			// ack one: the click on its Ack. box
			onEdt(() -> {
				int r = row(table, error);
				table.changeSelection(r, 1, false, false);
				table.setValueAt(true, r, 1);
				NMSMainFrame.eventManagement.mouseClicked(null);
				return null;
			});
			// Column 3 of the stored event is 1 once it is acknowledged and 0 before.
			assertEquals(1, ack(error));
			assertEquals(0, ack(warning));
			// an ack is not taken back by unticking
			onEdt(() -> {
				int r = row(table, error);
				table.changeSelection(r, 1, false, false);
				table.setValueAt(false, r, 1);
				NMSMainFrame.eventManagement.mouseClicked(null);
				return null;
			});
			// After unticking, both the table and the database still show the event as
			// acknowledged.
			assertEquals(true, table.getValueAt(row(table, error), 1));
			assertEquals(1, ack(error));
			// the source filter: the typed text after "=", applied by the Filter button
			onEdt(() -> { filter.setSelectedItem(NMSResource.getUIString("user_define") + " = " + tag); return null; });
			click(button("filter"));
			assertEquals(2, table.getRowCount());
			filterBy(filter, 1); // Unacknowledged Events
			assertTrue(row(table, error) < 0 && row(table, warning) >= 0);
			click(button("ack_all"));
			until("Ack All", () -> ack(warning) == 1 && row(table, warning) < 0);
		} finally {
			// Whatever failed, the filter goes back to index 0 and edit mode is left.
			filterBy(filter, 0);
			click(button("editmode"));
		}
		// Each id must appear once: the `TreeSet` of ids is as large as the list.
		List<String> ids = column(table, 0);
		assertEquals("events listed twice in " + ids, new TreeSet<String>(ids).size(), ids.size());
	}

	static void traps() throws Exception {
		final TLVClient client = NMSMainFrame.client;
		final JTable table = find(NMSMainFrame.snmpTrapReceiver.getReceiverPanel(), JTable.class, null);
		final JLabel status = find(NMSMainFrame.snmpTrapReceiver.getToolBarPanel(), JLabel.class, null);
		login(null, PASSWORD);
		// The receiver's state before the step is kept, so the `finally` can start it again if it
		// was running.
		boolean wasRunning = client.trapReceiverStatus == TLV_CMD_TRAPD_STATUS_RUNING;
		try {
			if (!wasRunning)
				click(button("start"));
			until("started", () -> client.trapReceiverStatus == TLV_CMD_TRAPD_STATUS_RUNING
					&& status.getText().equals(NMSResource.getUIString("trap_receiver_running")));
			final String on = "on-" + System.nanoTime();
			// The tag travels in the sysName.0 binding and so shows up in the Bindings column,
			// column 6, where `trapRow` searches for it.
			sendTrap(on);
			until("the trap listed", () -> trapRow(table, on) >= 0);
			// The trap is sent from this host, so its source is the loopback address.
			assertEquals("127.0.0.1", table.getValueAt(trapRow(table, on), 1));
			click(button("stop"));
			until("stopped", () -> client.trapReceiverStatus == TLV_CMD_TRAPD_STATUS_STOPPING
					&& status.getText().equals(NMSResource.getUIString("trap_receiver_stopped")));
			String off = "off-" + System.nanoTime();
			sendTrap(off);
			// An absence cannot be polled for, so a fixed wait well beyond the half-second delay
			// of the trap table update must pass first.
			Thread.sleep(3000);
			assertEquals(-1, trapRow(table, off));
		} finally {
			// If the receiver was stopped before the step, it is left stopped.
			if (wasRunning)
				click(button("start"));
			click(button("editmode"));
		}
	}

	// ---- helpers ----

	static String join(String[] s, int from) {
		StringBuilder b = new StringBuilder();
		for (int i = from; i < s.length; i++)
			b.append(i > from ? " " : "").append(s[i]);
		return b.toString();
	}

	static <T> T onEdt(final Callable<T> c) throws Exception {
		// One-slot arrays carry the result and the exception out of the lambda. A checked
		// exception thrown by the callable is rethrown on the caller's thread.
		final Object[] r = new Object[1];
		final Exception[] e = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				r[0] = c.call();
			} catch (Exception x) {
				e[0] = x;
			}
		});
		if (e[0] != null)
			throw e[0];
		@SuppressWarnings("unchecked")
		T t = (T) r[0];
		return t;
	}

	/** Waits up to 30 seconds until the condition, asked on the event thread, holds. */
	static void until(String what, Callable<Boolean> c) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		// Null or false both count as not yet; the condition is asked again every 200 ms.
		while (!Boolean.TRUE.equals(onEdt(c))) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(200);
		}
	}

	static <T extends Window> T window(Class<T> type) throws Exception {
		return window(type, 30000);
	}

	static <T extends Window> T window(final Class<T> type, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// Only a showing window of the type counts, so hidden or disposed windows left in
		// `getWindows` are skipped.
		do {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing())
					return type.cast(w);
			Thread.sleep(200);
		} while (System.currentTimeMillis() < end);
		if (millis > 0)
			throw new AssertionError("no " + type.getSimpleName() + " shown");
		return null;
	}

	static NMSMainFrame frame() throws Exception {
		return window(NMSMainFrame.class);
	}

	/** The first component of the type under root whose text (button or label) is text. */
	static <T extends Component> T find(Component root, Class<T> type, String text) {
		// Only buttons and labels have a text here; for any other type a non-null text never
		// matches. The root is tested before its children, depth first.
		if (type.isInstance(root) && (text == null || text.equals(root instanceof AbstractButton
				? ((AbstractButton) root).getText() : root instanceof JLabel ? ((JLabel) root).getText() : null)))
			return type.cast(root);
		if (root instanceof Container)
			for (Component c : ((Container) root).getComponents()) {
				T t = find(c, type, text);
				if (t != null)
					return t;
			}
		return null;
	}

	/** The button of the main window (tool bars included) labelled with the text of key. */
	static AbstractButton button(String key) throws Exception {
		// Goes through `frame()`, so it too waits up to 30 seconds for the main window.
		return find(frame(), AbstractButton.class, NMSResource.getUIString(key));
	}

	static JMenuItem menuItem(String key) throws Exception {
		for (int i = 0; i < frame().getJMenuBar().getMenuCount(); i++) {
			JMenu m = frame().getJMenuBar().getMenu(i);
			for (int j = 0; j < m.getItemCount(); j++)
				if (m.getItem(j) != null && NMSResource.getUIString(key).equals(m.getItem(j).getText()))
					return m.getItem(j);
		}
		throw new AssertionError("no menu item " + key);
	}

	static void click(final AbstractButton b) throws Exception {
		// `doClick` is posted rather than waited on, so a click that opens a modal window does not
		// hold the driver. The empty `invokeAndWait` returns once the queue has reached it.
		SwingUtilities.invokeLater(() -> b.doClick());
		SwingUtilities.invokeAndWait(() -> {});
	}

	/** Enters the password in the password window and presses OK; null: the edit login. */
	static void login(RemoteAccessAuthFrame auth, String password) throws Exception {
		if (auth == null) {
			click(button("editmode"));
			auth = window(RemoteAccessAuthFrame.class);
			login(auth, password);
			until("edit mode", () -> NMSMainFrame.remoteAccessMode == 2);
			return;
		}
		final RemoteAccessAuthFrame a = auth;
		// Typing waits until the field is enabled, since the window may still be busy with the
		// last attempt.
		until("the password field", () -> find(a, JPasswordField.class, null).isEnabled());
		onEdt(() -> { find(a, JPasswordField.class, null).setText(password); return null; });
		click(find(auth, AbstractButton.class, NMSResource.getUIString("ok")));
	}

	static JOptionPane optionPane() throws Exception {
		long end = System.currentTimeMillis() + 30000;
		do {
			for (Window w : Window.getWindows()) {
				// Any showing window that holds a `JOptionPane`, whatever its class.
				JOptionPane p = w.isShowing() ? find(w, JOptionPane.class, null) : null;
				if (p != null)
					return p;
			}
			Thread.sleep(200);
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("no message shown");
	}

	/** The message box shown says the text of key; its OK closes it. */
	static void message(String key) throws Exception {
		JOptionPane p = optionPane();
		assertEquals(NMSResource.getUIString(key), String.valueOf(p.getMessage()));
		// The OK label of the look and feel, the text that the option pane's button carries.
		click(find(p, AbstractButton.class, UIManager.getString("OptionPane.okButtonText")));
	}

	static void chooser(final String address) throws Exception {
		final JOptionPane p = optionPane();
		onEdt(() -> { find(p, JComboBox.class, null).setSelectedItem(address); return null; });
		click(find(p, AbstractButton.class, UIManager.getString("OptionPane.okButtonText")));
	}

	static Set<String> dbDevices() {
		Set<String> ips = new TreeSet<String>();
		for (Object row : JetDbJetDevice.jetviewTable.getAllRow())
			ips.add(((Vector) row).get(1).toString().trim());
		return ips;
	}

	static List<DefaultMutableTreeNode> treeDevices() throws Exception {
		JTree tree = find(frame().jDeviceTreeMenu, JTree.class, null);
		List<DefaultMutableTreeNode> list = new ArrayList<DefaultMutableTreeNode>();
		// Only nodes whose user object is a `JetDevice` are kept, so the root and group nodes are
		// skipped.
		Enumeration e = ((DefaultMutableTreeNode) tree.getModel().getRoot()).depthFirstEnumeration();
		while (e.hasMoreElements()) {
			DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
			if (n.getUserObject() instanceof JetDevice)
				list.add(n);
		}
		return list;
	}

	static DefaultMutableTreeNode treeNode(String ip) throws Exception {
		for (DefaultMutableTreeNode n : treeDevices())
			if (((JetDevice) n.getUserObject()).getIPAddress().trim().equals(ip))
				return n;
		throw new AssertionError("no tree node " + ip);
	}

	static JetDevice treeDevice(String ip) throws Exception {
		return (JetDevice) treeNode(ip).getUserObject();
	}

	static void headerClick(final JTableHeader h, final int column) throws Exception {
		onEdt(() -> {
			Rectangle r = h.getHeaderRect(column);
			// One click with no modifiers at the centre of the header cell.
			h.dispatchEvent(new MouseEvent(h, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
					r.x + r.width / 2, r.y + r.height / 2, 1, false));
			return null;
		});
	}

	static List<String> column(final JTable t, final int c) throws Exception {
		return onEdt(() -> {
			List<String> l = new ArrayList<String>();
			for (int i = 0; i < t.getRowCount(); i++)
				l.add(String.valueOf(t.getValueAt(i, c)));
			return l;
		});
	}

	static int row(JTable t, int id) {
		for (int i = 0; i < t.getRowCount(); i++)
			if (Integer.valueOf(id).equals(t.getValueAt(i, 0)))
				return i;
		return -1;
	}

	static int trapRow(JTable t, String tag) {
		for (int i = 0; i < t.getRowCount(); i++)
			if (String.valueOf(t.getValueAt(i, 6)).contains(tag))
				return i;
		return -1;
	}

	static void filterBy(final JComboBox filter, final int index) throws Exception {
		onEdt(() -> { filter.setSelectedIndex(index); return null; });
	}

	static int ack(int id) throws Exception {
		// The stored row must exist; its column 3 is the acknowledgement flag.
		ResultSet rs = NMSMainFrame.jdbEvent.getRowFromEventTb(id);
		assertTrue(rs.next());
		return rs.getInt(3);
	}

	static void sendTrap(String tag) throws Exception {
		// An SNMPv2c trap to port 162 on this host with community "public": sysUpTime and
		// snmpTrapOID first, then the tagged sysName.0. No response is expected, and `close` frees
		// the UDP socket.
		Snmp snmp = new Snmp(new DefaultUdpTransportMapping());
		PDU pdu = new PDU();
		pdu.setType(PDU.TRAP);
		pdu.add(new VariableBinding(SnmpConstants.sysUpTime, new TimeTicks(1)));
		pdu.add(new VariableBinding(SnmpConstants.snmpTrapOID, SnmpConstants.linkDown));
		pdu.add(new VariableBinding(new OID("1.3.6.1.2.1.1.5.0"), new OctetString(tag)));
		CommunityTarget target = new CommunityTarget(new UdpAddress("127.0.0.1/162"), new OctetString("public"));
		target.setVersion(SnmpConstants.version2c);
		snmp.send(pdu, target);
		snmp.close();
	}
}
