/*
 * Collects failure and warning messages in one shared list and hands them to callers read-only.
 * Each message is a prefix, then the URI, then the reason.
 */
package com.ralbevex.crawler.impl;

import com.ralbevex.crawler.FailureHandler;
import com.ralbevex.crawler.url.ResourceURL;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DefaultFailureHandler implements FailureHandler {
	private static final String WARNING = "Warning: ";

	private static final String FAILED = "Failed: ";

	/**
	 * The list is synchronized so concurrent callers can add messages. Both kinds of message share
	 * it in arrival order.
	 */
	private final List<String> failures = Collections
			.synchronizedList(new ArrayList<String>());

	public void markFailed(ResourceURL url, String reason) {
		// The reason is appended directly after the URI with no separator, so it has to carry its
		// own leading space.
		failures.add(FAILED + url.getURI() + reason);
	}

	public List<String> getMessages() {
		// This is a read-only view, not a copy: messages added later show up in it, and iterating
		// it still needs the list's lock.
		return Collections.unmodifiableList(failures);
	}

	public int getNumberOfMessages() {
		return failures.size();
	}

	public void markWarning(ResourceURL url, String reason) {
		failures.add(WARNING + url.getURI() + reason);

	}

}
