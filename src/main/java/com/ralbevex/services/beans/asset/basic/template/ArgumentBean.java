/*
 * A template argument: its name, description and the legal values (value to description).
 */
package com.ralbevex.services.beans.asset.basic.template;

import java.util.LinkedHashMap;
import java.util.Map;

import com.ralbevex.services.beans.BaseBean;

import oracle.javatools.annotations.Exported;

@Exported
public class ArgumentBean extends BaseBean {

	private static final long serialVersionUID = 1L;
	private String name;
	private String description;
	/**
	 * The LinkedHashMap keeps legal values in the order they were put; with no setter, callers
	 * fill it through getValues.
	 */
	private final Map<String, String> values = new LinkedHashMap<String, String>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns the live map, so changes to it change this bean.
	 */
	public Map<String, String> getValues() {
		return values;
	}
}
