/*
 * Carries the result of creating an asset back to the UI: the created asset's bean, a refresh key
 * string and a message. Each is stored exactly as passed, with no validation or defaults.
 */
package com.ralbevex.services.ui.beans;

/**
 * Bean which provides the response from creating an asset.
 */
public class UIAssetCreateBean {

	private UIAssetBean asset;

	/**
	 * Stays null until setRefreshKeys is called; nothing in this class fills it in.
	 */
	private String refreshKeys;

	private String message;

	/**
	 * @return the UIAssetBean
	 */
	public UIAssetBean getAsset() {
		return asset;
	}

	/**
	 * @param asset
	 *            the asset to set
	 */
	public void setAsset(UIAssetBean asset) {
		this.asset = asset;
	}

	/**
	 * @return refreshKeys
	 */
	public String getRefreshKeys() {
		return refreshKeys;
	}

	/**
	 * @param refreshKeys
	 *            the refresh keys to set
	 */
	public void setRefreshKeys(String refreshKeys) {
		this.refreshKeys = refreshKeys;
	}

	/**
	 * @return message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @param message
	 *            the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}
}
