/*
 * Loads one image and one icon per JetNetType into static arrays indexed by ordinal, plus two
 * status overlay images, so callers fetch them by type without reloading. getNMSDeviceIcons must
 * run first: it builds the single instance whose constructor fills the arrays. Until then the
 * static getters read null fields, and getImage and getIcon throw NullPointerException.
 * loadImageFile picks each file name, and NMSResource reads it from the device icon folder.
 */
package com.solbeza.nms.resource;

import com.solbeza.nms.map.JetDevice;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class NMSDeviceIcon extends JComponent 
{
	/**
	 * Shared by all instances and sized End.ordinal()+1, so every ordinal up to End has a slot.
	 */
	private static BufferedImage[] images;
	private static ImageIcon[] icons;
	private static NMSDeviceIcon nmsDeviceIcon;
	private static BufferedImage snmpOkImage;
	private static BufferedImage rmImage;

	public NMSDeviceIcon() 
	{
		// A non-null array means loading already ran, so later instances return at once and reuse
		// the static images.
		if (images != null)
			return;

		images = new BufferedImage[JetDevice.JetNetType.End.ordinal() + 1];
		icons = new ImageIcon[JetDevice.JetNetType.End.ordinal() + 1];
		for (JetDevice.JetNetType type : JetDevice.JetNetType.values()) 
		{
			loadImageFile(type);
		}
		
		// The component itself is passed so NMSResource can use its toolkit and MediaTracker while
		// loading.
		snmpOkImage = NMSResource.getBufferedImage("ok.png", this);
		rmImage = NMSResource.getBufferedImage("rm.png", this);
	}

	public static void getNMSDeviceIcons() 
	{
		if (nmsDeviceIcon == null)
			nmsDeviceIcon = new NMSDeviceIcon();
	}

	public static BufferedImage getImage(JetDevice.JetNetType t) 
	{
		// Returns null for End and for any type that loadImageFile did not store.
		return images[t.ordinal()];
	}
	
	public static ImageIcon getIcon(JetDevice.JetNetType t)
	{
		return icons[t.ordinal()];
	}
	
	/**
	 * Get Device SNMP is ok icon
	 */
	public static BufferedImage getDeviceSnmpOkIcon()
	{
		return snmpOkImage;
	}
	
	public static BufferedImage getDeviceRMIcon()
	{
		return rmImage;
	}

	private void loadImageFile(JetDevice.JetNetType type)
	{
		String jetSeriesFile = "JetSeries2.png";
		String imageName;

		// Several types share one file. For example, JetNet4006 and JetNet4706 both load
		// JetNet4706.png, so each slot holds its own loaded copy of the same picture.
		switch (type) 
		{
			case Unknown:
				imageName = "unknown2.png";
				break;
			case JetSeries:
				imageName = jetSeriesFile;
				break;
			case JetNet4508:
				imageName = "JetNet4508.png";
				break;
			case JetNet4508f:
				imageName = "JetNet4508f.png";
				break;
			case JetNet4508_v2:
				imageName = "JetNet4508V2.png";
				break;
			case JetNet4508f_v2:
				imageName = "JetNet4508fV2.png";
				break;
			case JetNet4506_RJ:
				imageName = "JetNet4506-RJ.png";
				break;
			case JetNet4506_M12:
				imageName = "JetNet4506-M12.png";
				break;
			case JetNet4006:
				imageName = "JetNet4706.png";
				break;
			case JetNet4006f:
				imageName = "JetNet4706f.png";
				break;
			case JetNet4706:
				imageName = "JetNet4706.png";
				break;
			case JetNet4706f:
				imageName = "JetNet4706f.png";
				break;
			case JetNet5010G:
				imageName = "JetNet5010G.gif";
				break;
			case JetNet4510:
				imageName = "JetNet4510.png";
				break;
			case JetNet4510f:
				imageName = "JetNet4510f.png";
				break;
			case JetNet5628G:
				imageName = "JetNet5628G.png";
				break;
			case JetNet5728G_24P:
				imageName = "JetNet5728G-24P.png";
				break;
			case JetNet5728G_16P:
				imageName = "JetNet5728G-24P.png";
				break;
			case JetNet5720G_8P:
				imageName = "JetNet5720G-8P.png";
				break;
			case JetNet5828G:
				imageName = "JetNet5628G.png";
				break;
			case JetNet5018G:
				imageName = "JetNet5018G.png";
				break;
			case JetNet5428G:
				imageName = "JetNet5428G.png";
				break;
			case JetNet5012G:
				imageName = "JetNet5012G.png";
				break;
			case JetNet5428G_2G_2FX:
				imageName = "JetNet5428G-2G-2FX.png";
				break;
			case JetNet4518:
				imageName = "JetNet5018G.png";
				break;
			case JetNet6710G_RJ:
				imageName = "JetNet6710G-RJ.png";
				break;
			case JetNet6710G_M12:
				imageName = "JetNet6710G-M12.png";
				break;
			case JetNet5710G:
				imageName = "JetNet5710G.png";
				break;
			case JetNet6810G_RJ:
				imageName = "JetNet6710G-RJ.png";
				break;
			case JetNet6810G_M12:
				imageName = "JetNet6710G-M12.png";
				break;
			case JetNet6059G:
				imageName = "JetNet6059G.png";
				break;
				
			case JetNet6524G:
				imageName = "JetNet6524G.png";
				break;
				
			case JetNet5018GV2:
				imageName = "JetNet5018G.png";
				break;
			
			case JetNet5628G_R:
				imageName = "JetNet5628G-R.png";
				break;
			case JetNet5828G_R:
				imageName = "JetNet5628G-R.png";
				break;
			
			case JetNet5310G:
				imageName = "JetNet5310G.png";
				break;
			
			case RedFox:
				imageName = "redfox.png";
				break;
			
			case Lynx:
				imageName = "lynx.png";
				break;
			
			// End and unlisted types return before anything is stored, leaving their slots null.
			case End:
				return;
				
			default:
				return;
		}
		// Both arrays are filled at the type's ordinal: a type with ordinal 3 fills images[3] and
		// icons[3]. The icon comes from getDeviceIcon, which returns null when no file matches.
		images[type.ordinal()] = NMSResource.getBufferedImage(imageName, this);
		icons[type.ordinal()] = NMSResource.getDeviceIcon(imageName);
	}
}
