/*
 * Stand-in for the host content server's Base64 (the host is not here): the JDK's.
 */
package com.zalralix.basic.util;

public class Base64 {

	public static byte[] decode(String s) {
		return java.util.Base64.getMimeDecoder().decode(s);
	}
}
