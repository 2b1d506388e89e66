/*
 * Drives the live main window's menus from the test thread. Each click runs on the event thread
 * under a temporary Action security manager that records a System.exit status and stops the action
 * instead of the JVM. Dialogs the action opens (file choosers, option panes, the about box) are
 * found by polling the showing windows, then answered on the event thread, after which done()
 * waits for the action to end. The frame, its client and the system preferences are shared
 * statics, so each test restores the preferences and selection it changed, and the @After login
 * undoes any logout an exit caused.
 */
package com.solbeza.nms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solbeza.nms.daemon.TLVClient;
import com.solbeza.nms.jetview.TLV.TLVType;
import com.solbeza.nms.preferences.Preferences;
import com.solbeza.nms.resource.NMSResource;
import com.solbeza.nms.resource.RegQuery;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The File, Management and Help menus of the client's main window (TestClient: main without
 * arguments, so File offers Open and Save). The window's exits are caught, so the test JVM lives
 * on, and the client logs in again after each.
 */
public class NMSMainFrameMenuTest {
	/**
	 * One window for the whole test JVM, from TestClient.frame(), which starts the client only on
	 * its first call.
	 */
	private static NMSMainFrame frame;
	private static TLVClient client;
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startClient() throws Exception {
		frame = TestClient.frame();
		client = NMSMainFrame.client;
	}

	/** Open and Save need edit mode: from view mode, as main opens the window, the Edit Mode login. */
	@Before
	public void editMode() throws Exception {
		// Runs on the event thread and waits, so the window is back in view mode before
		// TestClient.editMode checks the mode and logs in with the password.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame.beEditMode(false);
			}
		});
		TestClient.editMode();
	}

	/** The monitor login main does before the window opens; the exits log out. */
	@After
	public void login() throws Exception {
		// One-element holder that lets the event-thread runnable hand the new auth window out of
		// invokeAndWait.
		final RemoteAccessAuthFrame[] auth = new RemoteAccessAuthFrame[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				auth[0] = new RemoteAccessAuthFrame(client, "localhost", RemoteAccessAuthFrame.MODE_MONITOR);
			}
		});
		auth[0].setPassword(TestNetwork.PASSWORD);
		// A failed login here would leave every later test on a logged-out client.
		assertTrue(auth[0].login());
	}

	@Test
	public void saveWritesTheDatabaseToAJvpArchive() throws Exception {
		// No extension: the save action is expected to add ".jvp", giving map.jvp.
		File file = new File(tmp.getRoot(), "map");
		Action save = click(0, "save");
		chooser().cancelSelection();
		save.done();
		// Cancelling the chooser must write nothing, so the temporary folder stays empty.
		assertEquals(0, tmp.getRoot().list().length);

		save = click(0, "save");
		approve(chooser(), file);
		save.done();
		ZipFile zip = new ZipFile(new File(tmp.getRoot(), "map.jvp"));
		try {
			assertNotNull(zip.getEntry("NmsDB/service.properties"));
		} finally {
			zip.close();
		}
	}

	@Test
	public void openAsksThenStagesTheSavedDatabaseForTheRestartHelperAndExits() throws Exception {
		File file = new File(tmp.getRoot(), "map.jvp");
		Action save = click(0, "save");
		approve(chooser(), new File(tmp.getRoot(), "map"));
		save.done();
		// The staging folder under the install path's temp folder, where an approved open copies
		// the saved database.
		File staged = new File(RegQuery.getInstallPath() + "temp" + File.separator + "dbrestore");
		Action open = click(0, "open");
		approve(chooser(), file);
		// Answering No to the question ends the action without an exit, so done() gives null and
		// nothing is staged.
		answer(JOptionPane.NO_OPTION);
		assertNull(open.done());
		assertFalse(staged.exists());

		open = click(0, "open");
		approve(chooser(), file);
		answer(JOptionPane.YES_OPTION);
		try {
			// Yes ends the action with exit status 0, caught by the Action.
			assertEquals(Integer.valueOf(0), open.done());
			// staged only when the restart helper is installed; the service restores it at its next start
			assertTrue(new File(staged, "NmsDB/service.properties").isFile());
		} finally {
			// Removed so a later run does not find this test's staged database.
			TestNetwork.deleteDir(staged);
		}
	}

	@Test
	public void exportWritesTheMapInTheFormatOfTheChosenFilter() throws Exception {
		Action export = click(0, "export");
		JFileChooser fc = chooser();
		// Picks the filter that accepts "x.png"; with the bare name "map" the export adds ".png",
		// and the image must be as wide as the map's mapMaxX.
		selectFilter(fc, "png");
		approve(fc, new File(tmp.getRoot(), "map"));
		export.done();
		ImageInputStream in = ImageIO.createImageInputStream(new File(tmp.getRoot(), "map.png"));
		try {
			ImageReader reader = ImageIO.getImageReaders(in).next();
			reader.setInput(in);
			assertEquals("png", reader.getFormatName());
			assertEquals(frame.jTopology.mapMaxX, reader.getWidth(0));
		} finally {
			in.close();
		}
	}

	@Test
	public void exportRefusesAFolderAndAnUnknownExtension() throws Exception {
		Action export = click(0, "export");
		// A folder as the target gives the directory message; OK dismisses it and the action then
		// ends.
		approve(chooser(), tmp.newFolder("folder"));
		assertEquals(NMSResource.getUIString("emsg_file_is_directory"), answer(JOptionPane.OK_OPTION));
		export.done();

		export = click(0, "export");
		// An extension no filter handles gives the unsupported-format message, and no map.gif may
		// be written.
		approve(chooser(), new File(tmp.getRoot(), "map.gif"));
		assertEquals(NMSResource.getUIString("emsg_unsupported_image_format"), answer(JOptionPane.OK_OPTION));
		export.done();
		assertFalse(new File(tmp.getRoot(), "map.gif").exists());
	}

	@Test
	public void printWritesTheMapToAPdf() throws Exception {
		Action print = click(0, "print");
		approve(chooser(), new File(tmp.getRoot(), "map"));
		print.done();
		// Reads the first five bytes of the print output, which must be the PDF signature "%PDF-".
		byte[] head = new byte[5];
		FileInputStream in = new FileInputStream(new File(tmp.getRoot(), "map.pdf"));
		try {
			assertEquals(5, in.read(head));
		} finally {
			in.close();
		}
		assertEquals("%PDF-", new String(head, "US-ASCII"));
	}

	@Test
	public void managementRunsTheProgramsOfThePreferencesOnTheSelectedDevice() throws Exception {
		// harmless programs in a folder with a space: each writes its name and argument to a file
		File dir = tmp.newFolder("tool dir");
		final File out = new File(tmp.getRoot(), "launched.txt");
		for (String name : new String[] {"web", "telnet", "ssh", "ping"}) {
			File tool = new File(dir, name);
			FileWriter w = new FileWriter(tool);
			// Each script appends one line, its own file name and first argument, to the shared
			// output file; the output path is single-quoted for the shell.
			w.write("#!/bin/sh\necho \"$(basename \"$0\") $1\" >> '" + out + "'\n");
			w.close();
			tool.setExecutable(true);
		}
		final Preferences p = NMSMainFrame.systemPreferences;
		// systemPreferences is shared by all tests, so the four program paths are saved here and
		// restored in finally.
		String[] saved = {p.webBrowserAP, p.telnetAP, p.sshAP, p.pingAP};
		try {
			p.webBrowserAP = new File(dir, "web").getPath();
			p.telnetAP = new File(dir, "telnet").getPath();
			p.sshAP = new File(dir, "ssh").getPath();
			p.pingAP = new File(dir, "ping").getPath();
			select(TestNetwork.DEVICES[0]);
			click(1, "webbrowser").done();
			click(1, "Telnet").done();
			click(1, "SSH").done();
			// Ping is on the map's device menu
			onEdt(new Runnable() {
				public void run() {
					frame.jTopology.doPing();
				}
			}).done();
			String d = TestNetwork.DEVICES[0];
			List<String> expected = Arrays.asList("web " + d, "telnet " + d, "ssh " + d, "ping " + d);
			// The programs run as separate processes that may finish after the menu actions end,
			// so this polls up to 50 × 100 ms = 5 s for four lines.
			for (int i = 0; i < 50 && !(out.exists() && Files.readAllLines(out.toPath()).size() >= 4); i++)
				Thread.sleep(100);
			List<String> lines = Files.readAllLines(out.toPath());
			// Exactly four lines, one per program, each with the device address as its argument;
			// the message shows the lines read.
			assertTrue(lines.toString(), lines.containsAll(expected) && lines.size() == 4);
		} finally {
			p.webBrowserAP = saved[0];
			p.telnetAP = saved[1];
			p.sshAP = saved[2];
			p.pingAP = saved[3];
			// Clears the device selection so other tests start with none.
			select(null);
		}
	}

	@Test
	public void managementWithoutADeviceOrAProgramSaysSo() throws Exception {
		final Preferences p = NMSMainFrame.systemPreferences;
		String[] saved = {p.webBrowserAP, p.telnetAP, p.sshAP, p.pingAP};
		try {
			select(null);
			Action web = click(1, "webbrowser");
			// With no device selected the web browser item shows the not-selected message;
			// answer(0) dismisses it.
			assertEquals(NMSResource.getUIString("emsg_not_select_device"), answer(0));
			web.done();

			// Empty program paths make each item report its own not-set message.
			p.webBrowserAP = p.telnetAP = p.sshAP = p.pingAP = "";
			select(TestNetwork.DEVICES[0]);
			// Lower-case keys are looked up as resource texts, while "Telnet" and "SSH" are
			// matched as literal item texts; null marks Ping, reached through doPing.
			String[][] cases = {{"webbrowser", "emsg_webapp_not_set"}, {"Telnet", "emsg_telnet_not_set"},
					{"SSH", "emsg_ssh_not_set"}, {null, "emsg_ping_not_set"}};
			for (String[] c : cases) {
				Action a = (c[0] != null) ? click(1, c[0]) : onEdt(new Runnable() {
					public void run() {
						frame.jTopology.doPing();
					}
				});
				assertEquals(NMSResource.getUIString(c[1]), answer(0));
				a.done();
			}
		} finally {
			p.webBrowserAP = saved[0];
			p.telnetAP = saved[1];
			p.sshAP = saved[2];
			p.pingAP = saved[3];
			select(null);
		}
	}

	@Test
	public void aboutShowsTheTitleAndVersionUntilOk() throws Exception {
		Action about = click(3, "about");
		NMSAboutBox box = waitFor(NMSAboutBox.class);
		assertTrue(hasLabel(box, frame.getTitle()));
		assertTrue(hasLabel(box, NMSResource.getUIString("version") + " " + RegQuery.getInstallVersion()));
		// The about box's OK button is found by its resource text and clicked on the event thread;
		// the about action ends only after that.
		final JButton ok = button(box, NMSResource.getUIString("ok"));
		onEdt(new Runnable() {
			public void run() {
				ok.doClick();
			}
		}).done();
		about.done();
		assertFalse(box.isShowing());
	}

	@Test
	public void exitLogsOutAndEnds() throws Exception {
		assertEquals(Integer.valueOf(0), click(0, "exit").done());
		// After the exit, an edit login is answered with the EDIT_NOT_MONITOR code, which shows
		// the client no longer holds its monitor login; the @After login restores it.
		assertEquals(TLVType.TLV_CMD_REMOTE_ACCESS_EDIT_NOT_MONITOR, client.remoteAccessEditAuthenticate(TestNetwork.PASSWORD));
	}

	@Test
	public void exitAndStopServiceLogsOutAndEnds() throws Exception {
		// the Windows service control is absent here: the code says so and still exits
		assertEquals(Integer.valueOf(0), click(0, "exitandstop").done());
		assertEquals(TLVType.TLV_CMD_REMOTE_ACCESS_EDIT_NOT_MONITOR, client.remoteAccessEditAuthenticate(TestNetwork.PASSWORD));
	}

	// ---- driving the window ----

	/** A menu action running on the event thread; done() waits for it and gives the exit status it asked for. */
	private static class Action extends SecurityManager {
		/**
		 * Counted down once by onEdt's finally, whether the action returned, exited or threw.
		 */
		final CountDownLatch end = new CountDownLatch(1);
		/**
		 * Written on the event thread and read by the test thread in done().
		 */
		volatile Integer exit;

		public void checkExit(int status) {
			exit = status;
			// Throwing stops System.exit before the JVM halts; onEdt's catch swallows it.
			throw new SecurityException("exit " + status);
		}

		/**
		 * Empty, so every permission other than exit is granted while the manager is installed.
		 */
		public void checkPermission(Permission perm) {
		}

		Integer done() throws InterruptedException {
			// Fails after 60 s; null means the action ended without asking for an exit.
			assertTrue("the menu action did not end", end.await(60, TimeUnit.SECONDS));
			return exit;
		}
	}

	/**
	 * SecurityManager and System.setSecurityManager are deprecated for removal.
	 */
	@SuppressWarnings("removal")
	private static Action onEdt(final Runnable r) {
		final Action a = new Action();
		// invokeLater rather than invokeAndWait, so the test thread stays free to answer the modal
		// dialogs the action opens on the event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				System.setSecurityManager(a);
				try {
					r.run();
				} catch (SecurityException e) {
					// the exit the action asked for
				} finally {
					// Uninstalled in finally so exits outside the action are not caught.
					System.setSecurityManager(null);
					a.end.countDown();
				}
			}
		});
		return a;
	}

	/** Clicks the item of the menu bar's menu with this text or text key. */
	private static Action click(int menu, String key) {
		JMenu m = frame.getJMenuBar().getMenu(menu);
		// An all-lower-case key such as "save" is looked up with NMSResource; any other, such as
		// "Telnet", is the item text itself.
		String text = key.equals(key.toLowerCase()) ? NMSResource.getUIString(key) : key;
		for (Component c : m.getMenuComponents()) {
			if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
				final JMenuItem item = (JMenuItem) c;
				return onEdt(new Runnable() {
					public void run() {
						item.doClick();
					}
				});
			}
		}
		throw new AssertionError("no menu item " + text);
	}

	private static void select(final String ip) throws Exception {
		// Only a device address needs the devices on the map; a null selection skips the scan.
		if (ip != null)
			TestClient.switchesOnMap(frame);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Clears the multi-selection so only selectedDevice counts.
				frame.jTopology.selectedVector.clear();
				// the device on the map that a click picks
				frame.jTopology.selectedDevice = (ip == null) ? null : frame.jTopology.jdm.get(ip).firstElement();
			}
		});
	}

	private static JFileChooser chooser() throws Exception {
		return waitFor(JFileChooser.class);
	}

	private static void selectFilter(final JFileChooser fc, final String ext) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Each filter is tried on a dummy file with the extension; the last one that
				// accepts it becomes the chooser's filter.
				for (FileFilter f : fc.getChoosableFileFilters())
					if (f.accept(new File("x." + ext)))
						fc.setFileFilter(f);
			}
		});
	}

	private static void approve(final JFileChooser fc, final File file) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				fc.setSelectedFile(file);
				// Closes the chooser as if its approve button were pressed, with the file set just
				// before.
				fc.approveSelection();
			}
		});
	}

	/** Answers the message or question showing and returns its text. */
	private static String answer(final int option) throws Exception {
		final JOptionPane pane = waitFor(JOptionPane.class);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				Object[] options = pane.getOptions();
				// Panes with their own options array take the option at that index; otherwise the
				// value is a JOptionPane constant such as YES_OPTION. Setting the value closes the
				// pane's dialog.
				pane.setValue(options != null ? options[option] : Integer.valueOf(option));
			}
		});
		return pane.getMessage().toString();
	}

	private static <T> T waitFor(Class<T> type) throws Exception {
		// Tries for up to 100 × 100 ms = 10 s, over showing windows only.
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				if (!w.isShowing())
					continue;
				// A window may itself be the type wanted, as NMSAboutBox is, or hold it inside, as
				// a dialog holds a JFileChooser.
				T t = type.isInstance(w) ? type.cast(w) : find(w, type);
				if (t != null)
					return t;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no " + type.getSimpleName() + " showing");
	}

	/**
	 * Depth-first; the first match in component order wins, and null means none.
	 */
	private static <T> T find(Container c, Class<T> type) {
		for (Component x : c.getComponents()) {
			if (type.isInstance(x))
				return type.cast(x);
			if (x instanceof Container) {
				T t = find((Container) x, type);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	private static JButton button(Container c, String text) {
		for (Component x : c.getComponents()) {
			if (x instanceof JButton && text.equals(((JButton) x).getText()))
				return (JButton) x;
			// Searches the child container twice on a hit, once to test and once to return.
			if (x instanceof Container && button((Container) x, text) != null)
				return button((Container) x, text);
		}
		return null;
	}

	private static boolean hasLabel(Container c, String text) {
		for (Component x : c.getComponents()) {
			if (x instanceof JLabel && text.equals(((JLabel) x).getText()))
				return true;
			// Buttons are containers too, so their inner labels are skipped.
			if (x instanceof Container && !(x instanceof AbstractButton) && hasLabel((Container) x, text))
				return true;
		}
		return false;
	}
}
