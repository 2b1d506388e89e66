/*
 * Modal dialog that takes a start and end IPv4 address, each entered as four 0–255 octet fields,
 * and runs a network scan through the topology's client on a background SwingWorker. The run
 * action first checks that all eight fields are filled. It then locks the fields and buttons and
 * shows an animated label and an indeterminate bar. The worker calls networkScan, polls the
 * client's isNetworkScanning flag until it clears, then steps a timed progress loop; done()
 * restores the controls. The cancel action clears that flag, stops the client scan and cancels the
 * worker.
 */
package com.solbeza.nms.map.dialog;

import com.solbeza.nms.NMSMainFrame;
import com.solbeza.nms.map.JetTopology;
import com.solbeza.nms.map.dialog.layout.SpringUtilities;
import com.solbeza.nms.resource.NMSResource;

import java.awt.AWTKeyStroke;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.KeyStroke;
import javax.swing.SpringLayout;
import javax.swing.SwingWorker;
import javax.swing.border.TitledBorder;
import javax.swing.text.NumberFormatter;

public class ScanNetworkDialog extends JDialog {

	private final JPanel basePanel;
	JPanel ipPanel = new JPanel();
	private final JPanel statusPanel = new JPanel(new BorderLayout());

	JFormattedTextField[] jTextStartAddress = new JFormattedTextField[4];
	JFormattedTextField[] jTextEndAddress = new JFormattedTextField[4];
	JButton jButtonOK = new JButton(new RunAction());
	JButton jButtonCancel = new JButton(new CancelAction());
	JLabel startAddress, endAddress;

	private final ProgressLabel progressLabel;

	/**
	 * Set by RunAction and nulled by CancelAction, so a second cancel finds no worker to cancel.
	 */
	private SwingWorker<String, String> worker;
	
	private NMSMainFrame mf;
	private JetTopology jt;
	
	public ScanNetworkDialog(NMSMainFrame mainframe, JetTopology jetTopology) {
		super(mainframe, "Scan Network", true);
		progressLabel = new ProgressLabel();
		basePanel = new JPanel(new BorderLayout(5, 5));
		try {
			this.mf = mainframe;
			this.jt = jetTopology;
			this.setResizable(true);
			this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);

			Box box = Box.createHorizontalBox();
			box.add(progressLabel);
			box.add(Box.createHorizontalGlue());
			box.add(jButtonOK);
			box.add(Box.createHorizontalStrut(2));
			box.add(jButtonCancel);	   
			basePanel.add(box, BorderLayout.NORTH);

			setupIPRange();
			// Both the main period key and the keypad decimal key move focus forward, so typing
			// "192.168" fills one octet field and jumps to the next.
			setupIPFocusTraversalKey();
			basePanel.add(ipPanel, BorderLayout.CENTER);
			basePanel.add(statusPanel, BorderLayout.SOUTH);
			this.add(basePanel);
			this.setPreferredSize(new Dimension(320, 180));

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Must run after setupIPRange, because it sets text on the startAddress and endAddress
		// labels that setupIPRange creates.
		setCurrentLocale();
	} 

	class RunAction extends AbstractAction {
		public RunAction() {
			super("run");
		}

		public void actionPerformed(ActionEvent evt) {
			System.out.println("actionPerformed() is EDT?: "
					+ EventQueue.isDispatchThread());
			// If any octet field is empty, the action returns without changing the controls or
			// starting a worker.
			for (JFormattedTextField f : jTextStartAddress)
				if (f.getText().length() == 0) {
					return;
				}
			for (JFormattedTextField f : jTextEndAddress) {
				if (f.getText().length() == 0) {
					return;
				}
			}
			final JProgressBar bar = new JProgressBar(0, 100);
			jButtonOK.setEnabled(false);
			jButtonCancel.setEnabled(true);

			for (JFormattedTextField f : jTextStartAddress) {
				f.setEditable(false);
			}
			for (JFormattedTextField f : jTextEndAddress) {
				f.setEditable(false);
			}
			progressLabel.startAnimation();
			statusPanel.removeAll();
			statusPanel.add(bar);
			statusPanel.revalidate();
			bar.setIndeterminate(true);

			worker = new SwingWorker<String, String>() {
				@Override
				public String doInBackground() {
					System.out.println("doInBackground() is EDT?: "
							+ EventQueue.isDispatchThread());
					
					// If the client is already scanning, no second scan starts; the worker returns
					// "Stop" and done() re-enables the controls.
					if(jt.getClient().isNetworkScanning){
						return "Stop";
					}
					
					String start = jTextStartAddress[0].getText() + "." + jTextStartAddress[1].getText() + "." + jTextStartAddress[2].getText() + "." + jTextStartAddress[3].getText();
					String end = jTextEndAddress[0].getText() + "." + jTextEndAddress[1].getText() + "." + jTextEndAddress[2].getText() + "." + jTextEndAddress[3].getText();
					jt.getClient().networkScan(start, end);
					
					//wait until the scan has finished
					while(jt.getClient().isNetworkScanning){
						try {
							Thread.sleep(100);
						}catch (InterruptedException ignore) {
							return "Interrupted";
						}
					}
					
					// Runs 120 steps of 50 ms, about 6 seconds, reporting progress from 0 to 99.
					// Multiplying before dividing keeps the integer result exact, e.g. current 60
					// gives 100*60/120 = 50.
					int lengthOfTask = 120;
					for (int current = 0; current < lengthOfTask && !isCancelled(); current++) {
						// Once the bar is no longer displayable, for example after the dialog is
						// disposed, the loop ends with "Disposed".
						if (!bar.isDisplayable()) {
							return "Disposed";
						}
						try {
							Thread.sleep(50); 
						} catch (InterruptedException ignore) {
							return "Interrupted";
						}
						setProgress(100 * current / lengthOfTask);
					} 
					return "Done";
				}

				// Runs after doInBackground ends for any reason, including cancellation.
				// isCancelled is checked before get() because get() on a cancelled worker throws
				// CancellationException.
				public void done() {
					System.out.println("done() is EDT?: "
							+ EventQueue.isDispatchThread());
					progressLabel.stopAnimation();
					jButtonOK.setEnabled(true);
					jButtonCancel.setEnabled(false);
					for (JFormattedTextField f : jTextStartAddress) {
						f.setEditable(true);
					}
					for (JFormattedTextField f : jTextEndAddress) {
						f.setEditable(true);
					}
					statusPanel.remove(bar);
					statusPanel.revalidate();
					String text = null;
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
				}
			};
			worker.addPropertyChangeListener(new ProgressListener(bar));
			worker.execute();
		}
	}

	class CancelAction extends AbstractAction {
		public CancelAction() {
			super("cancel");
		}

		public void actionPerformed(ActionEvent evt) {
			// The flag is cleared before stopNetworkScan so the worker's polling loop exits on its
			// next check.
			if(jt.getClient().isNetworkScanning){
				jt.getClient().isNetworkScanning = false;
				jt.getClient().stopNetworkScan();
			}
			if (worker != null && !worker.isDone()) {
				worker.cancel(true);
			}
			worker = null;
		}
	}

	public void setCurrentLocale() {
		setTitle(NMSResource.getUIString("scannetwork"));
		setJPanelTitle(ipPanel, NMSResource.getUIString("scan_range"));
		startAddress.setText(NMSResource.getUIString("start_address"));
		endAddress.setText(NMSResource.getUIString("end_address"));
		jButtonOK.setText(NMSResource.getUIString("ok"));
		jButtonCancel.setText(NMSResource.getUIString("cancel"));
	}
	
	void setupIPFocusTraversalKey() {
		Set<AWTKeyStroke> set = new HashSet<AWTKeyStroke>(ipPanel.getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS));
		set.add(KeyStroke.getKeyStroke(KeyEvent.VK_PERIOD, 0)); 
		set.add(KeyStroke.getKeyStroke(KeyEvent.VK_DECIMAL, 0)); 
		ipPanel.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, set);
	}
	
	void setupIPRange() throws ParseException {
		ipPanel.setLayout(new SpringLayout());
		setJPanelTitle(ipPanel, "Scan Range");
		startAddress = new JLabel("Start Address: ");
		endAddress = new JLabel("End Address: ");
		ipPanel.add(startAddress);
		
		NumberFormat ipRangeEditFormat = NumberFormat.getNumberInstance();
		// One formatter instance serves all eight octet fields.
		NumberFormatter ipEditFormatter = new NumberFormatter(ipRangeEditFormat) {
			public String valueToString(Object o) throws ParseException {
				// The cast requires the field value to be an Integer, which is why stringToValue
				// converts every parsed number to Integer.
				Integer value = (Integer) o;
				if (value == null)
					return "";
				Integer number = (Integer)value.intValue();
				if (number != null) {
					int d = number.intValue();
					number = new Integer(d);
				}
				return super.valueToString(number);
			}

			// Parses with the default-locale number format and truncates to int, so "12.7" becomes
			// 12 while "300" or "-1" is rejected. Every failure, parse errors included, is
			// rethrown as a "value out of range" ParseException.
			public Object stringToValue(String s) throws ParseException {
				try {
					Number number = (Number) super.stringToValue(s);
					if (number != null) {
						int d = number.intValue();
						number = new Integer(d);
						if (d < 0 || d > 255) {
							throw new ParseException("value out of range", 0);
						}
					}
					return number;
				} catch (Exception e) {
					throw new ParseException("value out of range", 0);
				}
			}
		};
		for (int i=0; i< jTextStartAddress.length; i++)
		{
			jTextStartAddress[i] = new JFormattedTextField(ipEditFormatter);
			ipPanel.add(jTextStartAddress[i]);
			// A dot label goes only between octets, so each row holds one label, four fields and
			// three dots: the 8 columns given to makeCompactGrid.
			if (i < (jTextStartAddress.length - 1))
			{
				JLabel dot = new JLabel(".");
				Font curFont = dot.getFont();
				dot.setFont(new Font(curFont.getFontName(), curFont.getStyle(), 20));
				ipPanel.add(dot);
			}
		}

		ipPanel.add(endAddress);
		for (int i=0; i< jTextEndAddress.length; i++)
		{
			jTextEndAddress[i] = new JFormattedTextField(ipEditFormatter);
			ipPanel.add(jTextEndAddress[i]);
			if (i < (jTextEndAddress.length - 1))
			{
				JLabel dot = new JLabel(".");
				Font curFont = dot.getFont();
				dot.setFont(new Font(curFont.getFontName(), curFont.getStyle(), 20));
				ipPanel.add(dot);
			}
		}
		
		SpringUtilities.makeCompactGrid(ipPanel,
				//2 rows, 8 columns
				2, 8,	
				//initX, initY
				3, 3,	
				//xPad, yPad
				3, 3);	
	}    

	/**
	 * The titled border sits outside a 5-pixel empty padding. setCurrentLocale calls this again to
	 * replace the "Scan Range" title with the localized one.
	 */
	void setJPanelTitle(JPanel panel, String title) {
		panel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(null, title,
						TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION),
						BorderFactory.createEmptyBorder(5, 5, 5, 5)));
	}	
}
