/*
 * Adapts a Crawler to the DownloadHandler interface by passing each downloaded resource straight
 * on to the delegate crawler.
 */
package com.ralbevex.crawler.impl;

import com.ralbevex.crawler.Crawler;
import com.ralbevex.crawler.DownloadHandler;
import com.ralbevex.crawler.WebResource;

public class CrawlerDownloadHandlder implements DownloadHandler {

	private Crawler delegate;

	@Override
	public void onDownload(WebResource resource) {
		// The delegate must be set through setDelegate before the first download arrives, because
		// this call is not guarded.
		delegate.onDownload(resource);
	}

	/**
	 * @param delegate
	 *            the crawler that downloaded resources are passed on to
	 */
	public void setDelegate(Crawler delegate) {
		this.delegate = delegate;
	}

	/**
	 * @return the delegate
	 */
	public Crawler getDelegate() {
		return delegate;
	}
}
