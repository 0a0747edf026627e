/*
 * A LinkExtractor that returns an immutable empty list for every resource, so no further URLs come
 * from it.
 */
package com.ralbevex.crawler.impl;

import com.ralbevex.crawler.LinkExtractor;
import com.ralbevex.crawler.WebResource;
import com.ralbevex.crawler.url.ResourceURL;

import java.util.Collections;
import java.util.List;

public class NullLinkExtractor implements LinkExtractor {

	@Override
	public List<ResourceURL> extract(WebResource resource) {
		return Collections.emptyList();
	}



}
