/*
 * Handles each downloaded resource in a fixed order: optional progress output, then link
 * extraction into the resource, then byte and timing accounting and storage. The linkExtractor and
 * storage inherited from AbstractCrawler must be set before the first download.
 */
package com.ralbevex.crawler;

import com.ralbevex.crawler.url.ResourceURL;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Crawler extends AbstractCrawler {

	private static final Log log = LogFactory
	    .getLog("oracle.wcsites.sitecapture.Crawler");

	public Crawler() {
		this(false);
	}

	public Crawler(boolean verbose) {
		this.verbose = verbose;
	}

	public void onDownload(WebResource resource) {
		if (verbose) {
			doReportProgress(resource);
		}
		doCollectLinks(resource);
		doHandleResource(resource);
	}

	protected void doReportProgress(WebResource resource) {
		// Prints a dot per resource and, every 80 recorded values, a new line with the count and
		// mean download time; the count lags by one because doHandleResource records the current
		// resource afterwards.
		if (statistics.getN() > 0 && statistics.getN() % 80L == 0) {
			System.out.println();
			System.out.println(statistics.getN() + " " + statistics.getMean());
		} else {
			System.out.print('.');
		}
	}

	protected void doCollectLinks(WebResource resource) {
		List<ResourceURL> links = linkExtractor.extract(resource);
		resource.addURLs(links);
	}

	protected void doHandleResource(WebResource resource) {
		if (log.isDebugEnabled()) {
			log.debug(resource.getURL().getURI() + "downloaded in "
			    + resource.getDownloadTime() + "ms.");
		}
		totalBytes.addAndGet(resource.getResourceSize());
		statistics.addValue(resource.getDownloadTime());
		storage.store(resource);
	}
}
