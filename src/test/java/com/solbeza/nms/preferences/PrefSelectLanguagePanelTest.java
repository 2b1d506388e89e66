package com.solbeza.nms.preferences;

import static com.solbeza.nms.preferences.PreferencesFixture.*;
import static org.junit.Assert.assertEquals;

import com.solbeza.nms.NMSMainFrame;
import com.solbeza.nms.resource.NMSResource;

import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;

import org.junit.After;
import org.junit.Test;

/**
 * The Select Language page: Apply switches the language, keeps it, and relabels the preferences
 * dialog, its pages and the main window (only the English bundle exists, so the labels are read
 * again rather than changed: the test blanks them first).
 */
public class PrefSelectLanguagePanelTest {
	private Preferences before;
	private PreferencesFrame pf;

	@After
	public void backToTheLanguageBefore() throws Exception {
		cancel(pf);
		if (before != null) {
			restore(before);
			NMSResource.setCurrentLocale(before.getCurrentLocale());
		}
	}

	@Test
	public void applyKeepsTheLanguageAndRelabelsTheWindows() throws Exception {
		before = stored();
		final NMSMainFrame mf = mainFrame();
		pf = openPreferences();
		final PrefRemoteAccessPanel remote = page(pf, NMSResource.getUIString("remote_access"), PrefRemoteAccessPanel.class);
		onEdt(() -> {
			remote.setTitle("");
			return null;
		});
		final PrefSelectLanguagePanel page = page(pf, NMSResource.getUIString("SelectLanguage"), PrefSelectLanguagePanel.class);
		final JMenu configuration = mf.getJMenuBar().getMenu(2);
		onEdt(() -> {
			pf.setTitle("");
			configuration.setText("");
			find(page, JComboBox.class, 0).setSelectedItem(PrefSelectLanguagePanel.LANGUAGES[1]);
			button(page, NMSResource.getUIString("apply")).doClick();
			return null;
		});

		assertEquals(Locale.TAIWAN, NMSResource.getCurrentLocale());
		assertEquals(PrefSelectLanguagePanel.LANGUAGES[1], stored().Language);
		assertEquals(NMSResource.getUIString("jetview_pro_preferences"), pf.getTitle());
		assertEquals(NMSResource.getUIString("configuration"), configuration.getText());
		page(pf, NMSResource.getUIString("remote_access"), PrefRemoteAccessPanel.class);
		assertEquals(NMSResource.getUIString("remote_access"), find(remote, JLabel.class, 0).getText());
	}
}
