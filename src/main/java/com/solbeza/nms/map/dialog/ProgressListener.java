package com.solbeza.nms.map.dialog;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JProgressBar;

/**
 * Follows a SwingWorker's "progress" property on a progress bar. The first progress value turns
 * the bar from indeterminate to determinate.
 */
public class ProgressListener implements PropertyChangeListener {

    private final JProgressBar progressBar;

    public ProgressListener(JProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void propertyChange(PropertyChangeEvent evt) {
        if ("progress".equals(evt.getPropertyName())) {
            progressBar.setIndeterminate(false);
            progressBar.setValue((Integer) evt.getNewValue());
        }
    }
}
