package com.solbeza.nms;

/**
 * The desktop client the in-process tests drive, started once for the test JVM as the README
 * starts it: NMSMainFrame.main without arguments against the service of TestNetwork, its
 * password window answered (ClientDriver's steps).
 */
public final class TestClient {
	private static NMSMainFrame frame;

	private TestClient() {}

	public static synchronized NMSMainFrame frame() throws Exception {
		if (frame != null)
			return frame;
		TestNetwork.startService();
		new Thread("client main") {
			public void run() {
				NMSMainFrame.main(new String[0]);
			}
		}.start();
		ClientDriver.login(ClientDriver.window(RemoteAccessAuthFrame.class), TestNetwork.PASSWORD);
		frame = ClientDriver.frame();
		// main returns once the window is up
		ClientDriver.onEdt(() -> null);
		return frame;
	}

	/** The stand-in's devices on the map, through a fast scan of the service when one is missing. */
	public static void switchesOnMap(NMSMainFrame mf) throws Exception {
		for (int tries = 0; tries < 2 && !onMap(mf); tries++) {
			while (NMSMainFrame.client.isNetworkScanning)
				Thread.sleep(200);
			NMSMainFrame.client.discovery("");
			for (int i = 0; i < 300 && !onMap(mf); i++)
				Thread.sleep(100);
		}
		if (!onMap(mf))
			throw new IllegalStateException("the devices are not on the map");
	}

	private static boolean onMap(NMSMainFrame mf) {
		for (String ip : TestNetwork.DEVICES)
			if (mf.jTopology.jdm.get(ip) == null)
				return false;
		return true;
	}

	/** The client in edit mode, through the toolbar's Edit Mode button and its password window. */
	public static NMSMainFrame editMode() throws Exception {
		NMSMainFrame mf = frame();
		if (NMSMainFrame.remoteAccessMode != RemoteAccessAuthFrame.MODE_EDIT)
			ClientDriver.login(null, TestNetwork.PASSWORD);
		return mf;
	}
}
