package com.solbeza.nms.preferences;

import com.solbeza.nms.resource.NMSResource;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * An underlined link label. A click opens the URL in the web browser set on the Applications
 * page, launched the same way as NMSDeviceManagement.openWebBrowser.
 */
public class URLLabel extends JLabel {
	private Preferences preferences;
	private String url;

	public URLLabel(Preferences preferences, String url, String text){
		super("<html><u>" + text + "</u></html>");
		this.preferences = preferences;
		this.url = url;
		this.setForeground(Color.blue);
		this.setToolTipText(url);
		this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		this.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e){
				openURL();
			}
		});
	}

	private void openURL(){
		if (preferences.webBrowserAP.isEmpty()){
			Preferences.showMessage(this, JOptionPane.WARNING_MESSAGE, NMSResource.getUIString("emsg_webapp_not_set"));
			return;
		}
		try{
			//spaces in the application path are quoted for cmd.exe
			String commandStr = "cmd.exe /c start " + preferences.webBrowserAP.replace(" ", "\" \"") + " " + url;
			Runtime.getRuntime().exec(commandStr);
			System.out.println("openURL " + commandStr);
		}catch (IOException ioe){
			ioe.printStackTrace();
		}
	}
}
