/*
 * Schedules crawl jobs for one virtual host, reports whether jobs are queued or running, and stops
 * a single job or the whole scheduler.
 */
package com.ralbevex.crawler.remote;

import com.ralbevex.crawler.ControllerMBean;
import com.ralbevex.crawler.remote.domain.Job;

public interface VirtualHostScheduler {

	Job schedule(String webroot, String startUrl);

	boolean isMoreScheduled();

	boolean isJobRunning();

	void stop(Job j);

	ControllerMBean getControllerStats();

	void shutdown();

}
