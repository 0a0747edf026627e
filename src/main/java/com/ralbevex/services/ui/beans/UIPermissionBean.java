/*
 * Records whether an action on one asset is permitted, together with messages that explain the
 * outcome. Built from an asset alone, it leaves permitted false and the message list empty. Built
 * from a PermissionBean, it takes over that bean's asset, flag and messages. Subclasses change the
 * state through the protected setters.
 */
package com.ralbevex.services.ui.beans;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.services.beans.asset.PermissionBean;

import java.util.ArrayList;
import java.util.List;

public class UIPermissionBean {
	protected ICS ics;
	protected boolean permitted;
	protected AssetId asset;
	protected List<String> messages;

	public UIPermissionBean(
		ICS ics,
		AssetId asset) {
		this.messages = new ArrayList<String>();
		this.ics = ics;
		setAsset(asset);
	}

	public UIPermissionBean(
		ICS ics,
		PermissionBean<?> permission) {
		this(ics, permission.getAsset());
		setPermitted(permission.isPermitted());
		// The messages are copied into this bean's own list, so later additions to this list do
		// not reach the source permission.
		this.messages.addAll(permission.getMessages());
	}

	/**
	 * Methods for property <b>permitted</b>.
	 */
	public boolean isPermitted() {
		return permitted;
	}

	protected void setPermitted(boolean permitted) {
		this.permitted = permitted;
	}

	/**
	 * Methods for property <b>asset</b>.
	 */
	public AssetId getAsset() {
		return asset;
	}

	protected void setAsset(AssetId asset) {
		this.asset = asset;
	}

	/**
	 * Methods for property <b>messages</b>.
	 */
	public List<String> getMessages() {
		return messages;
	}
}
