/*
 * Stand-in for the host content server's REST bean of one asset (the host is not here): name,
 * description, attributes, associations and the sites it is published to.
 */
package com.ralbevex.rest.beans;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "asset")
@XmlAccessorType(XmlAccessType.FIELD)
public class AssetBean {
	private String id;
	private String name;
	private String description;
	@XmlElement(name = "attribute")
	private List<Attribute> attributes = new ArrayList<Attribute>();
	private Associations associations;
	@XmlElement(name = "publist")
	private List<String> publists = new ArrayList<String>();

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

	public void setDescription(String description) {
		this.description = description;
	}

	public List<Attribute> getAttributes() {
		return attributes;
	}

	public void setAssociations(Associations associations) {
		this.associations = associations;
	}

	public List<String> getPublists() {
		return publists;
	}
}
