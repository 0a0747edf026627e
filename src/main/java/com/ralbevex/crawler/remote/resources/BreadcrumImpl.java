/*
 * Holds a Breadcrum array and renders it with a new BreadcrumRenderer on every getBreadcrumPath
 * call.
 */
package com.ralbevex.crawler.remote.resources;

import com.ralbevex.crawler.remote.mvc.views.BreadcrumRenderer;

public class BreadcrumImpl implements BreadcrumPath{
	private Breadcrum[] breadcrum;

	public void setBreadcrum(Breadcrum[] breadcrum) {
		this.breadcrum = breadcrum;
	}

	public Breadcrum[] getBreadcrum() {
		return breadcrum;
	}

	public String getBreadcrumPath() {
		return new BreadcrumRenderer().render(getBreadcrum());
	}
}
