/*
 * Stand-in for the host content server's bookmarks of the users (the host is not here).
 */
package com.zalralix.xcelerate.interfaces;

import com.zalralix.basic.interfaces.AssetException;

public interface IActiveList {

	/** The user's bookmark of the asset, or null. */
	IActiveItem find(String user, String type, long id) throws AssetException;

	void save(IActiveItem item) throws AssetException;

	/** The user's bookmarks of assets of the site, oldest first; the third argument is not used. */
	IActiveItem[] getUserList(String user, String site, String unused) throws AssetException;

	void deleteUserAsset(String user, long id) throws AssetException;
}
