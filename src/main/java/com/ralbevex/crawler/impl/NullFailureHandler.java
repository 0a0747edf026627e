/*
 * A FailureHandler that discards all failures and warnings. It always reports zero messages and
 * returns an immutable empty list.
 */
package com.ralbevex.crawler.impl;

import com.ralbevex.crawler.FailureHandler;
import com.ralbevex.crawler.url.ResourceURL;

import java.util.Collections;
import java.util.List;

public class NullFailureHandler implements FailureHandler {

	@Override
	public void markFailed(ResourceURL url, String reason) {

	}

	@Override
	public List<String> getMessages() {
		return Collections.emptyList();
	}

	@Override
	public int getNumberOfMessages() {
		return 0;
	}

	@Override
	public void markWarning(ResourceURL url, String reason) {

	}

}
