/*
 * Stand-in for the host content server's role list (the host is not here): role names in order,
 * each once.
 */
package com.zalralix.xcelerate.common;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import com.zalralix.xcelerate.interfaces.IRoleList;

public class RoleList implements IRoleList {

	private final Set<String> roles = new LinkedHashSet<String>();

	public String[] getRoles() {
		return roles.toArray(new String[0]);
	}

	public boolean hasRole(String role) {
		return roles.contains(role);
	}

	public void addRoles(String[] more) {
		roles.addAll(Arrays.asList(more));
	}
}
