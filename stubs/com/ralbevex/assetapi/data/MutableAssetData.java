/*
 * Stand-in for the asset API's changeable asset data (the host is not here).
 */
package com.ralbevex.assetapi.data;

import java.util.List;

public interface MutableAssetData extends AssetData {

	void setParents(List<AssetId> parents);

	void addAssociation(String name, AssetId asset);

	void addAssociation(String name, List<AssetId> assets);

	void addAttributeData(AttributeData data);
}
