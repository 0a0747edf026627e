/*
 * Turns a URL string into a URI string and reports input it cannot convert with
 * URISyntaxException.
 */
package com.ralbevex.crawler.remote.archive;

import java.net.URISyntaxException;

public interface URIFactory {
	String toURI(String url) throws URISyntaxException;
}
