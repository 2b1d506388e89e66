package com.solbeza.nms.preferences;

import com.solbeza.nms.resource.NMSResource;

/**
 * The Device › Discover page. Preferences holds no discover settings, so it shows only its title; the
 * tree does not offer it.
 */
public class PrefDevicesDiscoverPanel extends PreferenceContentPanel {
	public PrefDevicesDiscoverPanel(){
		setTitle(NMSResource.getUIString("discover"));
	}
}
