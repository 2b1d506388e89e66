/*
 * Renders navigation tree rows. Device nodes get a custom or status icon and their own tooltip,
 * and any other node is drawn as a group in a larger, bluish font. The tooltip is kept in a shared
 * field, and getToolTipText returns the one from the row rendered last.
 */
package com.solbeza.nms.map;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;

import org.jvnet.substance.api.renderers.SubstanceDefaultTreeCellRenderer;

@SuppressWarnings("serial")
class IconAndTipRenderer extends SubstanceDefaultTreeCellRenderer {
    Icon openIcon;
    Icon closedIcon;
    Icon leafOnline;
    Icon leafOffline;
    Icon leafError;
    String tipText = "";

    Color groupColor = new Color(53, 90, 136);
    Color defaultColor = new Color(85, 51, 51);
    
    /**
     * Read once at class load from the look and feel; groupFont is a 14 point version of it.
     */
    protected static Font defaultFont = (Font) UIManager.get("Tree.font");
    protected static Font groupFont = defaultFont.deriveFont(14f);
    
    public IconAndTipRenderer(Icon leafOnline, Icon leafOffline, Icon leafError) {
        super();
        openIcon = getDefaultOpenIcon();
        closedIcon = getDefaultClosedIcon();
        this.leafOnline = leafOnline;
        this.leafOffline = leafOffline;
        this.leafError = leafError;
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row,
            boolean hasFocus) {
    	
        setText(value.toString());
        Color fontColor = defaultColor;
        Font font = defaultFont;
        JetDevice jd = null;

        // A tree node wrapping anything other than a JetDevice counts as a group, and a bare
        // JetDevice value is handled as a device.
        if (value instanceof DefaultMutableTreeNode) {
            Object uo = ((DefaultMutableTreeNode) value).getUserObject();
            if (uo instanceof JetDevice) {
                jd = (JetDevice) uo;
            }
            else{
            	fontColor = groupColor;
            	font = groupFont;
            }
        } else if (value instanceof JetDevice) {
            jd = (JetDevice) value;
        }
        setForeground(fontColor);
        setFont(font);

        // A device's own icon takes precedence over the status icons, for leaves and branches
        // alike.
        if (jd != null && jd.getIcon() != null) {
            setIcon(jd.getIcon());
            tipText = jd.getToolTipText();
        } else if (jd != null) {
            tipText = jd.getToolTipText();
            setForeground(fontColor);
            if (leaf) {
                // ICMP status 1 selects the online icon; any other value shows the offline icon.
                if(jd.getICMPStatus() == 1){
                    setIcon(leafOnline);
                    return this;
                }
                else{
                    setIcon(leafOffline);
                }
            }
        } else {
            // Groups get a single-space tooltip and the standard open, leaf or closed icon.
            tipText = " ";
            if (expanded) {
                setIcon(openIcon);
            } else if (leaf) {
                setIcon(getDefaultLeafIcon());
            } else {
                setIcon(closedIcon);
            }
        }
        return this;
    }

    public String getToolTipText() {
        return tipText;
    }

}
