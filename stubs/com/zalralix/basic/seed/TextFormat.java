/*
 * Stand-in for the host content server's text formatting (the host is not here): HTML escaping.
 */
package com.zalralix.basic.seed;

public class TextFormat {

	public static String EncodeString(String s) {
		if (s == null)
			return null;
		StringBuilder b = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
			case '<':
				b.append("&lt;");
				break;
			case '>':
				b.append("&gt;");
				break;
			case '&':
				b.append("&amp;");
				break;
			case '"':
				b.append("&quot;");
				break;
			case '\'':
				b.append("&#39;");
				break;
			default:
				b.append(c);
			}
		}
		return b.toString();
	}
}
