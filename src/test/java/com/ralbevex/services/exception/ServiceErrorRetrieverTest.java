/*
 * Runs a JDK HttpServer on a free loopback port for each test. Its handler answers with "error
 * page for " plus the request query, with status 404 when the query contains "Missing" and 200
 * otherwise. One test checks that a 200 body is returned as is. The other checks that a 404 yields
 * text naming the URL.
 */
package com.ralbevex.services.exception;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/** Fetching an element's error page from the content server over HTTP. */
class ServiceErrorRetrieverTest {

	private HttpServer server;

	@BeforeEach
	void start() throws Exception {
		// Port 0 lets the system pick a free port, which each test reads back through
		// getAddress().getPort(). A backlog of 0 means the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/cs/ContentServer", exchange -> {
			byte[] body = ("error page for " + exchange.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8);
			// The 404 status comes from the query alone, so "pagename=Missing" fails while any
			// other page succeeds.
			int status = exchange.getRequestURI().getQuery().contains("Missing") ? 404 : 200;
			exchange.sendResponseHeaders(status, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	@AfterEach
	void stop() {
		// A delay of 0 stops the server at once, so the next test starts its own server on a new
		// port.
		server.stop(0);
	}

	@Test
	void fetchesThePage() {
		int port = server.getAddress().getPort();
		assertEquals("error page for pagename=Err/Show",
				ServiceErrorRetriever.getResultfromURL("/cs/ContentServer?pagename=Err/Show", "127.0.0.1", port));
	}

	@Test
	void aFailedCallGivesTheFailureText() {
		int port = server.getAddress().getPort();
		String url = "/cs/ContentServer?pagename=Missing";
		String result = ServiceErrorRetriever.getResultfromURL(url, "127.0.0.1", port);
		assertTrue(result.startsWith("Failure retrieving error message") && result.contains(url), result);
	}
}
