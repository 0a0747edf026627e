/*
 * Presents one Schedule to the views. Id, virtual host, cron expression and comment come from the
 * Schedule, while the link, a cron text and the breadcrumb are stored here after construction.
 */
package com.ralbevex.crawler.remote.resources;

import com.ralbevex.crawler.remote.domain.Schedule;

public class ScheduleResource implements  BreadcrumPath {
	private final Schedule schedule;
	private String url;
	/**
	 * Kept apart from the Schedule's cron expression; it stays null until setCronText is called.
	 */
	private String cronText;
	private BreadcrumImpl bc = new BreadcrumImpl();
	public ScheduleResource(Schedule schedule) {
		this.schedule = schedule;
	}

	public long getId() {
		return schedule.getId();
	}

	public String getVirtualHost() {
		return schedule.getVirtualHost();
	}

	public String getCronExpression(){
		return schedule.getCronExpression();
	}
	/**
	 * Maps the Schedule's comment to the property scheduleComment.
	 */
	public String getScheduleComment(){
		return schedule.getComment();
	}
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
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

	public String getCronText() {
		return cronText;
	}

	public void setCronText(String cronText) {
		this.cronText = cronText;
	}
}
