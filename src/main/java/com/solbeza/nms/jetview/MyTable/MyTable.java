package com.solbeza.nms.jetview.MyTable;

import javax.swing.JTable;

/**
 * Device list table of the application, with helpers for the status column width and the
 * horizontal scroll bar.
 *
 */
public class MyTable extends JTable {

	private static final long serialVersionUID = 1L;

	/**
	 * With true the columns keep their widths and the enclosing scroll pane shows a horizontal
	 * scroll bar when they are wider than the view; with false they are fitted to the view.
	 */
	public void showHorScroll(boolean show) {
		if (show) {
			setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		} else {
			setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		}
	}

	/**
	 * Preferred width of the column at view index column.
	 */
	public int getColumnWidth(int column) {
		return getColumnModel().getColumn(column).getPreferredWidth();
	}

	public void setColumnWidth(int column, int width) {
		getColumnModel().getColumn(column).setPreferredWidth(width);
	}
}
