/*
 * Builds a preferences dialog in which a tree menu on the left chooses which settings panel fills
 * the right-hand scroll pane, with an OK/Cancel bar below in a vertical split. Every panel is
 * created once in initComponents and is handed the same Preferences object. OK checks the
 * checkable panels one by one, applies them, saves the Preferences and notifies the client before
 * closing. Cancel closes without applying, and both routes close through a synthesized closing
 * event that re-enables the main frame. Flags set when certain pages are opened decide which extra
 * refreshes OK and Cancel request.
 */
package com.solbeza.nms.preferences;

import com.solbeza.nms.NMSMainFrame;
import com.solbeza.nms.jetdb.JetDbConnection;
import com.solbeza.nms.map.JetDeviceTreeMenu;
import com.solbeza.nms.resource.NMSResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class PreferencesFrame extends JDialog implements ComponentListener,ActionListener{
	private static final long serialVersionUID = 7628160213575653382L;
	private NMSMainFrame mf;

	private JetDbConnection jdbconn;
	private Preferences systemPreferences;
	/**
	 * These flags are set to true only in jTreeMenuPerferences_mousePressed, when the matching
	 * page is opened, and are not reset while this dialog lives; doActionOk and doActionCancel
	 * read the first two.
	 */
	private boolean actionAlarmChanged;
	private boolean deviceIconChanged;
	private boolean backgroundChanged;

	private JPanel mainContentPane;
	private JSplitPane jSplitPaneTopBottom;
	private JPanel jPanelTopSplit;
	private JSplitPane jSplitPaneTopLR;
	private JScrollPane jScrollPaneTopLeft;
	private JScrollPane jScrollPaneTopRight;
	private JTree jTreeMenuPerferences;
	private PrefDevicesDiscoverPanel deviceDiscoverPanel;
	private PrefDevicesDisplayPanel devicesDisplayPanel;
	private PrefEventPanel eventPanel;
	private PrefEventActionsPanel eventActionsPanel;
	private PrefEventStatusColorsPanel eventStatusColorsPanel;
	private PrefSmtpConfigurationPanel smtpConfigurationPanel;
	private PrefSnmpConfigurationPanel snmpConfigurationPanel;
	private PrefSnmpTrapReceiverPanel snmpTrapReceiverPanel;
	private PrefRemoteAccessPanel remoteAccessPanel;
	private PrefApplicationsPanel applicationsPanel;
	private PrefDeviceIconPanel deviceIconPanel;
	private PrefDesktopBgPanel desktopBgPanel;
	private PrefLicensePanel licensePanel;
	private PrefSelectLanguagePanel SelectLanguagePanel;
	private JetDeviceTreeMenu	jetDeviceTreeMenu;
	
	private JButton JButtonOk;
	private JButton JButtonApply;
	private JButton JButtonCancel;
	private JButton JButtonHelp;
	
	/**
	 * Nodes are kept as fields so the mouse handler can identify the clicked page by reference
	 * comparison and setCurrentLocale can relabel them.
	 */
	private DefaultMutableTreeNode root;
	private DefaultMutableTreeNode device;
	private DefaultMutableTreeNode event;
	private DefaultMutableTreeNode SNMP;
	private DefaultMutableTreeNode eventSetting;
	private DefaultMutableTreeNode eventAction;
	private DefaultMutableTreeNode eventStatusColors;
	private DefaultMutableTreeNode SMTPConfiguration;
	private DefaultMutableTreeNode discover;
	private DefaultMutableTreeNode display;
	private DefaultMutableTreeNode SNMPConfiguration;
	private DefaultMutableTreeNode SNMPTrapReceiver;
	private DefaultMutableTreeNode remoteAccess;
	private DefaultMutableTreeNode application;
	private DefaultMutableTreeNode deviceIcon;
	private DefaultMutableTreeNode backgroundImage;
	private DefaultMutableTreeNode license;
	private DefaultMutableTreeNode SelectLanguage;

	/**
	 * The Preferences must be stored before initComponents, because every panel is constructed
	 * with that object; an exception during construction is only printed, which can leave the
	 * dialog partly built.
	 */
	public PreferencesFrame(NMSMainFrame mf, Preferences preferences){
		this.mf = mf;
		this.actionAlarmChanged = false;
		this.deviceIconChanged = false;
		this.backgroundChanged = false;

		try{
			systemPreferences = preferences;
			initComponents();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public void setMainFrame(NMSMainFrame mf){
		this.mf = mf;
	}

	/**
	 * Only this field changes, which savePreferences and doActionApply read; panels built earlier
	 * keep the Preferences they were constructed with.
	 */
	public void setPreferences(Preferences preferences){
		this.systemPreferences = preferences;
	}

	private void initComponents()throws Exception{
		this.addComponentListener(this);
		this.setLocationByPlatform(true);
		this.setMinimumSize(new Dimension(640,480));
		this.setPreferredSize(new Dimension(850,600));

		this.setTitle("JetView Pro Preferences");
		ImageIcon image = NMSResource.getIcon("preference.png");
		this.setIconImage(image.getImage());

		mainContentPane = (JPanel)this.getContentPane();
		mainContentPane.setLayout(new BorderLayout());
		mainContentPane.setOpaque(true);
		
		jSplitPaneTopBottom = new JSplitPane();
		jPanelTopSplit = new JPanel();
		jSplitPaneTopLR = new JSplitPane();
		jScrollPaneTopLeft = new JScrollPane();
		jScrollPaneTopRight = new JScrollPane();
		jTreeMenuPerferences = new JTree();
        //Create ok, apply, cancel and help buttons
		JButtonOk = new JButton();
		JButtonApply = new JButton();
		JButtonCancel = new JButton();
		JButtonHelp = new JButton();

		mainContentPane.add(jSplitPaneTopBottom, BorderLayout.CENTER);
		jSplitPaneTopBottom.add(jPanelTopSplit, "top");
		jSplitPaneTopBottom.setOrientation(JSplitPane.VERTICAL_SPLIT);
		// A zero-width divider hides the handle, so the button strip cannot be dragged.
		jSplitPaneTopBottom.setDividerSize(0);
		// Leaves a fixed 64-pixel strip for the buttons, for example a 600-pixel-high dialog puts
		// the divider at 536; componentResized repeats this on every resize.
		jSplitPaneTopBottom.setDividerLocation(this.getSize().height - 64);
		jSplitPaneTopBottom.setBorder(null);
		jPanelTopSplit.setLayout(new BorderLayout());

		jPanelTopSplit.add(jSplitPaneTopLR, BorderLayout.CENTER);
		jSplitPaneTopLR.setDividerSize(0);
		// Fixes the tree column at 210 pixels, with the right pane taking the rest.
		jSplitPaneTopLR.setDividerLocation(210);
		jSplitPaneTopLR.add(jScrollPaneTopLeft, JSplitPane.LEFT);
		jSplitPaneTopLR.add(jScrollPaneTopRight, JSplitPane.RIGHT);
		jScrollPaneTopLeft.setBackground(jTreeMenuPerferences.getBackground());
		jScrollPaneTopLeft.getViewport().add(jTreeMenuPerferences, null);
		jScrollPaneTopLeft.setBorder(
			BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.gray,1),
				BorderFactory.createEmptyBorder(2,2,2,2)
			)
		);
		jScrollPaneTopLeft.setMinimumSize(new Dimension(180,200));
		JButtonOk.setText("OK");
		JButtonOk.addActionListener(this);
		JButtonApply.setText("Apply");
		JButtonApply.addActionListener(this);
		JButtonCancel.setText("Cancel");
		JButtonCancel.addActionListener(this);
		JButtonHelp.setText("Help");
		JButtonHelp.addActionListener(this);
		// The leading glue pushes the buttons to the right edge, with a 5-pixel strut between
		// them.
		Box buttomBar = Box.createHorizontalBox();
		buttomBar.setBorder(BorderFactory.createEmptyBorder(2,5,2,5));
		buttomBar.add(Box.createHorizontalGlue());
		buttomBar.add(JButtonOk);
		buttomBar.add(Box.createHorizontalStrut(5));
		buttomBar.add(JButtonCancel);
		jSplitPaneTopBottom.add(buttomBar,"bottom");

		// All panels are built up front so switching pages only swaps the viewport view; some also
		// receive this dialog as an argument.
		deviceDiscoverPanel = new PrefDevicesDiscoverPanel();
		devicesDisplayPanel = new PrefDevicesDisplayPanel();
		eventPanel = new PrefEventPanel(systemPreferences);
		eventActionsPanel = new PrefEventActionsPanel(this,systemPreferences);
		eventStatusColorsPanel = new PrefEventStatusColorsPanel(systemPreferences);
		smtpConfigurationPanel = new PrefSmtpConfigurationPanel(systemPreferences);
		snmpConfigurationPanel = new PrefSnmpConfigurationPanel(systemPreferences,this);
		snmpTrapReceiverPanel = new PrefSnmpTrapReceiverPanel(systemPreferences);
		remoteAccessPanel = new PrefRemoteAccessPanel(systemPreferences);
		applicationsPanel = new PrefApplicationsPanel(systemPreferences);
		deviceIconPanel = new PrefDeviceIconPanel(this,systemPreferences);
		desktopBgPanel = new PrefDesktopBgPanel(this,systemPreferences);
		licensePanel = new PrefLicensePanel(this,systemPreferences);
		jetDeviceTreeMenu = new JetDeviceTreeMenu(mf);
		// The language panel is given the main frame, this dialog and references to most of the
		// other panels plus the device tree menu.
		SelectLanguagePanel = new PrefSelectLanguagePanel(mf,this,systemPreferences,licensePanel,applicationsPanel,desktopBgPanel,
				eventPanel,eventStatusColorsPanel,remoteAccessPanel,	smtpConfigurationPanel,snmpTrapReceiverPanel,eventActionsPanel,snmpConfigurationPanel,jetDeviceTreeMenu);
		
		// The tree must be built before setCurrentLocale, which relabels the node fields created
		// here.
		this.setupTreeMenu(jTreeMenuPerferences);
		// With every node expanded and the root shown, row 0 is Preferences, row 1 Event and row 2
		// Events, which matches the event panel shown next.
		jTreeMenuPerferences.setSelectionRow(2);
		jScrollPaneTopRight.setViewportView(eventPanel);
		jTreeMenuPerferences.addMouseListener(new PreferencesFrame_jTreeMenuPerferences_mouseAdapter(this));
		// Overwrites the English defaults set above with localized strings, then pack sizes the
		// dialog from its preferred 850 by 600.
		this.setCurrentLocale();
		this.pack();
	}
	
	/**
	 * Localized strings replace the title, the four button labels and the labels of the nodes in
	 * the tree; both the Event group and its Events child get the same "event" key.
	 */
	public void setCurrentLocale(){
		this.setTitle(NMSResource.getUIString("jetview_pro_preferences"));
		JButtonOk.setText(NMSResource.getUIString("ok"));
		JButtonCancel.setText(NMSResource.getUIString("cancel"));
		JButtonApply.setText(NMSResource.getUIString("apply"));
		JButtonHelp.setText(NMSResource.getUIString("help"));
		
		this.root.setUserObject(NMSResource.getUIString("preferences"));
		this.event.setUserObject(NMSResource.getUIString("event"));
		this.eventSetting.setUserObject(NMSResource.getUIString("event"));
		this.eventAction.setUserObject(NMSResource.getUIString("event_action"));
		this.eventStatusColors.setUserObject(NMSResource.getUIString("status_color"));
		this.SMTPConfiguration.setUserObject(NMSResource.getUIString("smtp_configuration"));
		this.SNMPConfiguration.setUserObject(NMSResource.getUIString("snmp_configuration"));
		this.SNMPTrapReceiver.setUserObject(NMSResource.getUIString("snmp_trap_receiver"));
		this.remoteAccess.setUserObject(NMSResource.getUIString("remote_access"));
		this.application.setUserObject(NMSResource.getUIString("applications"));
		this.backgroundImage.setUserObject(NMSResource.getUIString("background_image"));
		this.license.setUserObject(NMSResource.getUIString("License"));
		this.SelectLanguage.setUserObject(NMSResource.getUIString("SelectLanguage"));
	}

	/**
	 * Creates fresh nodes on each call, so the node fields always refer to the tree now shown.
	 * Root children are Event, SNMP, Remote Access, Applications, Background Image, SelectLanguage
	 * and License, in that order; treeIndex restarts at 0 for each parent so every child list is
	 * numbered from its first slot.
	 */
	public void setupTreeMenu(JTree tree){
		root = new DefaultMutableTreeNode("Preferences");
		device = new DefaultMutableTreeNode("Device");
		event = new DefaultMutableTreeNode("Event");
		SNMP = new DefaultMutableTreeNode("SNMP");
		eventSetting = new DefaultMutableTreeNode("Events");
		eventAction = new DefaultMutableTreeNode("Event Action");
		eventStatusColors =	new DefaultMutableTreeNode("Status Colors");
		SMTPConfiguration =	new DefaultMutableTreeNode("SMTP Configuration");
		discover = new DefaultMutableTreeNode("Discover");
		display = new DefaultMutableTreeNode("Display");
		SNMPConfiguration =	new DefaultMutableTreeNode("SNMP Configuration");
		SNMPTrapReceiver = new DefaultMutableTreeNode("SNMP Trap Receiver");
		remoteAccess = new DefaultMutableTreeNode("Remote Access");
		application	= new DefaultMutableTreeNode("Applications");
		backgroundImage	= new DefaultMutableTreeNode("Background Image");
		deviceIcon = new DefaultMutableTreeNode("Device Icon");
		license = new DefaultMutableTreeNode("License");
		SelectLanguage = new DefaultMutableTreeNode("SelectLanguage");

		int treeIndex = 0;
		DefaultTreeModel treeModel = new DefaultTreeModel(root);
		treeModel.insertNodeInto(event,	root, treeIndex++);
		treeModel.insertNodeInto(SNMP,	root, treeIndex++);
		treeModel.insertNodeInto(remoteAccess, root, treeIndex++);
		treeModel.insertNodeInto(application, root, treeIndex++);
		treeModel.insertNodeInto(backgroundImage, root, treeIndex++);
		treeModel.insertNodeInto(SelectLanguage, root, treeIndex++);
		treeModel.insertNodeInto(license, root, treeIndex++);
		treeIndex = 0;
		treeModel.insertNodeInto(eventSetting, event, treeIndex++);
		treeModel.insertNodeInto(eventAction, event, treeIndex++);
		treeModel.insertNodeInto(eventStatusColors, event, treeIndex++);
		treeModel.insertNodeInto(SMTPConfiguration,	event, treeIndex++);
		treeIndex = 0;
		treeModel.insertNodeInto(SNMPConfiguration,	SNMP, treeIndex++);
		treeModel.insertNodeInto(SNMPTrapReceiver, SNMP, treeIndex++);
		tree.setModel(treeModel);
		// Expanding everything fixes the row numbers that initComponents and the mouse handler
		// rely on.
		this.expandTreeAll(tree,true);
	}

	private void expandTreeAll(JTree tree,boolean expand){
	    TreeNode root = (TreeNode)tree.getModel().getRoot();
	    expandTreePath(tree, new TreePath(root), expand);
	}

	/**
	 * Walks depth first and expands each path after its children, so the whole subtree under the
	 * given path ends up open.
	 */
	private void expandTreePath(JTree tree, TreePath parent, boolean expand){
	    TreeNode node = (TreeNode)parent.getLastPathComponent();
	    if (node.getChildCount() >= 0) {
	        for (Enumeration e = node.children(); e.hasMoreElements();) {
	            TreeNode n = (TreeNode)e.nextElement();
	            TreePath path = parent.pathByAddingChild(n);
	            expandTreePath(tree, path, expand);
	        }
	    }
	    if (expand){
	        tree.expandPath(parent);
	    }else{
	        tree.collapsePath(parent);
	    }
	}

	/**
	 * The default handling runs first and applies the dialog's default close operation; on
	 * closing, the main frame is then enabled again and given focus.
	 */
	protected void processWindowEvent(WindowEvent e){
		super.processWindowEvent(e);
		if (e.getID()==WindowEvent.WINDOW_CLOSING){
			if(mf!=null){
				mf.setEnabled(true);
				mf.requestFocus();
			}
		}
	}

	/**
	 * Public hooks that reload a panel from the database; the null checks cover calls made before
	 * initComponents has built the panels.
	 */
	public void updatePrefSnmpConfiguration(){
		if (snmpConfigurationPanel!=null){
			snmpConfigurationPanel.loadSnmpAgentProfilesFromDb();
		}
	}

	public void updatePrefEventAction(){
		if(eventActionsPanel!=null){
			eventActionsPanel.loadEventActionsFromDb();
			eventActionsPanel.loadEventAlarmsFromDb();
		}
	}

	public void updatePrefDeviceIcon(){
		if(deviceIconPanel!=null){
			deviceIconPanel.loadDeviceIconFromDb();
		}
	}

	/**
	 * Reads the tree's current selection rather than the event position. For a group node the row
	 * is expanded and the selection moves one row down to its first child, for example clicking
	 * Event at row 1 selects row 2 (Events) and shows the event panel.
	 */
	void jTreeMenuPerferences_mousePressed(MouseEvent e){
		TreePath treePath = jTreeMenuPerferences.getSelectionPath();
		if(treePath==null) return;
		DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode)treePath.getLastPathComponent();
		if(currentNode==null) return;

		if(currentNode==device){
			// The selected row is read again after expandRow, so the +1 lands on the first child
			// that expanding just exposed.
			jTreeMenuPerferences.expandRow(jTreeMenuPerferences.getSelectionRows()[0]);
			jTreeMenuPerferences.setSelectionRow(jTreeMenuPerferences.getSelectionRows()[0]+1);
			jScrollPaneTopRight.setViewportView(deviceDiscoverPanel);
		}

		if(currentNode==event){
			jTreeMenuPerferences.expandRow(jTreeMenuPerferences.getSelectionRows()[0]);
			jTreeMenuPerferences.setSelectionRow(jTreeMenuPerferences.getSelectionRows()[0]+1);
			jScrollPaneTopRight.setViewportView(eventPanel);
		}

		if(currentNode==SNMP){
			jTreeMenuPerferences.expandRow(jTreeMenuPerferences.getSelectionRows()[0]);
			jTreeMenuPerferences.setSelectionRow(jTreeMenuPerferences.getSelectionRows()[0]+1);
			jScrollPaneTopRight.setViewportView(snmpConfigurationPanel);
		}

		// currentNode still holds the clicked node, so after a group node is handled this chain
		// matches nothing; for leaf nodes exactly one branch picks the page.
		if(currentNode==discover){
			jScrollPaneTopRight.setViewportView(deviceDiscoverPanel);
		}else if(currentNode==discover){
			jScrollPaneTopRight.setViewportView(devicesDisplayPanel);
		}else if(currentNode==eventSetting){
			jScrollPaneTopRight.setViewportView(eventPanel);
		}else if(currentNode==eventAction){
			jScrollPaneTopRight.setViewportView(eventActionsPanel);
			// Merely opening this page marks it as changed, so Cancel will still request a
			// preferences update.
			actionAlarmChanged = true;
		}else if(currentNode==eventStatusColors){
			jScrollPaneTopRight.setViewportView(eventStatusColorsPanel);
		}else if(currentNode==SMTPConfiguration){
			jScrollPaneTopRight.setViewportView(smtpConfigurationPanel);
		}else if(currentNode==SNMPConfiguration){
			jScrollPaneTopRight.setViewportView(snmpConfigurationPanel);
		}else if(currentNode==SNMPTrapReceiver){
			jScrollPaneTopRight.setViewportView(snmpTrapReceiverPanel);
		}else if(currentNode==remoteAccess){
			jScrollPaneTopRight.setViewportView(remoteAccessPanel);
		}else if(currentNode==application){
			jScrollPaneTopRight.setViewportView(applicationsPanel);
		}else if(currentNode==deviceIcon){
			jScrollPaneTopRight.setViewportView(deviceIconPanel);
			deviceIconChanged = true;
		}else if(currentNode==backgroundImage){
			jScrollPaneTopRight.setViewportView(desktopBgPanel);
			backgroundChanged = true;
		}else if(currentNode==license){
			jScrollPaneTopRight.setViewportView(licensePanel);
		}
		else if(currentNode==SelectLanguage){
			jScrollPaneTopRight.setViewportView(SelectLanguagePanel);
			// The combo box is filled again each time the page is shown.
			SelectLanguagePanel.initComboBoxItem();
		}
	}

	/**
	 * Pushes the edits of these seven panels into the shared Preferences; the same seven are
	 * validated by checkPreferences.
	 */
	private void applyPreferences(){
		eventPanel.applyPreferencesSetting();
		eventStatusColorsPanel.applyPreferencesSetting();
		smtpConfigurationPanel.applyPreferencesSetting();
		snmpTrapReceiverPanel.applyPreferencesSetting();
		applicationsPanel.applyPreferencesSetting();
		remoteAccessPanel.applyPreferencesSetting();
		licensePanel.applyPreferencesSetting();
	}

	/**
	 * Checks panels in a fixed order and stops at the first failure, showing that panel so the
	 * user sees the bad input; panels after it are not checked.
	 */
	private boolean checkPreferences(){
		if (!eventPanel.checkPreferencesSetting()){
			jScrollPaneTopRight.setViewportView(eventPanel);
			return false;
		}
		if (!eventStatusColorsPanel.checkPreferencesSetting()){
			jScrollPaneTopRight.setViewportView(eventStatusColorsPanel);
			return false;
		}
		if (!smtpConfigurationPanel.checkPreferencesSetting()){
			jScrollPaneTopRight.setViewportView(smtpConfigurationPanel);
			return false;
		}
		if (!snmpTrapReceiverPanel.checkPreferencesSetting()){
			jScrollPaneTopRight.setViewportView(snmpTrapReceiverPanel);
			return false;
		}
		if (!applicationsPanel.checkPreferencesSetting()){
			jScrollPaneTopRight.setViewportView(applicationsPanel);
			return false;
		}
		if (!remoteAccessPanel.checkPreferencesSetting()){
			jScrollPaneTopRight.setViewportView(remoteAccessPanel);
			return false;
		}
		if (!licensePanel.checkPreferencesSetting()){
			jScrollPaneTopRight.setViewportView(licensePanel);
			return false;
		}
		return true;
	}

	private void savePreferences(){
		systemPreferences.savePreferences();
	}

	/**
	 * If validation fails the method returns early and the dialog stays open on the failing panel;
	 * otherwise the settings are saved and the client notified before closing.
	 */
	public void doActionOk(){
		if(!doActionApply()) return;

		savePreferences();
		NMSMainFrame.client.preferencesUpdate();
		// The device icon refresh runs only if the device icon page was opened in this dialog.
		if( deviceIconChanged==true ){
			NMSMainFrame.client.deviceIconUpdate();
			mf.jTopology.loadDeviceIconFromDB();
		}
		// A synthesized closing event reuses processWindowEvent so the main frame is enabled again
		// exactly as when the window's close button is used.
		WindowEvent we = new WindowEvent(this,WindowEvent.WINDOW_CLOSING);
		processWindowEvent(we);
	}

	/**
	 * Returns a boxed Boolean that doActionOk unboxes. maxNumOfEvents is read after
	 * applyPreferences has run; when the event panel's value differs, the main frame's event
	 * update runs.
	 */
	private Boolean doActionApply(){
		if (!checkPreferences())return false;
		applyPreferences();
		int preferenceMaxNumOfEvents = systemPreferences.maxNumOfEvents;
		if(eventPanel.getMaxNumOfEvents()!=preferenceMaxNumOfEvents){
			mf.doEventUpdate();
		}
		return true;
	}

	/**
	 * Nothing is applied or saved, but refreshes still run for pages that were opened, since their
	 * panels may have written to the database directly.
	 */
	private void doActionCancel(){
		if(actionAlarmChanged==true){
			NMSMainFrame.client.preferencesUpdate();
		}
		if( deviceIconChanged==true ){
			NMSMainFrame.client.deviceIconUpdate();
			mf.jTopology.loadDeviceIconFromDB();
		}
		WindowEvent we = new WindowEvent(this,WindowEvent.WINDOW_CLOSING);
		processWindowEvent(we);
	}

	/**
	 * Dispatches on which button fired the event; sources other than the three handled buttons are
	 * ignored.
	 */
	public void actionPerformed(ActionEvent e){
		Object source = e.getSource();
		if (source == JButtonOk){
			doActionOk();
		}else if (source == JButtonApply){
			doActionApply();
		}else if (source == JButtonCancel){
			doActionCancel();
		}
	}

	public void componentHidden(ComponentEvent e){
	}

	public void componentMoved(ComponentEvent e){
	}

	/**
	 * Keeps the button strip 64 pixels tall whatever height the dialog is resized to.
	 */
	public void componentResized(ComponentEvent e){
		jSplitPaneTopBottom.setDividerLocation(this.getSize().height - 64);
	}

	public void componentShown(ComponentEvent e){
	}
}
