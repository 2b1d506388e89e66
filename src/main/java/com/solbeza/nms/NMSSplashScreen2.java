package com.solbeza.nms;

import com.solbeza.nms.resource.NMSResource;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.SplashScreen;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * Start-up splash. When the JVM shows a splash image (-splash option or SplashScreen-Image) it is
 * animated in place; otherwise a small undecorated window is shown. Either way the "Loading ..."
 * text is drawn by NMSMainFrame.renderSplashFrame, and dispose() ends the splash.
 */
@SuppressWarnings("serial")
public class NMSSplashScreen2 extends Frame
{
	private static final int WIDTH = 400;
	private static final int HEIGHT = 200;
	// one animation frame every 90 ms
	private static final long FRAME_PERIOD = 90;

	private SplashScreen splashScreen;
	// the text layer renderSplashFrame draws on, when this window is the splash
	private BufferedImage textLayer;
	private ImageIcon logo;
	private volatile boolean running = true;

	private NMSSplashScreen2(SplashScreen splashScreen)
	{
		this.splashScreen = splashScreen;
		if (splashScreen == null)
		{
			setUndecorated(true);
			setBackground(Color.white);
			setSize(WIDTH, HEIGHT);
			Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
			setLocation((screen.width - WIDTH) / 2, (screen.height - HEIGHT) / 2);
			textLayer = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_ARGB);
			logo = NMSResource.getIcon("jetviewpro.png");
		}
	}

	/**
	 * Shows the splash and returns its frame; the animation runs until the frame is disposed.
	 */
	public static Frame splash()
	{
		final NMSSplashScreen2 splash = new NMSSplashScreen2(SplashScreen.getSplashScreen());
		if (splash.splashScreen == null)
		{
			splash.setVisible(true);
		}

		Thread animator = new Thread(new Runnable()
		{
			public void run()
			{
				splash.animate();
			}
		}, "Splash");
		animator.setDaemon(true);
		animator.start();
		return splash;
	}

	private void animate()
	{
		for (int frame = 0; running; frame++)
		{
			if (splashScreen != null)
			{
				// the JVM splash may be closed by the first window shown
				if (!splashScreen.isVisible())
				{
					return;
				}
				Graphics2D g = splashScreen.createGraphics();
				NMSMainFrame.renderSplashFrame(g, frame);
				g.dispose();
				splashScreen.update();
			}
			else
			{
				Graphics2D g = textLayer.createGraphics();
				NMSMainFrame.renderSplashFrame(g, frame);
				g.dispose();
				repaint();
			}
			try
			{
				Thread.sleep(FRAME_PERIOD);
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}

	public void update(Graphics g)
	{
		paint(g);
	}

	public void paint(Graphics g)
	{
		if (textLayer == null)
		{
			return;
		}
		g.setColor(Color.white);
		g.fillRect(0, 0, WIDTH, HEIGHT);
		if (logo != null)
		{
			g.drawImage(logo.getImage(), (WIDTH - logo.getIconWidth()) / 2, 40, this);
		}
		g.drawImage(textLayer, 0, 0, this);
		g.setColor(Color.gray);
		g.drawRect(0, 0, WIDTH - 1, HEIGHT - 1);
	}

	public void dispose()
	{
		running = false;
		if (splashScreen != null && splashScreen.isVisible())
		{
			splashScreen.close();
		}
		super.dispose();
	}
}
