package com.solbeza.nms.resource;

import com.solbeza.nms.NMSMainFrame;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

/**
 * Reads the values the installer left under the program's registry key, through the "reg query"
 * command. A value that is missing, or a failed command, gives null.
 */
public class RegQuery 
{
	private static final String REG_KEY = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Solbeza\\JetView Pro";
	private static final String INSTALL_DIR = "INSTALLDIR";
	private static final String VERSION = "Version";
	private static final String LOCALE = "Locale";
	private static final String MAXIMIZE = "Maximize";

	/**
	 * Runs "reg query KEY /v name" and returns the data after the type column of the line naming
	 * the value, e.g. "    INSTALLDIR    REG_SZ    C:\App\" gives "C:\App\".
	 */
	private static String queryValue(String name)
	{
		try 
		{
			Process process = new ProcessBuilder("reg", "query", REG_KEY, "/v", name).start();
			process.getOutputStream().close();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String value = null;
			String line;
			while ((line = reader.readLine()) != null)
			{
				String trimmed = line.trim();
				int type = trimmed.indexOf("REG_");
				if (type <= 0 || !trimmed.substring(0, type).trim().equalsIgnoreCase(name))
					continue;
				// the type word ends at the first blank after it
				int data = type;
				while (data < trimmed.length() && !Character.isWhitespace(trimmed.charAt(data)))
					data++;
				value = trimmed.substring(data).trim();
			}
			reader.close();
			process.waitFor();
			return value;
		}
		catch (IOException e)
		{
			System.err.println("reg query " + name + " failed: " + e.getMessage());
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		return null;
	}

	/**
	 * The install folder, always ending with a separator, or null when it is not registered.
	 */
	public static String getInstallPath()
	{
		String path = queryValue(INSTALL_DIR);
		if (path == null || path.length() == 0)
			return null;
		if (!path.endsWith("/") && !path.endsWith("\\"))
			path += File.separator;
		return path;
	}

	/**
	 * The installed version shown in the title bar, "" when it is not registered.
	 */
	public static String getInstallVersion()
	{
		String version = queryValue(VERSION);
		return (version == null) ? "" : version;
	}

	/**
	 * The locale chosen at install time, e.g. "zh_TW"; Locale.US when it is not registered.
	 */
	public static Locale getLocale()
	{
		String locale = queryValue(LOCALE);
		if (locale == null || locale.length() == 0)
			return Locale.US;
		String[] parts = locale.split("[_-]");
		return new Locale(parts[0], (parts.length > 1) ? parts[1] : "");
	}

	/**
	 * Maximizes the main window unless the registry value Maximize is 0.
	 */
	public static void ensureMaximize()
	{
		String maximize = queryValue(MAXIMIZE);
		if (maximize != null && maximize.matches("(0x)?0+"))
			return;
		for (Frame frame : Frame.getFrames())
		{
			if (frame instanceof NMSMainFrame && frame.isDisplayable())
				frame.setExtendedState(Frame.MAXIMIZED_BOTH);
		}
	}
}
