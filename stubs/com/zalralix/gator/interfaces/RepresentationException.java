/*
 * Stand-in for the host content server's checked exception of name/value text conversion (the
 * host is not here).
 */
package com.zalralix.gator.interfaces;

public class RepresentationException extends Exception {

	private static final long serialVersionUID = 1L;

	public RepresentationException(String message) {
		super(message);
	}
}
