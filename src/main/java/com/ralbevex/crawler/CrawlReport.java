/*
 * Formats the end-of-crawl summary text from values supplied through its setters: byte total,
 * elapsed seconds, failure counts, download-time statistics, HTTP status counts and failure
 * messages. toReport reads statistics, httpStatusCount and messages without null checks, so all
 * three must be set before it is called. Besides returning the report, toReport echoes the first
 * twenty messages to standard error.
 */
package com.ralbevex.crawler;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Map;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

public class CrawlReport {
	/**
	 * Line separator used in the report; it is not final, so it can be reassigned.
	 */
	static String END_LINE = "\n";
	static final int MILLIS = 1000;
	/**
	 * Binary units used by totalToHumanReadable.
	 */
	public static final long KB = 1024;
	public static final long MB = 1024 * KB;
	public static final long GB = 1024 * MB;

	private long totalBytes;
	private long secondsElapsed;
	private boolean stopped;
	private long numberOfResourcesDownloaded;
	private long numberOfNetworkFailures;
	private long numberOfFatalFailures;
	/**
	 * Printed in the report as the number of HTTP failures.
	 */
	private long numberOfMessages;
	/**
	 * Its count of values decides which status-code and hint sections appear in the report.
	 */
	private DescriptiveStatistics statistics;
	private Map<Integer, Long> httpStatusCount;
	private Collection<String> messages;
	private int numberOfDiscoveredLinks;

	public String toReport() {
		DecimalFormat format = new DecimalFormat("#.#");

		String tSize = totalToHumanReadable(this.totalBytes);

		StringBuilder b = new StringBuilder();
		if (stopped) {
			b.append("The crawler was stopped manually.\n\n");
		}
		b.append("The crawler downloaded " + getNumberOfResourcesDownloaded()
		    + " resources with total size of " + tSize + " in "
		    + secondsElapsed + " seconds.\n");
		// The division is done in double, so a secondsElapsed of zero yields an infinite or NaN
		// figure rather than an exception. Example: 125 resources in 40 seconds give 3.125, shown
		// as 3.1 by the #.# pattern.
		b.append("Resources per second is "
		    + format
		        .format((double) getNumberOfResourcesDownloaded() / secondsElapsed)
		    + ".\n");

		b.append("Number of network failures is " + getNumberOfNetworkFailures()
		    + ".\n");
		b.append("Number of fatal failures is " + getNumberOfFatalFailures()
		    + ".\n");
		b.append("Number of http failures is " + getNumberOfMessages() + ".\n");

		// Unlike the per-second rate above, zero downloads is caught here and printed as 0.
		b.append("Network failure rate: "
		    + (getNumberOfResourcesDownloaded() == 0 ? "0" : format
		        .format((double) (getNumberOfNetworkFailures()) / getNumberOfResourcesDownloaded())));
		b.append(".\n\n");

		// Status codes are listed only when at least one value reached the statistics, in the
		// map's own iteration order.
		if (getStatistics().getN() > 0) {

			b.append("Http status codes:\n");
			for (Map.Entry<Integer, Long> e : getHttpStatusCount().entrySet()) {
				b.append(e.getKey() + ": " + e.getValue() + ".\n");
			}
			b.append(END_LINE);
		}

		// No values means nothing succeeded; exactly one value suggests only the start URL came
		// back, so the hint points at link extraction.
		if (getStatistics().getN() == 0) {
			b.append(END_LINE);
			b.append("There were no resources downloaded succesfully. Is the start URL correct?\n");
		} else if (getStatistics().getN() == 1) {
			b.append(END_LINE);
			b.append("The start URL was downloaded but additional links could not be captured.");
			b.append("Please check the LinkExtractor inside CrawlerConfigurator.groovy and run the crawler again.\n");
		}
		// The incomplete-crawl warning appears when either fatal or HTTP failures were counted.
		if (getNumberOfFatalFailures() > 0 || getNumberOfMessages() > 0) {
			b.append(END_LINE);
			if (getNumberOfFatalFailures() > 0) {
				b.append(MessageFormat.format(
				    "A total of {0} fatal failure(s) were detected.\n",
				    getNumberOfFatalFailures()));
			}
			if (getNumberOfMessages() > 0) {
				b.append(MessageFormat.format(
				    "A total of {0} http failure(s) were detected.\n",
				    getNumberOfMessages()));
			}
			b.append("This crawl is most likely not complete. Please rerun the crawl and/or check the website that was crawled.\n");
			b.append("More detail on the failures will be in the 'crawler.log' file.\n\n");
		}

		b.append("Number of urls provided and discovered is "
		    + getNumberOfDiscoveredLinks());
		b.append(".\n");

		// Every message goes into the report, but only the first 20 go to standard error: the
		// post-increment compares the old count, so messages 1 to 20 are printed, and after the
		// 20th the follow-up note is printed even when no more messages exist.
		int c = 0;
		for (String link : getMessages()) {
			b.append(link);
			b.append(END_LINE);
			if (c++ < 20) {
				System.err.println(link);
			}
			if (c == 20) {
				System.err
				    .println("More failures found, please check in the report file.");
			}
		}

		return b.toString();
	}

	/**
	 * Thresholds are strict and the division truncates: exactly 1024 bytes gives "1024 bytes", and
	 * 1,600,000 bytes gives "1 Mb".
	 */
	protected String totalToHumanReadable(long total) {
		String tSize = "";
		if (total > GB) {
			tSize = (total / GB) + " Gb";
		} else if (total > MB) {
			tSize = (total / MB) + " Mb";
		} else if (total > KB) {
			tSize = (total / KB) + " Kb";
		} else {
			tSize = total + " bytes";
		}
		return tSize;
	}

	public long getTotalBytes() {
		return totalBytes;
	}

	public void setTotalBytes(long totalBytes) {
		this.totalBytes = totalBytes;
	}

	public boolean isStopped() {
		return stopped;
	}

	public void setStopped(boolean stopped) {
		this.stopped = stopped;
	}

	public long getNumberOfResourcesDownloaded() {
		return numberOfResourcesDownloaded;
	}

	public void setNumberOfResourcesDownloaded(long numberOfResourcesDownloaded) {
		this.numberOfResourcesDownloaded = numberOfResourcesDownloaded;
	}

	public long getNumberOfNetworkFailures() {
		return numberOfNetworkFailures;
	}

	public void setNumberOfNetworkFailures(long numberOfNetworkFailures) {
		this.numberOfNetworkFailures = numberOfNetworkFailures;
	}

	public long getNumberOfFatalFailures() {
		return numberOfFatalFailures;
	}

	public void setNumberOfFatalFailures(long numberOfFatalFailures) {
		this.numberOfFatalFailures = numberOfFatalFailures;
	}

	public long getNumberOfMessages() {
		return numberOfMessages;
	}

	public void setNumberOfMessages(long numberOfMessages) {
		this.numberOfMessages = numberOfMessages;
	}

	public DescriptiveStatistics getStatistics() {
		return statistics;
	}

	public void setStatistics(DescriptiveStatistics statistics) {
		this.statistics = statistics;
	}

	public Map<Integer, Long> getHttpStatusCount() {
		return httpStatusCount;
	}

	public void setHttpStatusCount(Map<Integer, Long> httpStatusCount) {
		this.httpStatusCount = httpStatusCount;
	}

	public Collection<String> getMessages() {
		return messages;
	}

	public void setMessages(Collection<String> messages) {
		this.messages = messages;
	}

	public long getSecondsElapsed() {
		return secondsElapsed;
	}

	public void setSecondsElapsed(long secondsElapsed) {
		this.secondsElapsed = secondsElapsed;
	}

	public void setNumberOfDiscoveredLinks(int numberOfDiscoveredLinks) {
		this.numberOfDiscoveredLinks = numberOfDiscoveredLinks;
	}

	public int getNumberOfDiscoveredLinks() {
		return numberOfDiscoveredLinks;
	}

}
