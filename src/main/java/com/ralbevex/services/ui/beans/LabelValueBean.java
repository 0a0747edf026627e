/*
 * A label and a value, and whether it is shown; a tooltip row of a search result, or a dashboard
 * component id and its column.
 */
package com.ralbevex.services.ui.beans;

public class LabelValueBean {

	private String label;
	private String value;
	private boolean visible;

	public LabelValueBean() {
	}

	public LabelValueBean(String label, String value) {
		this.label = label;
		this.value = value;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
