/*
 * Stand-in for the host content server's HTTP response (the host is not here): the JDK's
 * connection.
 */
package com.ralbevex.cs.core.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

public class Response {

	private final HttpURLConnection connection;

	Response(HttpURLConnection connection) {
		this.connection = connection;
	}

	/** The body, read as UTF-8. */
	public String getResponseBodyAsString() throws IOException {
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	public void close() {
		connection.disconnect();
	}
}
