/*
 * Stand-in for the host's sign-in client (the sign-in service is not here): a session per
 * sign-in server URL.
 */
package com.ralbevex.wem.sso;

public class SSO {

	public static SSOSession getSSOSession(String url) throws SSOException {
		if (url == null || !url.matches("https?://.+")) {
			throw new SSOException("Not a sign-in server URL: " + url);
		}
		return new SSOSession(url);
	}

}
