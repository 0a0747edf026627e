/*
 * A capture configuration ("virtual host"): a folder under the crawler root named after the host,
 * holding app/CrawlerConfigurator.groovy and app/description.txt. Two instances are equal when
 * their names are, so a host read afresh finds the entries kept for an earlier read.
 */
package com.ralbevex.crawler.remote.domain;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.commons.io.FileUtils;

public class VirtualHost {

	private final File homeDir;
	private String description;
	private String comment;

	public VirtualHost(File homeDir) {
		this.homeDir = homeDir;
		File descriptionFile = new File(homeDir, "app" + File.separator + "description.txt");
		if (descriptionFile.isFile()) {
			try {
				this.description = FileUtils.readFileToString(descriptionFile, Charset.defaultCharset());
			} catch (IOException e) {
				this.description = null;
			}
		}
	}

	public String getName() {
		return homeDir.getName();
	}

	public File getHomeDir() {
		return homeDir;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof VirtualHost && getName().equals(((VirtualHost) o).getName());
	}

	@Override
	public int hashCode() {
		return getName().hashCode();
	}
}
