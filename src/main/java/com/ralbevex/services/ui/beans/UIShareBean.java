/*
 * Plain mutable holder for a boolean status, an asset type description and a shared-sites string,
 * each exposed through a getter and setter with no checks or conversion.
 */
package com.ralbevex.services.ui.beans;

public class UIShareBean {

	private boolean status;
	private String assetTypeDescription;
	private String sharedSites;

	public boolean getStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public String getAssetTypeDescription() {
		return assetTypeDescription;
	}

	public void setAssetTypeDescription(String assetTypeDescription) {
		this.assetTypeDescription = assetTypeDescription;
	}

	public String getSharedSites() {
		return sharedSites;
	}

	public void setSharedSites(String sharedSites) {
		this.sharedSites = sharedSites;
	}

}
