/*
 * Carries the result of an asset copy back to the UI: the new asset, the asset it was copied from,
 * a refresh key string and a message. All four are held exactly as set, with no checks or
 * defaults.
 */
package com.ralbevex.services.ui.beans;

/**
 * Bean which provides the response from copying an asset.
 */
public class UIAssetCopyBean {

	private UIAssetBean asset;

	/**
	 * The source of the copy, kept beside the new asset in the field above; it stays null until
	 * setOriginalAsset is called.
	 */
	private UIAssetBean originalAsset;

	private String refreshKeys;

	private String message;

	/**
	 * @return the UIAssetBean
	 */
	public UIAssetBean getasset() {
		return asset;
	}

	/**
	 * @param asset
	 *            the asset to set
	 */
	public void setasset(UIAssetBean asset) {
		this.asset = asset;
	}

	/**
	 * @return the UIAssetBean
	 */
	public UIAssetBean getOriginalAsset() {
		return originalAsset;
	}

	/**
	 * @param asset
	 *            the original asset to set
	 */
	public void setOriginalAsset(UIAssetBean asset) {
		this.originalAsset = asset;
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
