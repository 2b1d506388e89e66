package com.solbeza.nms.resource;

import javax.swing.UIDefaults;

import org.jvnet.substance.SubstanceLookAndFeel;
import org.jvnet.substance.fonts.FontPolicy;
import org.jvnet.substance.fonts.FontSet;

/**
 * Font policy that gives every look and feel an NMSFontSet built from Substance's core fonts, one
 * family name and a size delta.
 */
public class NMSFontPolicy implements FontPolicy 
{

	private final String fontFamilyName;

	private final FontSet coreFontSet;

	private final int extraSize;

	public static NMSFontPolicy createPolicy(String unicodeFont)
			throws Exception 
	{
		// reset to the default policy to obtain Substance's core font set
		SubstanceLookAndFeel.setFontPolicy(null);
		// This replaces the global Substance policy as a side effect; the caller must install the
		// returned policy.
		FontSet substanceCoreFontSet = SubstanceLookAndFeel.getFontPolicy()
				.getFontSet("Substance", null);
		// The single-font variant keeps sizes unchanged with a delta of 0.
		return new NMSFontPolicy(substanceCoreFontSet, unicodeFont, 0);
	}

	/**
	 * Creates a font policy using the given font family.
	 * 
	 * @param baseFont
	 *            Base font family name.
	 * @param extraSize
	 *            Font size delta.
	 * @return Font policy
	 */
	public static NMSFontPolicy createPolicy(String baseFont, int extraSize)
			throws Exception 
	{
		// reset to the default policy to obtain Substance's core font set
		SubstanceLookAndFeel.setFontPolicy(null);
		FontSet substanceCoreFontSet = SubstanceLookAndFeel.getFontPolicy()
				.getFontSet("Substance", null);
		return new NMSFontPolicy(substanceCoreFontSet, baseFont, extraSize);
	}

	public NMSFontPolicy(FontSet coreFontSet, String fontFamilyName,
			int extraSize) {
		this.coreFontSet = coreFontSet;
		this.fontFamilyName = fontFamilyName;
		this.extraSize = extraSize;
	}

	@Override
	public FontSet getFontSet(String lookAndFeelName, UIDefaults table) {
		// A new font set is built on every call.
		return new NMSFontSet(coreFontSet, fontFamilyName, extraSize);
	}
}
