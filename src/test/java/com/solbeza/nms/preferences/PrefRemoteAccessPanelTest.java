/*
 * Checks that passwords set on the Remote Access page are the ones the service accepts: monitor
 * and edit passwords are typed and confirmed with OK, then logins are tried with the new and old
 * passwords. The teardown restores the stored preferences and checks that the test network's
 * password logs in for monitoring again.
 */
package com.solbeza.nms.preferences;

import static com.solbeza.nms.preferences.PreferencesFixture.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.solbeza.nms.NMSMainFrame;
import com.solbeza.nms.TestNetwork;
import com.solbeza.nms.jetview.TLV.TLVType;
import com.solbeza.nms.resource.NMSResource;

import javax.swing.JPasswordField;

import org.junit.After;
import org.junit.Test;

/** The Remote Access page: new passwords are the ones the service takes. */
public class PrefRemoteAccessPanelTest implements TLVType {
	private Preferences before;
	private PreferencesFrame pf;

	@After
	public void restorePasswords() throws Exception {
		cancel(pf);
		if (before != null)
			restore(before);
		assertEquals(TLV_CMD_REMOTE_ACCESS_MONITOR_AUTHORIZED, login(TestNetwork.PASSWORD, TestNetwork.PASSWORD)[0]);
	}

	@Test
	public void loginTakesTheNewPasswordsAndRefusesTheOld() throws Exception {
		before = stored();
		pf = openPreferences();
		PrefRemoteAccessPanel remote = page(pf, NMSResource.getUIString("remote_access"), PrefRemoteAccessPanel.class);
		for (int i = 0; i < 4; i++)
			type(find(remote, JPasswordField.class, i), i < 2 ? "monitor-8" : "edit-8");
		click(button(pf, NMSResource.getUIString("ok")));
		// the main frame leaves the edit mode to the test's logins
		NMSMainFrame.client.remoteAccessNoEditAuthenticate();

		int[] answer = null;
		// Tries to log in up to 50 times at 100 ms until the monitor password is taken, since the
		// service may not hold the new ones yet.
		for (int i = 0; i < 50; i++) {
			answer = login("monitor-8", "edit-8");
			if (answer[0] == TLV_CMD_REMOTE_ACCESS_MONITOR_AUTHORIZED)
				break;
			Thread.sleep(100);
		}
		assertArrayEquals(new int[] {TLV_CMD_REMOTE_ACCESS_MONITOR_AUTHORIZED, TLV_CMD_REMOTE_ACCESS_EDIT_AUTHORIZED}, answer);
		// The monitor password given as the edit password only grants monitoring, and the old
		// password no longer grants monitoring.
		assertArrayEquals(new int[] {TLV_CMD_REMOTE_ACCESS_MONITOR_AUTHORIZED, TLV_CMD_REMOTE_ACCESS_EDIT_UNAUTHORIZED},
				login("monitor-8", "monitor-8"));
		assertEquals(TLV_CMD_REMOTE_ACCESS_MONITOR_UNAUTHORIZED, login(TestNetwork.PASSWORD, "edit-8")[0]);
	}
}
