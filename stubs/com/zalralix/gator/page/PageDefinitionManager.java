/*
 * Stand-in for the host content server's manager of page definitions (the host is not here).
 */
package com.zalralix.gator.page;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.gator.common.BaseFlexDefManager;

public class PageDefinitionManager extends BaseFlexDefManager {

	public PageDefinitionManager(ICS ics, String type) {
		super(ics, type);
	}
}
