/*
 * Holds one asset id together with a list of named attribute entries. It looks up an entry's data
 * by name. The list starts empty and can be replaced as a whole through the setter.
 */
package com.ralbevex.services.ui.beans;

import java.util.ArrayList;
import java.util.List;

public class InsiteData {

	private String assetId;

	List<InsiteAttributeData> attributeData = new ArrayList<InsiteAttributeData>();

	/**
	 * @return the assetId
	 */
	public String getAssetId() {
		return assetId;
	}

	/**
	 * @param assetId
	 *            the assetId to set
	 */
	public void setAssetId(String assetId) {
		this.assetId = assetId;
	}

	/**
	 * @return the attributeData
	 */
	public List<InsiteAttributeData> getAttributeData() {
		return attributeData;
	}

	/**
	 * @param attributeData
	 *            the attributeData to set
	 */
	public void setAttributeData(List<InsiteAttributeData> attributeData) {
		this.attributeData = attributeData;
	}

	/**
	 * Scans the list in order and returns the data of the first entry whose name equals the
	 * argument. A later entry with the same name is never reached, and null means no entry
	 * matched.
	 */
	public List<Object> getAttributeData(String attributeName) {
		for (InsiteAttributeData attributeData : getAttributeData()) {
			if (attributeData.getName().equals(attributeName)) {
				return attributeData.getData();
			}
		}
		return null;
	}
}
