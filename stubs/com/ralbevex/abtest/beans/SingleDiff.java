/*
 * Stand-in for the host A/B test API's changed field value of one asset (the host is not here), kept as JSON in the
 * test asset.
 */
package com.ralbevex.abtest.beans;

public class SingleDiff {

	private String parentType;
	private String parentId;
	private String parentField;
	private String[] values;
	private String valueType;

	public String getParentType() {
		return parentType;
	}

	public void setParentType(String parentType) {
		this.parentType = parentType;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getParentField() {
		return parentField;
	}

	public void setParentField(String parentField) {
		this.parentField = parentField;
	}

	public String[] getValues() {
		return values;
	}

	public void setValues(String[] values) {
		this.values = values;
	}

	public String getValueType() {
		return valueType;
	}

	public void setValueType(String valueType) {
		this.valueType = valueType;
	}
}
