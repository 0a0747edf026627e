/*
 * Exposes a crawl's controller through the Stoppable and statistics interface. Every counter, rate
 * and worker call reads the controller from the wrapped Executor at the time of the call, so the
 * results track the live crawl. Only the start time and start URI are kept here. The class is
 * abstract and does not define run, so a subclass supplies how the crawl is started.
 */
package com.ralbevex.crawler.remote;

import com.ralbevex.crawler.Controller;
import com.ralbevex.crawler.CrawlReport;
import com.ralbevex.crawler.DownloadHandler;

import java.util.Date;
import java.util.Map;

/**
 * Wrapper around an Executor.
 *
 */
public abstract class ExecutorStoppable implements Stoppable<CrawlReport> {

	private final Executor executor;
	private final Date startTime;
	private String startUri;

	public ExecutorStoppable(final Executor executor, final Date startTime, String startUri) {
		super();
		this.executor = executor;
		this.startTime = startTime;
		this.startUri = startUri;
	}

	@Override
	public void stop() {
		getController().stop();
	}

	/**
	 * Looked up on every call rather than cached, so a controller later set on the Executor is the
	 * one used.
	 */
	private Controller getController() {
		return executor.getController();
	}

	public boolean isFinished() {
		return getController().isFinished();
	}

	public boolean isStopped() {
		return getController().isStopped();
	}

	public int getWorkersSize() {
		return getController().getWorkersSize();
	}

	public int getQueueSize() {
		return getController().getQueueSize();
	}

	public int getMaxLinks() {
		return getController().getMaxLinks();
	}

	public double getMaxFailureRate() {
		return getController().getMaxFailureRate();
	}

	public long getNumberOfResourcesDownloaded() {
		return getController().getNumberOfResourcesDownloaded();
	}

	public long getNumberOfNetworkFailures() {
		return getController().getNumberOfNetworkFailures();
	}

	public long getNumberOfHttpFailures() {
		return getController().getNumberOfHttpFailures();
	}

	public Date getStartTime() {
		// Returns a copy, so callers cannot change the stored start time through the returned
		// Date.
		return (Date) startTime.clone();
	}

	public long getActiveWorkersSize() {
		return getController().getActiveWorkersSize();
	}

	public long getLinksDiscoveredSize() {
		return getController().getLinksDiscoveredSize();
	}

	public double getFailurePercentage() {
		return getController().getFailurePercentage();
	}

	public double getResourcesProcessedPerSecond() {
		return getController().getResourcesProcessedPerSecond();
	}

	public DownloadHandler getDownLoadHandler() {
		return getController().getDownLoadHandler();
	}

	public Map<Integer, Long> getHttpStatusCounts() {
		return getController().getHttpStatusCounts();
	}

	public long getNumberOfFatalFailures() {
		return getController().getNumberOfFatalFailures();
	}

	/**
	 * Worker changes go to the controller while the crawl is running.
	 */
	public void addWorker() {
		getController().addWorker();
	}

	public void removeWorker() {
		getController().removeWorker();
	}

	public String getStartUri() {
		return startUri;
	}
}
