/*
 * Converts between Java objects and JSON with Jackson. A shared ObjectMapper handles general
 * serialization and parsing through a Jsonizable. Two lenient helpers read asset ids from JSON as
 * AssetIdBean values and convert them through AssetUtil.toAssetId, returning null instead of
 * raising parse errors.
 */
package com.ralbevex.services.util;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.services.beans.AssetIdBean;
import com.ralbevex.ui.util.GenericUtil;

import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Helper class for marshaling data into/from JSON.
 * 
 */
public final class JsonUtil {
    /**
     * A single mapper is shared by toJson and fromJson; the asset id helpers create their own.
     */
    private final static ObjectMapper mapper = new ObjectMapper();

    private JsonUtil() {
    }

    public static <T> String toJson(T object) throws JsonGenerationException, JsonMappingException, IOException {
        return mapper.writeValueAsString(object);
    }

    /**
     * Empty input gives null without calling the jsonizer. Otherwise the text is parsed into a
     * tree and the jsonizer builds the object from it.
     */
    public static <T> T fromJson(String json, Jsonizable<T> jsonizer) throws JsonProcessingException, IOException {
        T object = null;
        if (!StringUtils.isEmpty(json)) {
            object = jsonizer.parse(mapper.readTree(json));
        }
        return object;
    }
    
	public static AssetId jsonToId(String json) throws Exception {
		AssetId id = null;
		if (StringUtils.isNotBlank(json)) {
			ObjectMapper mapper = new ObjectMapper();
			// Any parse or mapping failure yields null, so nothing reaches the declared throws
			// clause. A bean with a blank type or an id below 1 is not converted into an id.
			try {
				id = AssetUtil.toAssetId(mapper.readValue(json, AssetIdBean.class));
			} catch (Exception e) {
				id = null;
			}
		}
		return id;
	}

	public static List<AssetId> jsonToIdList(String json) throws Exception {
		List<AssetId> result = null;
		if (StringUtils.isNotBlank(json)) {
			try {
				// The TypeReference keeps the element type at runtime, so Jackson builds
				// AssetIdBean elements instead of generic maps.
				List<AssetIdBean> beans = new ObjectMapper().readValue(json, new TypeReference<List<AssetIdBean>>() {
				});
				result = GenericUtil.transformList(beans, new GenericUtil.Transformer<AssetIdBean, AssetId>() {
					public AssetId transform(AssetIdBean bean) {
						return AssetUtil.toAssetId(bean);
					}
				});
			} catch (Exception e) {
				// Blank input and malformed JSON both return null, never an empty list.
				result = null;
			}
		}
		return result;
	}
}
