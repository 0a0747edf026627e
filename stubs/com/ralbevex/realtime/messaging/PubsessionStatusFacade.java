/*
 * Stand-in for the host's publishing status (the host is not here): the publishable group of an
 * asset is what it needs published with it, the rows of PublishDependencies followed to the end.
 */
package com.ralbevex.realtime.messaging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import COM.FutureTense.CS.LocalICS;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.realtime.DataException;
import com.zalralix.xcelerate.asset.AssetIdImpl;

public class PubsessionStatusFacade {

	private final ICS ics;

	public PubsessionStatusFacade(ICS ics) {
		this.ics = ics;
	}

	/** Fills groups with the dependencies of each asset, keyed by "Type:id". */
	public void getPublishableAssetGroups(String destinationId, List<AssetId> assets, boolean b,
			HashMap<String, List<AssetId>> groups) throws DataException {
		for (AssetId asset : assets) {
			List<AssetId> deps = new ArrayList<AssetId>();
			for (int next = -1; next < deps.size(); next++) {
				AssetId a = next < 0 ? asset : deps.get(next);
				IList rows = LocalICS.sql(ics, "SELECT deptype, depid FROM PublishDependencies WHERE assettype=? AND assetid=? "
						+ "ORDER BY deptype, depid", a.getType(), a.getId());
				List<String> ids = LocalICS.column(rows, "depid");
				for (int i = 0; i < ids.size(); i++) {
					AssetId d = new AssetIdImpl(LocalICS.column(rows, "deptype").get(i), Long.parseLong(ids.get(i)));
					if (!d.equals(asset) && !deps.contains(d))
						deps.add(d);
				}
			}
			groups.put(asset.toString(), deps);
		}
	}
}
