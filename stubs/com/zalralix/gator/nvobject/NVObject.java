/*
 * Stand-in for the host content server's name/value object (the host is not here): read from the
 * text form name=value&name=value, names and values URL-encoded.
 */
package com.zalralix.gator.nvobject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.zalralix.gator.interfaces.RepresentationException;

public class NVObject {

	private final Map<String, String> values = new HashMap<String, String>();

	public void setFromString(String text) throws RepresentationException {
		if (text == null)
			throw new RepresentationException("No name/value text");
		for (String pair : text.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			if (eq < 0)
				throw new RepresentationException("Not a name=value pair: " + pair);
			values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
					URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	public String getValue(String name) {
		return values.get(name);
	}
}
