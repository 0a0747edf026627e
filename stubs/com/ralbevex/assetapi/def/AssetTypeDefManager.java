/*
 * Stand-in for the asset API's type definition lookup (the host is not here).
 */
package com.ralbevex.assetapi.def;

import com.ralbevex.assetapi.common.AssetAccessException;

public interface AssetTypeDefManager {

	AssetTypeDef findByName(String type, String subtype) throws AssetAccessException;
}
