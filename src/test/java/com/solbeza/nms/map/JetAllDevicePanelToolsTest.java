package com.solbeza.nms.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solbeza.nms.NMSMainFrame;
import com.solbeza.nms.TestClient;
import com.solbeza.nms.TestNetwork;
import com.solbeza.nms.jetview.BootLoaderFrame;
import com.solbeza.nms.jetview.ConfigBak_Frame;
import com.solbeza.nms.jetview.ConfigRes_Frame;
import com.solbeza.nms.jetview.Data.DeviceData;
import com.solbeza.nms.jetview.FWFrame;
import com.solbeza.nms.map.dialog.FwProgressDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.net.tftp.TFTP;
import org.apache.commons.net.tftp.TFTPClient;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The device tools of the All Devices popup (JetAllDevicePanel and jetview/*), driven through the
 * popup's own items and dialogs on a client logged in to the service, against the device
 * stand-in. Devices used: JetNet4510 (.12), JetNet4508 (.15, 4X series) and JetPort5201 (.16);
 * each test leaves their address, firmware and configuration as it found them.
 */
public class JetAllDevicePanelToolsTest {
	static final String JETNET = "10.213.47.12", JETNET_MAC = "02:53:42:00:02:00", JETNET_LOG = "[2 JetNet4510] ";
	static final String X4_MAC = "02:53:42:00:05:00", X4_LOG = "[5 JetNet4508] ";
	static final String JETPORT = "10.213.47.16", JETPORT_MAC = "02:53:42:00:06:00", JETPORT_LOG = "[6 JetPort5201] ";
	/**
	 * Path of the configuration file on each device, used by both TFTP helpers.
	 */
	static final String CONFIG = "/usr/etc/config/Quagga.conf";
	static JetAllDevicePanel panel;
	static Thread.UncaughtExceptionHandler handler;
	/**
	 * A Vector, since the handler adds to it from whichever thread dies while the test thread
	 * reads it.
	 */
	static final List<Throwable> died = new Vector<Throwable>();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Size of the devices' log before each test; awaitDevice only matches lines written after it,
	 * so a line from an earlier test cannot pass.
	 */
	int log;

	@BeforeClass
	public static void client() throws Exception {
		NMSMainFrame mf = TestClient.editMode();
		TestClient.switchesOnMap(mf);
		panel = mf.jAllDevicePanel;
		// Kept so that restoreHandler can put the previous handler back after the class.
		handler = Thread.getDefaultUncaughtExceptionHandler();
		// Records every uncaught exception from any thread, so assertNoThreadDied can fail the
		// test during which it happened.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				e.printStackTrace();
				died.add(e);
			}
		});
	}

	@AfterClass
	public static void restoreHandler() {
		Thread.setDefaultUncaughtExceptionHandler(handler);
	}

	/** The list as the Device List tab loads it. */
	@Before
	public void rows() throws Exception {
		// Run on the event thread and waited for, so the rows exist before the test looks them up
		// by MAC.
		edt(new Runnable() {
			public void run() {
				panel.refreshAllDeviceTable();
			}
		});
		// Cleared after the refresh so only deaths during this test count.
		died.clear();
		log = TestNetwork.devicesLogSize();
	}

	/** A batch left waiting on a device that never answers would hold back every later reboot pass. */
	@After
	public void emptyQueue() throws Exception {
		while (JetAllDevicePanel.cmd_queue.element_number > 0)
			JetAllDevicePanel.cmd_queue.CmdQueue_remove_first();
	}

	@Test
	public void firmwareUpgradeOfEachFamilyRebootsTheDeviceAndTheVersionIsReadAgain() throws Exception {
		// the versions they run, so that they stay as found
		File v12 = file("fw.bin", "firmware v1.2"), v23 = file("fw4x.bin", "firmware v2.3");
		// an image the JetPort refuses is acknowledged as failed, so it is not rebooted
		upgrade(FWFrame.class, file("bad.bin", "firmware"), JETPORT_MAC);
		// The progress wait shows even for an image the device will refuse; it is closed here
		// without checking its labels.
		closeProgress();
		awaitDevice(JETPORT_LOG + "firmware refused");
		// Waits 3 s for a reboot line that must not appear; true would mean the refused image
		// still rebooted the JetPort.
		assertFalse("rebooted after a refused image", TestNetwork.devicesLogged(JETPORT_LOG + "rebooting", log, 3000));
		upgrade(FWFrame.class, v12, JETPORT_MAC);
		assertProgress(1);
		awaitDevice(JETPORT_LOG + "firmware received");
		awaitDevice(JETPORT_LOG + "rebooting");
		awaitDevice(JETPORT_LOG + "up again");
		upgrade(FWFrame.class, v23, X4_MAC);
		assertProgress(1);
		awaitDevice(X4_LOG + "firmware upload finished");
		awaitDevice(X4_LOG + "rebooting");
		awaitDevice(X4_LOG + "up again");
		edt(new Runnable() {
			public void run() {
				// Blanks the JetNet's version cell, column 5, so the loop below can only see v1.2
				// once the client has read the version again.
				panel.jAllDeviceTableModel.setValueAt("", row(JETNET_MAC), 5);
			}
		});
		upgrade(FWFrame.class, v12, JETNET_MAC);
		assertProgress(1);
		awaitDevice(JETNET_LOG + "firmware upgrade done");
		awaitDevice(JETNET_LOG + "rebooting");
		awaitDevice(JETNET_LOG + "up again");
		// read again 60 s after the reboot
		for (int i = 0; i < 400 && !"v1.2".equals(cell(JETNET_MAC, 5)); i++)
			Thread.sleep(200);
		// The loop before it allows 400 × 200 ms = 80 s, room for the re-read 60 s after the
		// reboot.
		assertEquals("v1.2", cell(JETNET_MAC, 5));
		assertNoThreadDied();
	}

	@Test
	public void a4XDeviceThatDoesNotAnswerIsMarkedFailedOnItsOwnRow() throws Exception {
		final String mac = "02:53:42:00:09:00";
		edt(new Runnable() {
			public void run() {
				panel.jAllDeviceTableModel.m_vector.addElement(new DeviceData("9", "JetNet4508", mac, "10.213.47.19",
						"255.255.255.0", "", 0, "v2.3"));
			}
		});
		upgrade(FWFrame.class, file("fw4x.bin", "firmware v2.3"), mac);
		closeProgress();
		for (int i = 0; i < 50 && !"failed".equals(cell(mac, 6)); i++)
			Thread.sleep(100);
		// Polled up to 50 × 100 ms = 5 s; status column 6 of this row itself must read failed.
		assertEquals("failed", cell(mac, 6));
		assertNoThreadDied();
	}

	@Test
	public void bootloaderUpgradeOfAJetNetRebootsIt() throws Exception {
		upgrade(BootLoaderFrame.class, file("boot.bin", "bootloader v1.0"), JETNET_MAC);
		awaitDevice(JETNET_LOG + "bootloader upgrade done");
		awaitDevice(JETNET_LOG + "rebooting");
		awaitDevice(JETNET_LOG + "up again");
	}

	@Test
	public void configurationBackupWritesAFilePerDevice() throws Exception {
		File base = new File(tmp.getRoot(), "cfg");
		select(JETNET_MAC, JETPORT_MAC);
		popup("jMenuItemConfBak_P");
		ConfigBak_Frame f = window(ConfigBak_Frame.class);
		type(f, base.getPath());
		click(f, "Backup");
		for (String ip : new String[] {JETNET, JETPORT}) {
			// Each device gets its own file, the base path plus '.' and its address, e.g.
			// cfg.10.213.47.12.
			File saved = new File(base.getPath() + "." + ip);
			// Up to 10 s, checking the content as well as the file's existence so an empty file is
			// not compared.
			for (int i = 0; i < 50 && !(saved.exists() && read(saved).contains("hostname ")); i++)
				Thread.sleep(200);
			// The saved file must equal the configuration the device's TFTP server gives now.
			assertEquals(ip, new String(tftpGet(ip)), read(saved));
		}
		// Gives late failures on other threads a second to reach the handler before it is checked.
		Thread.sleep(1000);
		assertNoThreadDied();
	}

	@Test
	public void configurationRestoreSendsTheFileToEachFamily() throws Exception {
		File jetnet = tmp.newFile("jetnet.conf"), jetport = tmp.newFile("jetport.conf");
		// Restoring each device's own current configuration leaves it as found.
		Files.write(jetnet.toPath(), tftpGet(JETNET));
		Files.write(jetport.toPath(), tftpGet(JETPORT));
		restore(jetnet, JETNET_MAC);
		assertEquals("Configuration file operation done: 1 succeeded, 0 failed.", answer("OK"));
		awaitDevice(JETNET_LOG + "configuration restore done");
		awaitDevice(JETNET_LOG + "up again");
		restore(jetport, JETPORT_MAC);
		awaitDevice(JETPORT_LOG + "file " + CONFIG + " written");
	}

	@Test
	public void loadDefaultConfigurationOfJetNetAndJetPort() throws Exception {
		byte[] jetnet = tftpGet(JETNET), jetport = tftpGet(JETPORT);
		try {
			// A changed hostname on both devices, so the default load can be seen replacing it.
			tftpPut(JETNET, "hostname changed\n");
			tftpPut(JETPORT, "hostname changed\n");
			select(JETNET_MAC, JETPORT_MAC);
			popup("jMenuItemConfDef_P");
			assertEquals("Do you want to load the default configuration to the selected device(s)?", answer("Yes"));
			for (int i = 0; i < 50 && new String(tftpGet(JETPORT)).contains("hostname changed"); i++)
				Thread.sleep(100);
			// Only the JetPort was polled, for up to 5 s; the JetNet is expected to be done by
			// then as well.
			assertTrue(new String(tftpGet(JETNET)).contains("hostname JetNet4510-2"));
			assertTrue(new String(tftpGet(JETPORT)).contains("hostname JetPort5201-6"));
		} finally {
			// ISO-8859-1 maps each byte to one char and back, so the original bytes are put back
			// unchanged.
			tftpPut(JETNET, new String(jetnet, "ISO-8859-1"));
			tftpPut(JETPORT, new String(jetport, "ISO-8859-1"));
		}
	}

	@Test
	public void changeIpMovesTheDeviceAndTheRowFollows() throws Exception {
		// Moves the JetNet to .22 and then back, so its address is left as found.
		changeIp(JETNET, "10.213.47.22");
		awaitDevice(JETNET_LOG + "address 10.213.47.12 -> 10.213.47.22/24");
		changeIp("10.213.47.22", JETNET);
		awaitDevice(JETNET_LOG + "address 10.213.47.22 -> 10.213.47.12/24");
	}

	@Test
	public void rebootShowsTheCountdown() throws Exception {
		select(JETNET_MAC);
		popup("jMenuItemReboot_P");
		assertEquals("Do you want to reboot the selected device(s)?", answer("Yes"));
		awaitDevice(JETNET_LOG + "rebooting");
		for (int i = 0; i < 50 && !cell(JETNET_MAC, 6).startsWith("reboot "); i++)
			Thread.sleep(100);
		// Matches a single-digit count such as "reboot 5 seconds later".
		assertTrue(cell(JETNET_MAC, 6), cell(JETNET_MAC, 6).matches("reboot \\d seconds later"));
		awaitDevice(JETNET_LOG + "up again");
	}

	@Test
	public void ledSignalBlinksTheSelectedJetNet() throws Exception {
		select(JETNET_MAC);
		popup("jCheckBoxMenuItemLEDSignal_P");
		try {
			awaitDevice(JETNET_LOG + "LED signal on");
		} finally {
			// The second click turns the signal off, even when the wait above failed.
			popup("jCheckBoxMenuItemLEDSignal_P");
			// The click was queued with invokeLater; waiting for an empty task on the event thread
			// makes sure it has run before led_signal_on is read.
			edt(new Runnable() {
				public void run() {
					// after the click
				}
			});
		}
		assertEquals(0, JetAllDevicePanel.led_signal_on);
	}

	@Test
	public void loadFactoryDefaultResetsAndReboots() throws Exception {
		byte[] found = tftpGet(JETNET);
		try {
			select(JETNET_MAC);
			popup("jMenuItemLoadFactory_P");
			assertEquals("Do you want to load the factory default settings to the selected device(s)?", answer("Yes"));
			awaitDevice(JETNET_LOG + "factory default");
			awaitDevice(JETNET_LOG + "rebooting");
			awaitDevice(JETNET_LOG + "up again");
		} finally {
			// Factory default changes the configuration, so the one found is written back.
			tftpPut(JETNET, new String(found, "ISO-8859-1"));
		}
	}

	@Test
	public void aFamilyTheToolRefusesGetsTheCodesMessage() throws Exception {
		// Each row holds the MAC to select, the popup item's field name and the message the tool
		// shows for that family.
		String[][] refusals = {
				{X4_MAC, "jMenuItemBootLoader_P", "JetNet4508 does not support bootloader upgrade."},
				{JETPORT_MAC, "jMenuItemBootLoader_P", "JetPort5201 does not support bootloader upgrade."},
				{X4_MAC, "jMenuItemConfBak_P", "JetNet4508 does not support configuration backup."},
				{X4_MAC, "jMenuItemConfRes_P", "JetNet4508 does not support configuration restore."},
				{X4_MAC, "jMenuItemConfDef_P", "JetNet4508 does not support loading the default configuration."}};
		for (String[] r : refusals) {
			select(r[0]);
			popup(r[1]);
			assertEquals(r[2], answer("OK"));
		}
	}

	@Test
	public void aMissingFileOrSelectionGetsTheCodesMessage() throws Exception {
		select(JETNET_MAC);
		popup("jMenuItemFW_P");
		click(window(FWFrame.class), "Upgrade");
		assertEquals("Please select a firmware image file.", answer("OK"));
		restore(new File(tmp.getRoot(), "none.conf"), JETNET_MAC);
		assertEquals("The file was not found.", answer("OK"));
		// With no MACs the selection is empty, and the item must then open no firmware window
		// within a second.
		select();
		popup("jMenuItemFW_P");
		Thread.sleep(1000);
		assertNull(showing(FWFrame.class));
	}

	// ---- helpers

	static void edt(Runnable r) throws Exception {
		// Blocks until the task has run on the event thread; an exception there comes back wrapped
		// in an InvocationTargetException.
		SwingUtilities.invokeAndWait(r);
	}

	static int row(String mac) {
		// Looks the row up by the MAC held in column 2.
		return panel.jAllDeviceTableModel.FindTableIndex(2, mac);
	}

	static String cell(String mac, int column) {
		return panel.jAllDeviceTableModel.getValueAt(row(mac), column).toString();
	}

	static void select(final String... macs) throws Exception {
		edt(new Runnable() {
			public void run() {
				// Cleared first so each call selects exactly the given rows.
				panel.jAllDeviceTable.clearSelection();
				for (String mac : macs)
					panel.jAllDeviceTable.addRowSelectionInterval(row(mac), row(mac));
			}
		});
	}

	/** Clicks the popup item held in this field, as the popup does; it may open a modal dialog. */
	static void popup(final String item) throws Exception {
		// The popup items are private fields of the panel, read by reflection by their field name.
		Field f = JetAllDevicePanel.class.getDeclaredField(item);
		f.setAccessible(true);
		final AbstractButton b = (AbstractButton) f.get(panel);
		// invokeLater rather than edt: a modal dialog opened by the click would keep invokeAndWait
		// from returning, while the test thread must answer it.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				b.doClick(0);
			}
		});
	}

	static <T extends Window> T showing(Class<T> type) {
		// getWindows also lists windows not on screen, so isShowing filters them out.
		for (Window w : Window.getWindows())
			if (type.isInstance(w) && w.isShowing())
				return type.cast(w);
		return null;
	}

	static <T extends Window> T window(Class<T> type) throws InterruptedException {
		// Polls up to 100 × 100 ms = 10 s.
		for (int i = 0; i < 100; i++) {
			T w = showing(type);
			if (w != null)
				return w;
			Thread.sleep(100);
		}
		// fail throws, so the null return is never reached.
		fail("no " + type.getSimpleName() + " shown");
		return null;
	}

	static <T extends Component> T find(Container c, Class<T> type, String text) {
		// Depth first; the first match in component order wins.
		for (Component k : c.getComponents()) {
			// A non-null text is compared by casting to AbstractButton, so text may only be given
			// when looking for buttons.
			if (type.isInstance(k) && (text == null || text.equals(((AbstractButton) k).getText())))
				return type.cast(k);
			if (k instanceof Container) {
				T t = find((Container) k, type, text);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	static void click(Container c, String text) {
		final AbstractButton b = find(c, AbstractButton.class, text);
		// Queued like popup, since the button may open a modal dialog.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				b.doClick(0);
			}
		});
	}

	static void type(Container c, final String text) throws Exception {
		// The first text field in component order takes the path, so it must be the dialog's file
		// field.
		final JTextField t = find(c, JTextField.class, null);
		edt(new Runnable() {
			public void run() {
				t.setText(text);
			}
		});
	}

	/** The message of the option pane that shows, answered with the button of this text. */
	static String answer(String button) throws Exception {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				// Only showing JDialogs are searched for an option pane, for up to 10 s.
				JOptionPane p = w.isShowing() && w instanceof JDialog ? find((JDialog) w, JOptionPane.class, null) : null;
				if (p != null) {
					click(p, button);
					// Waits until the pane's dialog closes, so the next step does not find it
					// still open.
					while (w.isShowing())
						Thread.sleep(50);
					return p.getMessage().toString();
				}
			}
			Thread.sleep(100);
		}
		fail("no message shown");
		return null;
	}

	static <T extends JDialog> void upgrade(Class<T> type, File file, String mac) throws Exception {
		select(mac);
		// Any type other than FWFrame is taken to be the bootloader window.
		popup(type == FWFrame.class ? "jMenuItemFW_P" : "jMenuItemBootLoader_P");
		T f = window(type);
		type(f, file.getPath());
		click(f, "Upgrade");
	}

	static void restore(File file, String mac) throws Exception {
		select(mac);
		popup("jMenuItemConfRes_P");
		ConfigRes_Frame f = window(ConfigRes_Frame.class);
		type(f, file.getPath());
		click(f, "Restore");
	}

	/** The firmware wait shows the device count and counts down from 3:00. */
	static void assertProgress(int devices) throws Exception {
		FwProgressDialog d = window(FwProgressDialog.class);
		String labels = "";
		for (Component c : ((Container) d.getContentPane().getComponent(0)).getComponents())
			if (c instanceof JLabel)
				labels += ((JLabel) c).getText() + "|";
		// The countdown may tick before the labels are read, so 2:5x, e.g. "Time remaining: 2:59",
		// is accepted as well as 3:00.
		assertTrue(labels, labels.startsWith("Devices being upgraded: " + devices + "|Time remaining: 2:5")
				|| labels.startsWith("Devices being upgraded: " + devices + "|Time remaining: 3:00"));
		closeProgress();
	}

	static void closeProgress() throws Exception {
		final FwProgressDialog d = window(FwProgressDialog.class);
		edt(new Runnable() {
			public void run() {
				// Disposed on the event thread, as Swing requires.
				d.dispose();
			}
		});
	}

	void awaitDevice(String line) throws InterruptedException {
		// Up to 20 s for the line, counted from the log size taken before the test.
		assertTrue(line, TestNetwork.devicesLogged(line, log, 20000));
	}

	static void assertNoThreadDied() {
		assertTrue(died.toString(), died.isEmpty());
	}

	File file(String name, String content) throws Exception {
		File f = new File(tmp.getRoot(), name);
		// Written in ISO-8859-1 so each char is one byte, the same encoding read uses.
		Files.write(f.toPath(), content.getBytes("ISO-8859-1"));
		return f;
	}

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "ISO-8859-1");
	}

	void changeIp(final String from, final String to) throws Exception {
		edt(new Runnable() {
			public void run() {
				// Writes the new address into IP column 3 of the row found by its current address,
				// before the popup item is clicked.
				panel.jAllDeviceTable.setValueAt(to, panel.jAllDeviceTableModel.FindTableIndex(3, from), 3);
			}
		});
		popup("jMenuItemIP_P");
		assertEquals("Do you want to change the IP address of the selected device(s)?", answer("Yes"));
		// Up to 10 s for status column 6 to clear; the row checked is always the JetNet's, so only
		// the JetNet may be moved with this helper.
		for (int i = 0; i < 50 && !"".equals(cell(JETNET_MAC, 6)); i++)
			Thread.sleep(200);
		assertEquals(to, cell(JETNET_MAC, 3));
		assertEquals("", cell(JETNET_MAC, 6));
	}

	// the device's configuration file, as its TFTP server gives and takes it
	static byte[] tftpGet(String ip) throws Exception {
		TFTPClient t = new TFTPClient();
		t.open();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Binary mode, so the file's bytes come back unchanged.
			t.receiveFile(CONFIG, TFTP.BINARY_MODE, out, InetAddress.getByName(ip));
			return out.toByteArray();
		} finally {
			t.close();
		}
	}

	static void tftpPut(String ip, String content) throws Exception {
		TFTPClient t = new TFTPClient();
		t.open();
		try {
			// Encoded in ISO-8859-1, the same as file, so each char becomes one byte.
			t.sendFile(CONFIG, TFTP.BINARY_MODE, new ByteArrayInputStream(content.getBytes("ISO-8859-1")), InetAddress.getByName(ip));
		} finally {
			t.close();
		}
	}
}
