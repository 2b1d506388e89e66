/*
 * Lays out the network map automatically from RSTP and MSR data inside a modal dialog, logging
 * each step to a text area while a SwingWorker does the work off the event thread. Pressing start
 * refreshes RSTP data and waits for it, marks blocking ports on connections, and builds each
 * multi-member RSTP tree as a list of layers. It then places MSR rings left to right, trees after
 * the last ring with wrapping into rows below, and the remaining devices in a grid underneath.
 * Rings are placed first because tree placement starts from the rings' right and bottom bounds and
 * skips ring members. Cancel interrupts the worker, and done() restores the buttons and logs the
 * outcome.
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

public class AutoTopologyProgress extends JDialog {

    private final boolean DEBUG = false;
    private final JPanel basePanel = new JPanel(new BorderLayout(5, 5));
    private final JTextArea area = new JTextArea();
    private final JPanel statusPanel = new JPanel(new BorderLayout());
    private final JButton runButton = new JButton(new RunAction());
    private final JButton canButton = new JButton(new CancelAction());
    /**
     * Started when a run begins and stopped in done(), so it animates only while a worker is
     * active.
     */
    private final ProgressLabel progressLabel = new ProgressLabel();
    /**
     * Shared by RunAction, which replaces it on every start, and CancelAction, which cancels it
     * and then clears it to null.
     */
    private SwingWorker<String, String> worker;
    
    private NMSMainFrame mf;
    private JetTopology jt;
    
    /**
     * Every tree node gets a cell of blockWidth by blockHeight pixels, and the device is centred
     * inside it; blockWidth is also the horizontal gap between rings and between trees.
     */
    private static final int blockWidth = 150;
    private static final int blockHeight = 200;
   
    /**
     * Progress counter, written on the worker thread by the layout steps; it counts placed devices
     * against lengthOfTask, which is reset to the device count on each run.
     */
    int current = 0;
    int lengthOfTask = 120;

    /**
     * Set by drawMsrRing and read afterwards in doInBackground: the lowest ring bottom and the
     * point just right of the last ring, where tree placement starts.
     */
    double ringsBottom = 0;
    Point2D ringsRightBound;  
    
    /**
     * Ids of every member of every MSR ring, including rings too small to be drawn; drawTree
     * leaves these devices where the ring put them.
     */
    Vector<Integer> ringsDevices = new Vector<Integer>();
    
    /**
     * The dialog is modal with the main frame as owner; the texts that setCurrentLocale gives the
     * buttons replace the "run" and "cancel" names from their actions.
     */
    public AutoTopologyProgress(NMSMainFrame mf, JetTopology jt) {
        super(mf, "Auto Topology", true);
        this.mf = mf;
        this.jt = jt;
        this.area.setEditable(false);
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
    
    void setCurrentLocale(){
    	setTitle(NMSResource.getUIString("auto_topology"));
    	runButton.setText(NMSResource.getUIString("start"));
    	canButton.setText(NMSResource.getUIString("cancel"));
    }

    /**
     * Starts one layout run; the run button stays disabled until done() re-enables it, so only one
     * worker runs at a time from this dialog.
     */
    class RunAction extends AbstractAction {

        public RunAction() {
            super("run");
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            System.out.println("actionPerformed() is EDT?: " + EventQueue.isDispatchThread());
            // The bar has a 0 to 100 range to match SwingWorker progress values, but it starts
            // indeterminate; it is removed again in done().
            final JProgressBar bar = new JProgressBar(0, 100);
            runButton.setEnabled(false);
            canButton.setEnabled(true);
            progressLabel.startAnimation();
            statusPanel.removeAll();
            statusPanel.add(bar);
            statusPanel.revalidate();
            bar.setIndeterminate(true);
            
            // Filled with one TreeInfo per RSTP tree that has more than one member, on the worker
            // thread, and read later in the same doInBackground call.
            final Vector<TreeInfo> allTrees = new Vector<TreeInfo>();
            
            worker = new SwingWorker<String, String>() {

                @Override
                public String doInBackground() {
                    System.out.println("doInBackground() is EDT?: "
                            + EventQueue.isDispatchThread());
                    DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
                	Date now = new Date();	
                	// These fields live on the dialog and survive between runs, so they are reset
                	// before the rings are rebuilt.
                	ringsBottom = 0;
                	ringsRightBound = new Point();
                	ringsDevices.removeAllElements();
                	publish(dateFormat.format(now) +": Updating RSTP ");
                	// The loop below polls this flag every 100 ms and only continues once it is
                	// false again. An interrupt, such as the one from cancel(true), ends the wait
                	// with "Interrupted". It is set before the request, so a quick answer can
                	// clear it.
                	NMSMainFrame.client.isGettingRstpMib = true;
                   	NMSMainFrame.client.getRstpMib();
                	while(true){
                		try{
                			if(NMSMainFrame.client.isGettingRstpMib)
                				Thread.sleep(100);
                			else
                				break;
                    	} catch (InterruptedException ie) {
                    		return "Interrupted";
                    	}
                	}
                    now = new Date();	
                	publish(dateFormat.format(now) +": Updating RSTP Finish ");
                                
                	// Counting restarts here; the waiting for RSTP data above does not count
                	// toward progress.
                	current = 0;
                	
                   	jt.addConnectionByLldpTable();
                	Vector<Integer> allDeviceId = jt.jdm.getAllDeviceIdVector();
                	// Progress is measured in devices, so every node placed by drawTree and every
                	// device lined up adds one step.
                	lengthOfTask = allDeviceId.size();
                	
                	Vector<JetConnection> allLink = jt.jcm.getAll();                	
                	Vector<Integer> allTreeRoot = new Vector<Integer>();
                	Vector<Integer> rootAtRing = new Vector<Integer>();
            		
                	Vector treeList = NMSMainFrame.jdbJetDevice.getRstpTreeList();
                	Iterator ti = treeList.iterator();
                	
            		while(ti.hasNext()){                		
                		LinkedList<Vector<Integer>> layeredTree = new LinkedList<Vector<Integer>>();                		                		
                		//Find direct linking nodes
                		Vector treeRoot = (Vector)ti.next();
                		// Each tree row holds the root device id at index 0 and, at index 1, the
                		// string key used to look up the tree's members.
                		int root = (Integer)treeRoot.get(0);
            			
                		Vector<Integer> treeMember = NMSMainFrame.jdbJetDevice.getStpTreeMember((String)treeRoot.get(1));
                		for (Integer m : treeMember){
                			String mAddress = jt.jdm.get(m).getIPAddress();
                			// A member with no blocking-port list is skipped. Ports in the list
                			// get status 2 both on the in-memory connection and in the stored
                			// connection table, found by the member's IP address.
                			Integer[] bPorts = NMSMainFrame.jdbJetDevice.getStpBlockingPorts(mAddress);
                			if(bPorts == null)
                				continue;
                			for(Integer p: bPorts){
                				JetConnection jc = jt.jcm.get(m, p);
                				if(jc != null){
                					jc.setPortStatus(2);
                					NMSMainFrame.jdbJetDevice.jetviewConnTable.updatePortStatus
                						(mAddress, p, 2);
                				}
                			}
                		}
                			
                		// A single-member tree gets no layout of its own: its device stays in
                		// allDeviceId and is later lined up with the rest, unless a ring claims
                		// it.
                		if(treeMember.size() != 1){

                			// Members of laid-out trees, root included, leave allDeviceId so that
                			// lineupAllDevices does not move them a second time.
                			allDeviceId.removeAll(treeMember);
                    		
                			// With the root taken out, each layer below is searched only among the
                			// remaining members.
                			treeMember.removeElement(treeRoot.get(0));
                        
                    		Vector<Integer> next = MapUtils.getChilds(allLink, root, treeMember);
                    		layeredTree.add(next);
                    	
                        	// The tree's width in cells is the largest layer size, with a minimum
                        	// of 1. Layers of sizes 2, 3 and 0 give a width of 3.
                        	int treeWidthByNode = (next.size() > 1)? next.size(): 1;
                    	
                        	// The loop stops only after adding a layer that is empty, so
                        	// layeredTree always ends with an empty layer.
                        	while(next.size() > 0){                    		
                        		Vector<Integer> temp = new Vector<Integer>();
                        		for(Integer i : next)
                        			temp.addAll(MapUtils.getChilds(allLink, i, treeMember));							            			
                        		layeredTree.add(temp);
                        		next = temp;
                        		treeWidthByNode = (temp.size() > treeWidthByNode)? temp.size(): treeWidthByNode;
                        	}                           	

                        	allTreeRoot.add(root);
                        	allTrees.add(new TreeInfo(root, treeWidthByNode, layeredTree));              			
                		}
            		}            		
            		               	
                	// Besides returning the tree roots that lie on a drawn ring, this removes
                	// those rings' members from allDeviceId and sets ringsBottom and
                	// ringsRightBound.
                	rootAtRing = drawMsrRing(allDeviceId, allTreeRoot);
                	
                	int treeBottom = 400;
        			// The first tree starts one block to the right of ringsRightBound, whose x
        			// already includes a block-wide gap after the last ring, and at the top of the
        			// last ring row.
        			int treeXOffset = (int)ringsRightBound.getX() + blockWidth;
        			int treeY = (int)ringsRightBound.getY();
        			treeBottom = (int)ringsBottom;
        			jt.treeVector.clear();
        			
                	for(TreeInfo tree: allTrees){
                		boolean hasRoot = true;
                		
                		// A root on a ring was already placed by the ring layout, so drawTree must
                		// not move it.
                		if(rootAtRing.contains(tree.root))
                			hasRoot = false;
                		
                		// When the tree's full width would reach mapMaxX, placement wraps to x 100
                		// on a new row one blockHeight below the lowest tree or ring so far.
                		if(treeXOffset + tree.width * blockWidth >= jt.mapMaxX){
                			treeY = treeBottom + blockHeight;
                			treeXOffset = 100;                			
                		}
                			
                		Rectangle treeRect = drawTree(hasRoot, treeXOffset, treeY, tree.root, tree.tree, tree.width);                		
                		                	
                		jt.treeVector.add(treeRect);
                		
                		// treeBottom keeps the lowest bottom edge over all trees, which sets both
                		// the next wrapped row and where the grid of leftover devices starts.
                		treeBottom = ((treeRect.y + treeRect.height) > treeBottom)? 
                    								(treeRect.y + treeRect.height): treeBottom;
                		treeXOffset += (treeRect.width + blockWidth);
                	}
                	
               	    // Whatever is still in allDeviceId (devices outside multi-member trees and not
               	    // on a drawn ring) goes into a grid 100 px below the lowest tree.
               	    lineupAllDevices(allDeviceId, 0, treeBottom + 100);
                	NMSMainFrame.client.topoChange(0);
                	publish("------------------------------");
                    // Steps the counter through any devices not yet counted at 50 ms each,
                    // stopping early on cancel. An interrupt from cancel(true) ends the sleep with
                    // "Interrupted".
                    while (current < lengthOfTask && !isCancelled()) {
                        // The bar stops being displayable once the dialog is disposed, and the
                        // worker then ends with "Disposed".
                        if (!bar.isDisplayable()) {
                            return "Disposed";
                        }
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException ie) {
                            return "Interrupted";
                        }
                        setProgress(100 * current / lengthOfTask);
                        current++;
                    }
                    return dateFormat.format(new Date()) + " Done";
                }
                
                // Lays out every MSR ring as a circle, left to right with wrapping, and marks the
                // ring master's blocking ports. It returns the RSTP tree roots found on drawn
                // rings.
                public Vector<Integer> drawMsrRing(Vector<Integer> allDeviceId, Vector<Integer> allTreeRoot){

                	jt.ringVector.clear();
                				
               		Point2D nextLocation = new Point2D.Double(100, 100);
            		double bottomY = 0;

                	
                   	Vector<Integer> ringRoots = new Vector<Integer>();
                	
                	JetDbJetDevice jdbJetDevice = NMSMainFrame.jdbJetDevice;
                	Vector rings = JetDbJetDevice.msrTable.getRingList();
                	Iterator rit = rings.iterator();
                	while(rit.hasNext()){
                		Vector v = (Vector)rit.next();
                		int ringId = (Integer)v.elementAt(0);
                		String rmMac = (String)v.elementAt(1);
                				
                		Vector<Integer> devices = NMSMainFrame.jdbJetDevice.getMSRMemberList(ringId, rmMac);
                		// Members go into ringsDevices even when the ring is not drawn below, so
                		// drawTree still leaves them in place.
                		ringsDevices.addAll(devices);
                		Vector<JetConnection> allLink = jt.jcm.getAll();
                		LinkedList<Integer> orderedDeviceList = MapUtils.getOrderedDeviceList(devices, allLink);
                		
                		Vector rmDetail = NMSMainFrame.jdbJetDevice.getMSRBlockingPortList(ringId, rmMac);
                		// Entry 0 is the ring master's device index and entry 1 its blocking-port
                		// string; with fewer than two entries no port is marked.
                		if(rmDetail.size() > 1) {
                			int rmIndex = (Integer)rmDetail.elementAt(0);
                			String rmBlockingPorts = (String)rmDetail.elementAt(1);
                			// Blocking ports are a ':'-separated list of hex bytes, one bit per port
                			StringTokenizer st2 = new StringTokenizer(rmBlockingPorts,":");
                			int base = 0;
                			while (st2.hasMoreTokens()) {
                				String strBlockPort = st2.nextToken();
                				// Bits are read from the most significant down, and each token
                				// covers the next 8 ports. For "40:01", 0x40 sets bit i=1, so port
                				// 2, and 0x01 in the second token sets i=7 with base 8, so port
                				// 16.
                				byte b = (byte) Integer.parseInt(strBlockPort, 16);
                				for(int i = 0; i < 8; i++) {
                					int blockingPort = 0;
                					if( ((b&0xff)&(0x80>>i)) >0) {
                						blockingPort = i+1+base;
                						
                						JetConnection jc = jt.jcm.get(rmIndex, blockingPort);
                						if(jc != null) {
                							jc.setPortStatus(2);
                							String rmAddress = jt.jdm.get(rmIndex).getIPAddress();
                							NMSMainFrame.jdbJetDevice.jetviewConnTable.updatePortStatus(rmAddress,blockingPort,2);
                						}
                					}
                				} 
                				
                				base = base+8;
                			}
                		}
                		
                		// The circumference, 2πr, comes to 220 px per device. Four devices give a
                		// radius of 440/π, about 140.
                		double radius = 110 * devices.size() / Math.PI ;
                		
                		// A ring whose ordered list has one device or none is neither drawn nor
                		// removed from allDeviceId, so its devices are lined up later.
                		if(orderedDeviceList.size() > 1){

                			//next ring location(inline, new line)
                			if(nextLocation.getX() + 2 * radius + blockWidth > jt.getMapWidth())
                				nextLocation =  new Point2D.Double(100, bottomY);
                					
                			Point2D center = new Point2D.Double(nextLocation.getX() + radius, 
                					nextLocation.getY() + radius);
                        
                			//find a rstp root on rings
                			for(Integer r: allTreeRoot){
                				// The ring order is rotated so that the tree root comes first.
                				// Order [5,8,2,9] with root 2 gives find 2 and [2,9,5,8]. If
                				// several roots lie on one ring, each is added to ringRoots and
                				// the last one rotated to comes first.
                				if(orderedDeviceList.contains(r)){
                					LinkedList<Integer> newOrderedDeviceList = new LinkedList<Integer>();
                					System.err.println("msr has rstp root! :" + r);
                					ringRoots.add(r);
                					int find = orderedDeviceList.indexOf(r);
                					if(find > 0){
                						newOrderedDeviceList.addAll(orderedDeviceList.subList(find, orderedDeviceList.size()));
                						newOrderedDeviceList.addAll(orderedDeviceList.subList(0, find));
                						orderedDeviceList = (LinkedList<Integer>)newOrderedDeviceList.clone();
                					}
                				}
                			}
                			
                			MapUtils.setRingTopology(jt, orderedDeviceList, center);
                			jt.ringVector.add(new JetRing(ringId, center.getX(),center.getY(),radius));
                	
                			// bottomY tracks the lowest ring bottom, which is used for row
                			// wrapping here and copied to ringsBottom at the end.
                			bottomY = (bottomY < nextLocation.getY() + 2 * radius)? 
                					nextLocation.getY() + 2 * radius : bottomY;
                			// The next ring starts one diameter plus a blockWidth gap to the
                			// right, on the same row.
                			nextLocation = new Point2D.Double(nextLocation.getX() + 2 * radius + blockWidth, 
                					nextLocation.getY());
                			
                			Iterator<Integer> itRem = devices.iterator();
                			while(itRem.hasNext()){
                				allDeviceId.removeElement(itRem.next());
                			}
                		}
                	}
                	
                	ringsBottom = bottomY;
                	ringsRightBound = nextLocation;
                	return ringRoots;
                }
                
                // Places a tree's layers one blockHeight apart below startY, centring each layer
                // within width cells. It returns the bounding rectangle that the caller uses for
                // the next x and the bottom.
                public Rectangle drawTree(boolean hasRoot, int startX, int startY, 
                		int root, LinkedList<Vector<Integer>> tree, int width){
            
                	int locDeviceX = 0;
                	int locDeviceY = 0;
                	int blockX = startX;
                	int blockY = startY;
                	int treeMaxWidth = 0;
                	int treeMaxHeight = 0;
                	int offset = 0;
                				
                	JetDevice jd = mf.jTopology.jdm.get(root);                    	
                	if(hasRoot){
                		// The root goes in the middle of the top row. With width 3, the offset is
                		// 2*150/2 = 150, so the root sits in the second cell.
                		offset = (width - 1) * blockWidth / 2;
                		System.err.printf(" width = %d, offset = %d, startX = %d, startY = %d\n",width,offset,startX,startY);                    	
                		locDeviceX = offset + startX + (blockWidth - jd.getWidth())/2;                    	
                		locDeviceY = startY + (blockHeight - jd.getHeight())/2;
                    	                    	
                		System.err.println("(" + locDeviceX  + ", " +locDeviceY + ")");
                		mf.jTopology.jdm.move(jt,root, locDeviceX, locDeviceY);
                	}

                	Iterator<Vector<Integer>> ti = tree.iterator();
                	
                	while(ti.hasNext()){
                		Vector<Integer> nodes = ti.next();
                		
                		
                		// A layer made of a single ring member takes no row, because that device
                		// already sits on its ring.
                		if((nodes.size() == 1) && ringsDevices.contains(nodes.elementAt(0)))
                			continue;
                		
                		blockX = startX;
                		blockY += blockHeight;

                		System.err.println("blockY : " + blockY);          		
                		
                		// treeMaxHeight holds the top of the lowest row. The trailing empty layer
                		// adds one more row, so the top of that extra row is the bottom edge of
                		// the last real row's cells.
                		treeMaxHeight = (blockY > treeMaxHeight)? blockY : treeMaxHeight;
                		
                		// Each layer is centred in the tree's width. With width 3 and one node,
                		// the offset is 150; with three nodes, it is 0.
                		offset =(width - nodes.size()) * blockWidth / 2;
                		
                		for(Integer n: nodes){
                			jd = mf.jTopology.jdm.get(n);                    	
                        	locDeviceX = offset + blockX + (blockWidth - jd.getWidth())/2;                    	
                        	locDeviceY = blockY + (blockHeight - jd.getHeight())/2;
                        	// Ring members keep their ring position and do not use a cell, so the
                        	// nodes after them move one cell left.
                        	if(!ringsDevices.contains(n)){
                        		mf.jTopology.jdm.move(jt, n, locDeviceX, locDeviceY);
                        		blockX += blockWidth;
                        		
                        		treeMaxWidth = (blockX > treeMaxWidth)? blockX : treeMaxWidth;
                        	}
                        	
                        	// Every layer node counts toward progress, including ring members that
                        	// are not moved.
                        	current++;
                        	setProgress(100 * current / lengthOfTask);
                		}
                	}
 
               		// The width comes from the cell count, not from the nodes actually placed, so
               		// a tree always takes width*blockWidth pixels.
               		return new Rectangle(startX, startY, width * blockWidth, treeMaxHeight - startY);
                }
                
                // Places devices left to right in 150 by 100 cells from (startX, startY), starting
                // a new row at x 0 when the next cell would pass the visible map width.
                public void lineupAllDevices(Vector<Integer> devices, int startX, int startY){
        			
                	Iterator<Integer> iter =  devices.iterator();                	
                	
                	int locDeviceX = 0;
                	int locDeviceY = 0;
                	// These locals hide the class fields, so grid rows are 100 px tall instead of
                	// 200.
                	int blockWidth = 150;
                	int blockHeight = 100;
               	
                	int blockX = startX;
                	int blockY = startY;
                	
                	while(iter.hasNext()){
                		int findId = iter.next();
                		JetDevice jd = mf.jTopology.jdm.get(findId);
                   		System.out.println("lineup device = " + findId);
                   		
                   		//move jdmCanvas device position
                   		locDeviceX = blockX + (blockWidth - jd.getWidth())/2;
                   		locDeviceY = blockY + (blockHeight - jd.getHeight())/2;

                   		mf.jTopology.jdm.move(jt,jd.getDeviceIndex(),locDeviceX, locDeviceY);
                   		// The visible width is divided by the zoom factor to get map coordinates,
                   		// and it is read again for every device.
                   		int mapMaxX = (int)(jt.getVisibleRect().getWidth()/jt.zoomFactor);
                   		// With mapMaxX 1000, cells go at x 0, 150, …, 750; at 750 the check gives
                   		// 750+300 > 1000, so the next device starts a new row.
                   		if(blockX + 2 * blockWidth > mapMaxX){
                   			blockX = 0;
                   			blockY += blockHeight;
                   		}
                   		else
                   			blockX += blockWidth;                   		
                    	
                    	current++;
                    	setProgress(100 * current / lengthOfTask);
                	}
                }

                @Override
                protected void process(List<String> chunks) {
                    System.out.println("process() is EDT?: "
                            + EventQueue.isDispatchThread());
                    for (String message : chunks) {
                        appendLine(message);
                    }
                }

                @Override
                public void done() {
                    System.out.println("done() is EDT?: "
                            + EventQueue.isDispatchThread());
                    progressLabel.stopAnimation();
                    runButton.setEnabled(true);
                    canButton.setEnabled(false);
                    statusPanel.remove(bar);
                    statusPanel.revalidate();
                    String text = null;
                    // get() on a cancelled worker throws, so cancellation is checked first. A run
                    // interrupted by cancel therefore shows "Cancelled", not "Interrupted".
                    if (isCancelled()) {
                        text = "Cancelled";
                    } else {
                        try {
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
            // The listener is attached before execute() so that it receives the worker's property
            // changes, including progress, from the start.
            worker.addPropertyChangeListener(
                    new ProgressListener(bar));
            worker.execute();

        }
    }

    class CancelAction extends AbstractAction {

        public CancelAction() {
            super("cancel");
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            if (worker != null && !worker.isDone()) {
                worker.cancel(true);
            }
            worker = null;
        }
    }

    private void appendLine(String str) {
        area.append(str + "\n");
        // Moving the caret to the end of the text makes the scroll pane follow the newest line.
        area.setCaretPosition(area.getDocument().getLength());
    }

    /**
     * The dialog is packed to its preferred 320 by 180 size and centred on the screen; because it
     * is modal, setVisible(true) returns only after it closes.
     */
    public static void createAndShowGUI(NMSMainFrame mf, JetTopology jt) {
        AutoTopologyProgress autoTopologyProgress = new AutoTopologyProgress(mf, jt);
        autoTopologyProgress.pack();
        autoTopologyProgress.setLocationRelativeTo(null);
        autoTopologyProgress.setVisible(true);
    }
}
