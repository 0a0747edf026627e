/*
 * Stand-in for the host content server's URL helpers (the host is not here).
 */
package com.ralbevex.cs.core.uri;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class Util {

	public static String decodeUTF8(String s) {
		return s == null ? null : URLDecoder.decode(s, StandardCharsets.UTF_8);
	}
}
