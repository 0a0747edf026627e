/*
 * Manages virtual hosts and their crawl jobs. It creates, changes, lists and deletes hosts;
 * schedules, lists, stops and deletes jobs; checks for queued or running work; and reads a running
 * job's statistics.
 */
package com.ralbevex.crawler.remote;

import com.ralbevex.crawler.ControllerMBean;
import com.ralbevex.crawler.remote.domain.Job;
import com.ralbevex.crawler.remote.domain.VirtualHost;

import java.io.InputStream;
import java.util.Collection;

public interface VirtualHostService {

	boolean isMoreScheduled(VirtualHost v);

	boolean isJobRunning(VirtualHost v);

	Job scheduleJob(VirtualHost vh, String startUrl, String username);

	Collection<Job> listJobs(VirtualHost v);

	Collection<VirtualHost> getAllVirtualHosts();

	VirtualHost getVirtualHost(final String virtualHost);

	Job getJob(final long jobId);

	void stopJob(Job j);

	boolean deleteJob(long jobId);

	ControllerMBean getControllerStats(Job j);

	boolean deleteVirtualHost(VirtualHost v);

	/**
	 * The filter arrives as a stream together with its file name.
	 */
	VirtualHost createVirtualHost(final String name, final String startUrl, final InputStream filter,
			final String filterFilename);

	void modifyVirtualHost(VirtualHost v, final String name, final String startUrl);

	/**
	 * Start a crawl for the given job.
	 * 
	 * @param jobname
	 *            string containing the name of the job.
	 */
	void startStaticCrawl(final String jobname);

}
