/*
 * Keeps a registry of device icons keyed by trimmed name, in a static map that every instance
 * shares. Lookups of unknown names fall back to the entry under "Default Standard Device". That
 * entry must be registered first; otherwise the fallback gets null from the map and throws
 * NullPointerException.
 */
package com.solbeza.nms.resource;

import java.awt.image.BufferedImage;
import java.util.HashMap;

import javax.swing.ImageIcon;

public class NMSDeviceIconManager 
{
	private static HashMap<String, DeviceIcon2> deviceIconMap = new HashMap<String, DeviceIcon2>();
	
	public void add(String name, ImageIcon image)
	{
		name = name.trim();
		// add keeps the first icon registered under a name, while update replaces it.
		if(!deviceIconMap.containsKey(name))
			deviceIconMap.put(name, new DeviceIcon2(image));
	}
	
	public void update(String name, ImageIcon image)
	{
		name = name.trim();
		deviceIconMap.put(name, new DeviceIcon2(image));
	}
	
	public ImageIcon getIcon(String name)
	{
		// The name is not trimmed here, so a name with surrounding spaces misses its trimmed key
		// and gets the default icon.
		if(deviceIconMap.containsKey(name))
			return deviceIconMap.get(name).getImageIcon();
		else
		{
			return deviceIconMap.get("Default Standard Device").getImageIcon();
		}
	}
	
	public BufferedImage getImage(String name)
	{
		if(name == null)
			return deviceIconMap.get("Default Standard Device").getBufferedImage();
		else
		{
			if (deviceIconMap.containsKey(name))
				return deviceIconMap.get(name).getBufferedImage();
			else
				return deviceIconMap.get("Default Standard Device").getBufferedImage();
		}
		
	}
	
	public void remove(String name)
	{
		deviceIconMap.remove(name);
	}
	
	public void removeAll()
	{
		deviceIconMap.clear();
	}
}
