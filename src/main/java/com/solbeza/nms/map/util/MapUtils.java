package com.solbeza.nms.map.util;

import com.solbeza.nms.map.JetConnection;
import com.solbeza.nms.map.JetTopology;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * Static helpers of the topology map: port id and ifIndex conversion, image resizing, and the
 * ring and tree layout helpers used by the topology progress dialogs.
 */
public class MapUtils {

    /**
     * Lynx and RedFox interfaces are numbered from 0x1000: port 1 is ifIndex 4096.
     */
    private static final int IFINDEX_BASE = 0x1000;

    public static int portid2WestermoIfIndex(int portid) {
        return IFINDEX_BASE + portid - 1;
    }

    /**
     * The low 12 bits of the ifIndex plus one, as the link traps of these devices are read.
     */
    public static int ifIndex2WestermoPortid(int ifIndex) {
        return (ifIndex & 0xFFF) + 1;
    }

    /**
     * Scales the icon to exactly width x height.
     */
    public static BufferedImage ResizeImage(ImageIcon icon, int width, int height) {
        return drawScaled(icon, Math.max(width, 1), Math.max(height, 1));
    }

    /**
     * Scales the icon to fit inside width x height, keeping its aspect ratio.
     */
    public static BufferedImage smartResizeImage(ImageIcon icon, int width, int height) {
        int iw = icon.getIconWidth();
        int ih = icon.getIconHeight();
        if (iw <= 0 || ih <= 0)
            return drawScaled(icon, Math.max(width, 1), Math.max(height, 1));
        double scale = Math.min((double) width / iw, (double) height / ih);
        int w = Math.max((int) Math.round(iw * scale), 1);
        int h = Math.max((int) Math.round(ih * scale), 1);
        return drawScaled(icon, w, h);
    }

    public static BufferedImage smartResizeImage(ImageIcon icon, Dimension d) {
        return smartResizeImage(icon, d.width, d.height);
    }

    private static BufferedImage drawScaled(ImageIcon icon, int width, int height) {
        BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = bi.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (icon.getImage() != null)
            g2.drawImage(icon.getImage(), 0, 0, width, height, null);
        g2.dispose();
        return bi;
    }

    /**
     * Direct neighbours of node among members, following allLink. Each neighbour found is taken
     * out of members, so a layer by layer walk visits every member once.
     */
    public static Vector<Integer> getChilds(Vector<JetConnection> allLink, int node, Vector<Integer> members) {
        Vector<Integer> childs = new Vector<Integer>();
        for (JetConnection jc : allLink) {
            int peer = jc.getPeerDevice(node);
            if (peer < 0 || peer == node)
                continue;
            if (members.contains(peer) && !childs.contains(peer)) {
                childs.add(peer);
            }
        }
        members.removeAll(childs);
        return childs;
    }

    /**
     * Orders the ring members as the links join them: starting at the first member, it walks
     * from neighbour to neighbour, then extends the other way from the start if the ring is
     * broken. Members not joined to the start are left out.
     */
    public static LinkedList<Integer> getOrderedDeviceList(Vector<Integer> devices, Vector<JetConnection> allLink) {
        LinkedList<Integer> ordered = new LinkedList<Integer>();
        if (devices == null || devices.isEmpty())
            return ordered;
        ordered.add(devices.firstElement());
        Integer next = nextRingMember(ordered.getLast(), devices, allLink, ordered);
        while (next != null) {
            ordered.addLast(next);
            next = nextRingMember(next, devices, allLink, ordered);
        }
        next = nextRingMember(ordered.getFirst(), devices, allLink, ordered);
        while (next != null) {
            ordered.addFirst(next);
            next = nextRingMember(next, devices, allLink, ordered);
        }
        return ordered;
    }

    private static Integer nextRingMember(int node, Vector<Integer> devices, Vector<JetConnection> allLink, LinkedList<Integer> taken) {
        for (JetConnection jc : allLink) {
            int peer = jc.getPeerDevice(node);
            if (peer < 0)
                continue;
            if (devices.contains(peer) && !taken.contains(peer))
                return peer;
        }
        return null;
    }

    /**
     * Places the devices on a circle around center, the first at the top and the others
     * counter-clockwise, with about 220 map units of circumference per device.
     */
    public static void setRingTopology(JetTopology jt, LinkedList<Integer> devices, Point2D center) {
        if (devices.isEmpty())
            return;
        double radius = 110 * devices.size() / Math.PI;
        double angle = Math.PI * 2 / devices.size();
        double angle90 = Math.PI / 2;
        int i = 0;
        for (Iterator<Integer> iter = devices.iterator(); iter.hasNext(); i++) {
            int index = iter.next();
            int x = (int) (center.getX() + radius * Math.cos(i * angle + angle90));
            // Screen y grows downward.
            int y = (int) (center.getY() - radius * Math.sin(i * angle + angle90));
            jt.jdm.move(jt, index, x, y);
        }
    }
}
