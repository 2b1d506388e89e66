package com.solbeza.nms.resource;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JTabbedPane;

/**
 * Tabbed pane whose closable tabs carry a small cross icon; clicking the cross removes the tab.
 */
public class JTabbedPaneWithCloseIcons extends JTabbedPane 
{
	private static final long serialVersionUID = 1L;

	public JTabbedPaneWithCloseIcons() 
	{
		super();
		addMouseListener(new MouseAdapter() 
		{
			public void mouseClicked(MouseEvent e) 
			{
				int tabNumber = indexAtLocation(e.getX(), e.getY());
				if (tabNumber < 0) 
				{
					return;
				}
				Icon icon = getIconAt(tabNumber);
				// only the cross of a closable tab closes it; a click elsewhere just selects
				if (icon instanceof CloseTabIcon 
						&& ((CloseTabIcon) icon).getBounds().contains(e.getX(), e.getY())) 
				{
					removeTabAt(tabNumber);
				}
			}
		});
	}

	/**
	 * Adds a tab; closable tabs get the close icon.
	 */
	public void addTab(String title, Component component, boolean closable) 
	{
		if (closable) 
		{
			super.addTab(title, new CloseTabIcon(), component);
		} 
		else 
		{
			super.addTab(title, component);
		}
	}

	/**
	 * Cross icon that remembers where it was last painted, so a click can be tested against it.
	 */
	private static class CloseTabIcon implements Icon 
	{
		private static final int SIZE = 12;
		private int xPos;
		private int yPos;

		public void paintIcon(Component c, Graphics g, int x, int y) 
		{
			xPos = x;
			yPos = y;
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setColor(Color.darkGray);
			g2.setStroke(new BasicStroke(2f));
			g2.drawLine(x + 3, y + 3, x + SIZE - 3, y + SIZE - 3);
			g2.drawLine(x + SIZE - 3, y + 3, x + 3, y + SIZE - 3);
			g2.dispose();
		}

		public int getIconWidth() 
		{
			return SIZE;
		}

		public int getIconHeight() 
		{
			return SIZE;
		}

		public Rectangle getBounds() 
		{
			return new Rectangle(xPos, yPos, SIZE, SIZE);
		}
	}
}
