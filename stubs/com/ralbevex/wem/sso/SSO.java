/*
 * Stand-in for the host's sign-in client (the sign-in service is not here): a session per
 * sign-in server URL, and the record of the tickets issued in this JVM.
 */
package com.ralbevex.wem.sso;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SSO {

	static final Set<String> ISSUED = ConcurrentHashMap.newKeySet();

	public static SSOSession getSSOSession(String url) throws SSOException {
		if (url == null || !url.matches("https?://.+")) {
			throw new SSOException("Not a sign-in server URL: " + url);
		}
		return new SSOSession(url);
	}

	/** Whether the ticket was issued by a session of this JVM. */
	public static boolean isIssued(String ticket) {
		return ticket != null && ISSUED.contains(ticket);
	}
}
