/*
 * Derives a file name string from a WebResource.
 */
package com.ralbevex.crawler;

public interface FilenameComposer {
	public String toFileName(final WebResource resource);
}
