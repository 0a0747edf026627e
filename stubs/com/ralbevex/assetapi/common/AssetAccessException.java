/*
 * Stand-in for the asset API's checked exception thrown when a read or write of asset data fails (the host is not here).
 */
package com.ralbevex.assetapi.common;

public class AssetAccessException extends Exception {

	private static final long serialVersionUID = 1L;

	public AssetAccessException(String message) {
		super(message);
	}

	public AssetAccessException(Throwable cause) {
		super(cause);
	}
}
