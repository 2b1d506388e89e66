package com.solbeza.nms;

import com.solbeza.nms.daemon.TLVClient;
import com.solbeza.nms.jetview.TLV.TLVType;
import com.solbeza.nms.resource.NMSResource;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Password window for the remote access to the service. Mode 1 is the monitor (view) login done
 * at start; mode 2 the edit login asked for by the Edit Mode button. A refused password is told
 * and the window stays for another try; Cancel closes it without login.
 */
@SuppressWarnings("serial")
public class RemoteAccessAuthFrame extends JFrame implements Runnable, ActionListener, TLVType
{
	public static final int MODE_MONITOR = 1;
	public static final int MODE_EDIT = 2;

	private TLVClient client;
	private String serverAddress;
	private int mode;
	private NMSMainFrame mf;
	private String password = "";

	private JPasswordField jPasswordField;
	private JButton jButtonOK;
	private JButton jButtonCancel;

	public RemoteAccessAuthFrame(TLVClient client, String serverAddress, int mode)
	{
		this.client = client;
		this.serverAddress = serverAddress;
		this.mode = mode;
		try
		{
			initComponents();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public RemoteAccessAuthFrame(NMSMainFrame mf, TLVClient client, String serverAddress, int mode)
	{
		this(client, serverAddress, mode);
		this.mf = mf;
	}

	private void initComponents()
	{
		setTitle(NMSResource.getUIString(mode == MODE_EDIT ? "edit_mode_login" : "remote_access_login"));
		setResizable(false);
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				cancel();
			}
		});

		jPasswordField = new JPasswordField(16);
		jPasswordField.addActionListener(this);
		jButtonOK = new JButton(NMSResource.getUIString("ok"));
		jButtonOK.addActionListener(this);
		jButtonCancel = new JButton(NMSResource.getUIString("cancel"));
		jButtonCancel.addActionListener(this);

		JPanel jPanelFields = new JPanel(new GridLayout(2, 2, 5, 5));
		jPanelFields.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
		jPanelFields.add(new JLabel(NMSResource.getUIString("server")));
		jPanelFields.add(new JLabel(serverAddress));
		jPanelFields.add(new JLabel(NMSResource.getUIString("password")));
		jPanelFields.add(jPasswordField);

		JPanel jPanelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		jPanelButtons.add(jButtonOK);
		jPanelButtons.add(jButtonCancel);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(jPanelFields, BorderLayout.CENTER);
		getContentPane().add(jPanelButtons, BorderLayout.SOUTH);
		pack();
	}

	public void setNMSMainFrame(NMSMainFrame mf)
	{
		this.mf = mf;
	}

	public void setPassword(String password)
	{
		this.password = (password == null) ? "" : password;
		jPasswordField.setText(this.password);
	}

	/**
	 * Shows the window; the callers run this on a thread of its own and wait while it is
	 * visible.
	 */
	public void run()
	{
		try
		{
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					setVisible(true);
					jPasswordField.requestFocusInWindow();
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Sends the password of this mode to the service and waits for its answer. On success mode 1
	 * sets NMSMainFrame.remoteAccessMode and mode 2 puts the main window into edit mode. Returns
	 * whether the service accepted the password; the answer stays in the client's
	 * remoteAccessMonitorAuthStatus or remoteAccessEditAuthStatus.
	 */
	public boolean login()
	{
		// the client waits for the service's answer
		if (mode == MODE_EDIT)
		{
			if (client.remoteAccessEditAuthenticate(password) != TLV_CMD_REMOTE_ACCESS_EDIT_AUTHORIZED)
			{
				return false;
			}
			if (mf != null)
			{
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						mf.beEditMode(true);
					}
				});
			}
			return true;
		}

		if (client.remoteAccessMonitorAuthenticate(password) != TLV_CMD_REMOTE_ACCESS_MONITOR_AUTHORIZED)
		{
			return false;
		}
		NMSMainFrame.remoteAccessMode = MODE_MONITOR;
		return true;
	}

	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();

		if (source == jButtonOK || source == jPasswordField)
		{
			password = new String(jPasswordField.getPassword());
			setControlsEnabled(false);
			// the answer is awaited off the event thread
			new Thread(new Runnable()
			{
				public void run()
				{
					final boolean accepted = login();
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							loginDone(accepted);
						}
					});
				}
			}).start();
		}
		else if (source == jButtonCancel)
		{
			cancel();
		}
	}

	private void setControlsEnabled(boolean enabled)
	{
		jPasswordField.setEnabled(enabled);
		jButtonOK.setEnabled(enabled);
		jButtonCancel.setEnabled(enabled);
	}

	/**
	 * Closes the window after a login, else tells why it was refused.
	 */
	private void loginDone(boolean accepted)
	{
		if (accepted)
		{
			dispose();
			return;
		}

		int status = (mode == MODE_EDIT) ? client.remoteAccessEditAuthStatus : client.remoteAccessMonitorAuthStatus;
		String msg;
		boolean retry = true;
		switch (status)
		{
			case TLV_CMD_REMOTE_ACCESS_MONITOR_UNAUTHORIZED:
			case TLV_CMD_REMOTE_ACCESS_EDIT_UNAUTHORIZED:
				msg = NMSResource.getUIString("emsg_wrong_password");
				break;
			case TLV_CMD_REMOTE_ACCESS_MONITOR_EXCEED:
				msg = NMSResource.getUIString("emsg_remote_access_exceed");
				retry = false;
				break;
			case TLV_CMD_REMOTE_ACCESS_EDIT_NOT_MONITOR:
				msg = NMSResource.getUIString("emsg_edit_not_monitor");
				retry = false;
				break;
			case TLV_CMD_REMOTE_ACCESS_EDIT_OCCUPIED:
				msg = NMSResource.getUIString("emsg_edit_occupied");
				retry = false;
				break;
			default:
				// no answer in time
				msg = NMSResource.getUIString("emsg_connect_server_failed");
				break;
		}
		JOptionPane.showMessageDialog(this, msg, NMSResource.getUIString("error_message"), JOptionPane.ERROR_MESSAGE);

		if (retry)
		{
			jPasswordField.setText("");
			setControlsEnabled(true);
			jPasswordField.requestFocusInWindow();
		}
		else
		{
			cancel();
		}
	}

	/**
	 * Closes without login; an edit login cancelled leaves the main window in view mode.
	 */
	private void cancel()
	{
		if (mode == MODE_EDIT && mf != null)
		{
			mf.beEditMode(false);
		}
		dispose();
	}
}
