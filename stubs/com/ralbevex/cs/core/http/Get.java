/*
 * Stand-in for the host content server's HTTP GET request (the host is not here).
 */
package com.ralbevex.cs.core.http;

public class Get {

	String url;

	/** The path (with query) on the configured host, or a whole http URL. */
	public void setUrl(String url) {
		this.url = url;
	}
}
