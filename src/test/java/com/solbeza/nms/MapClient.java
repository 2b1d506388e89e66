package com.solbeza.nms;

import java.lang.reflect.Method;

import javax.swing.SwingUtilities;

import com.solbeza.nms.preferences.Preferences;
import com.solbeza.nms.resource.NMSDeviceIcon;
import com.solbeza.nms.resource.NMSResource;

/**
 * The desktop client of the map tests, set up as NMSMainFrame.main sets it up (TLV client,
 * monitor login, database, preferences, keepalive, then the frame on the event thread), once for
 * the test JVM, against the service of TestNetwork.
 */
public final class MapClient {
	/**
	 * The service keeps one client per source address; clients of other tests that log in and out
	 * from localhost must not end this frame's login, so it talks to the service's namespace address.
	 */
	public static final String ADDRESS = TestNetwork.HOST;
	private static NMSMainFrame frame;

	private MapClient() {}

	public static synchronized NMSMainFrame frame() throws Exception {
		if (frame != null)
			return frame;
		TestNetwork.startService();
		call("startJetViewTlvClient", ADDRESS);
		NMSMainFrame.client.setServerAddress(ADDRESS);
		RemoteAccessAuthFrame login = new RemoteAccessAuthFrame(NMSMainFrame.client, ADDRESS, 1);
		login.setPassword(TestNetwork.PASSWORD);
		if (!login.login())
			throw new IllegalStateException("monitor login refused");
		call("initJavaDb", ADDRESS);
		NMSMainFrame.systemPreferences = new Preferences(NMSMainFrame.jdbconnDaemon, false);
		NMSMainFrame.systemPreferences.loadPreferences();
		NMSMainFrame.systemPreferences.loadDesktopBgPref();
		NMSResource.setCurrentLocale(NMSMainFrame.systemPreferences.getCurrentLocale());
		NMSMainFrame.client.startClientKeepalive(ADDRESS);
		NMSDeviceIcon.getNMSDeviceIcons();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				NMSMainFrame.initialUIManager();
				frame = new NMSMainFrame();
				frame.pack();
				frame.jTopology.setCurrentLocale();
				frame.setVisible(true);
			}
		});
		return frame;
	}

	/** The stand-in's switches on the map, through a fast scan of the service when one is missing. */
	public static void switchesOnMap(NMSMainFrame mf) throws Exception {
		for (int tries = 0; tries < 2 && !onMap(mf); tries++) {
			while (NMSMainFrame.client.isNetworkScanning)
				Thread.sleep(200);
			NMSMainFrame.client.discovery("");
			for (int i = 0; i < 300 && !onMap(mf); i++)
				Thread.sleep(100);
		}
		if (!onMap(mf))
			throw new IllegalStateException("the switches are not on the map");
	}

	private static boolean onMap(NMSMainFrame mf) {
		for (int i = 0; i < 5; i++)
			if (mf.jTopology.jdm.get(TestNetwork.DEVICES[i]) == null)
				return false;
		return true;
	}

	/** Edit mode through the edit login, as the toolbar's Edit Mode button asks for it. */
	public static void editMode(final NMSMainFrame mf) throws Exception {
		final RemoteAccessAuthFrame[] edit = new RemoteAccessAuthFrame[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				edit[0] = new RemoteAccessAuthFrame(mf, NMSMainFrame.client, ADDRESS, 2);
				edit[0].setPassword(TestNetwork.PASSWORD);
			}
		});
		if (!edit[0].login())
			throw new IllegalStateException("edit login refused: " + NMSMainFrame.client.remoteAccessEditAuthStatus);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	private static void call(String name, String arg) throws Exception {
		Method m = NMSMainFrame.class.getDeclaredMethod(name, String.class);
		m.setAccessible(true);
		m.invoke(null, arg);
	}
}
