/*
 * One typed name-value property of a registry transformer (type "import" or "export", compared
 * with Constants.IMPORT and EXPORT). XStream fills the fields by name.
 */
package com.ralbevex.transformer.common;

import oracle.javatools.annotations.Exported;

@Exported
public class TransformerProperty {

	private String name;

	private String value;

	private String type;

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getType() {
		return type;
	}
}
