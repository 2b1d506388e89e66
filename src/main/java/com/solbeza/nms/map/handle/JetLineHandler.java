package com.solbeza.nms.map.handle;

import com.solbeza.nms.NMSMainFrame;
import com.solbeza.nms.map.ConnStatisticPanel;
import com.solbeza.nms.map.JetConnection;
import com.solbeza.nms.map.JetTopology;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/**
 * Mouse handling for the links of topology jt. A press selects the link under the mouse (a
 * device under the mouse wins), and a double click opens the link's statistics chart in a
 * closable tab of the map pane.
 */
public class JetLineHandler extends MouseInputAdapter {

    JetTopology jt;
    // The tab of each chart opened, to find it again after other tabs moved.
    private HashMap<JetConnection, JScrollPane> charts = new HashMap<JetConnection, JScrollPane>();

    public JetLineHandler(JetTopology topology) {
        super();
        jt = topology;
    }

    private JetConnection getConnection(MouseEvent e) {
        // View pixels to map coordinates, as the topology's own handlers do.
        Point mousePoint = new Point((int) (e.getX() / jt.zoomFactor),
                                     (int) (e.getY() / jt.zoomFactor));
        if (jt.jdm.contains(mousePoint) != null)
            return null;
        return jt.jcm.contains(mousePoint);
    }

    public void mousePressed(MouseEvent e) {
        // Any button selects, so the line popup always acts on the link under the mouse.
        jt.setSelectedConnection(getConnection(e));
    }

    public void mouseClicked(MouseEvent e) {
        if (!SwingUtilities.isLeftMouseButton(e) || e.getClickCount() != 2)
            return;
        JetConnection jc = getConnection(e);
        if (jc == null)
            return;
        NMSMainFrame mf = jt.getMainFrame();
        // A chart still open for this link is brought to front instead of opening another.
        JScrollPane open = charts.get(jc);
        if (jc.getTabId() != -1 && open != null && open.getParent() instanceof JTabbedPane) {
            ((JTabbedPane) open.getParent()).setSelectedComponent(open);
            return;
        }
        JScrollPane scroll = new JScrollPane();
        ConnStatisticPanel panel = new ConnStatisticPanel(jt.jdbJetDevice, jc, scroll);
        int tabId = mf.addToTabbedPaneMap(jc.toString(), panel, scroll);
        jc.setTabId(tabId);
        charts.put(jc, scroll);
        mf.setFocusTab(tabId);
    }
}
