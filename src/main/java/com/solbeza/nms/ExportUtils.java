package com.solbeza.nms;

import java.io.File;

/**
 * Helpers for the map export and print file choosers.
 */
public class ExportUtils
{
	/**
	 * Returns the lower-case text after the last '.' of the file name, or null when the name has
	 * no extension ("map" and "map." both give null).
	 */
	public static String getExtension(File f)
	{
		String s = f.getName();
		int i = s.lastIndexOf('.');

		if (i > 0 && i < s.length() - 1)
		{
			return s.substring(i + 1).toLowerCase();
		}
		return null;
	}
}
