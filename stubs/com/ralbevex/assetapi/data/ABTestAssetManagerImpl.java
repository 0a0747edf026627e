/*
 * Stand-in for the asset API's A/B test manager (the host is not here): the assets an A/B test
 * refers to are rows of the table WCS_ABTest_Ref.
 */
package com.ralbevex.assetapi.data;

import COM.FutureTense.CS.LocalICS;
import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.common.AssetAccessException;

public class ABTestAssetManagerImpl implements ABTestAssetManager {

	private final ICS ics;

	public ABTestAssetManagerImpl(ICS ics) {
		this.ics = ics;
	}

	/** Removes the test's reference to the asset; true when the test referred to it. */
	public boolean removeReferences(AssetId referenced, AssetId test) throws AssetAccessException {
		LocalICS.sql(ics, "DELETE FROM WCS_ABTest_Ref WHERE ownerid=? AND assetid=? AND assettype=?", test.getId(),
				referenced.getId(), referenced.getType());
		if (ics.GetErrno() == LocalICS.SQL_ERROR)
			throw new AssetAccessException(ics.GetVar("errdetail1"));
		return ics.GetErrno() == 0;
	}
}
