/*
 * One step of a breadcrumb trail: the title shown and the admin URL it leads to.
 */
package com.ralbevex.crawler.remote.resources;

public class Breadcrum {
	private final String title;
	private final String link;

	public Breadcrum(String title, String link) {
		this.title = title;
		this.link = link;
	}

	public String getTitle() {
		return title;
	}

	public String getLink() {
		return link;
	}
}
