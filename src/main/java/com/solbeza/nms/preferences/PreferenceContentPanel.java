package com.solbeza.nms.preferences;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * Base of every preference page: a title strip on top and jPanelContent below, which the page
 * fills with its own layout.
 */
public class PreferenceContentPanel extends JPanel {
	protected JPanel jPanelContent;
	private JLabel jLabelTitle;

	public PreferenceContentPanel(){
		this.setLayout(new BorderLayout());

		jLabelTitle = new JLabel();
		jLabelTitle.setOpaque(true);
		jLabelTitle.setBackground(Preferences.tableCellSelectionBG);
		jLabelTitle.setForeground(Color.white);
		jLabelTitle.setFont(jLabelTitle.getFont().deriveFont(Font.BOLD, 14f));
		jLabelTitle.setBorder(
			BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(0, 0, 1, 0, Color.gray),
				BorderFactory.createEmptyBorder(4, 10, 4, 10)
			)
		);

		jPanelContent = new JPanel();
		jPanelContent.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		this.add(jLabelTitle, BorderLayout.NORTH);
		this.add(jPanelContent, BorderLayout.CENTER);
	}

	public void setTitle(String title){
		jLabelTitle.setText(title);
	}

	/**
	 * Gives a component the same preferred, minimum and maximum size, so a Box row keeps it.
	 */
	protected static void setFixedSize(JComponent c, int width, int height){
		c.setPreferredSize(new Dimension(width, height));
		c.setMaximumSize(c.getPreferredSize());
		c.setMinimumSize(c.getPreferredSize());
	}

	/**
	 * A section heading: the label followed by a line to the right edge.
	 */
	protected static Box createSectionRow(JLabel label){
		Box row = Box.createHorizontalBox();
		row.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
		JSeparator separator = new JSeparator(SwingConstants.HORIZONTAL);
		separator.setForeground(Color.lightGray);
		row.add(label);
		row.add(Box.createHorizontalStrut(5));
		row.add(separator);
		return row;
	}

	/**
	 * An indented row holding the given components from the left.
	 */
	protected static Box createRow(JComponent... components){
		Box row = Box.createHorizontalBox();
		row.setBorder(BorderFactory.createEmptyBorder(5, 20, 5, 20));
		for (int i = 0; i < components.length; i++){
			if (i > 0){
				row.add(Box.createHorizontalStrut(5));
			}
			row.add(components[i]);
		}
		row.add(Box.createHorizontalGlue());
		return row;
	}
}
