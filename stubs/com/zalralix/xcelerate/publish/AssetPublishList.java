/*
 * Stand-in for the host content server's list of assets being published (the host is not here):
 * the assets (rows of PubSessionAssets) of publish sessions that are running.
 */
package com.zalralix.xcelerate.publish;

import COM.FutureTense.CS.LocalICS;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

public class AssetPublishList {

	private final ICS ics;

	public AssetPublishList(ICS ics) {
		this.ics = ics;
	}

	public boolean isBeingPublished(String type, long id) {
		IList l = LocalICS.sql(ics, "SELECT a.sessionid FROM PubSessionAssets a JOIN PubSession s ON s.id=a.sessionid "
				+ "WHERE a.assettype=? AND a.assetid=? AND s.status=1", type, id);
		return l != null && l.hasData();
	}
}
