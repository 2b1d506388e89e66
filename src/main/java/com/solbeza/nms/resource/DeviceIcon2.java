/*
 * Wraps one ImageIcon and returns it either as is or redrawn by MapUtils.smartResizeImage at the
 * icon's own width and height.
 */
package com.solbeza.nms.resource;

import com.solbeza.nms.map.util.MapUtils;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

class DeviceIcon2 
{
	private ImageIcon icon;
	
	public DeviceIcon2(ImageIcon icon)
	{
		this.icon = icon;
	}
	
	public ImageIcon getImageIcon()
	{
		return icon;
	}
	
	public BufferedImage getBufferedImage()
	{
		return MapUtils.smartResizeImage(icon, icon.getIconWidth(), icon.getIconHeight());
	}
}
