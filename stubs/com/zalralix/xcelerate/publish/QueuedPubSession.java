/*
 * Stand-in for the host content server's queued publish session (the host is not here): who
 * queued which assets (with their dependencies) for which site, and the publish session made for
 * it.
 */
package com.zalralix.xcelerate.publish;

import java.util.Date;
import java.util.List;
import java.util.Map;

import com.ralbevex.assetapi.data.AssetId;

public class QueuedPubSession {

	private Long id;
	private String name;
	private String username;
	private long siteId;
	private Date createdDate;
	private int priority;
	private Long sessionId;
	private Map<AssetId, List<AssetId>> assets;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public long getSiteId() {
		return siteId;
	}

	public void setSiteId(long siteId) {
		this.siteId = siteId;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public Long getSessionId() {
		return sessionId;
	}

	public void setSessionId(Long sessionId) {
		this.sessionId = sessionId;
	}

	public Map<AssetId, List<AssetId>> getAssets() {
		return assets;
	}

	public void setAssets(Map<AssetId, List<AssetId>> assets) {
		this.assets = assets;
	}

	@Override
	public String toString() {
		return "QueuedPubSession " + id + " (" + name + ", " + username + ", site " + siteId + ")";
	}
}
