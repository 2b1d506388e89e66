package com.solbeza.nms.jetview.MyTable;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a cell text over several lines, one line per '\n' (the SFP check results in the status
 * column); the row height is set by the caller.
 *
 */
public class MyMultiLineCellRenderer extends JTextArea implements TableCellRenderer {

	private static final long serialVersionUID = 1L;

	public MyMultiLineCellRenderer() {
		setLineWrap(true);
		setWrapStyleWord(true);
		setOpaque(true);
		setBorder(new EmptyBorder(1, 2, 1, 2));
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		if (isSelected) {
			setForeground(table.getSelectionForeground());
			setBackground(table.getSelectionBackground());
		} else {
			setForeground(table.getForeground());
			setBackground(table.getBackground());
		}
		setFont(table.getFont());
		if (hasFocus && UIManager.getBorder("Table.focusCellHighlightBorder") != null) {
			setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
		} else {
			setBorder(new EmptyBorder(1, 2, 1, 2));
		}
		setText((value == null) ? "" : value.toString());
		return this;
	}
}
