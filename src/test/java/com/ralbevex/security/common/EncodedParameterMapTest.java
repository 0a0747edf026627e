/*
 * EncodedParameterMap: a parameter map sealed with the general key and opened again.
 */
package com.ralbevex.security.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.ralbevex.security.util.CreateDefaultCredentialStore;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Creates the default credential store first, then checks two things: encode does not show a
 * parameter value in its token, and decode gives back an equal map, including a value that holds
 * ?, = and & characters.
 */
class EncodedParameterMapTest {

	@Test
	void encodesAndDecodesAParameterMap() throws Exception {
		new CreateDefaultCredentialStore().createCredentialStore(true);
		Map<String, String> parameters = Map.of("user", "admin", "target", "/page?a=b&c=d");

		String token = EncodedParameterMap.encode(parameters);
		assertFalse(token.contains("admin"), token);
		assertEquals(parameters, EncodedParameterMap.decode(token));
	}
}
