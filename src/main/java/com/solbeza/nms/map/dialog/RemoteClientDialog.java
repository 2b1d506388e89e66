/*
 * Shows a resizable dialog with a read-only, center-aligned, 20-point server address field above
 * Connect and Cancel buttons. Each button reaches its handler through a small adapter class, and
 * both handlers only dispose the dialog.
 */
package com.solbeza.nms.map.dialog;

import com.solbeza.nms.NMSMainFrame;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SwingConstants;

public class RemoteClientDialog extends JDialog {

    NMSMainFrame mf = null;
    JPanel panel = new JPanel();
    JPanel policyPanel = new JPanel();
    JPanel layoutPanel = new JPanel();
    JPanel controls = new JPanel();
    JPanel separater = new JPanel();
    JButton jButtonConnect = new JButton("Connect");
    JButton jButtonCancel = new JButton("Cancel");
    JFormattedTextField ftf = null;
    JFormattedTextField serverAddress = new JFormattedTextField();

    public RemoteClientDialog() {

        // Create and init GUI.
        setTitle("Server Address");
        // The content pane is stacked in three parts: the address field in the north, a blank
        // spacer in the center and the button row in the south. DISPOSE_ON_CLOSE makes the
        // window's close box act like either button.
        setResizable(true);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        panel.setBorder(BorderFactory.createEmptyBorder(
                0, //top
                5, //left
                0, //bottom
                10)); //right

        getContentPane().add(panel, BorderLayout.NORTH);
        getContentPane().add(separater, BorderLayout.CENTER);
        getContentPane().add(controls, BorderLayout.SOUTH);

        panel.setLayout(new BorderLayout());

        setupSeparater();
        setupControl();

        // set content
        panel.add(serverAddress);

        ftf = serverAddress;

        // set properties of the text field
        if (ftf != null) {
            // Eight columns wide and not editable, so the user cannot change the address that is
            // shown.
            ftf.setColumns(8);
            ftf.setEditable(false);
            /**
             * Seting the font and alignment of shown messages.
             */
            Font curFont = ftf.getFont();
            // Keeps the current font's name and style and only changes the size to 20.
            ftf.setFont(new Font(curFont.getFontName(), curFont.getStyle(), 20));
            ftf.setHorizontalAlignment(SwingConstants.CENTER);
        }
        //======add listener
        jButtonConnect.addActionListener(new RemoteClientDialog_jButtonConnect_actionAdapter(this));
        jButtonCancel.addActionListener(new RemoteClientDialog_jButtonCancel_actionAdapter(this));
    }

    //Return the formatted text field used by the given spinner.
    private JFormattedTextField getTextField(JSpinner spinner) {
        // Returns null, after printing to standard error, when the spinner's editor is not a
        // JSpinner.DefaultEditor, so callers must handle null.
        JComponent editor = spinner.getEditor();
        if (editor instanceof JSpinner.DefaultEditor) {
            return ((JSpinner.DefaultEditor) editor).getTextField();
        } else {
            System.err.println("Unexpected editor type: "
                    + spinner.getEditor().getClass()
                    + " isn't a descendant of DefaultEditor");
            return null;
        }
    }

    /**
     * Setting up the two action buttons.
     */
    void setupControl() {
        // Four equal columns with a blank label at each end keep the two buttons in the middle
        // columns.
        controls.setLayout(new GridLayout(0, 4));
        controls.add(new Label(""));
        controls.add(jButtonConnect);
        controls.add(jButtonCancel);
        controls.add(new Label(""));
    }

    /**
     * Creating the component separating the text field from the buttons.
     */
    void setupSeparater() {
        // A single blank label in the center region spaces the field apart from the buttons.
        separater.setLayout(new GridLayout(1, 1));
        separater.add(new Label(""));
    }

    /**
     * Connect closes the dialog exactly as Cancel does.
     */
    public void jButtonConnect_actionPerformed(ActionEvent e) {
        dispose();
    }

    public void jButtonCancel_actionPerformed(ActionEvent e) {
        dispose();
    }
}
