/*
 * Asset id type that adds only a static JSON reader, which builds an id of this class from a JSON
 * object.
 */
package com.ralbevex.services.beans;

import com.fasterxml.jackson.databind.JsonNode;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.services.util.Jsonizable;

public final class AssetIdImpl extends com.zalralix.xcelerate.asset.AssetIdImpl {

    private static final long serialVersionUID = -1167114438289016114L;

    public static final Jsonizable<AssetId> jsonizer = new Jsonizable<AssetId>() {
        @Override
        public AssetId parse(JsonNode root) {
            // Reads "type" as text and "id" as a long; for example {"type":"Page","id":7} gives
            // the Page asset with id 7.
            return new AssetIdImpl(root.get("type").textValue(), root.get("id").longValue());           
        }
    };
    
    public AssetIdImpl(String assetType, long assetId) {
        super(assetType, assetId);
    }

}
