/*
 * Writes a finished crawl's report text to one file and the set of seen URLs, one per line, to
 * another.
 */
package com.ralbevex.crawler.remote;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import org.apache.commons.io.FileUtils;

public class ReportWriter {

	private File reportFile;
	private File linksFile;

	public void writeReport(Set<String> seen, final String report) throws IOException {
		// Both calls replace any existing content and use the platform default encoding; if the
		// report write fails, the links file is not written.
		FileUtils.writeStringToFile(reportFile, report);
		FileUtils.writeLines(linksFile, seen);
	}

	/**
	 * @return the reportFile
	 */
	public File getReportFile() {
		return reportFile;
	}

	/**
	 * @param reportFile
	 *            the reportFile to set
	 */
	public void setReportFile(final File reportFile) {
		this.reportFile = reportFile;
	}

	/**
	 * @return the linksFile
	 */
	public File getLinksFile() {
		return linksFile;
	}

	/**
	 * @param linksFile
	 *            the linksFile to set
	 */
	public void setLinksFile(final File linksFile) {
		this.linksFile = linksFile;
	}
}
