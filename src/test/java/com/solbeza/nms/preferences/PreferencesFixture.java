package com.solbeza.nms.preferences;

import com.solbeza.nms.NMSMainFrame;
import com.solbeza.nms.TestClient;
import com.solbeza.nms.TestNetwork;
import com.solbeza.nms.daemon.TLVClient;
import com.solbeza.nms.jetview.TLV.TLVType;
import com.solbeza.nms.resource.NMSResource;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * The client of TestClient in edit mode, and the steps the preference tests take in its windows.
 */
final class PreferencesFixture {
	private PreferencesFixture() {}

	/** The client of TestClient, in edit mode. */
	static NMSMainFrame mainFrame() throws Exception {
		return TestClient.editMode();
	}

	/** The preferences as the database holds them. */
	static Preferences stored() throws Exception {
		mainFrame();
		Preferences p = new Preferences(NMSMainFrame.jdbconnDaemon, false);
		p.loadPreferences();
		return p;
	}

	/** Writes the preferences back and has the client and the service reload them. */
	static void restore(Preferences before) throws Exception {
		before.savePreferences();
		NMSMainFrame.systemPreferences.loadPreferences();
		NMSMainFrame.client.preferencesUpdate();
		// the service has reloaded once the old password is taken again
		for (int i = 0; i < 100 && login(before.monitorClientPassword, before.editClientPassword)[0]
				!= TLVType.TLV_CMD_REMOTE_ACCESS_MONITOR_AUTHORIZED; i++)
			Thread.sleep(100);
	}

	/**
	 * A client logged in from the namespace address (not localhost, where the main frame's client
	 * is) with the given passwords; returns the monitor and edit answers.
	 */
	static int[] login(String monitor, String edit) throws Exception {
		TLVClient client = new TLVClient(TestNetwork.HOST);
		Thread t = new Thread(client);
		t.setDaemon(true);
		t.start();
		int[] answer = {client.remoteAccessMonitorAuthenticate(monitor), client.remoteAccessEditAuthenticate(edit)};
		client.remoteAccessNoEditAuthenticate();
		client.remoteAccessNoMonitorAuthenticate();
		return answer;
	}

	/** Configuration > Preferences in the main frame's menu; the dialog it opens. */
	static PreferencesFrame openPreferences() throws Exception {
		final NMSMainFrame mf = mainFrame();
		return onEdt(() -> {
			JMenu configuration = mf.getJMenuBar().getMenu(2);
			for (Component c : configuration.getMenuComponents())
				if (c instanceof AbstractButton && ((AbstractButton) c).getText().equals(NMSResource.getUIString("preferences")))
					((AbstractButton) c).doClick();
			for (Window w : Window.getWindows())
				if (w instanceof PreferencesFrame && w.isShowing())
					return (PreferencesFrame) w;
			throw new AssertionError("no Preferences window");
		});
	}

	/** Picks the page from the tree as a press on its node does. */
	static <T extends Component> T page(final PreferencesFrame pf, final String node, Class<T> type) throws Exception {
		return onEdt(() -> {
			JTree tree = find(pf, JTree.class, 0);
			for (int row = 0; row < tree.getRowCount(); row++) {
				TreePath path = tree.getPathForRow(row);
				if (((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject().equals(node))
					tree.setSelectionPath(path);
			}
			pf.jTreeMenuPerferences_mousePressed(null);
			return find(pf, type, 0);
		});
	}

	/** The n-th showing component of the type under root, in layout order. */
	static <T> T find(Container root, Class<T> type, int n) {
		List<T> all = new ArrayList<T>();
		collect(root, type, all);
		if (n >= all.size())
			throw new AssertionError("no " + type.getSimpleName() + " #" + n);
		return all.get(n);
	}

	private static <T> void collect(Container root, Class<T> type, List<T> all) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && c.isShowing())
				all.add(type.cast(c));
			if (c instanceof Container)
				collect((Container) c, type, all);
		}
	}

	static AbstractButton button(Container root, String text) {
		return button(root, text, 0);
	}

	/** The n-th showing button with the text. */
	static AbstractButton button(Container root, String text, int n) {
		List<AbstractButton> all = new ArrayList<AbstractButton>();
		collect(root, AbstractButton.class, all);
		for (AbstractButton b : all)
			if (text.equals(b.getText()) && n-- == 0)
				return b;
		throw new AssertionError("no button " + text);
	}

	static <T> T onEdt(final Callable<T> call) throws Exception {
		final AtomicReference<T> result = new AtomicReference<T>();
		final AtomicReference<Exception> failure = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(call.call());
			} catch (Exception e) {
				failure.set(e);
			}
		});
		if (failure.get() != null)
			throw failure.get();
		return result.get();
	}

	static void type(final javax.swing.JTextField field, final String text) throws Exception {
		onEdt(() -> {
			field.setText(text);
			return null;
		});
	}

	static void click(final AbstractButton b) throws Exception {
		onEdt(() -> {
			b.doClick();
			return null;
		});
	}

	/** Clicks the button later on the event thread, for a click that opens a modal window. */
	static void clickLater(final AbstractButton b) {
		SwingUtilities.invokeLater(() -> b.doClick());
	}

	/** Waits for a showing dialog with the title (null: any) that is not one of the known ones. */
	static JDialog dialog(String title) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && !(w instanceof PreferencesFrame)
						&& (title == null || title.equals(((JDialog) w).getTitle())))
					return (JDialog) w;
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog " + title);
	}

	/** Waits for a message box, answers it with its button of that text and returns its message. */
	static String answer(String buttonText) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()) {
					final JDialog d = (JDialog) w;
					final List<JOptionPane> panes = new ArrayList<JOptionPane>();
					collect(d, JOptionPane.class, panes);
					if (!panes.isEmpty()) {
						String message = onEdt(() -> {
							button(d, buttonText).doClick();
							return String.valueOf(panes.get(0).getMessage());
						});
						// the handler that opened the box finishes before this
						onEdt(() -> null);
						return message;
					}
				}
			Thread.sleep(50);
		}
		throw new AssertionError("no message box");
	}

	/** Closes the preferences dialog through its Cancel. */
	static void cancel(final PreferencesFrame pf) throws Exception {
		onEdt(() -> {
			if (pf != null && pf.isShowing())
				button(pf, NMSResource.getUIString("cancel")).doClick();
			return null;
		});
	}
}
