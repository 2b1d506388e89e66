/*
 * Backs the device-list table with a Vector of DeviceData rows shown in seven fixed columns
 * (number, model, MAC, IP, netmask, version, status). Rows are found by index or by matching a
 * column's trimmed text. Changes go through setValueAt or setColorAt, which fire update events for
 * the changed cell and for status column 6. sortData reorders the vector in place with
 * MyTableComparator, using m_sortCol and m_sortAsc. IP and netmask edits are refused while the
 * status mentions firmware, queuing or locking.
 */
package com.solbeza.nms.jetview.MyTable;

import com.solbeza.nms.jetview.Data.DeviceData;
import com.solbeza.nms.jetview.Data.NetAddData;
import com.solbeza.nms.resource.NMSResource;

import java.awt.Color;
import java.util.Collections;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.table.AbstractTableModel;

/**
 * Table data model for application device list.
 *
 */
public class MyTableModel extends AbstractTableModel {
	/**
	 * Each entry pairs a localized title with a number and a JLabel alignment; the array order
	 * fixes the column indices used by getValueAt, setValueAt and MyTableComparator.
	 */
	public final ColumnData m_columns[] = {
		new ColumnData(NMSResource.getUIString("No_num"), 5, JLabel.CENTER),
		new ColumnData(NMSResource.getUIString("model"), 80, JLabel.CENTER),
		new ColumnData(NMSResource.getUIString("mac_address"), 120, JLabel.LEFT),
		new ColumnData(NMSResource.getUIString("ip_adderss"), 100, JLabel.LEFT),
		new ColumnData(NMSResource.getUIString("netmask"), 100, JLabel.LEFT),
		new ColumnData(NMSResource.getUIString("version"), 110, JLabel.LEFT),
		new ColumnData(NMSResource.getUIString("status"), 100, JLabel.LEFT) };

	/**
	 * Holds the rows in display order; no method here adds rows, so other code fills this public
	 * field, and getRowCount treats null as empty.
	 */
	public Vector m_vector;

	Boolean m_columnEditable[];

	public int m_sortCol = 0;

	public boolean m_sortAsc = true;

	public MyTableModel() {
		m_vector = new Vector();

		m_columnEditable = new Boolean[getColumnCount()];
		for (int i = 0; i < getColumnCount(); i++) {
			m_columnEditable[i] = new Boolean(false);
		}
	}

	public void sortData() {
		// Sorts in place and fires no table event itself.
		Collections.sort(m_vector, new MyTableComparator(m_sortCol, m_sortAsc));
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
		if (column >= m_columnEditable.length) {
			// reallocate
			Boolean tempBoolean[] = m_columnEditable;
			// Regrowing copies the existing flags, stores the requested flag at its index and
			// fills any other new slot with false.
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
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount() {
		return m_vector == null ? 0 : m_vector.size();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount() {
		return m_columns.length;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see javax.swing.table.TableModel#isCellEditable(int, int)
	 */
	public boolean isCellEditable(int nRow, int nCol) {
		if (nCol < 0 || nCol > getColumnCount()
				|| nCol >= m_columnEditable.length) {
			// not modifiable
			return false;
		}
		return m_columnEditable[nCol].booleanValue();
	}

	public void removeRow(int row) {
		if (row < 0 || row >= getRowCount())
			return;
		m_vector.removeElementAt(row);
		fireTableRowsDeleted(row, row);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
	public String getColumnName(int column) {
		return m_columns[column].m_title;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int nRow, int nCol) {
		// An out-of-range row yields an empty string instead of throwing, as does a column outside
		// 0–6.
		if (nRow < 0 || nRow >= getRowCount())
			return "";
		DeviceData row = (DeviceData) m_vector.elementAt(nRow);
		switch (nCol) {
		case 0:
			return row.number;
		case 1:
			return row.model;
		case 2:
			return row.mac;
		case 3:
			// Columns 3 and 4 return the NetAddData objects themselves, so a renderer such as
			// MyTableCellRenderer can use their color.
			return row.ip;
		case 4:
			return row.netmask;
		case 5:
			return row.version;
		case 6:
			return row.status;
		}
		return "";
	}

	public void setColorAt(Color color, int row, int column) {
		if (row < 0 || row >= getRowCount())
			return;
		DeviceData rowData = (DeviceData) m_vector.elementAt(row);
		switch (column) {
		case 3:
			rowData.ip.color = color;
			break;
		case 4:
			rowData.netmask.color = color;
			break;
		default:
			break;
		}
		// Status column 6 is refreshed along with the colored cell; for columns other than 3 and 4
		// no color changes, but both events still fire.
		fireTableCellUpdated(row, column);
		fireTableCellUpdated(row, 6);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
	 */
	public void setValueAt(Object aValue, int row, int column) {
		// modify becomes 1 only when a field is written, and events fire only then; column 0 and
		// refused or unchanged IP/netmask edits notify no listeners.
		int modify = 0;
		if (row < 0 || row >= getRowCount()) {
			return;
		}
		DeviceData rowData = (DeviceData) m_vector.elementAt(row);
		String value = aValue.toString();
		switch (column) {
		case 0:
			rowData.number = value;
			break;
		case 1:
			rowData.model = value;
			modify = 1;
			break;
		case 3:
			String status = rowData.status;
			// When the status is free of those three words, a different address first saves the
			// old one in origIP, then turns red and sets the status to "modifying".
			if (status.indexOf("Firmware") == -1 && status.indexOf("Queuing") == -1 && status.indexOf("locked") == -1) {
				if (!rowData.ip.ip.equals(value)) {
					rowData.origIP = new NetAddData(rowData.ip.ip);
					rowData.ip.ip = value;
					rowData.ip.color = Color.RED;
					rowData.status = "modifying";
					modify = 1;
				}
			}
			break;
		case 4:
			status = rowData.status;
			if (status.indexOf("Firmware") == -1 && status.indexOf("Queuing") == -1 && status.indexOf("locked") == -1) {
				if (!rowData.netmask.ip.equals(value)) {
					rowData.netmask.ip = value;
					rowData.netmask.color = Color.RED;
					rowData.status = "modifying";
					modify = 1;
				}
			}
			break;
		case 5:
			rowData.version = value;
			modify = 1;
			break;
		case 6:
			rowData.status = value;
			modify = 1;
			break;
		default:
			break;
		}
		if (modify == 1) {
			fireTableCellUpdated(row, column);
			fireTableCellUpdated(row, 6);
		}
	}

	/**
	 * Replaces the netmask and resets its color to black without firing any table event.
	 */
	public void setValueAtMask(String mask, int row) {
		if (row < 0 || row >= getRowCount())
			return;
		DeviceData rowData = (DeviceData) m_vector.elementAt(row);
		String value = mask.toString();
		rowData.netmask.ip = value;
		rowData.netmask.color = Color.BLACK;
	}

	public Object getOrigIP(int nRow) {
		if (nRow < 0 || nRow >= getRowCount())
			return "";
		DeviceData row = (DeviceData) m_vector.elementAt(nRow);
		return row.origIP;
	}

	public Object getGateway(int nRow) {
		if (nRow < 0 || nRow >= getRowCount())
			return "";
		DeviceData row = (DeviceData) m_vector.elementAt(nRow);
		return row.gateway;
	}

	public void setGateway(String dGateway, int nRow) {
		if (nRow < 0 || nRow >= getRowCount())
			return;
		String value = dGateway.toString();
		DeviceData row = (DeviceData) m_vector.elementAt(nRow);
		row.gateway.ip = value;
	}
	/**
	 * Changes the first row whose trimmed MAC in column 2 equals mac: its IP and netmask take
	 * color c and its status becomes value. Returns that row index, or -1 when no row matches.
	 */
	public int updateEntryValue(String mac, String newip, Color c, String value) {
		for (int i = 0; i < getRowCount(); i++) {
			if (getValueAt(i, 2).toString().trim().equals(mac)) {
				setColorAt(c, i, 3);
				setColorAt(c, i, 4);
				setValueAt(value, i, 6);
				return i;
			}
		}
		return -1;
	}

	public int updateEntryValue(String mac) {
		for (int i = 0; i < getRowCount(); i++) {
			if (getValueAt(i, 2).toString().trim().equals(mac)) {
				setColorAt(Color.BLACK, i, 3);
				setColorAt(Color.BLACK, i, 4);
				setValueAt("", i, 6);
				return i;
			}
		}
		return -1;
	}

	/**
	 * Same lookup; it also writes fwVerison to column 5 before clearing the status, which fires
	 * events for both.
	 */
	public int updateEntryValue(String mac, String fwVerison) {
		for (int i = 0; i < getRowCount(); i++) {
			if (getValueAt(i, 2).toString().trim().equals(mac)) {
				setColorAt(Color.BLACK, i, 3);
				setColorAt(Color.BLACK, i, 4);
				setValueAt(fwVerison, i, 5);
				setValueAt("", i, 6);
				return i;
			}
		}
		return -1;
	}

	/**
	 * Same lookup, but ip and mask go through setValueAt, so its rules apply: with a blocked
	 * status or an unchanged address nothing is written; an actual change turns the address red
	 * and sets "modifying", which value then overwrites.
	 */
	public int resumeEntryValue(String mac, String ip, String mask, Color c,
			String value) {
		for (int i = 0; i < getRowCount(); i++) {
			if (getValueAt(i, 2).toString().trim().equals(mac)) {
				setColorAt(c, i, 3);
				setValueAt(ip, i, 3);
				setColorAt(c, i, 4);
				setValueAt(mask, i, 4);
				setValueAt(value, i, 6);
				return i;
			}
		}
		return -1;
	}

	/**
	 * Linear scan for the first row whose trimmed text in the given column equals target_str, or
	 * -1 if none; columns 3 and 4 compare through NetAddData's toString.
	 */
	public int FindTableIndex(int search_index_entry, String target_str)
	{
		int i = 0;
		for (i = 0; i < getRowCount(); i++) 
		{
			if (getValueAt(i, search_index_entry).toString().trim().equals(target_str)) 
			{
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Synchronized on the model, while the other mutators are not, so the lock only orders calls
	 * among clean_status and remove_dev_table.
	 */
	public synchronized void clean_status(int search_index_entry , String target_str)
	{
		int ret = 0;
		ret = FindTableIndex(search_index_entry, target_str);

		if (ret >= 0)
			setValueAt("", ret, 6);
	}
	
	public synchronized void remove_dev_table (int search_index_entry , String target_str)
	{
		int ret = 0;
		ret = FindTableIndex(search_index_entry, target_str);
		
		if (ret >= 0)
			removeRow (ret);
	}	
}
