/*
 * Stand-in for the host content server's list of assets being published (the host is not here).
 * Not played yet.
 */
package com.zalralix.xcelerate.publish;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;

public class AssetPublishList {

	private final ICS ics;

	public AssetPublishList(ICS ics) {
		this.ics = ics;
	}

	public boolean isBeingPublished(String type, long id) throws AssetException {
		throw new UnsupportedOperationException("not played by the stand-in");
	}
}
