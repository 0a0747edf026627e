/*
 * Stand-in for the host content server's REST bean of a site (the host is not here): the
 * applications enabled on it, with their roles.
 */
package com.ralbevex.rest.beans;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "site")
@XmlAccessorType(XmlAccessType.FIELD)
public class WemSiteBean {
	private String name;
	@XmlElement(name = "application")
	private List<ApplicationRoles> applications = new ArrayList<ApplicationRoles>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<ApplicationRoles> getApplications() {
		return applications;
	}
}
