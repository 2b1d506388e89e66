/*
 * Checks the Select Language page. Apply with the second entry switches the current locale to
 * Locale.TAIWAN and stores the choice. It also relabels the preferences title, the main window's
 * third menu and the Remote Access page. Apply with the first entry brings the English labels
 * back. Labels are compared with the language bundles loaded for each locale, and the teardown
 * restores the stored preferences and the locale.
 */
package com.solbeza.nms.preferences;

import static com.solbeza.nms.preferences.PreferencesFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.solbeza.nms.NMSMainFrame;
import com.solbeza.nms.resource.NMSResource;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;

import org.junit.After;
import org.junit.Test;

/**
 * The Select Language page: Apply switches the language, keeps it, and relabels the preferences
 * dialog, its pages and the main window; English brings the English labels back.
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

	/**
	 * Selects the language and presses Apply in a single event-thread task, so the relabeling is
	 * done when the method returns.
	 */
	private void apply(final PrefSelectLanguagePanel page, final int language) throws Exception {
		onEdt(() -> {
			find(page, JComboBox.class, 0).setSelectedItem(PrefSelectLanguagePanel.LANGUAGES[language]);
			button(page, NMSResource.getUIString("apply")).doClick();
			return null;
		});
	}

	@Test
	public void applyKeepsTheLanguageAndRelabelsTheWindows() throws Exception {
		before = stored();
		final NMSMainFrame mf = mainFrame();
		pf = openPreferences();
		final PrefRemoteAccessPanel remote = page(pf, NMSResource.getUIString("remote_access"), PrefRemoteAccessPanel.class);
		final PrefSelectLanguagePanel page = page(pf, NMSResource.getUIString("SelectLanguage"), PrefSelectLanguagePanel.class);
		// Menu index 2 is the menu whose label is compared with the "configuration" key.
		final JMenu configuration = mf.getJMenuBar().getMenu(2);
		ResourceBundle english = ResourceBundle.getBundle("com.solbeza.nms.resource.language.LanguageResource", Locale.US);
		ResourceBundle chinese = ResourceBundle.getBundle("com.solbeza.nms.resource.language.LanguageResource", Locale.TAIWAN);
		// The two bundles must differ for this key, or the relabel checks could pass with no
		// change at all.
		assertNotEquals(english.getString("configuration"), chinese.getString("configuration"));
		apply(page, 1);

		assertEquals(Locale.TAIWAN, NMSResource.getCurrentLocale());
		assertEquals(PrefSelectLanguagePanel.LANGUAGES[1], stored().Language);
		assertEquals(chinese.getString("jetview_pro_preferences"), pf.getTitle());
		assertEquals(chinese.getString("configuration"), configuration.getText());
		// The tabs are relabeled too, so the page is now found by its Chinese title.
		page(pf, chinese.getString("remote_access"), PrefRemoteAccessPanel.class);
		assertEquals(chinese.getString("remote_access"), find(remote, JLabel.class, 0).getText());

		page(pf, chinese.getString("SelectLanguage"), PrefSelectLanguagePanel.class);
		apply(page, 0);
		assertEquals(english.getString("configuration"), configuration.getText());
		assertEquals(english.getString("jetview_pro_preferences"), pf.getTitle());
	}
}
