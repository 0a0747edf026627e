/*
 * Stand-in for the asset API's A/B test manager (the host is not here): removes a reference from
 * an A/B test asset.
 */
package com.ralbevex.assetapi.data;

import com.ralbevex.assetapi.common.AssetAccessException;

public interface ABTestAssetManager {

	boolean removeReferences(AssetId referenced, AssetId test) throws AssetAccessException;
}
