/*
 * Stand-in for the host's real-time publishing status (the host is not here). Not played yet.
 */
package com.ralbevex.realtime.messaging;

import java.util.HashMap;
import java.util.List;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.realtime.DataException;

public class PubsessionStatusFacade {

	private final ICS ics;

	public PubsessionStatusFacade(ICS ics) {
		this.ics = ics;
	}

	/** Fills groups with the dependencies of each asset, keyed by "Type:id". */
	public void getPublishableAssetGroups(String destinationId, List<AssetId> assets, boolean b,
			HashMap<String, List<AssetId>> groups) throws DataException {
		throw new UnsupportedOperationException("not played by the stand-in");
	}
}
