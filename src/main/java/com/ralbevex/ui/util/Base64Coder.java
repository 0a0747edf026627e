/*
 * Base64 of UTF-8 text, for the in-context upload token.
 */
package com.ralbevex.ui.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class Base64Coder {

	private Base64Coder() {
	}

	public static String encodeString(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	public static String decodeString(String s) {
		return new String(Base64.getDecoder().decode(s), StandardCharsets.UTF_8);
	}
}
