/*
 * Management view of a crawl, implemented by Controller: counters and gauges to read, plus stop,
 * addWorker and removeWorker operations; the MBean suffix follows the JMX standard-MBean naming
 * pattern.
 */
package com.ralbevex.crawler;

import java.util.Date;

public interface ControllerMBean {

	public abstract int getWorkersSize();
	
	public abstract int getQueueSize();

	public abstract long getNumberOfResourcesDownloaded();

	public abstract long getNumberOfNetworkFailures();
	
	public abstract long getNumberOfFatalFailures();
	
	public abstract long getNumberOfHttpFailures();

	public abstract double getFailurePercentage();

	public abstract Date getStartTime();

	public abstract long getActiveWorkersSize();

	public abstract long getLinksDiscoveredSize();

	public abstract double getResourcesProcessedPerSecond();

	public abstract void stop();

	public abstract void addWorker();

	public abstract void removeWorker();

}
