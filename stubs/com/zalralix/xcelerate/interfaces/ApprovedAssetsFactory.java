/*
 * Stand-in for the host content server's approval records (the host is not here). Not played yet.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

public class ApprovedAssetsFactory {

	public static IApprovedAssets make(ICS ics) {
		return new IApprovedAssets() {
			public IList getBlockingAssets(long destinationId, String type, long id) {
				throw new UnsupportedOperationException("not played by the stand-in");
			}

			public void noteAssetCommitted(String destinationId, String type, long id, Integer version, String updated,
					boolean b) {
				throw new UnsupportedOperationException("not played by the stand-in");
			}
		};
	}
}
