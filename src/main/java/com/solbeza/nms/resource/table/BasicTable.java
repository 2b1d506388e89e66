/*
 * Builds a JTable whose look comes from the static table settings of Preferences. The constructor
 * sets row height, font and base colours, and each set...Column method puts one of three inner
 * renderers on a column, plus an editor for text and check box columns. Every renderer ends in
 * paintCell, which asks the overridable getCellBackground and getCellForeground, so a subclass can
 * recolour cells by row content while the renderers stay shared.
 */
package com.solbeza.nms.resource.table;

import com.solbeza.nms.preferences.Preferences;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Table with the cell look of the Preferences table settings. Each column is set up as a text,
 * check box or label (icon) column with its horizontal alignment (SwingConstants value). The set
 * up is lost when the model's column identifiers change, so callers repeat it then.
 */
public class BasicTable extends JTable
{
	private static final long serialVersionUID = 1L;

	public BasicTable()
	{
		super();
		setRowHeight(Preferences.tableRowHeight);
		setFont(Preferences.tableCellFont);
		setBackground(Preferences.tableContentPanelBG);
		setSelectionBackground(Preferences.tableCellSelectionBG);
		setSelectionForeground(Preferences.tableCellSelectionFG);
	}

	/**
	 * The column index must exist in the column model. Renderer and editor text field get the same
	 * alignment, so the text does not jump sideways when editing starts.
	 */
	public void setTextFieldColumn(int column, int alignment)
	{
		TableColumn tableColumn = getColumnModel().getColumn(column);
		tableColumn.setCellRenderer(new TextCellRenderer(alignment));
		JTextField textField = new JTextField();
		textField.setHorizontalAlignment(alignment);
		tableColumn.setCellEditor(new DefaultCellEditor(textField));
	}

	public void setBooleanColumn(int column, int alignment)
	{
		TableColumn tableColumn = getColumnModel().getColumn(column);
		// The renderer ticks only Boolean.TRUE; any other value, null included, shows unticked.
		tableColumn.setCellRenderer(new BooleanCellRenderer(alignment));
		JCheckBox checkBox = new JCheckBox();
		checkBox.setHorizontalAlignment(alignment);
		tableColumn.setCellEditor(new DefaultCellEditor(checkBox));
	}

	/**
	 * For cells holding a JLabel (or an Icon): its icon and text are shown.
	 */
	public void setLabelColumn(int column, int alignment)
	{
		getColumnModel().getColumn(column).setCellRenderer(new LabelCellRenderer(alignment));
	}

	/**
	 * Background of a cell; subclasses colour rows by their content.
	 */
	protected Color getCellBackground(int row, int column, boolean isSelected)
	{
		// Both colour methods key on isCellEditable, so the model's editable flags decide the
		// colours, and selection is checked first.
		if (isSelected)
		{
			return isCellEditable(row, column) ? Preferences.tableCellSelectionBG : Preferences.tableCellUneditableSelectionBG;
		}
		return isCellEditable(row, column) ? Preferences.tableCellBG : Preferences.tableCellUneditableBG;
	}

	protected Color getCellForeground(int row, int column, boolean isSelected)
	{
		if (isSelected)
		{
			return isCellEditable(row, column) ? Preferences.tableCellSelectionFG : Preferences.tableCellUneditableSelectionFG;
		}
		return isCellEditable(row, column) ? Preferences.tableCellFG : Preferences.tableCellUneditableFG;
	}

	/**
	 * Called by every renderer after its own setup, so these colours and font replace whatever
	 * that setup applied.
	 */
	private void paintCell(Component c, int row, int column, boolean isSelected)
	{
		c.setBackground(getCellBackground(row, column, isSelected));
		c.setForeground(getCellForeground(row, column, isSelected));
		c.setFont(Preferences.tableCellFont);
	}

	private class TextCellRenderer extends DefaultTableCellRenderer
	{
		private static final long serialVersionUID = 1L;

		TextCellRenderer(int alignment)
		{
			setHorizontalAlignment(alignment);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column)
		{
			// The superclass sets the text and the table's colours and focus border; paintCell and
			// setBorder must come after it to replace them.
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			paintCell(this, row, column, isSelected);
			setBorder(Preferences.borderTableCell);
			return this;
		}
	}

	private class BooleanCellRenderer extends JCheckBox implements TableCellRenderer
	{
		private static final long serialVersionUID = 1L;

		BooleanCellRenderer(int alignment)
		{
			setHorizontalAlignment(alignment);
			setOpaque(true);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column)
		{
			// One renderer instance paints every cell of the column, so each call sets the tick
			// state and colours anew.
			setSelected(Boolean.TRUE.equals(value));
			paintCell(this, row, column, isSelected);
			return this;
		}
	}

	private class LabelCellRenderer extends JLabel implements TableCellRenderer
	{
		private static final long serialVersionUID = 1L;

		LabelCellRenderer(int alignment)
		{
			setHorizontalAlignment(alignment);
			setOpaque(true);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column)
		{
			// A JLabel gives icon and text, a bare Icon shows with no text, and anything else
			// shows its toString with no icon. The unused property is cleared because the reused
			// instance would otherwise keep it from the previous row.
			if (value instanceof JLabel)
			{
				setIcon(((JLabel) value).getIcon());
				setText(((JLabel) value).getText());
			}
			else if (value instanceof Icon)
			{
				setIcon((Icon) value);
				setText("");
			}
			else
			{
				setIcon(null);
				setText((value == null) ? "" : value.toString());
			}
			paintCell(this, row, column, isSelected);
			setBorder(Preferences.borderTableCell);
			return this;
		}
	}
}
