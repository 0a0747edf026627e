/*
 * Stand-in for the asset API's asset data (the host is not here): an asset's attribute values,
 * parents and associated assets, with its type definition.
 */
package com.ralbevex.assetapi.data;

import java.util.List;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.def.AssetTypeDef;

public interface AssetData {

	AssetId getAssetId();

	void setAssetId(AssetId id);

	AssetTypeDef getAssetTypeDef();

	List<AttributeData> getAttributeData();

	AttributeData getAttributeData(String name);

	/** The attribute of that name; meta says whether to look among the meta-data attributes. */
	AttributeData getAttributeData(String name, boolean meta);

	List<AssetId> getParents() throws AssetAccessException;

	AssetId getTreeNodeParentAssetId() throws AssetAccessException;

	List<AssetId> getImmediateParents() throws AssetAccessException;

	/** The live list of parents held in that parent attribute. */
	List<AssetId> getImmediateParents(String parentName) throws AssetAccessException;

	/** The live list of assets associated under that name. */
	List<AssetId> getAssociatedAssets(String name);
}
