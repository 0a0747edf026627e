/*
 * Stand-in for the host content server's user directory (the host is not here).
 */
package com.zalralix.xcelerate.interfaces;

import com.zalralix.basic.interfaces.AssetException;

public interface IUserManager {

	/** The id of the user logged in to this page context. */
	String getLoginUserID() throws AssetException;

	IUser getUser(String id) throws AssetException;

	IUser getUserFromName(String name) throws AssetException;

	String getUserName(String id) throws AssetException;

	IRoleList getUserRoles(String id, String site) throws AssetException;

	/** The users that have one of the roles (separated by ',', any role when null) in the site. */
	IUser[] getUsers(String roles, String site) throws AssetException;
}
