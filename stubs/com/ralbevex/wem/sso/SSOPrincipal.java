/*
 * Stand-in for the host's signed-in principal (the sign-in service is not here): a user name and
 * the attributes the sign-in gave, such as "roles".
 */
package com.ralbevex.wem.sso;

import java.io.Serializable;
import java.util.Map;

public class SSOPrincipal implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final Map<String, Object> attributes;

	public SSOPrincipal(String name, Map<String, Object> attributes) {
		this.name = name;
		this.attributes = attributes;
	}

	public String getName() {
		return name;
	}

	public Object getAttribute(String key) {
		return attributes.get(key);
	}
}
