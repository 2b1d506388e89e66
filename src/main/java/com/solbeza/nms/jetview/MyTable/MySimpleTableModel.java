package com.solbeza.nms.jetview.MyTable;

import javax.swing.table.DefaultTableModel;

/**
 * Table data model class for simple table.
 *
 */
public class MySimpleTableModel extends DefaultTableModel {

	/**
	 * One flag until columns exist; setCellEditable grows the array to the column count when asked
	 * for a column past its end.
	 */
	Boolean m_columnEditable[] = new Boolean[1]; // can't edit any column

	/**
	 * Constructor
	 */
	public MySimpleTableModel() {
		// preset to non-editable
		m_columnEditable[0] = new Boolean(false);
	}
	public MySimpleTableModel(Object[][] data, Object[] columnNames) {
		super(data, columnNames);
		// One flag per column, all false, so every column starts read-only.
		m_columnEditable = new Boolean[getColumnCount()];
		int i;
		for(i=0;i<getColumnCount();++i) {
			m_columnEditable[i] = new Boolean(false);
		}

	}
	/**
	 * Set the column editable or not
	 *
	 * @param column
	 *            index of column
	 * @param bEditable
	 *            if true, the column can be editable. If false the column
	 *            can't be editable
	 */
	public void setCellEditable(int column, boolean bEditable) {
		if (column < 0 || column > getColumnCount()) {
			// not modifiable
			return;
		}
		// Growing copies the old flags, sets only the requested column and leaves the rest false.
		// Example: 1 flag, 4 columns, column 2 set true gives [old, false, true, false].
		if (column >= m_columnEditable.length) {
			// reallocate
			Boolean tempBoolean[] = m_columnEditable;
			m_columnEditable = new Boolean[getColumnCount()];
			for (int i = 0; i < getColumnCount(); i++) {
				if (i < tempBoolean.length) {
					m_columnEditable[i] = tempBoolean[i];
				} else if (i == column) {
					m_columnEditable[i] = new Boolean(bEditable);
				} else {
					// set to false as default
					m_columnEditable[i] = new Boolean(false);
				}
			}
		} else {
			// set the new flag directly
			m_columnEditable[column] = new Boolean(bEditable);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see javax.swing.table.TableModel#isCellEditable(int, int)
	 */
	public boolean isCellEditable(int row, int column) {
		// Columns without a flag read as not editable, so columns added later stay read-only until
		// setCellEditable covers them.
		if (column < 0 || column > getColumnCount()
				|| column >= m_columnEditable.length) {
			// not modifiable
			return false;
		}
		return m_columnEditable[column].booleanValue();
	}

}
