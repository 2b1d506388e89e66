/*
 * Shows a modal dialog where the user picks a network interface from a spinner and starts a
 * discovery run on the topology's client. The Run action disables OK and the spinner, enables
 * Cancel and starts the label animation. It then places an indeterminate progress bar in
 * statusPanel and starts a SwingWorker. The worker calls discovery, polls isNetworkScanning every
 * 100 ms until it clears, then counts through timed progress steps; done() restores the controls
 * on the event thread. Cancel uses the shared worker field to cancel the run, then stops the
 * client's scan and clears its flag.
 */
package com.solbeza.nms.map.dialog;

import com.solbeza.nms.NMSMainFrame;
import com.solbeza.nms.map.JetTopology;
import com.solbeza.nms.resource.NMSResource;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.SwingWorker;

public class JetViewDiscoveryDialog extends JDialog {
	
	private final JPanel basePanel 		= new JPanel(new BorderLayout(5, 5));
	JPanel 				 layoutPanel	= new JPanel();
	private final JPanel statusPanel 	= new JPanel(new BorderLayout());
	private final JButton jButtonOK 	= new JButton(new RunAction());
	private final JButton jButtonCancel = new JButton(new CancelAction());
	private final ProgressLabel progressLabel 	= new ProgressLabel();
	/**
	 * Set by RunAction for each run, cancelled and set back to null by CancelAction, and null
	 * before the first run.
	 */
	private SwingWorker<String, String> worker;
		
	private NMSMainFrame mf;
	private JetTopology jt;
	
	JFormattedTextField ftf = null;
	JSpinner			spinner = null;

	//　UI String
	JLabel 				 jLabelInterface;

    
    public JetViewDiscoveryDialog(NMSMainFrame mf, JetTopology jt) {
        super(mf, "JetView Discovery", true);
		this.mf = mf;
		this.jt = jt;

		//set up our dialog -------------------------------------
		this.setResizable(true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		Box box = Box.createHorizontalBox();
		box.add(progressLabel);
		box.add(Box.createHorizontalGlue());
		box.add(jButtonOK);
		box.add(Box.createHorizontalStrut(2));
		box.add(jButtonCancel);
		this.add(box, BorderLayout.NORTH);
		

		//set up basePanel -------------------------------------
		// create layout panel
		SpinnerModel model = new CyclingSpinnerListModel(jt.getInterfaceList().toArray());
		// The spinner's values come from the topology's interface list; addLabeledSpinner also
		// creates jLabelInterface, which setCurrentLocale needs later in this constructor.
		spinner = addLabeledSpinner(basePanel, "Interface", model);
		
		basePanel.add(statusPanel, BorderLayout.SOUTH);
        basePanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		// put all together
		this.add(basePanel);
		// Fixes the dialog's preferred size at 320 by 130 pixels.
		this.setPreferredSize(new Dimension(320,130));

		// setup ftf
		ftf = getTextField(spinner);
		// getTextField returns null for an editor that is not a DefaultEditor, and the styling is
		// then skipped; making the field read-only means the value changes only through the arrows
		// or the wheel.
		if(ftf != null) {
			ftf.setColumns(8);
			ftf.setEditable(false);
			Font curFont = ftf.getFont();
			ftf.setFont(new Font(curFont.getFontName(), curFont.getStyle(), 20));
			ftf.setHorizontalAlignment(JTextField.CENTER);
		}
		
		spinner.addMouseWheelListener(new MouseWheelListener() {
			public void mouseWheelMoved(MouseWheelEvent e) {
			JSpinner  source = ((JSpinner) e.getSource());
			CyclingSpinnerListModel model = (CyclingSpinnerListModel) source.getModel();
			// A positive rotation moves to the next value; any other rotation, including zero,
			// moves to the previous value.
			if(e.getWheelRotation() > 0) {
				source.setValue(source.getNextValue());
			}
			else {
				source.setValue(source.getPreviousValue());
			}
			}
		});
		
        // Must run after addLabeledSpinner, because it sets the text of jLabelInterface, which
        // would still be null before that call.
        setCurrentLocale();
    }

	class RunAction extends AbstractAction {

		public RunAction() {
			super("run");
		}

		/**
		 * Runs on the event thread as a Swing action; disabling OK and the spinner means only one
		 * worker is started from this dialog at a time.
		 */
		public void actionPerformed(ActionEvent evt) {
			System.out.println("actionPerformed() is EDT?: "+
							   EventQueue.isDispatchThread());
			final JProgressBar bar = new JProgressBar(0, 100);
			jButtonOK.setEnabled(false);
			jButtonCancel.setEnabled(true);
			spinner.setEnabled(false);
			progressLabel.startAnimation();

			// Clears whatever the panel holds before the new bar is added, so a repeated run shows
			// one bar.
			statusPanel.removeAll();
			statusPanel.add(bar);
			statusPanel.revalidate();
			bar.setIndeterminate(true); // show bar
			worker = new SwingWorker<String, String>() {

				public String doInBackground() {
					System.out.println("doInBackground() is EDT?: "+
									   EventQueue.isDispatchThread());
					
					// If a scan is already running, no discovery is started and the worker returns
					// "Stop"; done() still restores the controls.
					if(jt.getClient().isNetworkScanning)
						return "Stop";
					
					// The entry "all interfaces", compared ignoring case, is passed to discovery
					// as an empty string; any other entry is passed as its own text.
					if(spinner.getModel().getValue().toString().compareToIgnoreCase("all interfaces") == 0)
						jt.getClient().discovery("");
					else
						jt.getClient().discovery(spinner.getModel().getValue().toString());
					
					// Waits for the client to clear its scanning flag; cancel(true) interrupts the
					// sleep, and the worker then returns "Interrupted".
					while(jt.getClient().isNetworkScanning) {
						try {						
							Thread.sleep(100);
						} catch (InterruptedException ie) {
							return "Interrupted";
						}						
					}

					// 120 steps of 50 ms take about 6 seconds, and progress is 100*current/120.
					// For example, current 60 gives 50, and the last step, 119, gives 99.
					int current = 0, lengthOfTask = 120;
					while (current < lengthOfTask && !isCancelled()) {
						// Once the bar is no longer displayable, the worker stops and returns
						// "Disposed".
						if (!bar.isDisplayable())
							return "Disposed";
						try {
							Thread.sleep(50);
						} catch (InterruptedException ie) {
							return "Interrupted";
						}
						setProgress(100*current/lengthOfTask);
						current++;
					}
					return "Done";
				}

				// Runs on the event thread after doInBackground ends or the worker is cancelled;
				// it re-enables OK and the spinner, disables Cancel and removes the bar.
				public void done() {
					System.out.println("done() is EDT?: "+
									   EventQueue.isDispatchThread());
					progressLabel.stopAnimation();
					jButtonOK.setEnabled(true);
					jButtonCancel.setEnabled(false);
					spinner.setEnabled(true);
					statusPanel.remove(bar);
					statusPanel.revalidate();

					String s = null;
					// A cancelled worker is reported without calling get(), because get() on a
					// cancelled SwingWorker throws CancellationException.
					if (isCancelled()) {
						s = "Cancelled";
					} else {
						try {
							s = get();  // doInBackground() return
						} catch (Exception ex) {
							ex.printStackTrace();
							s = "Exception";
						}
					}
					System.out.println(s);
				}
			};
			// The listener is attached before execute(), so no progress event is sent before it is
			// registered.
			worker.addPropertyChangeListener(new ProgressListener(bar));
			worker.execute();
		}
	}

	class CancelAction extends AbstractAction {

		public CancelAction() {
			super("cancel");
		}
		/**
		 * Works whether or not a worker is running: it interrupts an unfinished worker, stops the
		 * client's scan, clears its scanning flag and drops the worker reference.
		 */
		public void actionPerformed(ActionEvent evt) {
			if(worker != null && !worker.isDone()) {
				worker.cancel(true);
			}
			jt.getClient().stopNetworkScan();
			jt.getClient().isNetworkScanning = false;
			worker = null;
		}
	}
	
    public void setCurrentLocale() {
        setTitle(NMSResource.getUIString("fastscan"));
        jLabelInterface.setText(NMSResource.getUIString("default_interface"));
		jButtonOK.setText(NMSResource.getUIString("start"));
		jButtonCancel.setText(NMSResource.getUIString("cancel"));
    }

    /**
     * Returns the formatted text field used by the editor, or
     * null if the editor doesn't descend from JSpinner.DefaultEditor.
     */
    private JFormattedTextField getTextField(JSpinner spinner) 
	{
        JComponent editor = spinner.getEditor();
        if(editor instanceof JSpinner.DefaultEditor) {
            return ((JSpinner.DefaultEditor)editor).getTextField();
        } else {
            System.err.println("Unexpected editor type: "
                               + spinner.getEditor().getClass()
                               + " isn't a descendant of DefaultEditor");
            return null;
        }
    }
	
	/**
	 * Add a spinner with the specified label and SpinnerModel
	 * to the specified container. 
	 */
	private JSpinner addLabeledSpinner(Container c, 
									 String label, 
									 SpinnerModel model) 
	{
		//Add the label and the spinner.
		jLabelInterface = new JLabel(label);
		// The label goes WEST and the spinner EAST of basePanel's BorderLayout; the constructor
		// then puts statusPanel in SOUTH.
		c.add(jLabelInterface, BorderLayout.WEST);
        Font curFont = jLabelInterface.getFont();
        // Keeps the label's font name and style and sets the size to 20.
        jLabelInterface.setFont(new Font(curFont.getFontName(), curFont.getStyle(), 20));
		JSpinner spinner = new JSpinner(model);
		jLabelInterface.setLabelFor(spinner);
		c.add(spinner, BorderLayout.EAST);
		
		return(spinner);
	}
	
}
