/*
 * Stand-in for the host content server's manager of a flex parent type (the host is not here):
 * the children of a parent are the rows of FlexGroupChildren.
 */
package com.zalralix.gator.flexgroups;

import COM.FutureTense.CS.LocalICS;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.gator.common.BaseFlexManager;

public class FlexGroupManager extends BaseFlexManager {

	public FlexGroupManager(ICS ics, String type) {
		super(ics, type);
	}

	/** The children (columns assetid, assettype) of the parent in the site. */
	public IList getImmediateChildren(String site, String parentId) {
		return LocalICS.sql(ics, "SELECT c.assetid, c.assettype FROM FlexGroupChildren c, AssetPublication p "
				+ "WHERE c.parentid=? AND p.assetid=c.assetid AND p.assettype=c.assettype AND p.pubid=?",
				Long.valueOf(parentId), Long.valueOf(site));
	}
}
