/*
 * One crawl job of a virtual host: its state, the times it was created, started, stopped and
 * finished, the crawl report and the number of failures. The long id joins the host name and the
 * id with a colon, for example "site1:42", and setLongId reads both back from it.
 */
package com.ralbevex.crawler.remote.domain;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class Job {

	public enum JobState {
		SCHEDULED, RUNNING, FINISHED, FAILED, STOPPED
	}

	private long id;
	private String virtualHost;
	private String longId;
	private JobState state = JobState.SCHEDULED;
	private final Date createdDate;
	private Date startedDate;
	private Date stoppedDate;
	private Date finishedDate;
	private String report;
	private long numFailures;
	private Throwable throwable;
	private String jobComment;

	public Job() {
		this.createdDate = new Date();
	}

	public Job(long id, String virtualHost, Date createdDate) {
		this.id = id;
		this.virtualHost = virtualHost;
		this.longId = virtualHost + ":" + id;
		this.createdDate = createdDate;
	}

	public long getId() {
		return id;
	}

	public String getVirtualHost() {
		return virtualHost;
	}

	public String getLongId() {
		return longId;
	}

	public void setLongId(String longId) {
		this.longId = longId;
		this.virtualHost = StringUtils.substringBefore(longId, ":");
		this.id = Long.parseLong(StringUtils.substringAfter(longId, ":"));
	}

	public JobState getState() {
		return state;
	}

	public void setState(JobState state) {
		this.state = state;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public Date getStartedDate() {
		return startedDate;
	}

	public void setStartedDate(Date startedDate) {
		this.startedDate = startedDate;
	}

	public Date getStoppedDate() {
		return stoppedDate;
	}

	public void setStoppedDate(Date stoppedDate) {
		this.stoppedDate = stoppedDate;
	}

	public Date getFinishedDate() {
		return finishedDate;
	}

	public void setFinishedDate(Date finishedDate) {
		this.finishedDate = finishedDate;
	}

	public String getReport() {
		return report;
	}

	public void setReport(String report) {
		this.report = report;
	}

	public long getNumFailures() {
		return numFailures;
	}

	public void setNumFailures(long numFailures) {
		this.numFailures = numFailures;
	}

	public Throwable getThrowable() {
		return throwable;
	}

	public void setThrowable(Throwable throwable) {
		this.throwable = throwable;
	}

	public String getJobComment() {
		return jobComment;
	}

	public void setJobComment(String jobComment) {
		this.jobComment = jobComment;
	}
}
