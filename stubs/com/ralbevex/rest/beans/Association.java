/*
 * Stand-in for the host content server's REST bean of a named association (the host is not
 * here): the ids of the associated assets.
 */
package com.ralbevex.rest.beans;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class Association {
	private String name;
	@XmlElement(name = "associatedAsset")
	private List<String> associatedAssets = new ArrayList<String>();

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getAssociatedAssets() {
		return associatedAssets;
	}
}
