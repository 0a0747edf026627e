/*
 * Stand-in for the host content server's saved search (the host is not here).
 */
package com.zalralix.xcelerate.interfaces;

public interface ISaveSearch {

	String getID();

	String getCritName();

	void setcritName(String name);

	String getUserName();

	void setUserName(String user);

	void setAssetType(String type);

	/** "private" or "shared". */
	void setAcl(String acl);

	IRoleList getRoles();

	void setRoles(IRoleList roles);

	ISiteList getSites();

	void setSites(ISiteList sites);

	String geturlCritSTR();

	/** The criteria text and how it is kept (the host's storage kind, not needed here). */
	void seturlCritSTR(String criteria, String storage);

	String getpostPage();

	void setpostPage(String page);
}
