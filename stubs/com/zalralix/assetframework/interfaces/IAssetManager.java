/*
 * Stand-in for the host content server's manager of one asset type (the host is not here).
 */
package com.zalralix.assetframework.interfaces;

import com.zalralix.basic.interfaces.AssetException;

public interface IAssetManager {

	String getSubtypeOfAsset(String id) throws AssetException;
}
