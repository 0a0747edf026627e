/*
 * Stand-in for the host content server's page context factory (the host is not here): a new
 * LocalICS, sharing the database and handler registries with the others.
 */
package COM.FutureTense.CS;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Servlet.ServletRequest;

public class Factory {

	public static ICS newCS() throws Exception {
		return new LocalICS();
	}

	/** A context for that request, with its parameters as variables. */
	public static ICS newCS(ServletRequest request) throws Exception {
		return new LocalICS(request);
	}
}
