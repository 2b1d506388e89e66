/*
 * The constructor shows the device's IP as fixed text and its name, trimmed, in an editable field,
 * and pack sizes the window to that content. OK writes the trimmed name to the device table by the
 * trimmed IP, then sets it on the map device. OK and Cancel both end by dispatching
 * WINDOW_CLOSING, so they take the same path as the title-bar close through processWindowEvent.
 */
package com.solbeza.nms.map.dialog;

import com.solbeza.nms.NMSMainFrame;
import com.solbeza.nms.map.JetDevice;
import com.solbeza.nms.resource.NMSResource;

import java.awt.BorderLayout;
import java.awt.GridLayout;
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
 * Non-modal window that renames one map device. OK stores the name in the device table and on
 * the map device. The topology is disabled while the window is open, so every close path enables
 * it again.
 */
public class JetSystemNameChangeFrame extends JDialog implements ActionListener {

    /**
     * Source of the jTopology that is enabled again on close.
     */
    private NMSMainFrame mf;
    /**
     * Device being renamed; its IP picks the table row to update.
     */
    private JetDevice jd;
    private JTextField jTextFieldName = new JTextField(20);
    private JButton jButtonOK = new JButton();
    private JButton jButtonCancel = new JButton();

    public JetSystemNameChangeFrame(NMSMainFrame mf, JetDevice jd) {
        // Non-modal, so the constructor and any setVisible call return at once.
        super(mf, NMSResource.getUIString("change_device_name"), false);
        this.mf = mf;
        this.jd = jd;
        // The WINDOW_CLOSING event dispatched by the buttons also disposes the window through this
        // setting.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        JPanel fields = new JPanel(new GridLayout(2, 2, 5, 5));
        fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
        fields.add(new JLabel(NMSResource.getUIString("device_ip_address")));
        fields.add(new JLabel(jd.getIPAddress()));
        fields.add(new JLabel(NMSResource.getUIString("device_name")));
        // A null name shows an empty field, since trimming null would throw a
        // NullPointerException.
        jTextFieldName.setText((jd.getDeviceName() == null) ? "" : jd.getDeviceName().trim());
        fields.add(jTextFieldName);

        JPanel controls = new JPanel();
        jButtonOK.setText(NMSResource.getUIString("ok"));
        jButtonCancel.setText(NMSResource.getUIString("cancel"));
        jButtonOK.addActionListener(this);
        jButtonCancel.addActionListener(this);
        controls.add(jButtonOK);
        controls.add(jButtonCancel);

        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(controls, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(jButtonOK);
        pack();
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == jButtonOK) {
            // An empty field is not rejected; it stores an empty name.
            String name = jTextFieldName.getText().trim();
            NMSMainFrame.jdbJetDevice.updateDeviceNameByIP(jd.getIPAddress().trim(), name);
            jd.setDeviceName(name);
        }
        // Dispatching the event instead of calling dispose lets processWindowEvent re-enable the
        // topology for button closes too.
        dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
    }

    protected void processWindowEvent(WindowEvent e) {
        // The superclass call comes first, so the window is disposed before the topology is
        // enabled and repainted.
        super.processWindowEvent(e);
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            mf.jTopology.setEnabled(true);
            mf.jTopology.repaint();
        }
    }
}
