/*
 * Builds a small find dialog with one key field and four buttons, and hands each button press to
 * the main frame's device tree menu along with the field text. Close does not dispose the dialog
 * directly. It raises WINDOW_CLOSING, so the button and the title-bar close follow one path
 * through processWindowEvent, where the main frame is enabled and brought to the front.
 */
package com.solbeza.nms.map;

import com.solbeza.nms.NMSMainFrame;
import com.solbeza.nms.resource.NMSResource;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Non-modal find window over the device tree: Find searches from the top, Next and Previous step
 * from the current selection. Selecting a tree node also selects the device on the map. The main
 * frame is disabled while the window is open, so every close path enables it again.
 */
public class JetDeviceFindFrame extends JDialog implements ActionListener {

    private NMSMainFrame mf;
    private JTextField jTextFieldKey = new JTextField(16);
    private JButton jButtonFind = new JButton();
    private JButton jButtonPrev = new JButton();
    private JButton jButtonNext = new JButton();
    private JButton jButtonClose = new JButton();

    public JetDeviceFindFrame(NMSMainFrame mf) {
        // The false flag makes the dialog non-modal, so showing it does not block the calling
        // thread.
        super(mf, NMSResource.getUIString("find"), false);
        this.mf = mf;
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        JPanel keyPanel = new JPanel(new BorderLayout(5, 5));
        keyPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
        keyPanel.add(new JLabel(NMSResource.getUIString("device_ip_address")), BorderLayout.WEST);
        keyPanel.add(jTextFieldKey, BorderLayout.CENTER);

        JPanel controls = new JPanel();
        jButtonFind.setText(NMSResource.getUIString("find"));
        jButtonPrev.setText(NMSResource.getUIString("find_previous"));
        jButtonNext.setText(NMSResource.getUIString("find_next"));
        jButtonClose.setText(NMSResource.getUIString("close"));
        controls.add(jButtonFind);
        controls.add(jButtonPrev);
        controls.add(jButtonNext);
        controls.add(jButtonClose);
        jButtonFind.addActionListener(this);
        jButtonPrev.addActionListener(this);
        jButtonNext.addActionListener(this);
        jButtonClose.addActionListener(this);

        getContentPane().add(keyPanel, BorderLayout.CENTER);
        getContentPane().add(controls, BorderLayout.SOUTH);
        // Pressing Enter in the dialog triggers Find, not Next.
        getRootPane().setDefaultButton(jButtonFind);
        pack();
    }

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        // The key is passed on untrimmed, and an empty field is passed on too; what counts as a
        // match is left to the tree menu.
        String key = jTextFieldKey.getText();
        if (source == jButtonFind) {
            mf.jDeviceTreeMenu.findDeviceTree(key);
        } else if (source == jButtonNext) {
            mf.jDeviceTreeMenu.findNextDeviceTree(key);
        } else if (source == jButtonPrev) {
            mf.jDeviceTreeMenu.findPrevDeviceTree(key);
        } else if (source == jButtonClose) {
            // Raising the event instead of calling dispose() sends the Close button through
            // processWindowEvent, so the main frame is enabled again.
            dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
        }
    }

    protected void processWindowEvent(WindowEvent e) {
        // With DISPOSE_ON_CLOSE the dialog is disposed inside this super call, before the main
        // frame is enabled below.
        super.processWindowEvent(e);
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            mf.setEnabled(true);
            mf.toFront();
        }
    }
}
