/*
 * Checks that a picture chosen on the Background Image page and applied is painted behind the
 * topology map and kept in the database. The test saves whatever background file exists, writes a
 * solid red 300×200 PNG, picks it through the page's file chooser and presses Apply. It then
 * samples a pixel of the map and loads the preferences afresh to see the stored size. The teardown
 * puts the old file back, or deletes the new one, and reloads the background.
 */
package com.solbeza.nms.preferences;

import static com.solbeza.nms.preferences.PreferencesFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solbeza.nms.NMSMainFrame;
import com.solbeza.nms.TestNetwork;
import com.solbeza.nms.resource.NMSResource;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;

import org.junit.After;
import org.junit.Test;

/** The Background Image page: the picture chosen and applied is drawn behind the map. */
public class PrefDesktopBgPanelTest {
	private static final File BACKGROUND = new File(TestNetwork.INSTALL, Preferences.BACKGROUND_IMAGE_FILE);
	private PreferencesFrame pf;
	/**
	 * Bytes of the background file before the test, null when there was none; the teardown uses
	 * this to decide between restoring and deleting.
	 */
	private byte[] saved;

	@After
	public void restoreBackground() throws Exception {
		cancel(pf);
		if (saved != null)
			Files.write(BACKGROUND.toPath(), saved);
		else
			BACKGROUND.delete();
		NMSMainFrame.systemPreferences.loadDesktopBgPref();
	}

	/** The map's colour at (5, 5) as it paints itself. */
	private static int mapPixel() throws Exception {
		final NMSMainFrame mf = mainFrame();
		return onEdt(() -> {
			BufferedImage shot = new BufferedImage(mf.jTopology.getWidth(), mf.jTopology.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = shot.createGraphics();
			mf.jTopology.paint(g);
			g.dispose();
			// The mask drops the alpha byte, leaving 0xRRGGBB.
			return shot.getRGB(5, 5) & 0xffffff;
		});
	}

	private static boolean reddish(int rgb) {
		// Red above 200, green and blue below 60; the shift alone yields red because the value is
		// already masked to 24 bits.
		return (rgb >> 16) > 200 && ((rgb >> 8) & 0xff) < 60 && (rgb & 0xff) < 60;
	}

	@Test
	public void theChosenPictureBecomesTheMapBackgroundAndStays() throws Exception {
		mainFrame();
		saved = BACKGROUND.exists() ? Files.readAllBytes(BACKGROUND.toPath()) : null;
		// The map must not be red beforehand, or the later check would prove nothing.
		assertTrue(!reddish(mapPixel()));
		final File picture = new File(TestNetwork.ROOT, "target/background-8.png");
		BufferedImage red = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = red.createGraphics();
		g.setColor(Color.red);
		g.fillRect(0, 0, 300, 200);
		g.dispose();
		ImageIO.write(red, "png", picture);

		pf = openPreferences();
		PrefDesktopBgPanel page = page(pf, NMSResource.getUIString("background_image"), PrefDesktopBgPanel.class);
		clickLater(button(page, NMSResource.getUIString("browse") + "..."));
		final JDialog chooser = dialog(null);
		onEdt(() -> {
			JFileChooser fc = find(chooser, JFileChooser.class, 0);
			fc.setSelectedFile(picture);
			fc.approveSelection();
			return null;
		});
		// An empty task on the event thread waits until the chooser's approval has been handled
		// before Apply is pressed.
		onEdt(() -> null);
		click(button(page, NMSResource.getUIString("apply")));

		assertEquals(300, NMSMainFrame.systemPreferences.mapBackgroundImage.getIconWidth());
		assertTrue(reddish(mapPixel()));
		// A new Preferences instance reads the stored preference from the database; height 200
		// matches the picture written above.
		Preferences next = new Preferences(NMSMainFrame.jdbconnDaemon, false);
		next.loadDesktopBgPref();
		assertEquals(200, next.mapBackgroundImage.getIconHeight());
	}
}
