/*
 * Stand-in for the host's sign-in client error (the sign-in service is not here).
 */
package com.ralbevex.wem.sso;

public class SSOException extends Exception {

	private static final long serialVersionUID = 1L;

	public SSOException(String message) {
		super(message);
	}
}
