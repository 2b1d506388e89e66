/*
 * Checks the License page: the shown authorized level starts at the default, and both Register and
 * OK of the preferences dialog answer a code of full length with an invalid-serial message and
 * store nothing. The name, company and code length are checked before the code itself. Each test
 * saves the stored preferences first and restores them afterwards.
 */
package com.solbeza.nms.preferences;

import static com.solbeza.nms.preferences.PreferencesFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solbeza.nms.resource.NMSResource;

import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The License page: the unlicensed level, and Register refuses every code (the licence library's stand-in does). */
public class PrefLicensePanelTest {
	private static final String CODE = "ABCDEFGHIJKLMNOPQRST12345678";
	private Preferences before;
	private PreferencesFrame pf;
	private PrefLicensePanel page;

	@Before
	public void open() throws Exception {
		before = stored();
		pf = openPreferences();
		page = page(pf, NMSResource.getUIString("License"), PrefLicensePanel.class);
	}

	@After
	public void close() throws Exception {
		cancel(pf);
		restore(before);
	}

	/**
	 * Fills the name, company and code into the page's first three text fields, presses Register
	 * later and returns the message shown after answering OK.
	 */
	private String register(String name, String company, String code) throws Exception {
		type(find(page, JTextField.class, 0), name);
		type(find(page, JTextField.class, 1), company);
		type(find(page, JTextField.class, 2), code);
		clickLater(button(page, NMSResource.getUIString("Register")));
		return answer("OK");
	}

	@Test
	public void showsTheUnlicensedLevelAndRegisterAndOkRefuseTheCode() throws Exception {
		assertEquals(Preferences.DEFAULT_AUTHORIZED_LEVEL + " nodes", find(page, JTextField.class, 3).getText());
		assertEquals("Invalid serial number!!", register("Test User", "Test Company", CODE));
		// OK of the whole dialog repeats the check, shows the same message at the start and leaves
		// the dialog open.
		clickLater(button(pf, NMSResource.getUIString("ok")));
		assertTrue(answer("OK").startsWith("Invalid serial number!!"));
		assertTrue(pf.isShowing());
		assertEquals(Preferences.DEFAULT_AUTHORIZED_LEVEL, stored().authorizedLevel);
		assertEquals("", stored().authorizationCode);
	}

	@Test
	public void registerChecksNameCompanyAndCodeLengthFirst() throws Exception {
		// A one-letter name already gets the empty-name message.
		assertTrue(register("T", "Test Company", CODE).startsWith("The Name is empty"));
		assertTrue(register("Test User", "", CODE).startsWith("The Company is empty"));
		assertTrue(register("Test User", "Test Company", "SHORT").startsWith("Authorization Code length"));
	}
}
