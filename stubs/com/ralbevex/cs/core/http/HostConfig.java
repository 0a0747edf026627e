/*
 * Stand-in for the host content server's HTTP client settings (the host is not here): the host
 * and port requests go to.
 */
package com.ralbevex.cs.core.http;

public class HostConfig {

	final String host;
	final int port;

	public HostConfig(String host, int port) {
		this.host = host;
		this.port = port;
	}
}
