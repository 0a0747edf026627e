/*
 * Adds a type label to the permission bean it extends, so the same bean can describe either a slot
 * or an ordinary asset.
 */
package com.ralbevex.services.ui.beans;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.services.beans.asset.PermissionBean;

import org.apache.commons.lang3.StringUtils;

/**
 * Used for slots, too
 */
public class UIAccessRightsBean extends UIPermissionBean {

	protected String type;

	/**
	 * Set up access rights bean from asset information only
	 * 
	 * @param ics
	 * @param asset
	 */
	public UIAccessRightsBean(ICS ics, AssetId asset) {
		super(ics, asset);
		setType(asset);
	}

	/**
	 * Set up access rights bean from permission bean
	 * 
	 * @param ics
	 * @param permission
	 */
	public UIAccessRightsBean(ICS ics, PermissionBean<?> permission) {
		super(ics, permission);
		setType(permission.getAsset());
	}

	/**
	 * StringUtils.equals is case-sensitive and accepts null. Only the slot asset type, "Slots",
	 * yields "slot"; every other type, null included, yields "asset".
	 */
	private void setType(AssetId asset) {
		if (StringUtils.equals(asset == null ? null : asset.getType(), "Slots"))
			setType("slot");
		else
			setType("asset");
	}

	public String getType() {
		return type;
	}

	protected void setType(String type) {
		this.type = type;
	}

}
