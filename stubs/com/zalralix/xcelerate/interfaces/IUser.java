/*
 * Stand-in for the host content server's user (the host is not here).
 */
package com.zalralix.xcelerate.interfaces;

public interface IUser {

	String getID();

	String getLoginUserName();

	String getDisplayableUserName();

	/** The sites the user has a role in. */
	ISiteList getSites();

	IRoleList getSiteRoles(String site);
}
