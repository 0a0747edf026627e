/*
 * A URI to crawl, with the link depth it was found at and the number of times its download has
 * been tried. Two ResourceURLs are equal when their URIs are.
 */
package com.ralbevex.crawler.url;

import java.net.URI;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

public class ResourceURL {

	private final URI uri;

	private final int depth;

	private final AtomicInteger tries = new AtomicInteger();

	public ResourceURL(URI uri, int depth) {
		this.uri = uri;
		this.depth = depth;
	}

	public URI getURI() {
		return uri;
	}

	public int getDepth() {
		return depth;
	}

	/**
	 * @return the number of tries after this one is counted
	 */
	public int incrementTries() {
		return tries.incrementAndGet();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ResourceURL && Objects.equals(uri, ((ResourceURL) o).uri);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(uri);
	}

	@Override
	public String toString() {
		return String.valueOf(uri);
	}
}
