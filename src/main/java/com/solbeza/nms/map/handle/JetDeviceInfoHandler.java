/*
 * Shows a floating JWindow beside the mouse with details of the device under the pointer on a
 * JetTopology. The constructor builds the window once and registers a FocusChangeListener with the
 * keyboard focus manager. mouseMoved maps the pointer into unzoomed map coordinates and finds the
 * device through the topology's device manager. It rebuilds the icon and HTML text only when the
 * window is hidden or the device differs, then places the window near the cursor within the
 * screen. Dragging, leaving every device, or a hidden topology hides the window.
 */
package com.solbeza.nms.map.handle;

import com.solbeza.nms.map.JetDevice;
import com.solbeza.nms.map.JetTopology;
import com.solbeza.nms.resource.NMSDeviceIcon;
import com.solbeza.nms.resource.NMSResource;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.MouseInputAdapter;

public class JetDeviceInfoHandler extends MouseInputAdapter {

    /**
     * Supplies zoomFactor and jdm for the lookup, and is the component whose coordinates are
     * converted to the screen and whose visibility is checked.
     */
    JetTopology jt;
    /**
     * Device whose details the window currently holds; it is compared by reference, so moving
     * within one device only moves the window.
     */
    private JetDevice shownDevice;
    public JWindow toolTip;
    JPanel content;
    JLabel label, lbImage;
    TitledBorder titled;
    Border blackline, raisedetched, loweredetched, raisedbevel, loweredbevel, empty, compound;

    /**
     * A single box reused on every rebuild and emptied first, so the icon and text are never
     * stacked twice.
     */
    Box box = Box.createHorizontalBox();

    public JetDeviceInfoHandler(JetTopology topology) {
        super();
        jt = topology;
        initToolTip();
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener(
            new FocusChangeListener(this));
    }

    private void initToolTip() {

        label = new JLabel(" ");        
        toolTip = new JWindow();
        content = (JPanel) toolTip.getContentPane();

        // Translucent background
        content.setOpaque(true);
        // An alpha of 50 out of 255 leaves the pink fill mostly see-through.
        content.setBackground(new Color(255, 175, 175, 50));
        content.setDoubleBuffered(true);
        titled = new TitledBorder("");
        titled.setTitleJustification(TitledBorder.CENTER);

        blackline = BorderFactory.createLineBorder(Color.black);        
        raisedetched = BorderFactory.createEtchedBorder(EtchedBorder.RAISED);
        loweredetched = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
        raisedbevel = BorderFactory.createRaisedBevelBorder();
        raisedbevel = BorderFactory.createRaisedBevelBorder();
        loweredbevel = BorderFactory.createLoweredBevelBorder();
        empty    = BorderFactory.createEmptyBorder(0, 5, 0, 10);
        compound = BorderFactory.createCompoundBorder(empty, loweredbevel); 
        content.setBorder(titled);
    }

    public void mousePressed(MouseEvent e) {
    }

    /** Like the rubber band selection. During moving tool tips remove directly.  
     */
    public void mouseDragged(MouseEvent e) {
        toolTip.setVisible(false);
    }

    public void mouseMoved(MouseEvent e) {        

        // p stays in zoomed component pixels for placing the window, while mousePoint divides by
        // zoomFactor and truncates: at zoom 2, a mouse at (301, 100) is tested as (150, 50).
        Point p = e.getPoint();
        Point mousePoint = new Point((int) (e.getX() / jt.zoomFactor),
                                     (int) (e.getY() / jt.zoomFactor));
        String s;
        boolean hovering = false;      

        // A null result skips to the hide check below, with hovering still false.
        JetDevice jd = jt.jdm.contains(mousePoint);
        if (jd != null) {
            // Content is rebuilt while the window is hidden or when the device changes. Otherwise,
            // only its position follows the mouse.
            if (!toolTip.isVisible() || jd != shownDevice) {
                shownDevice = jd;
                box.removeAll();
                lbImage = new JLabel(NMSDeviceIcon.getIcon(jd.getDeviceType()));

                lbImage.setBorder(loweredbevel);
                lbImage.setBackground(new Color(255, 255, 255, 10));
                lbImage.setOpaque(true);                
                s = "<html> <b>"+NMSResource.getUIString("device_ip_address")+"</b>: " + jd.getIPAddress() +
                    "<br>"+NMSResource.getUIString("device_name")+": " + ((jd.getDeviceName() == null) ? "" : jd.getDeviceName()) +
                    "<br>" +NMSResource.getUIString("device_type")+": " + jd.deviceInfo.device_model +
                    "<br>" +NMSResource.getUIString("device_description")+": " + ((jd.deviceInfo.sys_desc == null) ? "" : jd.deviceInfo.sys_desc) +
                    "<br>" +NMSResource.getUIString("system_up_time")+": " + ((jd.deviceInfo.sys_uptime == null) ? "" : jd.deviceInfo.sys_uptime) +
                    "<br>" +NMSResource.getUIString("system_name")+": " + ((jd.deviceInfo.sys_name == null) ? "" : jd.deviceInfo.sys_name) +
                    "<br>" +NMSResource.getUIString("system_contact")+": " + ((jd.deviceInfo.contact == null) ? "" : jd.deviceInfo.contact) +
                    "<br>" +NMSResource.getUIString("system_location")+": " + ((jd.deviceInfo.sys_loc == null) ? "" : jd.deviceInfo.sys_loc); 

                // The LLDP lines appear only when lldp_status is exactly 1.
                if (jd.deviceInfo.lldp_status == 1) {
                    s = s +
                        "<hr size=\"2\" width=\"100%\">"+NMSResource.getUIString("lldp_status")+": "+NMSResource.getUIString("status_ok")+"<br>" +
                    NMSResource.getUIString("lldp_chassis_id")+": " + jd.deviceInfo.chassis_id;
                }

                s = s + "<hr size=\"2\" width=\"100%\">"; 
                // An snmp_status of 0 reports an SNMP error; any other value reports OK.
                if (jd.deviceInfo.snmp_status == 0) {
                    s = s +  NMSResource.getUIString("device_status")+": SNMP"+NMSResource.getUIString("status_error") +"</html>";
                } else {
                    s = s + NMSResource.getUIString("device_status") + ": SNMP "+NMSResource.getUIString("status_ok") +"</html>";
                }
                label.setText(s);                    

                box.add(lbImage);
                box.add(Box.createHorizontalStrut(2));
                box.add(label);
                content.add(box);
                // Packing before positioning gives the new width and height that the placement
                // below relies on.
                toolTip.pack();
                toolTip.setVisible(true);
            }
            hovering = true;
            Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
            // Converts p in place to screen coordinates, since the window is placed on the screen,
            // not inside jt.
            SwingUtilities.convertPointToScreen(p, jt);
            Point pScreen = new Point();
            // Place the window 20 pixels right of the cursor, or pin it 20 pixels from the right
            // edge: with a 1920-wide screen, a 300-wide window and p.x 1700, the sum 2020 exceeds
            // 1920, so x becomes 1600.
            if (p.x + 20 + toolTip.getWidth() > dim.width) {
                pScreen.x = dim.width - toolTip.getWidth() - 20; 
            } else {                  
                pScreen.x = p.x + 20;
            }
            // Prefer 10 pixels above the cursor; if that top edge would be negative, go 10 pixels
            // below: a height of 200 at p.y 150 gives y 160.
            if ((p.y - toolTip.getHeight() - 10) < 0) {
                pScreen.y = p.y + 10; 
            } else {                 
                pScreen.y = p.y - toolTip.getHeight() - 10;
            }
            toolTip.setLocation(pScreen);

        }

        // The else branch also runs while hovering, so a hidden topology hides the window too.
        if (!hovering && toolTip.isVisible()) {            
            toolTip.setVisible(false);
        } else if (!jt.isVisible()) {
            toolTip.setVisible(false);
        }
    }
}
