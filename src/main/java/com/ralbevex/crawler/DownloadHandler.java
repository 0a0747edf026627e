/*
 * Callback for each downloaded WebResource; Controller passes one to every Worker.
 */
package com.ralbevex.crawler;

/**
 * Handles the actual WebResource download.
 * 
 * 
 */
public interface DownloadHandler {
	public void onDownload(WebResource resource);
}
