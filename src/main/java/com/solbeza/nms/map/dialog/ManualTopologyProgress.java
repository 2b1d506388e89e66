/*
 * Runs a manual topology pass in a modal dialog. The run button starts a SwingWorker that asks the
 * client for RSTP MIB data and waits for it, adds LLDP links, marks STP blocking ports on
 * connections, and builds a layered tree of device ids for each RSTP tree whose member count is
 * not one. Messages go from doInBackground through publish to process, which appends them to the
 * text area on the event dispatch thread. done() restores the buttons and logs the result. The
 * worker's helper methods place devices on the map as MSR ring circles, layered trees in fixed
 * cells, or a plain grid, and they share the outer fields current, lengthOfTask, ringsDevices,
 * ringsBottom and ringsRightBound.
 */
package com.solbeza.nms.map.dialog;

import com.solbeza.nms.NMSMainFrame;
import com.solbeza.nms.jetdb.JetDbJetDevice;
import com.solbeza.nms.map.JetConnection;
import com.solbeza.nms.map.JetDevice;
import com.solbeza.nms.map.JetRing;
import com.solbeza.nms.map.JetTopology;
import com.solbeza.nms.map.util.MapUtils;
import com.solbeza.nms.resource.NMSResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.geom.Point2D;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingWorker;

public class ManualTopologyProgress extends JDialog {

    private final boolean DEBUG = false;

    private final JPanel basePanel = new JPanel(new BorderLayout(5, 5));
    private final JTextArea area = new JTextArea();
    private final JPanel statusPanel = new JPanel(new BorderLayout());
    /**
     * The actions give each button its handler; the button text they set is overwritten by
     * setCurrentLocale.
     */
    private final JButton runButton = new JButton(new RunAction());
    private final JButton canButton = new JButton(new CancelAction());
    private final ProgressLabel progressLabel = new ProgressLabel();
    /**
     * The worker for the current run; a new one is created on each run and CancelAction sets this
     * back to null.
     */
    private SwingWorker<String, String> worker;
    private NMSMainFrame mf;
    private JetTopology jt;

    /**
     * Size of one layout cell in map units for drawTree, with each device centered inside its
     * cell; lineupAllDevices uses its own local sizes instead.
     */
    private static final int blockWidth = 150;
    private static final int blockHeight = 200;

    /**
     * Progress counter and its total, shared by the worker and its layout helpers; progress is 100
     * * current / lengthOfTask, so lengthOfTask must be positive wherever that division runs.
     */
    int current = 0;
    int lengthOfTask = 120;

    /**
     * Outputs of drawMsrRing: the lowest ring bottom and the next free position right of the last
     * ring. ringsDevices collects every MSR member id so drawTree can leave those devices where
     * the ring placed them.
     */
    double ringsBottom = 0;
    Point2D ringsRightBound;
    Vector<Integer> ringsDevices = new Vector<Integer>();

    /**
     * Modal dialog owned by mf, with the progress label and buttons on top, the log area in the
     * center, and a south panel that holds the progress bar only while a run is active.
     */
    public ManualTopologyProgress(NMSMainFrame mf, JetTopology jt) {
        super(mf, "Manual Topology", true);
        this.mf = mf;
        this.jt = jt;
        area.setEditable(false);
        Box box = Box.createHorizontalBox();
        box.add(progressLabel);
        box.add(Box.createHorizontalGlue());
        box.add(runButton);
        box.add(Box.createHorizontalStrut(2));
        box.add(canButton);
        basePanel.add(new JScrollPane(area));
        basePanel.add(box, BorderLayout.NORTH);
        basePanel.add(statusPanel, BorderLayout.SOUTH);
        basePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        add(basePanel);
        setPreferredSize(new Dimension(320, 180));
        setCurrentLocale();
    }

    /**
     * Replaces the action names given in RunAction and CancelAction with localized button text.
     */
    void setCurrentLocale() {
        runButton.setText(NMSResource.getUIString("start"));
        canButton.setText(NMSResource.getUIString("cancel"));
    }

    /**
     * A new worker is built on every click, since a SwingWorker can execute only once.
     */
    class RunAction extends AbstractAction {

        public RunAction() {
            super("run");
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            System.out.println("actionPerformed() is EDT?: " + EventQueue.isDispatchThread());
            // Created per run and captured by the worker, whose progress loop checks it to notice
            // a disposed dialog.
            final JProgressBar bar = new JProgressBar(0, 100);
            runButton.setEnabled(false);
            canButton.setEnabled(true);
            progressLabel.startAnimation();
            statusPanel.removeAll();
            statusPanel.add(bar);
            statusPanel.revalidate();
            bar.setIndeterminate(true);

            // Filled on the worker thread with one TreeInfo per recorded RSTP tree; it is final so
            // the anonymous worker can capture it.
            final Vector<TreeInfo> allTrees = new Vector<TreeInfo>();

            worker = new SwingWorker<String, String>() {

                @Override
                public String doInBackground() {
                    System.out.println("doInBackground() is EDT?: " + EventQueue.isDispatchThread());
                    // The formatter is local to the worker thread, because SimpleDateFormat is not
                    // thread-safe.
                    DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");

                    Date now = new Date();

                    // Shared fields are reset at the start of each run, because the same dialog
                    // can run again after done() re-enables the run button.
                    ringsBottom = 0;
                    ringsRightBound = new Point();
                    ringsDevices.removeAllElements();

                    publish(new String[]{dateFormat.format(now) + ": Updating RSTP "});
                    // The flag is set before the request, and the loop below polls it every 100 ms
                    // until it turns false; there is no timeout, so only the flag clearing or an
                    // interrupt from cancel ends the wait.
                    NMSMainFrame.client.isGettingRstpMib = true;	// Start getting rstp mibs
                    NMSMainFrame.client.getRstpMib();
                    while (NMSMainFrame.client.isGettingRstpMib) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException ie) {
                            // An interrupt from cancel(true) ends the run here; done() then logs
                            // Cancelled instead of this string, because it checks isCancelled()
                            // first.
                            return "Interrupted";
                        }
                    }
                    now = new Date();
                    publish(new String[]{dateFormat.format(now) + ": Updating RSTP Finish "});

                    // Restarts the count for this run; lengthOfTask is replaced just below with
                    // the device count.
                    current = 0;
                    jt.addConnectionByLldpTable();

                    Vector<Integer> allDeviceId = jt.jdm.getAllDeviceIdVector();
                    // The progress total is the full device count, taken before any ids are
                    // removed from allDeviceId below.
                    lengthOfTask = allDeviceId.size();
                    Vector<JetConnection> allLink = jt.jcm.getAll();
                    Vector<Integer> allTreeRoot = new Vector<Integer>();
                    Vector<Integer> treeMember = new Vector<Integer>();

                    // Each entry is a Vector holding the root device id at index 0 and, at index
                    // 1, the string key passed to getStpTreeMember.
                    Vector treeList = NMSMainFrame.jdbJetDevice.getRstpTreeList();
                    Iterator ti = treeList.iterator();
                    while (ti.hasNext()) {
                        // Element 0 will hold the root's children, and each later element holds
                        // the children of the previous layer.
                        LinkedList<Vector<Integer>> layeredTree = new LinkedList<Vector<Integer>>();
                        Vector<?> treeRoot = (Vector<?>) ti.next();
                        int root = (Integer) treeRoot.get(0);
                        treeMember = NMSMainFrame.jdbJetDevice.getStpTreeMember((String) treeRoot.get(1));

                        // Set stp blocking port status for UI
                        for (Integer m : treeMember) {
                            // Every member id must resolve to a device in jt.jdm, or getIPAddress
                            // throws NullPointerException.
                            String mAddress = jt.jdm.get(m).getIPAddress();
                            Integer[] bPorts = NMSMainFrame.jdbJetDevice.getStpBlockingPorts(mAddress);
                            if (bPorts == null) {
                                continue;
                            }
                            for (Integer p : bPorts) { 
                                // Only ports that have a connection in jt.jcm are marked; the rest
                                // are ignored.
                                JetConnection jc = jt.jcm.get(m, p);
                                if (jc != null) {
                                    jc.setPortStatus(2);
                                    // Refresh the port status in the connection table
                                    JetDbJetDevice.jetviewConnTable.updatePortStatus(mAddress, p, 2);
                                }
                            }
                        }

                        // If a tree has only one node, just ignore it.
                        if (treeMember.size() != 1) {
                            // Members of each recorded tree leave allDeviceId, so after the loop
                            // it holds only devices outside those trees.
                            allDeviceId.removeAll(treeMember);
                            // The root is taken out of the member list, so getChilds only searches
                            // among the non-root members.
                            treeMember.removeElement(treeRoot.get(0));
                            Vector<Integer> next = MapUtils.getChilds(allLink, root, treeMember);
                            layeredTree.add(next);
                            // treeWidthByNode ends as the size of the widest layer and is never
                            // below 1; layers of 2, 3 and 0 ids give 3.
                            int treeWidthByNode = next.size() > 1? next.size() : 1;
                            // Each pass adds one layer built from the children of the previous
                            // one. The pass that finds no children still adds its empty layer, so
                            // the list always ends with an empty Vector.
                            while (next.size() > 0) {
                                Vector<Integer> temp = new Vector<Integer>();
                                for (Integer i : next) {
                                    temp.addAll(MapUtils.getChilds(allLink, i, treeMember));
                                }
                                layeredTree.add(temp);
                                next = temp;
                                treeWidthByNode = temp.size() > treeWidthByNode? temp.size() : treeWidthByNode;
                            }
                            allTreeRoot.add(root);
                            // allTreeRoot is the root list that drawMsrRing takes to rotate rings
                            // containing a root.
                            allTrees.add(new TreeInfo(root, treeWidthByNode, layeredTree));
                        }
                    }

                    // First update RSTP status
                    NMSMainFrame.client.topoChange(0);
                    jt.repaint();

                    publish(new String[]{"------------------------------"});
                    // Steps current from 0 to lengthOfTask with a 50 ms pause per step and stops
                    // early on cancel; 120 devices take about 6 seconds.
                    while (current < lengthOfTask && !isCancelled()) {
                        // bar stops being displayable once it is not in a shown window, for
                        // example after the dialog is disposed, and the run then ends with
                        // Disposed.
                        if (!bar.isDisplayable()) {
                            return "Disposed";
                        }
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException ie) {
                            return "Interrupted";
                        }
                        // current is below lengthOfTask here, so progress stays in 0..99; 4
                        // devices report 0, 25, 50 and 75. With zero devices the loop never runs,
                        // so this division is never reached.
                        setProgress(100 * current / lengthOfTask);
                        current++;
                    }
                    return dateFormat.format(new Date()) + " Done";
                }

                // Lays out each MSR ring that has at least two ordered devices as a circle, in
                // rows from (100, 100), and marks its ring manager's blocking ports. It also
                // removes laid-out members from allDeviceId, fills ringsDevices, ringsBottom and
                // ringsRightBound, and returns the RSTP roots found inside rings.
                public Vector<Integer> drawMsrRing(Vector<Integer> allDeviceId, Vector<Integer> allTreeRoot) {
                    // Earlier ring records are dropped so that jt.ringVector holds only the rings
                    // placed in this call.
                    jt.ringVector.clear();
                    Point2D nextLocation = new Point2D.Double(100, 100);
                    double bottomY = 0;
                    Vector<Integer> ringRoots = new Vector<Integer>();

                    Vector rings = JetDbJetDevice.msrTable.getRingList();
                    Iterator rit = rings.iterator();
                    while (rit.hasNext()) {
                        Vector v = (Vector) rit.next();
                        int ringId = (Integer) v.elementAt(0);
                        String rmMac = (String) v.elementAt(1);
                        Vector<Integer> devices = NMSMainFrame.jdbJetDevice.getMSRMemberList(ringId, rmMac);

                        // Members of every ring are recorded, including a ring skipped below for
                        // having fewer than two ordered devices.
                        ringsDevices.addAll(devices);
                        Vector<JetConnection> allLink = jt.jcm.getAll();
                        LinkedList<Integer> orderedDeviceList = MapUtils.getOrderedDeviceList(devices, allLink);

                        // Setting RM ring blocking ports
                        Vector rmDetail = NMSMainFrame.jdbJetDevice.getMSRBlockingPortList(ringId, rmMac);
                        // At least two elements are required, the ring manager's device index and
                        // its blocking port string, before either is read.
                        if (rmDetail.size() > 1) {
                            int rmIndex = (Integer) rmDetail.elementAt(0);
                            String rmBlockingPorts = (String) rmDetail.elementAt(1);
                            // Each colon-separated token is a hex byte covering eight ports, high
                            // bit first: token 41 in first position marks ports 2 and 8, and token
                            // 80 in second position (base 8) marks port 9.
                            StringTokenizer portTokenizer = new StringTokenizer(rmBlockingPorts, ":");
                            int base = 0;
                            while (portTokenizer.hasMoreTokens()) {
                                String strBlockPort = portTokenizer.nextToken();
                                byte b = (byte) Integer.parseInt(strBlockPort, 16);
                                for (int i = 0; i < 8; i++) {
                                    if (((0x80 >> i) & (b & 0xff)) > 0) {
                                        int blockingPort = base + i + 1;
                                        JetConnection jc = jt.jcm.get(rmIndex, blockingPort);
                                        if (jc != null) {
                                            jc.setPortStatus(2);
                                            // Refresh the port status in the connection table
                                            String rmAddress = jt.jdm.get(rmIndex).getIPAddress();
                                            JetDbJetDevice.jetviewConnTable.updatePortStatus(rmAddress, blockingPort, 2);
                                        }
                                    }
                                }
                                // Each token moves the port base on by eight.
                                base += 8;
                            }
                        }

                        // Radius grows with ring size: 4 devices give (150 - 40) * 4 / π ≈ 140.1,
                        // so the ring spans about 280 units.
                        double radius = (double) ((blockWidth - 40) * devices.size()) / Math.PI;

                        // A ring with zero or one ordered device gets no position and no JetRing,
                        // and its members stay in allDeviceId.
                        if (orderedDeviceList.size() > 1) { // Connected devices more than 1
                            // Starts a new row at x 100, at the lowest ring bottom so far, when
                            // this ring plus a block gap would pass the map width.
                            if (nextLocation.getX() + radius * 2 + blockWidth > jt.getMapWidth()) {
                                nextLocation = new Point2D.Double(100, bottomY);
                            }
                            Point2D.Double center = new Point2D.Double(nextLocation.getX() + radius, nextLocation.getY() + radius);

                            // A ring that holds an RSTP root is rotated so the root comes first:
                            // [5, 7, 3] with root 3 becomes [3, 5, 7]. If a ring holds several
                            // roots, each is rotated to the front in turn and the last one stays
                            // first.
                            for (Integer r : allTreeRoot) {
                                if (orderedDeviceList.contains(r)) { // msr ring has rstp root
                                    LinkedList<Integer> newOrderedDeviceList = new LinkedList<Integer>();
                                    System.err.println("msr has rstp root! :" + r);
                                    ringRoots.add(r);
                                    int find = orderedDeviceList.indexOf(r);
                                    // find 0 means the root is already first, so the list is left
                                    // as it is.
                                    if (find > 0) {
                                        newOrderedDeviceList.addAll(orderedDeviceList.subList(find, orderedDeviceList.size()));
                                        newOrderedDeviceList.addAll(orderedDeviceList.subList(0, find));
                                        orderedDeviceList = (LinkedList<Integer>) newOrderedDeviceList.clone();
                                    }
                                }
                            }
                            MapUtils.setRingTopology(jt, orderedDeviceList, center);
                            // The ring record uses the same center and radius that were just used
                            // for the device positions.
                            jt.ringVector.add(new JetRing(ringId, center.getX(), center.getY(), radius));

                            // bottomY keeps the lowest ring bottom seen so far, and the next row
                            // starts there.
                            bottomY = (bottomY < radius * 2 + nextLocation.getY()) ? radius * 2 + nextLocation.getY() : bottomY;
                            // The next ring starts one blockWidth to the right of this ring's
                            // bounding square.
                            nextLocation = new Point2D.Double(nextLocation.getX() + radius * 2 + blockWidth, nextLocation.getY());

                            // The whole member list is removed, not just the ordered devices.
                            Iterator<Integer> itRem = devices.iterator();
                            while (itRem.hasNext()) {
                                allDeviceId.removeElement(itRem.next());
                            }
                        }
                    }

                    // Stored so that later layout can start below or to the right of the rings.
                    ringsBottom = bottomY;
                    ringsRightBound = nextLocation;

                    return ringRoots;
                }

                // Places a layered tree in blockWidth by blockHeight cells. When hasRoot is true,
                // the root goes in the top row at (startX, startY), centered over width cells, and
                // each kept layer takes the next row, centered by its own size. Every node counts
                // toward progress, and the method returns the tree's bounding box.
                public Rectangle drawTree(boolean hasRoot, int startX, int startY, int root, LinkedList<Vector<Integer>> tree, int width) {
                    int locDeviceX = 0, locDeviceY = 0;
                    int blockX = startX;
                    int blockY = startY;
                    int treeMaxWidth = 0;
                    int treeMaxHeight = 0;
                    int offset = 0;
                    JetDevice jd = mf.jTopology.jdm.get(root);
                    if (hasRoot) {
                        // Width 3 gives an offset of (3 - 1) * 150 / 2 = 150, so the root sits in
                        // the middle of three cells.
                        offset = (width - 1) * blockWidth / 2;
                        System.err.printf(" width = %d, offset = %d, startX = %d, startY = %d\n",
                                width, offset, startX, startY);
                        // Move root location, center it in blockWidth*blockHeight block.
                        locDeviceX = offset + startX + (blockWidth - jd.getWidth()) / 2;
                        // Together with the x value above, this centers the device in its cell; a
                        // device 50 wide gets (150 - 50) / 2 = 50 extra x.
                        locDeviceY = startY + (blockHeight - jd.getHeight()) / 2;
                        System.err.println("(" + locDeviceX + ", " + locDeviceY + ")");
                        mf.jTopology.jdm.move(jt, root, locDeviceX, locDeviceY);
                    }
                    Iterator<Vector<Integer>> ti = tree.iterator();
                    while (ti.hasNext()) {
                        Vector<Integer> nodes = ti.next();
                        // A layer holding only one MSR ring member is skipped and takes no row. An
                        // empty layer, such as the last one built in doInBackground, is not
                        // skipped and still takes a row.
                        if (nodes.size() == 1 && ringsDevices.contains(nodes.elementAt(0))) {
                            continue;
                        }
                        blockX = startX;
                        // Each kept layer moves down one blockHeight and restarts at startX, so
                        // with startY 0 the first layer sits at y 200.
                        blockY += blockHeight;
                        System.err.println("blockY : " + blockY);
                        // treeMaxHeight records the top y of the lowest row, not its bottom.
                        treeMaxHeight = (blockY > treeMaxHeight) ? blockY : treeMaxHeight;
                        // Width 3 and a layer of 1 give (3 - 1) * 150 / 2 = 150, the same offset
                        // as the root; a layer wider than width gives a negative offset.
                        offset = (width-nodes.size()) * blockWidth / 2;
                        for (Integer n : nodes) {
                            jd = mf.jTopology.jdm.get(n);
                            // Move node location, center it in blockWidth*blockHeight block.
                            locDeviceX = offset + blockX + (blockWidth - jd.getWidth()) / 2;
                            locDeviceY = blockY + (blockHeight - jd.getHeight()) / 2;

                            // A ring member keeps its ring position and takes no cell, so the next
                            // node moves into its slot, although the layer offset above still
                            // counts it.
                            if (!ringsDevices.contains(n)) {
                                mf.jTopology.jdm.move(jt, n, locDeviceX, locDeviceY);

                                blockX += blockWidth;
                                treeMaxWidth = (blockX > treeMaxWidth) ? blockX : treeMaxWidth;
                            }
                            // Every node in a kept layer counts toward progress, ring members
                            // included.
                            current++;
                            setProgress(100 * current / lengthOfTask);
                        }
                    }
                    // Height runs from startY to the top of the lowest row: with startY 0 and two
                    // rows placed, the box is width * 150 wide and 400 high.
                    return new Rectangle(startX, startY, width * blockWidth, treeMaxHeight - startY);
                }

                // Places the given devices in rows of 150 by 100 cells starting at (startX,
                // startY), and wraps when the next cell would pass the visible map width.
                public void lineupAllDevices(Vector<Integer> devices, int startX, int startY) {
                    Iterator<Integer> iter = devices.iterator();
                    JetDevice jd;
                    int locDeviceX = 0, locDeviceY = 0;
                    // These locals shadow the static block size, so rows here are 100 high instead
                    // of 200.
                    int blockWidth = 150;
                    int blockHeight = 100;
                    int blockX = startX;
                    int blockY = startY;
                    while (iter.hasNext()) {
                        int findId = iter.next();
                        jd = mf.jTopology.jdm.get(findId);
                        System.out.println("lineup device = " + findId);
                        locDeviceX = blockX + (blockWidth - jd.getWidth()) / 2;
                        locDeviceY = blockY + (blockHeight - jd.getHeight()) / 2;
                        mf.jTopology.jdm.move(jt, jd.getDeviceIndex(), locDeviceX, locDeviceY);
                        // Converts the visible width to map units by dividing by the zoom factor,
                        // and reads it again for each device.
                        int mapMaxX = (int) (jt.getVisibleRect().getWidth() / jt.zoomFactor);
                        // With a visible width of 800 and zoom 1, mapMaxX is 800: at blockX 500
                        // the test 500 + 300 > 800 fails and blockX becomes 650, then 650 + 300 >
                        // 800 wraps to a new row.
                        if (blockX + 2 * blockWidth > mapMaxX) {
                            // Wrapped rows start at x 0, not at startX.
                            blockX = 0;
                            blockY = blockY + blockHeight;
                        } else {
                            blockX += blockWidth;
                        }
                        current++;
                        setProgress(100 * current / lengthOfTask);
                    }

                }

                // Runs on the event dispatch thread with the messages published since the last
                // call, which may be several at once.
                @Override
                protected void process(List<String> chunks) {
                    System.out.println("process() is EDT?: " + EventQueue.isDispatchThread());
                    for (String message : chunks) {
                        appendLine(message);
                    }
                }

                // Runs on the event dispatch thread after doInBackground returns or the worker is
                // cancelled, and restores the idle state: run enabled, cancel disabled, bar
                // removed.
                @Override
                public void done() {
                    System.out.println("done() is EDT?: " + EventQueue.isDispatchThread());
                    progressLabel.stopAnimation();
                    runButton.setEnabled(true);
                    canButton.setEnabled(false);
                    statusPanel.remove(bar);
                    statusPanel.revalidate();
                    String text = null;
                    // get() on a cancelled worker would throw CancellationException, so
                    // cancellation is checked first.
                    if (isCancelled()) {
                        text = "Cancelled";
                    } else {
                        try {
                            // An exception thrown inside doInBackground reaches here wrapped by
                            // get(), and the log then shows Exception.
                            text = get();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            text = "Exception";
                        }
                    }
                    System.out.println(text);
                    appendLine(text);
                }
            };
            // The listener is added before execute() so that it receives progress from the start.
            worker.addPropertyChangeListener(new ProgressListener(bar));
            worker.execute();
        }
    }

    /**
     * Stops a running worker and drops it; the next run creates a fresh one.
     */
    class CancelAction extends AbstractAction {

        public CancelAction() {
            super("cancel");
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            // cancel(true) interrupts the worker thread, which ends its Thread.sleep waits with
            // InterruptedException; a worker that has already finished is left alone.
            if (worker != null && !worker.isDone()) {
                worker.cancel(true);
            }
            // With the reference cleared, a second click does nothing, while the cancelled
            // worker's done() still resets the buttons.
            worker = null;
        }
    }

    /**
     * Each message goes on its own line, and moving the caret to the end keeps the newest line in
     * view.
     */
    private void appendLine(String message) {
        area.append(message + "\n");
        area.setCaretPosition(area.getDocument().getLength());
    }

    /**
     * The dialog is modal, so setVisible(true) blocks the caller until it is closed; a null
     * argument to setLocationRelativeTo centers it on the screen.
     */
    public static void createAndShowGUI(NMSMainFrame mf, JetTopology jt) {
        ManualTopologyProgress manualTopologyProgress = new ManualTopologyProgress(mf, jt);
        manualTopologyProgress.pack();
        manualTopologyProgress.setLocationRelativeTo(null);
        manualTopologyProgress.setVisible(true);
    }
}
