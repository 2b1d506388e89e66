package com.solbeza.nms.map.chart.linechart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Line chart of counter rates (bits per second) against sample number, drawn with Java2D. The
 * x axis holds horzMetricCount divisions of horzUnitPerMetric samples each; when there are more
 * samples, the latest ones are shown. The y axis is scaled to the largest value shown. Data may
 * be added from a worker thread.
 */
public class LineChartPanel extends JPanel {

    private static final int MARGIN_LEFT = 75;
    private static final int MARGIN_RIGHT = 15;
    private static final int MARGIN_TOP = 30;
    private static final int MARGIN_BOTTOM = 30;
    private static final int Y_DIVISIONS = 5;
    private static final int X_LABELS = 6;

    private String titleText = "";
    private boolean legendShown = false;
    private int horzUnitPerMetric = 1;
    private int horzMetricCount = 60;
    private final ArrayList<Legend> legends = new ArrayList<Legend>();
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    private static class Sample {
        Date date;
        long value;

        Sample(Date date, long value) {
            this.date = date;
            this.value = value;
        }
    }

    private static class Legend {
        String name;
        Color color;
        boolean visible;
        // Samples by x index.
        TreeMap<Integer, Sample> samples = new TreeMap<Integer, Sample>();

        Legend(String name, Color color, boolean visible) {
            this.name = name;
            this.color = color;
            this.visible = visible;
        }
    }

    /**
     * The chart sizes itself from setPreferredSize, so it keeps neither argument.
     *
     * @param parent the panel holding the chart
     * @param scroll the scroll pane of the tab holding it
     */
    public LineChartPanel(Component parent, JScrollPane scroll) {
        setBackground(Color.white);
    }

    public void showLegend(boolean show) {
        legendShown = show;
        repaint();
    }

    public void setHorzUnitPerMetric(int units) {
        horzUnitPerMetric = Math.max(units, 1);
    }

    public void setHorzMetricCount(int count) {
        horzMetricCount = Math.max(count, 1);
    }

    public void setTitleText(String text) {
        titleText = (text == null) ? "" : text;
        repaint();
    }

    /**
     * @return the legend id addData takes, counted from 0
     */
    public long addLegend(String name, Color color, boolean visible) {
        synchronized (legends) {
            legends.add(new Legend(name, color, visible));
            return legends.size() - 1;
        }
    }

    public long addLegend(String name, Color color) {
        return addLegend(name, color, true);
    }

    /**
     * Clears the samples of every legend; the legends stay.
     */
    public void removeAllDatas() {
        synchronized (legends) {
            for (Legend l : legends)
                l.samples.clear();
        }
    }

    /**
     * @param legend legend id from addLegend
     * @param date time of the sample, used for the x labels
     * @param value sample value
     * @param index x position of the sample
     */
    public void addData(int legend, Date date, long value, int index) {
        synchronized (legends) {
            if (legend < 0 || legend >= legends.size())
                return;
            legends.get(legend).samples.put(index, new Sample(date, value));
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Insets in = getInsets();
        int px = in.left + MARGIN_LEFT;
        int py = in.top + MARGIN_TOP;
        int pw = getWidth() - in.left - in.right - MARGIN_LEFT - MARGIN_RIGHT;
        int ph = getHeight() - in.top - in.bottom - MARGIN_TOP - MARGIN_BOTTOM;
        if (pw <= 0 || ph <= 0) {
            g2.dispose();
            return;
        }

        synchronized (legends) {
            // The window ends at the last sample and spans the configured divisions.
            int span = horzMetricCount * horzUnitPerMetric;
            int last = -1;
            for (Legend l : legends) {
                if (l.visible && !l.samples.isEmpty())
                    last = Math.max(last, l.samples.lastKey());
            }
            int first = Math.max(0, last - span + 1);

            long max = 0;
            for (Legend l : legends) {
                if (!l.visible)
                    continue;
                for (Sample s : l.samples.subMap(first, true, first + span - 1, true).values())
                    max = Math.max(max, s.value);
            }
            long step = niceStep(max);
            long top = step * Y_DIVISIONS;

            // Title
            g2.setFont(getFont().deriveFont(Font.BOLD, 12f));
            FontMetrics fm = g2.getFontMetrics();
            g2.setColor(Color.black);
            g2.drawString(titleText, in.left + (getWidth() - in.left - in.right - fm.stringWidth(titleText)) / 2,
                    in.top + 5 + fm.getAscent());

            // Grid and y labels
            g2.setFont(getFont().deriveFont(Font.PLAIN, 10f));
            fm = g2.getFontMetrics();
            for (int i = 0; i <= Y_DIVISIONS; i++) {
                int y = py + ph - ph * i / Y_DIVISIONS;
                g2.setColor(new Color(225, 225, 225));
                g2.drawLine(px, y, px + pw, y);
                String label = formatRate(step * i);
                g2.setColor(Color.darkGray);
                g2.drawString(label, px - 5 - fm.stringWidth(label), y + fm.getAscent() / 2);
            }

            // x labels: the time of the sample under each mark, when there is one
            for (int i = 0; i <= X_LABELS; i++) {
                int idx = first + (span - 1) * i / X_LABELS;
                int x = xOf(idx, first, span, px, pw);
                g2.setColor(new Color(225, 225, 225));
                g2.drawLine(x, py, x, py + ph);
                Date d = dateAt(idx);
                if (d != null) {
                    String label = timeFormat.format(d);
                    g2.setColor(Color.darkGray);
                    g2.drawString(label, x - fm.stringWidth(label) / 2, py + ph + 5 + fm.getAscent());
                }
            }
            g2.setColor(Color.gray);
            g2.drawRect(px, py, pw, ph);

            // Lines
            g2.setStroke(new BasicStroke(1.5f));
            for (Legend l : legends) {
                if (!l.visible)
                    continue;
                Path2D.Double path = new Path2D.Double();
                boolean started = false;
                for (Map.Entry<Integer, Sample> e : l.samples.subMap(first, true, first + span - 1, true).entrySet()) {
                    double x = xOf(e.getKey(), first, span, px, pw);
                    double y = py + ph - (double) ph * e.getValue().value / top;
                    if (started) {
                        path.lineTo(x, y);
                    } else {
                        path.moveTo(x, y);
                        started = true;
                    }
                }
                g2.setColor(l.color);
                g2.draw(path);
            }

            // Legend, top right inside the plot
            if (legendShown) {
                g2.setStroke(new BasicStroke(1f));
                int ly = py + 5;
                for (Legend l : legends) {
                    if (!l.visible)
                        continue;
                    int lx = px + pw - 15 - fm.stringWidth(l.name) - 20;
                    g2.setColor(l.color);
                    g2.fillRect(lx, ly + 2, 12, fm.getAscent() - 2);
                    g2.setColor(Color.black);
                    g2.drawString(l.name, lx + 17, ly + fm.getAscent());
                    ly += fm.getHeight() + 2;
                }
            }
        }
        g2.dispose();
    }

    private static int xOf(int index, int first, int span, int px, int pw) {
        if (span <= 1)
            return px;
        return px + (int) ((long) pw * (index - first) / (span - 1));
    }

    // Called with the legends lock held.
    private Date dateAt(int index) {
        for (Legend l : legends) {
            Sample s = l.samples.get(index);
            if (s != null && s.date != null)
                return s.date;
        }
        return null;
    }

    /**
     * A 1, 2 or 5 times power of ten step so that Y_DIVISIONS steps cover max.
     */
    private static long niceStep(long max) {
        long raw = Math.max(1, (max + Y_DIVISIONS - 1) / Y_DIVISIONS);
        long pow = 1;
        while (pow * 10 <= raw)
            pow *= 10;
        if (raw <= pow)
            return pow;
        if (raw <= 2 * pow)
            return 2 * pow;
        if (raw <= 5 * pow)
            return 5 * pow;
        return 10 * pow;
    }

    private static String formatRate(long bps) {
        if (bps >= 1000000000L)
            return trim(bps / 1e9) + " Gbps";
        if (bps >= 1000000L)
            return trim(bps / 1e6) + " Mbps";
        if (bps >= 1000L)
            return trim(bps / 1e3) + " Kbps";
        return bps + " bps";
    }

    private static String trim(double v) {
        return (v == Math.rint(v)) ? String.valueOf((long) v) : String.format("%.1f", v);
    }
}
