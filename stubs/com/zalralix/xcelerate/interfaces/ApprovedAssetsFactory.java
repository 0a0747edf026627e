/*
 * Stand-in for the host content server's approval records (the host is not here): rows of
 * ApprovedAssets per destination (state A approved, C changed since its approval). An asset is
 * blocked by the assets it needs published with it (rows of PublishDependencies) that are not
 * approved for the destination.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.CS.LocalICS;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

public class ApprovedAssetsFactory {

	public static IApprovedAssets make(final ICS ics) {
		return new IApprovedAssets() {
			public IList getBlockingAssets(long destinationId, String type, long id) {
				return LocalICS.sql(ics, "SELECT d.deptype AS assettype, d.depid AS assetid FROM PublishDependencies d "
						+ "WHERE d.assettype=? AND d.assetid=? AND NOT EXISTS (SELECT 1 FROM ApprovedAssets a WHERE "
						+ "a.targetid=? AND a.assettype=d.deptype AND a.assetid=d.depid AND a.state='A') "
						+ "ORDER BY d.deptype, d.depid", type, id, destinationId);
			}

			/** The asset changed: its approval for the destination no longer holds. */
			public void noteAssetCommitted(String destinationId, String type, long id, Integer version, String updated,
					boolean b) {
				LocalICS.sql(ics, "UPDATE ApprovedAssets SET state='C' WHERE targetid=? AND assettype=? AND assetid=?",
						Long.valueOf(destinationId), type, id);
			}
		};
	}
}
