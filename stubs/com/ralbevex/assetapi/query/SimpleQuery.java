/*
 * Stand-in for the asset API's query of one asset type by one condition (the host is not here).
 */
package com.ralbevex.assetapi.query;

import java.util.List;

public class SimpleQuery implements Query {

	private final String type;
	private final String subtype;
	private final Condition condition;
	private final List<String> attributes;
	private final Properties properties = new Properties();

	public SimpleQuery(String type, String subtype, Condition condition, List<String> attributes) {
		this.type = type;
		this.subtype = subtype;
		this.condition = condition;
		this.attributes = attributes;
	}

	public String getType() {
		return type;
	}

	public String getSubtype() {
		return subtype;
	}

	public Condition getCondition() {
		return condition;
	}

	public List<String> getAttributeNames() {
		return attributes;
	}

	public Properties getProperties() {
		return properties;
	}
}
