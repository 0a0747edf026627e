/*
 * Stand-in for the asset API's checked exception thrown when a read of site data fails (the host is not here).
 */
package com.ralbevex.assetapi.common;

public class SiteAccessException extends Exception {

	private static final long serialVersionUID = 1L;

	public SiteAccessException(String message) {
		super(message);
	}

	public SiteAccessException(Throwable cause) {
		super(cause);
	}
}
