/*
 * Stand-in for the host's sign-in client session (the sign-in service is not here): hands out
 * multitickets, one new random ticket per call, for the host REST stand-in.
 */
package com.ralbevex.wem.sso;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class SSOSession {

	private final String url;

	SSOSession(String url) {
		this.url = url;
	}

	public String getMultiTicket(String user, String password) throws SSOException {
		if (StringUtils.isAnyBlank(user, password)) {
			throw new SSOException("No user name or password for the sign-in at " + url);
		}
		return "ST-" + UUID.randomUUID();
	}
}
