/*
 * Orders DeviceData rows for the device table by one column, chosen by an index 0–6 that follows
 * the column order of MyTableModel, and reverses the order when descending is requested. Arguments
 * that are not DeviceData compare as equal.
 */
package com.solbeza.nms.jetview.MyTable;

import com.solbeza.nms.jetview.Data.DeviceData;
import com.solbeza.nms.jetview.Utility.Utility;

import java.util.Comparator;

public class MyTableComparator implements Comparator {
	protected int m_sortCol;

	protected boolean m_sortAsc;

	public MyTableComparator(int sortCol, boolean sortAsc) {
		m_sortCol = sortCol;
		m_sortAsc = sortAsc;
	}

	public int compare(Object o1, Object o2) {
		if (!(o1 instanceof DeviceData) || !(o2 instanceof DeviceData))
			return 0;
		int result = 0;
		DeviceData d1 = (DeviceData) o1;
		DeviceData d2 = (DeviceData) o2;
		switch (m_sortCol) {
		case 0:
			// Column 0 holds the row number as a string; decoding it to an Integer makes "10" sort
			// after "9", where a string compare would put it first.
			Integer i1 = Integer.decode(d1.number);
			Integer i2 = Integer.decode(d2.number);
			result = i1.compareTo(i2);
			break;
		case 1:
			String str1 = d1.model;
			String str2 = d2.model;
			result = str1.compareTo(str2);
			break;
		case 2:
			str1 = d1.mac;
			str2 = d2.mac;
			result = str1.compareTo(str2);
			break;
		case 3:
			str1 = d1.ip.ip;
			str2 = d2.ip.ip;
			result = Utility.ipCompare(Utility.netStringToInt(str1),
					Utility.netStringToInt(str2));
			break;
		case 4:
			str1 = d1.netmask.ip;
			str2 = d2.netmask.ip;
			result = Utility.ipCompare(Utility.netStringToInt(str1),
					Utility.netStringToInt(str2));
			break;
		case 5:
			str1 = d1.version;
			str2 = d2.version;
			result = str1.compareTo(str2);
			break;
		case 6:
			str1 = d1.status;
			str2 = d2.status;
			result = str1.compareTo(str2);
			break;
		}
		// Negating flips the order for a descending sort; an index outside 0–6 leaves result at 0,
		// so all rows stay equal.
		if (!m_sortAsc)
			result = -result;
		return result;
	}

	public boolean equals(Object obj) {
		if (obj instanceof MyTableComparator) {
			MyTableComparator compobj = (MyTableComparator) obj;
			if (compobj.m_sortCol == m_sortCol && compobj.m_sortAsc == m_sortAsc)
				return true;
		}
		return false;
	}

}
