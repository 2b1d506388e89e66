package com.solbeza.nms.map.dialog;

import com.solbeza.nms.NMSMainFrame;
import com.solbeza.nms.resource.NMSResource;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

/**
 * Modal wait shown while devices upload and burn new firmware. It counts the given time down
 * once a second on a label and a bar, and closes itself when the time is up. Closing it early
 * only stops the countdown.
 */
public class FwProgressDialog extends JDialog implements ActionListener {

    private final long waitMillis;
    private final long startMillis;
    private final JLabel jLabelRemaining = new JLabel();
    private final JProgressBar bar;
    private final Timer timer = new Timer(1000, this);

    /**
     * @param mf owner frame
     * @param waitMillis how long to wait, in ms
     * @param deviceCount number of devices being upgraded, shown to the user
     */
    public FwProgressDialog(NMSMainFrame mf, long waitMillis, int deviceCount) {
        super(mf, NMSResource.getUIString("firmware_upgrade"), true);
        this.waitMillis = waitMillis;
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        JPanel panel = new JPanel(new GridLayout(0, 1, 5, 5));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.add(new JLabel(NMSResource.getUIString("fw_progress_devices") + ": " + deviceCount));
        panel.add(jLabelRemaining);
        bar = new JProgressBar(0, (int) (waitMillis / 1000));
        bar.setStringPainted(true);
        panel.add(bar);
        getContentPane().add(panel, BorderLayout.CENTER);

        startMillis = System.currentTimeMillis();
        showRemaining(waitMillis);
        timer.start();
    }

    public void actionPerformed(ActionEvent e) {
        long remaining = waitMillis - (System.currentTimeMillis() - startMillis);
        if (remaining <= 0) {
            dispose();
            return;
        }
        showRemaining(remaining);
    }

    private void showRemaining(long remaining) {
        long seconds = (remaining + 999) / 1000;
        jLabelRemaining.setText(NMSResource.getUIString("fw_progress_remaining") + ": "
                + String.format("%d:%02d", seconds / 60, seconds % 60));
        bar.setValue((int) ((waitMillis - remaining) / 1000));
    }

    @Override
    public void dispose() {
        timer.stop();
        super.dispose();
    }
}
