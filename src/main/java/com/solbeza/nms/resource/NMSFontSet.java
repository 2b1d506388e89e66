package com.solbeza.nms.resource;

import javax.swing.plaf.FontUIResource;

import org.jvnet.substance.fonts.FontSet;

/**
 * Substance font set that keeps the style and size (plus a delta) of each core font but uses one
 * font family for all of them, so every text of the UI can show the same (Unicode) font.
 */
public class NMSFontSet implements FontSet 
{
	private final FontSet delegate;

	private final String fontFamilyName;

	private final int extraSize;

	public NMSFontSet(FontSet delegate, String fontFamilyName, int extraSize) 
	{
		this.delegate = delegate;
		this.fontFamilyName = fontFamilyName;
		this.extraSize = extraSize;
	}

	private FontUIResource getWrappedFont(FontUIResource systemFont) 
	{
		return new FontUIResource(fontFamilyName, systemFont.getStyle(),
				systemFont.getSize() + extraSize);
	}

	public FontUIResource getControlFont() 
	{
		return getWrappedFont(delegate.getControlFont());
	}

	public FontUIResource getMenuFont() 
	{
		return getWrappedFont(delegate.getMenuFont());
	}

	public FontUIResource getMessageFont() 
	{
		return getWrappedFont(delegate.getMessageFont());
	}

	public FontUIResource getSmallFont() 
	{
		return getWrappedFont(delegate.getSmallFont());
	}

	public FontUIResource getTitleFont() 
	{
		return getWrappedFont(delegate.getTitleFont());
	}

	public FontUIResource getWindowTitleFont() 
	{
		return getWrappedFont(delegate.getWindowTitleFont());
	}
}
