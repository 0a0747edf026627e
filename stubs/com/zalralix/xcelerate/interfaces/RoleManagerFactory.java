/*
 * Stand-in for the host content server's role directory (the host is not here): the rows of
 * SystemRoles.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.CS.LocalICS;
import COM.FutureTense.Interfaces.ICS;

public class RoleManagerFactory {

	public static IRoleManager make(final ICS ics) {
		return () -> LocalICS.sql(ics, "SELECT aclname FROM SystemRoles ORDER BY aclname");
	}
}
