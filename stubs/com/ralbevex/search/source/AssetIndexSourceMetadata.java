/*
 * Stand-in for the host search's description of an asset index (the host is not here).
 */
package com.ralbevex.search.source;

import com.ralbevex.cs.core.search.source.IndexSourceMetadata;

public interface AssetIndexSourceMetadata extends IndexSourceMetadata {

	enum AssetTypeIndexStatusEnum {
		ENABLED, PAUSED, DISABLED
	}

	AssetTypeIndexStatusEnum getAssetTypeIndexStatus(String assetType, String subtype);
}
