/*
 * Stand-in for the host content server's REST bean of an asset's associations (the host is not
 * here).
 */
package com.ralbevex.rest.beans;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class Associations {
	@XmlElement(name = "association")
	private List<Association> associations = new ArrayList<Association>();

	public List<Association> getAssociations() {
		return associations;
	}
}
