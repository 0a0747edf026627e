/*
 * Stand-in for the host content server's bookmark (the host is not here).
 */
package com.zalralix.xcelerate.activelist;

import com.zalralix.xcelerate.interfaces.IActiveItem;

public class ActiveItem implements IActiveItem {

	private String assetType;
	private long assetId;
	private String userId;
	private String date;

	public String getAssetType() {
		return assetType;
	}

	public void setAssetType(String type) {
		assetType = type;
	}

	public long getAssetID() {
		return assetId;
	}

	public void setAssetID(long id) {
		assetId = id;
	}

	public String getUserID() {
		return userId;
	}

	public void setUserID(String user) {
		userId = user;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
