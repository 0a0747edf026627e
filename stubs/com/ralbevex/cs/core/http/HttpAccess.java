/*
 * Stand-in for the host content server's HTTP client (the host is not here): the JDK's
 * HttpURLConnection to the configured host and port.
 */
package com.ralbevex.cs.core.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpAccess {

	private final HostConfig config;

	public HttpAccess(HostConfig config) {
		this.config = config;
	}

	/** Sends the request; an answer other than 2xx is an HttpAccessException. */
	public Response execute(Get get) throws HttpAccessException, IOException {
		URL url = get.url.startsWith("http") ? new URL(get.url)
				: new URL("http", config.host, config.port, get.url.startsWith("/") ? get.url : "/" + get.url);
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		int status = c.getResponseCode();
		if (status / 100 != 2) {
			c.disconnect();
			throw new HttpAccessException("HTTP " + status + " from " + url);
		}
		return new Response(c);
	}

	public void close() {
	}
}
