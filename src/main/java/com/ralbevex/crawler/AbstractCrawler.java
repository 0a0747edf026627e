/*
 * Holds the state shared by crawler implementations: download-time statistics, a running byte
 * total, and the link extractor and storage they use.
 */
package com.ralbevex.crawler;

import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;
import org.apache.commons.math3.stat.descriptive.SynchronizedDescriptiveStatistics;

public class AbstractCrawler {

	/**
	 * The synchronized statistics wrapper and the atomic byte counter keep updates from concurrent
	 * callers consistent.
	 */
	protected final DescriptiveStatistics statistics = new SynchronizedDescriptiveStatistics();
	protected final AtomicLong totalBytes = new AtomicLong();
	protected LinkExtractor linkExtractor;
	protected Storage storage;
	protected boolean verbose = false;

	public LinkExtractor getLinkExtractor() {
		return linkExtractor;
	}

	public void setLinkExtractor(LinkExtractor linkExtractor) {
		this.linkExtractor = linkExtractor;
	}

	public DescriptiveStatistics getStatistics() {
		return statistics;
	}

	public long getTotalBytes() {
		return totalBytes.get();
	}

	public Storage getStorage() {
		return storage;
	}

	public void setStorage(Storage storage) {
		this.storage = storage;
	}

}
