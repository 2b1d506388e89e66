/*
 * Declares the icon and tooltip text that a tree item can supply.
 */
package com.solbeza.nms.map;

import javax.swing.Icon;

interface IconAndTipCarrier {
    public Icon getIcon();

    public String getToolTipText();
}
