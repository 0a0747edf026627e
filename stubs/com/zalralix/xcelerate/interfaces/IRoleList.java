/*
 * Stand-in for the host content server's role list (the host is not here).
 */
package com.zalralix.xcelerate.interfaces;

public interface IRoleList {

	String[] getRoles();

	boolean hasRole(String role);

	void addRoles(String[] roles);
}
