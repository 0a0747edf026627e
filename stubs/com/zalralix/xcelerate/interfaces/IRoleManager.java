/*
 * Stand-in for the host content server's role directory (the host is not here).
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;

public interface IRoleManager {

	/** All roles, in the column aclname. */
	IList getRoleNames() throws AssetException;
}
