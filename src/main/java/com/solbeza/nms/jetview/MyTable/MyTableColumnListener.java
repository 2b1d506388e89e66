package com.solbeza.nms.jetview.MyTable;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumnModel;

/**
 * Header mouse listener: a click on a column header sorts the device list by that column. A
 * second click on the same column reverses the order.
 *
 */
public class MyTableColumnListener extends MouseAdapter {
	protected MyTable m_table;

	protected MyTableModel m_data;

	public MyTableColumnListener(MyTable table, MyTableModel data) {
		m_table = table;
		m_data = data;
	}

	public void mouseClicked(MouseEvent e) {
		TableColumnModel colModel = m_table.getColumnModel();
		int columnModelIndex = colModel.getColumnIndexAtX(e.getX());
		if (columnModelIndex < 0)
			return;
		// MyTableComparator works on model column indexes
		int modelIndex = colModel.getColumn(columnModelIndex).getModelIndex();
		if (modelIndex < 0)
			return;

		if (m_data.m_sortCol == modelIndex)
			m_data.m_sortAsc = !m_data.m_sortAsc;
		else {
			m_data.m_sortCol = modelIndex;
			m_data.m_sortAsc = true;
		}

		m_data.sortData();
		m_table.tableChanged(new TableModelEvent(m_data));
		m_table.repaint();
	}
}
