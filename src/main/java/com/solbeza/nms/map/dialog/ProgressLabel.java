/*
 * A Swing Timer advances step through 0 to 11 every 80 ms and repaints, and the inner WheelIcon
 * reads step and running at paint time. The timer only changes state and the icon draws it, so one
 * full turn takes about 960 ms. After stopAnimation, step keeps its last value while every spoke
 * is drawn in flat grey.
 */
package com.solbeza.nms.map.dialog;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.Timer;

/**
 * Label showing a busy wheel of twelve spokes while a background task runs. startAnimation turns
 * the wheel, stopAnimation stops it and greys it out.
 */
public class ProgressLabel extends JLabel implements ActionListener {

    private static final int SIZE = 20;
    private static final int SPOKES = 12;

    /**
     * A Swing Timer fires on the event dispatch thread, the same thread that paints the icon.
     */
    private final Timer timer = new Timer(80, this);
    private int step = 0;
    private boolean running = false;

    public ProgressLabel() {
        super();
        setIcon(new WheelIcon());
    }

    public void startAnimation() {
        running = true;
        timer.start();
    }

    public void stopAnimation() {
        timer.stop();
        running = false;
        repaint();
    }

    public void actionPerformed(ActionEvent e) {
        // Wraps from 11 back to 0.
        step = (step + 1) % SPOKES;
        repaint();
    }

    private class WheelIcon implements Icon {

        public int getIconWidth() {
            return SIZE;
        }

        public int getIconHeight() {
            return SIZE;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            // Works on a copy, so the stroke and antialiasing changes do not leak into the label's
            // other painting.
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setStroke(new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            double cx = x + SIZE / 2.0;
            double cy = y + SIZE / 2.0;
            for (int i = 0; i < SPOKES; i++) {
                // The spoke at the current step is darkest and the ones behind it fade out.
                int age = (step - i + SPOKES) % SPOKES;
                // Age 0 gives 60, the darkest shade, and age 11 gives 60 + 1760/12 = 206 in
                // integer math; when stopped, every spoke is 210.
                int grey = running ? 60 + age * 160 / SPOKES : 210;
                g2.setColor(new Color(grey, grey, grey));
                // Steps of 30 degrees; AWT's y axis points down, so rising i runs clockwise on
                // screen.
                double a = 2 * Math.PI * i / SPOKES;
                // Each spoke runs from radius 4 to radius 9, which stays inside the 20-pixel icon
                // whose half-width is 10.
                g2.drawLine((int) Math.round(cx + 4 * Math.cos(a)), (int) Math.round(cy + 4 * Math.sin(a)),
                            (int) Math.round(cx + 9 * Math.cos(a)), (int) Math.round(cy + 9 * Math.sin(a)));
            }
            g2.dispose();
        }
    }
}
