/*
 * Stand-in for the asset API's attribute value (the host is not here): the values in one list.
 */
package com.ralbevex.assetapi.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeTypeEnum;

public class AttributeDataImpl implements AttributeData {

	private final AttributeDef def;
	private final String name;
	@SuppressWarnings("rawtypes")
	private List values = new ArrayList<Object>();

	/** A list as data becomes the values; any other data the one value. */
	@SuppressWarnings("rawtypes")
	public AttributeDataImpl(AttributeDef def, String name, AttributeTypeEnum type, Object data) {
		this.def = def;
		this.name = name;
		if (data instanceof List)
			values = (List) data;
		else if (data != null)
			addData(data);
	}

	public String getAttributeName() {
		return name;
	}

	public AttributeDef getAttributeDef() {
		return def;
	}

	public Object getData() {
		return values.isEmpty() ? null : values.get(0);
	}

	public void setData(Object data) {
		values = new ArrayList<Object>();
		if (data != null)
			addData(data);
	}

	/** The values; a value that is a collection stands for its elements. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public List getDataAsList() {
		List<Object> list = new ArrayList<Object>();
		for (Object value : values) {
			if (value instanceof Collection)
				list.addAll((Collection<?>) value);
			else
				list.add(value);
		}
		return list;
	}

	@SuppressWarnings("rawtypes")
	public void setDataAsList(List data) {
		values = data;
	}

	@SuppressWarnings("unchecked")
	public void addData(Object data) {
		values.add(data);
	}
}
