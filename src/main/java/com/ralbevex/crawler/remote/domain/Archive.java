/*
 * The record of one capture's zip: the id of the job that made it, the virtual host, the start
 * URLs joined with "@", the time the capture started and the job's comment.
 */
package com.ralbevex.crawler.remote.domain;

import java.util.Date;

public class Archive {

	private long id;
	private String virtualHost;
	private String startUrl;
	private Date createdDate;
	private String archiveComment;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getVirtualHost() {
		return virtualHost;
	}

	public void setVirtualHost(String virtualHost) {
		this.virtualHost = virtualHost;
	}

	public String getStartUrl() {
		return startUrl;
	}

	public void setStartUrl(String startUrl) {
		this.startUrl = startUrl;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public String getArchiveComment() {
		return archiveComment;
	}

	public void setArchiveComment(String archiveComment) {
		this.archiveComment = archiveComment;
	}

	@Override
	public String toString() {
		return "Archive " + id + " of " + virtualHost + " at " + createdDate + " from " + startUrl;
	}
}
