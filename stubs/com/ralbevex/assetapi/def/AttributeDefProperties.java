/*
 * Stand-in for the asset API's attribute definition properties (the host is not here): how many
 * values an attribute takes, its default, the asset type of an asset-valued attribute and the
 * attribute's id.
 */
package com.ralbevex.assetapi.def;

public interface AttributeDefProperties {

	enum ValueCount {
		SINGLE, SINGLEUNIQUE, MULTIPLE
	}

	ValueCount getValueCount();

	Object getDefaultValue();

	String getAssetType();

	long getAttributeId();
}
