/*
 * Stand-in for the asset API's association definition (the host is not here): a named link to
 * assets of the legal child types.
 */
package com.ralbevex.assetapi.def;

import java.util.List;

public interface AssetAssociationDef {

	String getName();

	List<String> getLegalChildAssetTypes();
}
