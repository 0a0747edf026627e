/*
 * Records a message against a web resource; close ends recording.
 */
package com.ralbevex.crawler;

public interface Auditor {

	public void log(WebResource resource, String message);

	public void close();
}
