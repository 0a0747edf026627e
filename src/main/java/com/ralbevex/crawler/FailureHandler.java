/*
 * Collects failure and warning messages per URL and returns them with their count.
 */
package com.ralbevex.crawler;

import com.ralbevex.crawler.url.ResourceURL;

import java.util.List;

public interface FailureHandler {
	public void markFailed(ResourceURL url, String message);

	public void markWarning(ResourceURL url, String message);
	
	public List<String> getMessages();
	
	public int getNumberOfMessages();
}
