/*
 * Central static lookup for images and localized strings. Images are classpath resources relative
 * to NMSMainFrame's package, under resource/deviceicons or resource/icons. They become ImageIcons,
 * or ARGB BufferedImages after a MediaTracker wait so their size is known. The language bundle is
 * held in one shared field: each setCurrentLocale overload reloads it, and getUIString loads it on
 * first use with the current locale.
 */
package com.solbeza.nms.resource;

import com.solbeza.nms.NMSMainFrame;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

public class NMSResource 
{
	/**
	 * Built by hand because Locale has no predefined constant for Russian.
	 */
	public static Locale RUSSIAN = new Locale("ru", "RU", "");
	private static Locale currentLocale = Locale.US;
    private static ResourceBundle res;
    
    /**
     * Tries the name as given, then with ".gif", then with ".png" appended, and returns the first
     * match or null. For example, "lynx" tries lynx, lynx.gif and lynx.png in that order.
     */
    public static ImageIcon getDeviceIcon(String iconName)
	{
		URL url;
		url = NMSMainFrame.class.getResource("resource/deviceicons/" + iconName);
		if (url != null)
		{
			return new ImageIcon(url);
		}
		else 
		{
			url = NMSMainFrame.class.getResource("resource/deviceicons/" + iconName + ".gif");
			if (url != null)
			{
				return new ImageIcon(url);
			}
			else
			{
				url = NMSMainFrame.class.getResource("resource/deviceicons/" + iconName + ".png");
				if (url != null)
				{
					return new ImageIcon(url);
				}
				else
				{
					return null;
				}
			}
		}
	}
    
    /**
     * Same search under resource/icons, but in a different order: ".gif" first, ".png" second, the
     * bare name last.
     */
    public static ImageIcon getIcon(String iconName)
	{
		URL url;
		url = NMSMainFrame.class.getResource("resource/icons/" + iconName + ".gif");
		if (url != null)
		{
			return new ImageIcon(url);
		}
		else 
		{
			url = NMSMainFrame.class.getResource("resource/icons/" + iconName + ".png");
			if (url != null)
			{
				return new ImageIcon(url);
			}
			else
			{
				url = NMSMainFrame.class.getResource("resource/icons/" + iconName);
				if (url != null)
				{
					return new ImageIcon(url);
				}
				else
				{
					return null;
				}
			}
		}
	}
    
    public static BufferedImage getBufferedImage(String imageFile, Component component)
	{
		URL url = NMSMainFrame.class.getResource("resource/deviceicons/" + imageFile);
		Image image = component.getToolkit().getImage(url);
		// The wait is needed because getWidth and getHeight return -1 until the image has loaded,
		// and the buffer is sized from them.
		NMSResource.waitForImage(image, component);
		BufferedImage bufferedImage = new BufferedImage(image.getWidth(component), image.getHeight(component), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = bufferedImage.createGraphics();
		// Drawing into a TYPE_INT_ARGB buffer copies the pixels while keeping transparency.
		g2d.drawImage(image, 0, 0, component);
		g2d.dispose();
		return bufferedImage;
	}
    
    public static BufferedImage getBufferedImage(URL imageFile, Component component)
	{
		NMSMainFrame.class.getResource("resource/deviceicons/" + imageFile);
		Image image = component.getToolkit().getImage(imageFile);
		NMSResource.waitForImage(image, component);
		BufferedImage bufferedImage = new BufferedImage(image.getWidth(component), image.getHeight(component), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = bufferedImage.createGraphics();
		g2d.drawImage(image, 0, 0, component);
		g2d.dispose();
		return bufferedImage;
	}
    
    /**
     * Returns false if any tracked image failed to load. An interrupt ends the wait early without
     * being rethrown, so the result only reflects errors seen so far.
     */
    public static boolean waitForImage(Image image, Component component)
	{
		MediaTracker tracker = new MediaTracker(component);
		tracker.addImage(image, 0);
		try 
		{
			tracker.waitForAll();
		} 
		catch (InterruptedException ie) 
		{ 
			/*Do nothing*/ 
		}
		return !tracker.isErrorAny();
	}
	
	/**
	 * All images share ID 0, so a single waitForAll covers the whole array.
	 */
	public static boolean waitForImages(Image[] images, Component component)
	{
		MediaTracker tracker = new MediaTracker(component);
		for (int i=0; i<images.length; i++)
		{
			tracker.addImage(images[i], 0);
		}
		try 
		{
			tracker.waitForAll();
		} 
		catch (InterruptedException ie) 
		{ 
			/*Do nothing*/ 
		}
		return !tracker.isErrorAny();
	}
	
	public static void setCurrentLocale()
	{
		// Reloads the bundle for the locale already stored, without changing it.
		res = ResourceBundle.getBundle("com.solbeza.nms.resource.language.LanguageResource",currentLocale);
	}
	
	public static void setCurrentLocale(Locale locale)
	{
		currentLocale = locale;
		res = ResourceBundle.getBundle("com.solbeza.nms.resource.language.LanguageResource",currentLocale);
	}
	
	// Set current language string
	public static void setCurrentLocale(String LanguageName)
	{
		// Matches exact display names. Each escaped name maps to Locale.TAIWAN, Locale.CHINA or
		// RUSSIAN, and any other name falls back to Locale.US.
		if (LanguageName.equals("English"))
		{
			currentLocale = Locale.US;
		}
		else if (LanguageName.equals("\u7e41\u9ad4\u4e2d\u6587"))
		{
			currentLocale = Locale.TAIWAN;
		}
		else if (LanguageName.equals("\u7b80\u4f53\u4e2d\u6587"))
		{
			currentLocale = Locale.CHINA;
		}
		else if (LanguageName.equals("\u0440\u0443\u0441\u0441\u043a\u0438\u0439"))
		{
			currentLocale = RUSSIAN;
		}
		else
		{
			currentLocale = Locale.US;
		}
		
		res = ResourceBundle.getBundle("com.solbeza.nms.resource.language.LanguageResource",currentLocale);
	}
	
	public static Locale getCurrentLocale()
	{
		return currentLocale;
	}
    
    public static  String getUIString(String key)
    {
    	// Loads the bundle lazily so strings work even if no setCurrentLocale overload has run.
    	// getString throws MissingResourceException for an unknown key.
    	if (res == null)
    		res = ResourceBundle.getBundle("com.solbeza.nms.resource.language.LanguageResource",currentLocale);
    	return res.getString(key);
    }
}
