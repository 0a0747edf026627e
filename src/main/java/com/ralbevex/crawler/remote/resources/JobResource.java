/*
 * Presents one Job to the views. State, dates, report, failure count, throwable and comment are
 * read from the Job at each call, so they follow later changes to it. The links, the statistics
 * and the breadcrumb are set separately by the code that builds the resource, and breadcrumb calls
 * go through a BreadcrumImpl.
 */
package com.ralbevex.crawler.remote.resources;

import com.ralbevex.crawler.ControllerMBean;
import com.ralbevex.crawler.remote.domain.Job;

import java.util.Date;

/**
 * This class of resource represents a Job.
 * 
 * 
 */
public class JobResource implements BreadcrumPath{
	private final Job delegate;
	private String url;
	private String archiveUrl;
	/**
	 * Null until setStatistics is called.
	 */
	private ControllerMBean statistics;
	private BreadcrumImpl bc = new BreadcrumImpl();

	/**
	 * The Job is not checked here, so a null Job only shows up as a NullPointerException at the
	 * first delegated getter.
	 */
	public JobResource(Job delegate) {
		this.delegate = delegate;
	}

	public String getUrl() {
		return url;
	}

	public String getArchiveUrl() {
		return archiveUrl;
	}

	public long getId() {
		return delegate.getId();
	}

	public Job.JobState getState() {
		return delegate.getState();
	}

	public Date getCreatedDate() {
		return delegate.getCreatedDate();
	}

	public Date getStartedDate() {
		return delegate.getStartedDate();
	}

	public Date getFinishedDate() {
		return delegate.getFinishedDate();
	}

	public Date getStoppedDate() {
		return delegate.getStoppedDate();
	}

	public String getReport() {
		return delegate.getReport();
	}

	public long getNumFailures() {
		return delegate.getNumFailures();
	}

	/**
	 * Exposes the Job's virtual host under the property name virtualHostName.
	 */
	public String getVirtualHostName() {
		return delegate.getVirtualHost();
	}

	public String getLongId() {
		return delegate.getLongId();
	}

	public Throwable getThrowable() {
		return delegate.getThrowable();
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setArchiveUrl(String archiveUrl) {
		this.archiveUrl = archiveUrl;

	}

	public ControllerMBean getStatistics() {
		return statistics;
	}

	public void setStatistics(ControllerMBean statistics) {
		this.statistics = statistics;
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

	public String getJobComment(){
		return delegate.getJobComment();
	}
	
}
