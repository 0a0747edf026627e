/*
 * Presents one Archive to the views. Its start URL, id, date, virtual host and comment are read
 * live from the wrapped Archive. Links and entries are filled in afterwards by whoever builds the
 * resource, and breadcrumb calls are forwarded to a BreadcrumImpl.
 */
package com.ralbevex.crawler.remote.resources;

import com.ralbevex.crawler.remote.archive.ArchiveEntry;
import com.ralbevex.crawler.remote.domain.Archive;

import java.util.Collection;
import java.util.Date;

import org.springframework.util.Assert;

public class ArchiveResource  implements BreadcrumPath{
	private final Archive delegate;
	private BreadcrumImpl bc = new BreadcrumImpl();
	private String url;
	private String downloadUrl;
	private String previewUrl;
	/**
	 * Stays null until setEntries is called.
	 */
	private Collection<ArchiveEntry> entries; 
	public ArchiveResource(final Archive delegate){
		// Spring's Assert throws IllegalArgumentException here, so every getter can rely on a
		// non-null delegate.
		Assert.notNull(delegate, "Archive cannot be null.");
		this.delegate = delegate;
	}

	public String getStartUrl() {
		return delegate.getStartUrl();
	}

	public long getId() {
		return delegate.getId();
	}

	public Date getCreatedDate() {
		return delegate.getCreatedDate();
	}

	public String getVirtualHost() {
		return delegate.getVirtualHost();
	}

	public void setBreadcrum(Breadcrum[] breadcrum) {
		this.bc.setBreadcrum(breadcrum);
	}

	public Breadcrum[] getBreadcrum() {
		return this.bc.getBreadcrum();
	}

	public String getBreadcrumPath() {
		return this.bc.getBreadcrumPath();
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getPreviewUrl() {
		return previewUrl;
	}
	
	public String getArchiveComment(){
		return delegate.getArchiveComment();
	}
	public void setPreviewUrl(String previewUrl) {
		this.previewUrl = previewUrl;
	}

	/**
	 * Replaces any earlier entries, and keeps the caller's collection itself rather than a copy
	 * of it.
	 */
	public void setEntries(Collection<ArchiveEntry> retrieveEntries) {
		this.entries = retrieveEntries;		
	}

	public Collection<ArchiveEntry> getEntries(){
		return entries;
	}
}
