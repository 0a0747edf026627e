/*
 * Stand-in for the host content server's saved searches (the host is not here).
 */
package com.zalralix.xcelerate.interfaces;

import com.zalralix.basic.interfaces.AssetException;

public interface ISaveSearchManager {

	ISaveSearch create() throws AssetException;

	/** The saved search of that id, or null. */
	ISaveSearch loadID(String id) throws AssetException;

	/** The user's saved searches and those shared, of the site. */
	ISaveSearch[] getAllSaveSearch(String user, long site) throws AssetException;

	/** Whether no other saved search of the user has the search's name. */
	boolean isNameValid(ISaveSearch search) throws AssetException;

	void save(ISaveSearch search) throws AssetException;

	void delete(String id) throws AssetException;
}
