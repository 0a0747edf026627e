/*
 * Stand-in for the asset API's attribute value (the host is not here): the values in one list. The
 * bytes of a text attribute are the JSON of a structured value (the column type JSON).
 */
package com.ralbevex.assetapi.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeTypeEnum;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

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
		if (data instanceof byte[] && type == AttributeTypeEnum.STRING)
			values = structured(json((byte[]) data), name);
		else if (data instanceof List)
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

	/** The values, the live list; a value that is a collection stands for its elements (in a new list). */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public List getDataAsList() {
		if (values.stream().noneMatch(v -> v instanceof Collection))
			return values;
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

	private static JsonNode json(byte[] bytes) {
		try {
			return new ObjectMapper().readTree(bytes);
		} catch (IOException e) {
			throw new IllegalArgumentException("Not a structured value", e);
		}
	}

	/**
	 * The values of a structured attribute: an attribute an element of an array, the map of the
	 * fields (as attributes) of an object, the text of any other value.
	 */
	private static List<Object> structured(JsonNode json, String name) {
		List<Object> values = new ArrayList<Object>();
		if (json.isArray()) {
			for (JsonNode element : json)
				values.add(new AttributeDataImpl(null, name, null, structured(element, name)));
		} else if (json.isObject()) {
			Map<String, AttributeData> fields = new LinkedHashMap<String, AttributeData>();
			json.fields().forEachRemaining(
					f -> fields.put(f.getKey(), new AttributeDataImpl(null, f.getKey(), null, structured(f.getValue(), f.getKey()))));
			values.add(fields);
		} else if (!json.isNull())
			values.add(json.asText());
		return values;
	}
}
