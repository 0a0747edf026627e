/*
 * One queued publish session as the publish queue screen shows it: dates, counts, priority,
 * status and the destination's name.
 */
package com.ralbevex.services.ui.beans;

import java.util.Date;

/**
 * A plain holder: no field is derived from another, so duration is not worked out from startedDate
 * and completedDate here, and a caller filling one must keep the others consistent.
 */
public class UIPublishSessionBean {

	/**
	 * The three dates stay null until set, as for a session that has not started or finished.
	 */
	private Date startedDate;
	private Date completedDate;
	private Date createdDate;
	/**
	 * Primitive counts default to 0, which cannot be told apart from a session that truly holds no
	 * assets.
	 */
	private int assetCount;
	private int assetDepsCount;
	private int priority;
	/**
	 * The status code and statusMessage are set separately; this class does not keep them in step.
	 */
	private int statusCode;
	private long id;
	private long siteId;
	/**
	 * Units are whatever the caller supplies; nothing here converts them.
	 */
	private long duration;
	/**
	 * Boxed, so it can be absent, unlike id and siteId, which read 0 when unset.
	 */
	private Long sessionId;
	private String name;
	private String statusMessage;
	private String targetName;
	private boolean pending;

	public Date getStartedDate() {
		return startedDate;
	}

	public void setStartedDate(Date startedDate) {
		this.startedDate = startedDate;
	}

	public Date getCompletedDate() {
		return completedDate;
	}

	public void setCompletedDate(Date completedDate) {
		this.completedDate = completedDate;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public int getAssetCount() {
		return assetCount;
	}

	public void setAssetCount(int assetCount) {
		this.assetCount = assetCount;
	}

	public int getAssetDepsCount() {
		return assetDepsCount;
	}

	public void setAssetDepsCount(int assetDepsCount) {
		this.assetDepsCount = assetDepsCount;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getSiteId() {
		return siteId;
	}

	public void setSiteId(long siteId) {
		this.siteId = siteId;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public Long getSessionId() {
		return sessionId;
	}

	public void setSessionId(Long sessionId) {
		this.sessionId = sessionId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	public String getTargetName() {
		return targetName;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}

	public boolean isPending() {
		return pending;
	}

	public void setPending(boolean pending) {
		this.pending = pending;
	}
}
