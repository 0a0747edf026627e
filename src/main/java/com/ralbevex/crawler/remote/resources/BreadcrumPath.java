/*
 * A breadcrumb array together with its rendered path text.
 */
package com.ralbevex.crawler.remote.resources;

public interface BreadcrumPath {
	Breadcrum[] getBreadcrum();
	String getBreadcrumPath();
}
