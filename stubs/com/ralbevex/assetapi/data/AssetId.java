/*
 * Stand-in for the asset API's asset id (the host is not here): an asset type and a number.
 */
package com.ralbevex.assetapi.data;

import java.io.Serializable;

public interface AssetId extends Serializable {

	String getType();

	long getId();
}
