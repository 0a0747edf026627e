/*
 * Stand-in for the host's sign-in assertion (the sign-in service is not here) that the host's
 * sign-in filter keeps in the session under "assertion": the principal and its attributes.
 */
package com.ralbevex.wem.sso;

import java.io.Serializable;

public class SSOAssertion implements Serializable {

	private static final long serialVersionUID = 1L;

	private final SSOPrincipal principal;

	public SSOAssertion(SSOPrincipal principal) {
		this.principal = principal;
	}

	public SSOPrincipal getPrincipal() {
		return principal;
	}

	public Object getAttribute(String key) {
		return principal.getAttribute(key);
	}
}
