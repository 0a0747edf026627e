/*
 * Stand-in for the host content server's REST bean of an application enabled on a site (the host
 * is not here), with the roles that may use it.
 */
package com.ralbevex.rest.beans;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class ApplicationRoles {
	private String application;
	@XmlElement(name = "role")
	private List<String> roles = new ArrayList<String>();

	public String getApplication() {
		return application;
	}

	public void setApplication(String application) {
		this.application = application;
	}

	public List<String> getRoles() {
		return roles;
	}
}
