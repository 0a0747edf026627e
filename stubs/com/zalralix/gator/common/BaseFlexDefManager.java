/*
 * Stand-in for the host content server's manager of a flex definition type (the host is not
 * here).
 */
package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;

public class BaseFlexDefManager extends BaseFlexManager {

	public BaseFlexDefManager(ICS ics, String type) {
		super(ics, type);
	}

	/** The id of the definition of that name, or null. */
	public String loadType(String name) throws AssetException {
		return first("id", "SELECT id FROM " + type + " WHERE name=? AND (status IS NULL OR status<>'VO')", name);
	}
}
