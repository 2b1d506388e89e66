package com.solbeza.nms.resource.table;

import com.solbeza.nms.jetview.MyTable.MySimpleTableModel;

/**
 * Row data of a BasicTable: a DefaultTableModel whose columns are read-only until
 * setCellEditable(column, true) is called (the flags come from MySimpleTableModel).
 */
public class BasicTableModel extends MySimpleTableModel
{
	private static final long serialVersionUID = 1L;
}
