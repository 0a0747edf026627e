/*
 * Stand-in for the host content server's HTTP client failure (the host is not here).
 */
package com.ralbevex.cs.core.http;

public class HttpAccessException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpAccessException(String message) {
		super(message);
	}
}
