/*
 * Renders table cells so that a NetAddData value with an address takes that value's own color as
 * its foreground; every value is then passed on to the default renderer, which sets the text.
 */
package com.solbeza.nms.jetview.MyTable;

import com.solbeza.nms.jetview.Data.NetAddData;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Custom table item renderer for jetview application.
 *
 */
public class MyTableCellRenderer extends DefaultTableCellRenderer {
	/*
	 * (non-Javadoc)
	 *
	 * @see javax.swing.table.DefaultTableCellRenderer#setValue(java.lang.Object)
	 */
	public void setValue(Object aValue) {
		if (aValue instanceof NetAddData) {
			NetAddData row = (NetAddData) aValue;
			if (row.ip != null) {
				setText(row.ip.toString());
				setForeground(row.color);
			}
		}
		super.setValue(aValue);
	}

}
