/*
 * Stand-in for the asset API's asset store (the host is not here).
 */
package com.ralbevex.assetapi.data;

import java.util.List;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.query.Query;

public interface AssetDataManager {

	Iterable<AssetData> read(Query query) throws AssetAccessException;

	Iterable<AssetData> read(List<AssetId> ids) throws AssetAccessException;

	AssetData readAttributes(AssetId id, List<String> attributes) throws AssetAccessException;

	void insert(List<AssetData> assets) throws AssetAccessException;

	void update(List<AssetData> assets, boolean all) throws AssetAccessException;

	AttributeData newAttributeData(String attribute, String type, String subtype);
}
