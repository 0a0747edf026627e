/*
 * RemotePost: a map posted to an HTTP endpoint on 127.0.0.1 and the map it answers.
 */
package com.ralbevex.security.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Starts a JDK HttpServer on the loopback address. Its /auth handler takes the form field payload
 * and the RemotePost.AUTHHEADER request header, and answers with both joined by a tab and
 * URL-encoded. The final assertion thus shows three things: securePost sends the map as payload,
 * it sends that header with the header's own name as its value, and it parses the answer back into
 * a map.
 */
class RemotePostTest {

	@Test
	void postsAMapAndReadsTheAnsweredMap() throws Exception {
		// Port 0 lets the system choose a free port, which is read back through getAddress to
		// build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/auth", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String asked = URLDecoder.decode(body.substring("payload=".length()), StandardCharsets.UTF_8);
			String header = exchange.getRequestHeaders().getFirst(RemotePost.AUTHHEADER);
			byte[] answer = URLEncoder.encode("asked=" + asked + "\tauth=" + header, StandardCharsets.UTF_8).getBytes();
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		try {
			Map<String, Object> answer = new RemotePost().securePost(
					"http://127.0.0.1:" + server.getAddress().getPort() + "/auth", Map.of("user", "admin"));
			assertEquals(Map.of("asked", "user=admin", "auth", RemotePost.AUTHHEADER), answer);
		} finally {
			server.stop(0);
		}
	}
}
