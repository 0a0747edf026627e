/*
 * Presents one VirtualHost to the views, with its jobs, schedules and archives collected under it.
 * Name, description and home directory are read from the wrapped host. The running flags, the
 * links, the configuration text and the breadcrumb are plain properties that the builder sets. The
 * three child collections are created with the object and only ever grow through the add methods
 * and setJobs. Their getters hand out the live lists, so callers see, and can change, the same
 * contents.
 */
package com.ralbevex.crawler.remote.resources;

import com.ralbevex.crawler.remote.domain.VirtualHost;

import java.io.File;
import java.util.Collection;
import java.util.LinkedList;

import org.springframework.util.Assert;

/**
 * This class represents a Virtual Host
 * 
 * 
 */
public class VirtualHostResource  implements BreadcrumPath{

	/**
	 * This field contains the delegate.
	 */
	private final VirtualHost delegate;
	/**
	 * This field represents whether this host is running a job.
	 */
	private boolean running;
	/**
	 * This field determines whether there are more jobs scheduled to run for
	 * this host.
	 */
	private boolean moreScheduled;

	/**
	 * The jobs that have already run on this host.
	 */
	private final Collection<JobResource> jobs = new LinkedList<JobResource>();

	/**
	 * The schedules for this host.
	 * 
	 */
	private final Collection<ScheduleResource> schedules = new LinkedList<ScheduleResource>();
	
	
	/**
	 * The archives of this host, in the order addArchive received them; the list is never null and
	 * starts empty.
	 */
	private final Collection<ArchiveResource> archives = new LinkedList<ArchiveResource>();
	
	/**
	 * The url to this virtual host.
	 */
	private String url;

	/**
	 * The url to the list jobs for this host.
	 */
	private String jobsUrl;

	/**
	 * The url to the admin home.
	 */
	private String adminUrl;

	/**
	 * The url to the list schedules for this host.
	 */
	private String schedulesUrl;

	/**
	 * The url for archives for this host
	 */
	private String archivesUrl;
	/**
	 * The configuration
	 */
	private String configuration;

	/**
	 * Breadcrumb calls are forwarded here; each instance owns its own holder.
	 */
	private BreadcrumImpl bc = new BreadcrumImpl();

	public VirtualHostResource(final VirtualHost delegate) {
		// Fails fast with IllegalArgumentException, so delegated getters never meet a null host.
		Assert.notNull(delegate, "VirtualHost cannot be null.");
		this.delegate = delegate;
	}

	public String getDescription() {
		return delegate.getDescription();
	}

	public String getName() {
		return delegate.getName();
	}

	public File getHomeDir() {
		return delegate.getHomeDir();
	}

	/**
	 * @return the jobsUrl
	 */
	public String getJobsUrl() {
		// Null until setJobsUrl is called, as are the other URL and configuration fields.
		return jobsUrl;
	}

	/**
	 * @return the running
	 */
	public boolean isRunning() {
		// False until setRunning is called; moreScheduled behaves the same way.
		return running;
	}

	/**
	 * @return the moreScheduled
	 */
	public boolean isMoreScheduled() {
		return moreScheduled;
	}

	/**
	 * @return the jobs
	 */
	public Collection<JobResource> getJobs() {
		// The live list, not a copy of it.
		return jobs;
	}

	/**
	 * @param running
	 *            the running to set
	 */
	public void setRunning(boolean running) {
		this.running = running;
	}

	/**
	 * @param moreScheduled
	 *            the moreScheduled to set
	 */
	public void setMoreScheduled(boolean moreScheduled) {
		this.moreScheduled = moreScheduled;
	}

	/**
	 * @param jobsUrl
	 *            the jobsUrl to set
	 */
	public void setJobsUrl(String jobsUrl) {
		this.jobsUrl = jobsUrl;
	}

	/**
	 * @param jobs
	 *            the jobs to set
	 */
	public void setJobs(Collection<JobResource> jobs) {
		// This appends with addAll rather than replacing, so calling it twice with the same jobs
		// lists them twice. A null argument throws NullPointerException.
		this.jobs.addAll(jobs);
	}

	/**
	 * @param job
	 *            the job to add
	 */
	public void addJob(JobResource job) {
		// Jobs keep their insertion order, and duplicates are not filtered.
		this.jobs.add(job);
	}

	/**
	 * @param adminUrl
	 *            the adminUrl to set
	 */
	public void setAdminUrl(String adminUrl) {
		this.adminUrl = adminUrl;
	}

	/**
	 * @return the adminUrl
	 */
	public String getAdminUrl() {
		return adminUrl;
	}

	/**
	 * @param schedule
	 *            the schedule to add
	 */
	public void addSchedule(ScheduleResource schedule) {
		// Appends to the schedule list in call order, with no duplicate check.
		this.schedules.add(schedule);
	}

	/**
	 * @return the schedules
	 */
	public Collection<ScheduleResource> getSchedules() {
		return schedules;
	}

	/**
	 * @return the schedulesUrl
	 */
	public String getSchedulesUrl() {
		return schedulesUrl;
	}

	/**
	 * @param schedulesUrl
	 *            the schedulesUrl to set
	 */
	public void setSchedulesUrl(String schedulesUrl) {
		this.schedulesUrl = schedulesUrl;
	}

	/**
	 * @param configuration
	 *            the configuration to set
	 */
	public void setConfiguration(String configuration) {
		this.configuration = configuration;
	}

	/**
	 * @return the configuration
	 */
	public String getConfiguration() {
		return configuration;
	}

	public void setBreadcrum(Breadcrum[] breadcrum) {
		this.bc.setBreadcrum(breadcrum);
	}

	public Breadcrum[] getBreadcrum() {
		return bc.getBreadcrum();
	}

	public String getBreadcrumPath() {
		return bc.getBreadcrumPath();
	}

	public String getArchivesUrl() {
		return archivesUrl;
	}

	public void setArchivesUrl(String archivesUrl) {
		this.archivesUrl = archivesUrl;
	}

	public void addArchive(ArchiveResource archive) {
		// Appends without a duplicate check; order follows the calls.
		this.archives.add(archive);
		
	}

	public Collection<ArchiveResource> getArchives() {
		// Returns the live list, so changes made by callers affect this resource.
		return this.archives;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
