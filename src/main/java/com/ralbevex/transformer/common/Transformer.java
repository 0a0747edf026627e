/*
 * Holds one transformer entry from the configuration: a name and a list of typed name-value
 * properties. Lookups scan the whole list each call; getProperty finds one entry by name, and
 * getImportOptions and getExportOptions build fresh maps from the entries whose type matches.
 */
package com.ralbevex.transformer.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.javatools.annotations.Exported;

/**
 * The data access object representing a transformer
 * 
 * 
 */
@Exported
public class Transformer {

	/**
	 * Name of the transformer
	 */
	private String name;
	/**
	 * Properties of the transformer
	 */
	private List<TransformerProperty> properties = new ArrayList<TransformerProperty>();

	/**
	 * GET method for name
	 * 
	 * @return
	 */
	public String getName() {
		return name;
	}

	/*
	 * SET METHOD FOR TRANSFORMER NAME
	 * 
	 * @PARAM NAME - TRANSFORMER NAME
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the last property whose name matches, ignoring case
	 * 
	 * @param name
	 * @return
	 */

	public TransformerProperty getProperty(String name) {
		TransformerProperty _property = null;
		// The loop never stops early, so the last match wins; properties "classname=A" then
		// "ClassName=B" give B.
		for (final TransformerProperty prop : properties) {
			// name is dereferenced here, so a null argument throws NullPointerException unless the
			// list is empty.
			if (name.equalsIgnoreCase(prop.getName())) {
				_property = prop;
			}
		}
		return _property;
	}

	public Map<String, Object> getExportOptions() {
		Map<String, Object> options = new HashMap<String, Object>();
		for (final TransformerProperty prop : properties) {
			// Type matching ignores case against "export".
			if (Constants.EXPORT.equalsIgnoreCase(prop.getType())) {

				// HashMap.put keeps the later value when two export properties share a name.
				options.put(prop.getName(), prop.getValue());

			}
		}
		return options;
		
	}

	public Map<String, Object> getImportOptions() {
		// A new map is built on every call, so changes to it do not reach the property list.
		Map<String, Object> options = new HashMap<String, Object>();
		for (final TransformerProperty prop : properties) {
			if (Constants.IMPORT.equalsIgnoreCase(prop.getType())) {

				options.put(prop.getName(), prop.getValue());

			}
		}
		return options;

	}

}
