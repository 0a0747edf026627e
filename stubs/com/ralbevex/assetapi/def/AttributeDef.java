/*
 * Stand-in for the asset API's attribute definition (the host is not here).
 */
package com.ralbevex.assetapi.def;

public interface AttributeDef {

	String getName();

	String getDescription();

	void setDescription(String description);

	AttributeTypeEnum getType();

	boolean isMetaDataAttribute();

	boolean isDataMandatory();

	AttributeDefProperties getProperties();
}
