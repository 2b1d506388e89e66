package com.solbeza.nms.resource.table;

import com.solbeza.nms.event.EventManagement;
import com.solbeza.nms.preferences.Preferences;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * Event list table: each unselected row takes the event status colours of the preferences, the
 * acked colours once the event is acknowledged, else the colours of its type. The ack column is
 * the check box column and the type column the label column (its type_* icon).
 */
public class EventTable extends BasicTable
{
	private static final long serialVersionUID = 1L;

	private Preferences preferences;
	private int ackColumn = -1;
	private int typeColumn = -1;

	public EventTable(Preferences preferences)
	{
		super();
		this.preferences = preferences;
	}

	public void setBooleanColumn(int column, int alignment)
	{
		super.setBooleanColumn(column, alignment);
		ackColumn = column;
	}

	public void setLabelColumn(int column, int alignment)
	{
		super.setLabelColumn(column, alignment);
		typeColumn = column;
	}

	/**
	 * The event type of a row, read back from the name of its type icon (type_ok, type_warning,
	 * type_error, type_nostatus); EVENT_TYPE_ALL when unknown.
	 */
	private int getEventType(int row)
	{
		if (typeColumn < 0)
			return EventManagement.EVENT_TYPE_ALL;
		Object value = getValueAt(row, typeColumn);
		if (!(value instanceof JLabel) || !(((JLabel) value).getIcon() instanceof ImageIcon))
			return EventManagement.EVENT_TYPE_ALL;
		String name = ((ImageIcon) ((JLabel) value).getIcon()).getDescription();
		if (name == null)
			return EventManagement.EVENT_TYPE_ALL;
		if (name.indexOf("type_error") >= 0)
			return EventManagement.EVENT_TYPE_ERROR;
		if (name.indexOf("type_warning") >= 0)
			return EventManagement.EVENT_TYPE_WARNING;
		if (name.indexOf("type_ok") >= 0)
			return EventManagement.EVENT_TYPE_OK;
		if (name.indexOf("type_nostatus") >= 0)
			return EventManagement.EVENT_TYPE_NORMAL_STATUS;
		return EventManagement.EVENT_TYPE_ALL;
	}

	private boolean isAcked(int row)
	{
		return ackColumn >= 0 && Boolean.TRUE.equals(getValueAt(row, ackColumn));
	}

	protected Color getCellBackground(int row, int column, boolean isSelected)
	{
		if (isSelected || preferences == null)
			return super.getCellBackground(row, column, isSelected);
		if (isAcked(row))
			return preferences.eventAckedStatusBG;
		switch (getEventType(row))
		{
			case EventManagement.EVENT_TYPE_OK:
				return preferences.eventOkStatusBG;
			case EventManagement.EVENT_TYPE_WARNING:
				return preferences.eventWarningStatusBG;
			case EventManagement.EVENT_TYPE_ERROR:
				return preferences.eventErrorStatusBG;
			case EventManagement.EVENT_TYPE_NORMAL_STATUS:
				return preferences.eventNormalStatusBG;
			default:
				return super.getCellBackground(row, column, isSelected);
		}
	}

	protected Color getCellForeground(int row, int column, boolean isSelected)
	{
		if (isSelected || preferences == null)
			return super.getCellForeground(row, column, isSelected);
		if (isAcked(row))
			return preferences.eventAckedStatusFG;
		switch (getEventType(row))
		{
			case EventManagement.EVENT_TYPE_OK:
				return preferences.eventOkStatusFG;
			case EventManagement.EVENT_TYPE_WARNING:
				return preferences.eventWarningStatusFG;
			case EventManagement.EVENT_TYPE_ERROR:
				return preferences.eventErrorStatusFG;
			case EventManagement.EVENT_TYPE_NORMAL_STATUS:
				return preferences.eventNormalStatusFG;
			default:
				return super.getCellForeground(row, column, isSelected);
		}
	}
}
