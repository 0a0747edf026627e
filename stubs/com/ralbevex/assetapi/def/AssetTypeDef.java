/*
 * Stand-in for the asset API's asset type definition (the host is not here): the attributes,
 * parent attributes and associations of an asset type and subtype.
 */
package com.ralbevex.assetapi.def;

import java.util.List;

public interface AssetTypeDef {

	/** Properties of the type as a whole. */
	interface Properties {
		boolean getIsFlexAsset();
	}

	String getName();

	String getSubtype();

	String getDescription();

	/** The attribute of that name; meta says whether to look among the meta-data attributes. */
	AttributeDef getAttributeDef(String name, boolean meta);

	List<AttributeDef> getAttributeDefs();

	List<AttributeDef> getParentDefs();

	List<AssetAssociationDef> getAssociations();

	Properties getProperties();
}
