/*
 * Renders every column header with one shared JLabel whose font, colours, alignment and border are
 * fixed from the Preferences header settings in the constructor. Each call only changes the text,
 * and a null value shows as empty.
 */
package com.solbeza.nms.resource.table;

import com.solbeza.nms.preferences.Preferences;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Column header renderer with the header look of the Preferences table settings (font,
 * colours, raised border, centred text).
 */
public class BasicTableHeaderRenderer extends JLabel implements TableCellRenderer
{
	private static final long serialVersionUID = 1L;

	public BasicTableHeaderRenderer()
	{
		// A JLabel is not opaque by default, and without this the header background colour would
		// not be painted.
		setOpaque(true);
		setFont(Preferences.tableHeaderOnTopFont);
		setBackground(Preferences.tableHeaderOnTopBG);
		setForeground(Preferences.tableHeaderOnTopFG);
		setHorizontalAlignment(Preferences.tableHeaderOnTopAlignment);
		setBorder(Preferences.borderHeaderOnTop);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column)
	{
		setText((value == null) ? "" : value.toString());
		return this;
	}
}
