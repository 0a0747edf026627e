/*
 * Stand-in for the host content server's checked asset exception (the host is not here).
 */
package com.zalralix.basic.interfaces;

public class AssetException extends Exception {

	private static final long serialVersionUID = 1L;

	public AssetException(String message) {
		super(message);
	}
}
