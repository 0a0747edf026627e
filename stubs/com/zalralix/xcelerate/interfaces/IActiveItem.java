/*
 * Stand-in for the host content server's bookmark (active list item) (the host is not here).
 */
package com.zalralix.xcelerate.interfaces;

public interface IActiveItem {

	String getAssetType();

	void setAssetType(String type);

	long getAssetID();

	void setAssetID(long id);

	void setUserID(String user);

	/** When the item was made (yyyy-MM-dd HH:mm:ss.SSS). */
	String getDate();
}
