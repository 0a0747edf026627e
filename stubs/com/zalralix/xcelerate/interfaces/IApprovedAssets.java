/*
 * Stand-in for the host content server's approval records (the host is not here).
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;

public interface IApprovedAssets {

	/** The assets (columns assettype, assetid) that keep the asset from being published. */
	IList getBlockingAssets(long destinationId, String type, long id) throws AssetException;

	void noteAssetCommitted(String destinationId, String type, long id, Integer version, String updated, boolean b)
			throws AssetException;
}
