/*
 * Builds two exclusive radio buttons above an OK/Cancel row. setCurrentLocale replaces the fixed
 * English captions with localized strings. actionPerformed hides the dialog on either button and
 * acts only on OK, handing the choice to the main frame's topology. The dialog is only hidden and
 * never disposed, so the same instance keeps its last selection and can be shown again.
 */
package com.solbeza.nms.map.dialog;

import com.solbeza.nms.NMSMainFrame;
import com.solbeza.nms.resource.NMSResource;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Modal choice between the auto topology (links drawn and every device laid out) and the manual
 * topology (links drawn and blocking ports marked, devices left in place). OK hides the dialog
 * and starts the chosen progress dialog on the topology.
 */
public class AutoTopologyDialog extends JDialog implements ActionListener {

    /**
     * Main frame whose jTopology receives the chosen task.
     */
    private NMSMainFrame mf;
    /**
     * Preselected, so pressing OK without touching the choice runs the auto topology.
     */
    private JRadioButton jRadioAuto = new JRadioButton("Auto Topology", true);
    private JRadioButton jRadioManual = new JRadioButton("Manual Topology");
    private JButton jButtonOK = new JButton("OK");
    private JButton jButtonCancel = new JButton("Cancel");

    public AutoTopologyDialog(NMSMainFrame mf) {
        // Modal, so a setVisible(true) call blocks its caller until a button hides the dialog.
        super(mf, "Auto Topology", true);
        this.mf = mf;
        setResizable(false);

        // Grouping keeps one of the two selected, so the else branch in actionPerformed means
        // manual.
        ButtonGroup group = new ButtonGroup();
        group.add(jRadioAuto);
        group.add(jRadioManual);
        // Zero rows with one column stacks the choices vertically, one per row.
        JPanel choices = new JPanel(new GridLayout(0, 1));
        choices.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
        choices.add(jRadioAuto);
        choices.add(jRadioManual);

        JPanel controls = new JPanel();
        controls.add(jButtonOK);
        controls.add(jButtonCancel);
        jButtonOK.addActionListener(this);
        jButtonCancel.addActionListener(this);

        getContentPane().add(choices, BorderLayout.CENTER);
        getContentPane().add(controls, BorderLayout.SOUTH);
        // Enter in the dialog acts as OK.
        getRootPane().setDefaultButton(jButtonOK);
    }

    /**
     * Until this is called, the English captions from construction stay; the title reuses the auto
     * topology key.
     */
    public void setCurrentLocale() {
        setTitle(NMSResource.getUIString("auto_topology"));
        jRadioAuto.setText(NMSResource.getUIString("auto_topology"));
        jRadioManual.setText(NMSResource.getUIString("manual_topology"));
        jButtonOK.setText(NMSResource.getUIString("ok"));
        jButtonCancel.setText(NMSResource.getUIString("cancel"));
    }

    public void actionPerformed(ActionEvent e) {
        // Hiding first makes Cancel and OK both close the dialog, and the chosen task starts with
        // this dialog off screen.
        setVisible(false);
        if (e.getSource() != jButtonOK)
            return;
        if (jRadioAuto.isSelected())
            mf.jTopology.showAutoTopologyTask();
        else
            mf.jTopology.showManualTopologyTask();
    }
}
