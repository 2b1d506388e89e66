package com.solbeza.nms.resource.table;

/**
 * Model of the event list. The ack column holds Boolean values, so it is shown and edited as a
 * check box.
 */
public class EventTableModel extends BasicTableModel
{
	private static final long serialVersionUID = 1L;

	private int ackColumn = -1;

	public void setAckColumn(int column)
	{
		ackColumn = column;
	}

	public Class<?> getColumnClass(int column)
	{
		if (column == ackColumn)
		{
			return Boolean.class;
		}
		return super.getColumnClass(column);
	}
}
