package com.solbeza.nms.preferences;

import com.solbeza.nms.resource.NMSResource;

/**
 * The Device › Display page. Preferences holds no display settings, so it shows only its title; the
 * tree does not offer it.
 */
public class PrefDevicesDisplayPanel extends PreferenceContentPanel {
	public PrefDevicesDisplayPanel(){
		setTitle(NMSResource.getUIString("display"));
	}
}
