/*
 * Stand-in for the host A/B test API's key of a diff or slot to drop (asset type, id and field or slot name) (the host is not here), kept as JSON in the
 * test asset.
 */
package com.ralbevex.abtest.beans;

public class SingleItemKey {

	private String type;
	private String id;
	private String name;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
