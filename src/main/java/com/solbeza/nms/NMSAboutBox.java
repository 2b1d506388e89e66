/*
 * Builds the About dialog owned by the main window: an icon on the left, two text rows in the
 * centre and an OK button below it; OK or Enter closes the dialog.
 */
package com.solbeza.nms;

import com.solbeza.nms.resource.NMSResource;
import com.solbeza.nms.resource.RegQuery;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Help > About: the program icon, the main window's title and the installed version. The caller
 * places, packs and shows it.
 */
@SuppressWarnings("serial")
public class NMSAboutBox extends JDialog implements ActionListener
{
	private JButton jButtonOK;

	/**
	 * A failure while building is printed, not thrown, so the caller still gets a dialog, possibly
	 * an empty one.
	 */
	public NMSAboutBox(NMSMainFrame parent)
	{
		super(parent);
		try
		{
			initComponents(parent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void initComponents(NMSMainFrame parent)
	{
		setTitle(NMSResource.getUIString("about"));
		setResizable(false);

		JLabel jLabelIcon = new JLabel(NMSResource.getIcon("jetviewpro.png"));
		jLabelIcon.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		JPanel jPanelText = new JPanel(new GridLayout(2, 1, 0, 5));
		jPanelText.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 10));
		// The title is copied when the dialog is built, so a later change of the main window's
		// title does not show here.
		jPanelText.add(new JLabel(parent.getTitle()));
		jPanelText.add(new JLabel(NMSResource.getUIString("version") + " " + RegQuery.getInstallVersion()));

		jButtonOK = new JButton(NMSResource.getUIString("ok"));
		jButtonOK.addActionListener(this);
		JPanel jPanelButton = new JPanel(new FlowLayout(FlowLayout.CENTER));
		jPanelButton.add(jButtonOK);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(jLabelIcon, BorderLayout.WEST);
		getContentPane().add(jPanelText, BorderLayout.CENTER);
		getContentPane().add(jPanelButton, BorderLayout.SOUTH);
		// Enter presses OK, which closes the dialog.
		getRootPane().setDefaultButton(jButtonOK);
		// Sizes the dialog to its content, and because it is not resizable it keeps that size.
		pack();
	}

	/**
	 * Only the OK button is registered, and the source check keeps any other event from closing
	 * the dialog.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == jButtonOK)
		{
			dispose();
		}
	}
}
