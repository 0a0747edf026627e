/*
 * Stand-in for the host content server's asset type registry (the host is not here).
 */
package com.zalralix.assetframework.interfaces;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;

public interface IAssetTypeManager {

	/** The manager of the type, or null for an unknown type. */
	IAssetManager locateAssetManager(String type) throws AssetException;

	/** The type's registry row (columns assettype, description, classname, ...). */
	IList getAsset(String type);
}
