/*
 * Stand-in for the asset API's attribute value (the host is not here): an attribute's values,
 * held in one live list.
 */
package com.ralbevex.assetapi.data;

import java.util.List;

import com.ralbevex.assetapi.def.AttributeDef;

public interface AttributeData {

	String getAttributeName();

	AttributeDef getAttributeDef();

	/** The first value, or null. */
	Object getData();

	/** Makes that the only value (the values, for a collection). */
	void setData(Object data);

	@SuppressWarnings("rawtypes")
	List getDataAsList();

	@SuppressWarnings("rawtypes")
	void setDataAsList(List data);

	void addData(Object data);
}
