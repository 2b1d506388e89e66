/*
 * Shows the network's devices as a Swing tree under one localized Map node and keeps it in step
 * with the device manager jTopology.jdm, which it observes. update sends add, remove, ICMP status
 * and address-change events to handlers. Those handlers find the affected node by device index, or
 * the Map node by its label, through depth-first walks built on seekTreePath. Selecting a device
 * node scrolls the topology view to that device and selects it there, so the text searches, which
 * move the selection, also move the map. Adds are queued on the event thread with invokeLater,
 * while the other handlers run on whatever thread notifies.
 */
package com.solbeza.nms.map;

import com.solbeza.nms.NMSMainFrame;
import com.solbeza.nms.map.event.DeviceAddEvent;
import com.solbeza.nms.map.event.DeviceChangeAddressEvent;
import com.solbeza.nms.map.event.DeviceIcmpStatusEvent;
import com.solbeza.nms.map.event.DeviceRemoveEvent;
import com.solbeza.nms.resource.NMSResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.Position;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jvnet.substance.api.renderers.SubstanceDefaultTreeCellRenderer;

public class JetDeviceTreeMenu extends JPanel  implements Observer {
	private JTree jTreeMenuNetwork = new JTree();
	/**
	 * Built in setupTreeMenu; every insert and remove goes through it so the JTree receives change
	 * events.
	 */
	private DefaultTreeModel jTreeModel;
	
	private JScrollPane jScrollPaneTopLeftTree = new JScrollPane();
	private NMSMainFrame parent;
	private JetTopology jTopology;
	private JScrollPane jScrollPaneMap;
	
	/**
	 * master.jTopology and its jdm must already exist, since the constructor registers this panel
	 * as an observer of jdm straight away.
	 */
	public JetDeviceTreeMenu(NMSMainFrame master){
		parent = master;
		jTopology = master.jTopology;
		jScrollPaneMap = master.jScrollPaneMap;
		jTopology.jdm.addObserver(this);
		setupTreeMenu( jTreeMenuNetwork );
		
		this.setLayout(new BorderLayout());
		
		// Gives the viewport area outside the tree's rows the same colour as the tree.
		jScrollPaneTopLeftTree.setBackground(jTreeMenuNetwork.getBackground());
		jScrollPaneTopLeftTree.getViewport().add(jTreeMenuNetwork, null);

		// A 1-pixel gray line drawn outside a 2-pixel empty inset.
		jScrollPaneTopLeftTree.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.gray,1),BorderFactory.createEmptyBorder(2,2,2,2)));
		jScrollPaneTopLeftTree.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );
		jScrollPaneTopLeftTree.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
		this.add(jScrollPaneTopLeftTree, BorderLayout.CENTER);
		
	}
	
	//Multiple language
	DefaultMutableTreeNode defaultMap;
	/**
	 * Only the Map node's label depends on the locale here; device nodes are left as they are.
	 */
	public void setCurrentLocale() {
		changeMapNodeLangeuge();
	}
	public void changeMapNodeLangeuge() {
		// The user object is replaced directly rather than through jTreeModel, so repaint is what
		// brings the new text on screen. addNewTreeNode looks the Map node up by this same
		// localized string, so the label and the lookup stay matched.
		defaultMap.setUserObject(NMSResource.getUIString("Map"));
		jTreeMenuNetwork.repaint();
	}
	
	
	/**
	 * Builds a hidden root "Network" holding the Map node as its only child and wires selection
	 * handling. It then installs the model, expands it and swaps in the icon renderer.
	 */
	public void setupTreeMenu(JTree jTree) {
		
		int treeIndex = 0;
		
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("Network");
		defaultMap = new DefaultMutableTreeNode(NMSResource.getUIString("Map"));
		
		jTreeModel = new DefaultTreeModel(root);
		
		jTreeModel.insertNodeInto(defaultMap, root, treeIndex++);
		
		// With the root hidden, Map shows as the top-level entry.
		jTree.setRootVisible(false);
		jTree.putClientProperty("JTree.lineStyle", "Angled");
		
		jTree.addTreeSelectionListener(new TreeSelectionListener(){

			// Runs on every selection change, including the ones made by the find methods below.
			public void valueChanged(TreeSelectionEvent event) {
				TreePath path = jTreeMenuNetwork.getSelectionPath();
				if (path==null) return;
				
				DefaultMutableTreeNode selectedNode =
					(DefaultMutableTreeNode)path.getLastPathComponent();
				
				System.out.println(selectedNode.toString());
				
				// For the Map node, or any node without a JetDevice, index stays -1 and is passed
				// to jdm.get as is.
				int index = -1;
				
				Object uo = selectedNode.getUserObject();
				if (uo instanceof JetDevice) {
					JetDevice jdx = (JetDevice)uo;
					index = jdx.getDeviceIndex();
				}
					
				// The device is fetched from jdm by index, so the topology's own instance is the
				// one positioned and selected.
				JetDevice jd = jTopology.jdm.get(index);
				if (jd==null) {
					System.err.println(getClass().toString() + " can't find device");
					return;
				}
				// Pads the zoomed device position by 50 pixels on every side; the size itself is
				// not scaled. For x=200, y=120, zoomFactor 1.5 and width 40, the rectangle starts
				// at (250, 130) and is 140 wide.
				final Rectangle rect = new Rectangle((int)(jd.x*jTopology.zoomFactor)-50, (int)(jd.y*jTopology.zoomFactor)-50, (jd.getWidth())+100, (jd.getHeight())+100);
				
                // Queued on the event thread, so the scroll happens after selectADevice below.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                    	jTopology.scrollRectToVisible(rect);
                    }
                });
				jTopology.selectADevice(jd);
			}
		});
		
		// With single selection, getSelectionPath in the listener and in the find methods refers
		// to the one selected node.
		int mode = TreeSelectionModel.SINGLE_TREE_SELECTION;
		jTree.getSelectionModel().setSelectionMode(mode);
		jTree.setModel(jTreeModel);
		expandTree(jTree);
		
		// The current renderer is cast to the Substance class, so that look and feel must be
		// installed or this throws ClassCastException; the instance is only printed.
		SubstanceDefaultTreeCellRenderer origTCRender = 
			(SubstanceDefaultTreeCellRenderer)jTree.getCellRenderer();
		// Icons are passed in online, offline, error order.
		IconAndTipRenderer rendTreeNetwork = new IconAndTipRenderer(
				NMSResource.getIcon("device_online.png"), 
				NMSResource.getIcon("device_offline.png"), 
				NMSResource.getIcon("device_error.png"));
		
		jTree.setCellRenderer(rendTreeNetwork);
		// A JTree shows renderer tooltips only after it is registered with ToolTipManager.
		ToolTipManager.sharedInstance().registerComponent(jTree);
		System.out.println(origTCRender.getClass());
	}
	
	/**
	 * Expands every node from the model root down.
	 */
	public static void expandTree(JTree tree) {
		TreeNode root = (TreeNode)tree.getModel().getRoot();
		expandAll(tree, new TreePath(root), true);
	}//end of expandTree()
	
	/**
	 * Visits the children depth-first before expanding or collapsing the path itself.
	 */
	private static void expandAll(JTree tree, TreePath parent, boolean expand) {
		// Traverse child nodes
		TreeNode node = (TreeNode)parent.getLastPathComponent();
		if (node.getChildCount() >= 0) {
			for (Enumeration e=node.children(); e.hasMoreElements(); ) {
				TreeNode n = (TreeNode)e.nextElement();
				TreePath path = parent.pathByAddingChild(n);
				expandAll(tree, path, expand);
			}
		}
		// Expansion or collapse must be done bottom-up
		if (expand) {
			tree.expandPath(parent);
		} else {
			tree.collapsePath(parent);
		}
	}//end of expandAll()

	/**
	 * Walks from the node after searchPath in the bias direction, so searchPath itself is never
	 * tested. It returns the first path whose node text matches, or null. findMethod 1 is a
	 * substring match, 2 a prefix match, and anything else exact equality; the key is trimmed but
	 * the node text is not. With key " sw", method 1 matches "core-sw1" and method 2 does not.
	 */
	private TreePath findTreePathByName(JTree tree,
			TreePath searchPath, String key,
			int findMethod, Position.Bias bias, Boolean caseIgnore){
		
		TreeNode node;
		Boolean nodeFinded = false;
		
		// Each step reassigns searchPath, so the walk resumes from the last node tested.
		while((searchPath = seekTreePath(tree, searchPath, bias)) != null){
			node = (TreeNode)searchPath.getLastPathComponent();
			if( findMethod == 1){
				if( (caseIgnore) ? (node.toString().toLowerCase().indexOf(key.trim().toLowerCase()) >= 0) : (node.toString().indexOf(key.trim()) >= 0) ){
					return searchPath;
				}//end of if
			} else if( findMethod == 2){
				
				if( (caseIgnore) ? (node.toString().toLowerCase().indexOf(key.trim().toLowerCase()) == 0) : (node.toString().indexOf(key.trim()) == 0) ){
					return searchPath;
				}//end of if
			} else {
				if( (caseIgnore) ? node.toString().equalsIgnoreCase(key.trim()) : node.toString().equals(key.trim())){
					return searchPath;
				}//end of if
			}//end of if		
		}//end of while

		return null;
	}
	
	/**
	 * Same walk as findTreePathByName, but it matches the first node whose user object is a
	 * JetDevice with the given device index. The cast assumes every node is a
	 * DefaultMutableTreeNode, as all nodes added here are.
	 */
	private TreePath findTreePathByIndex(JTree tree,
			TreePath searchPath, 
			int key,
			Position.Bias bias){
		
		TreeNode node;
		Boolean nodeFinded = false;
		
		while((searchPath = seekTreePath(tree, searchPath, bias)) != null){
			node = (TreeNode)searchPath.getLastPathComponent();
			Object uo = ((DefaultMutableTreeNode)node).getUserObject();;
			if( uo instanceof JetDevice){
				JetDevice jd = (JetDevice)uo;
				if( jd.getDeviceIndex() == key ){
					return searchPath;
				}//end of if
			}//end of if
		}//end of while

		return null;
	}
	
	// Returns the next (Forward) or previous (Backward) path in depth-first order, or null when there is none
	private TreePath seekTreePath(JTree tree, TreePath searchPath, Position.Bias bias){
		
		TreeNode node = (TreeNode)searchPath.getLastPathComponent();
		
		if(bias == Position.Bias.Forward){
			
			// Forward is pre-order: a node with children steps to its first child.
			if (node.getChildCount() > 0){
				Enumeration e = node.children();
				
				if(e.hasMoreElements()){
					return searchPath.pathByAddingChild((TreeNode) e.nextElement());
				}//end of if
			} else {
				// A leaf steps to its next sibling, climbing through parents that are last
				// children. For root → Map → [A, B], A yields B, while B climbs to Map, the root's
				// last child, and the loop ends with null.
				TreeNode parent = node.getParent();
				while (!parent.equals(tree.getModel().getRoot())
						|| (parent.getChildCount()-1 != parent.getIndex(node))){
					if(parent.getChildCount()-1 > parent.getIndex(node))
						return (searchPath.getParentPath().pathByAddingChild(parent.getChildAt(parent.getIndex(node)+1)));					
					else if(parent.getChildCount()-1 == parent.getIndex(node)){
						node = parent;
						parent = node.getParent();
						searchPath = searchPath.getParentPath();
					}
				}
			}//end of if
		} else if(bias == Position.Bias.Backward){
			// The root has no predecessor and yields null.
			if (!node.equals(tree.getModel().getRoot())){
				TreeNode parent = node.getParent();
				// A first child's predecessor is its parent.
				if(parent.getIndex(node) == 0) return searchPath.getParentPath();
				// If the previous sibling has children, the predecessor is its deepest last
				// descendant. The loop keeps stepping to the last child until a forward step from
				// the candidate lands back on searchPath.
				if( parent.getChildAt(parent.getIndex(node)-1).getChildCount() > 0 ){
					TreePath itemPathTmp = (searchPath.getParentPath().pathByAddingChild(parent.getChildAt(parent.getIndex(node)-1)));					
					parent = parent.getChildAt(parent.getIndex(node)-1);
					itemPathTmp = itemPathTmp.pathByAddingChild(parent.getChildAt(parent.getChildCount()-1));
					node = parent.getChildAt(parent.getChildCount()-1);
					while (!seekTreePath(tree, itemPathTmp, Position.Bias.Forward).equals(searchPath)){
						if(node.getChildCount() > 0){
							parent = node;
							itemPathTmp = itemPathTmp.pathByAddingChild(parent.getChildAt(parent.getChildCount()-1));
							node = parent.getChildAt(parent.getChildCount()-1);
						} else
							return null;
					}
					return itemPathTmp;
				} else {
					// A childless previous sibling is itself the predecessor; for root → Map → [A,
					// B], B yields A and A yields Map.
					return searchPath.getParentPath().pathByAddingChild(parent.getChildAt(parent.getIndex(node)-1));
				}//end of if
			}//end of if
		}//end of if
		
		return null;
	}//end of seekTreePath(JTree tree, TreePath searchPath, Bias bias)
	
	/**
	 * Searches from the root for the first node whose text contains key, case-sensitively.
	 * Selecting it fires the selection listener, which also moves the map.
	 */
	public void findDeviceTree(String key) {
		if( key == null) return;
		TreePath path = this.findTreePathByName(jTreeMenuNetwork, 
			new TreePath((TreeNode) jTreeMenuNetwork.getModel().getRoot()),
			key, 1, Position.Bias.Forward, false);
		if (path != null) {
			jTreeMenuNetwork.setSelectionPath(path);
			jTreeMenuNetwork.scrollPathToVisible(path);
		}//end of if	
	}//end of findDeviceTree(String key)

	/**
	 * Continues backwards from the current selection and does nothing if nothing is selected;
	 * unlike findDeviceTree, it does not scroll the tree.
	 */
	public void findPrevDeviceTree(String key) {
		if( key == null) return;
		if(	jTreeMenuNetwork.getSelectionPath() == null){
			return;
		}//end of if
		TreePath path = this.findTreePathByName(jTreeMenuNetwork, 
				jTreeMenuNetwork.getSelectionPath(),
				key, 1, Position.Bias.Backward, false);
		
		if (path != null) {
			jTreeMenuNetwork.setSelectionPath(path);
		}//end of if	
	}//end of findPrevDeviceTree(String key)

	/**
	 * Continues forwards from the current selection. At the end of the tree the search returns
	 * null and the selection stays put, with no wraparound.
	 */
	public void findNextDeviceTree(String key) {
		if( key == null) return;
		if(jTreeMenuNetwork.getSelectionPath() == null){
			return;
		}//end of if
		TreePath path = this.findTreePathByName(jTreeMenuNetwork, 
			jTreeMenuNetwork.getSelectionPath(),
			key, 1, Position.Bias.Forward, false);
		if (path != null) {
			jTreeMenuNetwork.setSelectionPath(path);
		}//end of if
	}//end of findNextDeviceTree(String key)
	
	
	/**
	 * Finds the first node whose text equals ip exactly and sets that device's ICMP status; the
	 * result is true whether or not a node was found.
	 */
	public boolean changeTreeNode(String ip, int status){
		
		System.out.println("change tree node status: "+ip);
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)jTreeMenuNetwork.getModel().getRoot();
		
		//from the tree node to find the node with ip address
		TreePath path = this.findTreePathByName(jTreeMenuNetwork, 
				new TreePath((TreeNode) jTreeMenuNetwork.getModel().getRoot()),
				ip, 3, Position.Bias.Forward, false);
		if (path == null) return true;
				
		DefaultMutableTreeNode current = (DefaultMutableTreeNode) path.getLastPathComponent();
		
		//suppose we can get it anyway
		JetDevice devnode = null;
		if(current instanceof DefaultMutableTreeNode){
			Object uo = current.getUserObject();
			if(uo instanceof JetDevice){
				System.out.println("found tree node "+ip+" to update >> "+status);
				//update the status icon
				devnode = (JetDevice)uo;
				devnode.setICMPStatus(status);
			}
		}

		return true;
	}

	public void addNewTreeNode(JetDevice jd){
		// Queued with invokeLater, so the insert happens on the event thread after update returns.
		Runnable addDeviceToTreeLater = new Runnable() {
            public void run() {
        		DefaultMutableTreeNode root = (DefaultMutableTreeNode)jTreeMenuNetwork.getModel().getRoot();
        		
        		//find the map node to add the device under
        		TreePath path = findTreePathByName(jTreeMenuNetwork, 
        				new TreePath((TreeNode) jTreeMenuNetwork.getModel().getRoot()),
        				NMSResource.getUIString("Map"), 1, Position.Bias.Forward, false);
        		
        		// The Map node is the root's first child and the walk reaches it before any
        		// device, so the substring search above lands on it while its label matches the
        		// current locale.
        		DefaultMutableTreeNode current = (DefaultMutableTreeNode) path.getLastPathComponent();
        		boolean firstTimeAdd = false;
        		// A childless node cannot be expanded, so the tree is expanded once when Map gets
        		// its first device; later adds keep that state.
        		if (current.getChildCount() == 0)
        			firstTimeAdd = true;
        		DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(jd);
        		// Appends the node at the end, and the model fires an insert event so the JTree
        		// shows the new row.
        		jTreeModel.insertNodeInto(newNode, (DefaultMutableTreeNode)path.getLastPathComponent(), ((DefaultMutableTreeNode)path.getLastPathComponent()).getChildCount());
        		if (firstTimeAdd)
        			expandTree(jTreeMenuNetwork);
            }
        }; 
        SwingUtilities.invokeLater(addDeviceToTreeLater); 
		
	}

	/**
	 * The event source is the removed device's index as an Integer. Removal goes through the model
	 * so the tree is notified, and an unknown index leaves the tree unchanged.
	 */
	void deviceRemoveHandler(DeviceRemoveEvent event){
		
		int index = ((Integer)event.getSource()).intValue();
		TreePath path = this.findTreePathByIndex(jTreeMenuNetwork, 
				new TreePath((TreeNode) jTreeMenuNetwork.getModel().getRoot()),
				index, Position.Bias.Forward);
		
		DefaultMutableTreeNode current;
		if (path != null){
			current = (DefaultMutableTreeNode) path.getLastPathComponent();
			jTreeModel.removeNodeFromParent(current);
			repaint();
		}
	}

	/**
	 * The event source is a Vector of JetDevice. The status is copied onto the tree's own
	 * JetDevice, matched by deviceInfo.index, and an empty Vector changes nothing.
	 */
	void deviceIcmpStatusHandler(DeviceIcmpStatusEvent event){
		
		/*
		 * suppose it's one device
		 */
		DefaultMutableTreeNode current;
		JetDevice jd1,jd;
		Vector v = (Vector)event.getSource();
		Iterator it = v.iterator();		
		if (it.hasNext()){
			//Easy to code now, since we assume only one notify for each event at this moment.
			jd = (JetDevice)it.next();

			TreePath path = this.findTreePathByIndex(jTreeMenuNetwork, 
				new TreePath((TreeNode) jTreeMenuNetwork.getModel().getRoot()),
				jd.deviceInfo.index, Position.Bias.Forward);
			
			if (path != null){
				current = (DefaultMutableTreeNode) path.getLastPathComponent();
				// findTreePathByIndex only returns nodes holding a JetDevice, so this cast holds.
				jd1 = (JetDevice)current.getUserObject();
				jd1.setICMPStatus(jd.getICMPStatus());
				System.out.println("Update icmp status on "+jd1.toString()+" >>"+jd1.getICMPStatus());
				repaint();
			}
		}
	}

	/**
	 * The event source is the changed JetDevice; its IP address is copied onto the tree's instance
	 * with the same device index.
	 */
	void deviceChangeAddressHandler(final DeviceChangeAddressEvent event){
		/*
		 * suppose it's one device
		 */
		System.out.println(getClass().toString()+" deviceChangeAddressHandler");
		DefaultMutableTreeNode current;
		JetDevice jd1,jd;
		jd = (JetDevice)event.getSource();
		int index = jd.getDeviceIndex();
		
		TreePath path = this.findTreePathByIndex(jTreeMenuNetwork, 
				new TreePath((TreeNode) jTreeMenuNetwork.getModel().getRoot()),
				index, Position.Bias.Forward);
		
		if (path != null){
			current = (DefaultMutableTreeNode) path.getLastPathComponent();
			jd1 = (JetDevice)current.getUserObject();
			jd1.setIPAddress(jd.getIPAddress());
			
			repaint();
		}
	}

	
	/**
	 * Observer callback from jdm; argument types other than these four events are ignored.
	 */
	public void update(Observable o, Object arg) {
		if( arg instanceof DeviceRemoveEvent ){
			DeviceRemoveEvent event = (DeviceRemoveEvent)arg;
			deviceRemoveHandler(event);
		} else if ( arg instanceof DeviceIcmpStatusEvent ){
			DeviceIcmpStatusEvent event = (DeviceIcmpStatusEvent)arg;
			deviceIcmpStatusHandler(event);
		} else if ( arg instanceof DeviceAddEvent){
			DeviceAddEvent event = (DeviceAddEvent)arg;
			addNewTreeNode((JetDevice)event.getSource());
		} else if ( arg instanceof DeviceChangeAddressEvent){
			DeviceChangeAddressEvent event = (DeviceChangeAddressEvent)arg;
			deviceChangeAddressHandler(event);
		}
	}

}
