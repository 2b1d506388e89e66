package com.solbeza.nms.map.dialog.layout;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * Grid helper for containers laid out with SpringLayout.
 */
public class SpringUtilities {

    /**
     * Lays the first rows*cols children of parent out as a grid, filled row by row. Each column
     * is as wide as its widest cell and each row as high as its highest cell. The grid starts at
     * (initialX, initialY), cells are xPad and yPad apart, and parent is sized to hold it.
     */
    public static void makeCompactGrid(Container parent, int rows, int cols,
                                       int initialX, int initialY, int xPad, int yPad) {
        if (!(parent.getLayout() instanceof SpringLayout)) {
            System.err.println("makeCompactGrid: the container does not use SpringLayout.");
            return;
        }
        SpringLayout layout = (SpringLayout) parent.getLayout();

        Spring x = Spring.constant(initialX);
        for (int c = 0; c < cols; c++) {
            Spring width = Spring.constant(0);
            for (int r = 0; r < rows; r++) {
                Component comp = getCell(parent, r, c, cols);
                if (comp != null)
                    width = Spring.max(width, layout.getConstraints(comp).getWidth());
            }
            for (int r = 0; r < rows; r++) {
                Component comp = getCell(parent, r, c, cols);
                if (comp != null) {
                    SpringLayout.Constraints cons = layout.getConstraints(comp);
                    cons.setX(x);
                    cons.setWidth(width);
                }
            }
            x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
        }

        Spring y = Spring.constant(initialY);
        for (int r = 0; r < rows; r++) {
            Spring height = Spring.constant(0);
            for (int c = 0; c < cols; c++) {
                Component comp = getCell(parent, r, c, cols);
                if (comp != null)
                    height = Spring.max(height, layout.getConstraints(comp).getHeight());
            }
            for (int c = 0; c < cols; c++) {
                Component comp = getCell(parent, r, c, cols);
                if (comp != null) {
                    SpringLayout.Constraints cons = layout.getConstraints(comp);
                    cons.setY(y);
                    cons.setHeight(height);
                }
            }
            y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
        }

        // The parent ends one pad after the last column and row.
        SpringLayout.Constraints parentCons = layout.getConstraints(parent);
        parentCons.setConstraint(SpringLayout.EAST, x);
        parentCons.setConstraint(SpringLayout.SOUTH, y);
    }

    private static Component getCell(Container parent, int row, int col, int cols) {
        int i = row * cols + col;
        return (i < parent.getComponentCount()) ? parent.getComponent(i) : null;
    }
}
