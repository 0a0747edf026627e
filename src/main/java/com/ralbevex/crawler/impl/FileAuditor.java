/*
 * Writes a tab-separated audit log with one line per resource. Each line holds the timestamp, URI,
 * crawl depth, status, download time, stored path, body size and SHA-256 of the body. The
 * constructor opens the file and writes the header, and lines follow until close.
 */
package com.ralbevex.crawler.impl;

import com.ralbevex.crawler.Auditor;
import com.ralbevex.crawler.WebResource;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.time.FastDateFormat;

/**
 * audits crawler requests
 *
 */
public class FileAuditor implements Auditor {
	public static final String LAST_MODIFIED = "Last-Modified";

	private final PrintWriter writer;
	private final TimeZone UTC = TimeZone.getTimeZone("UTC");

	protected final FastDateFormat df = FastDateFormat
			.getInstance("yyyy-MM-dd'T'HH:mm:ss'Z'", UTC);

	public FileAuditor(File audit) throws IOException {
		// Creates the audit file's folder first. An existing file is overwritten, not appended to.
		audit.getAbsoluteFile().getParentFile().mkdirs();
		writer = new PrintWriter(new FileWriter(audit));
		writer.println("timestamp\turi\tdepth\tstatus-code\tdownload-time\tpath\tsize\tfile-hash");
	}

	public void log(WebResource resource, String path) {
		final Date now = Calendar.getInstance(UTC).getTime();
		// A resource without a body gets N/A as its hash and 0 as its size.
		final String fileHash = resource.getBinaryData() != null ? DigestUtils
				.sha256Hex(resource.getBinaryData()) : "N/A";
		// PrintWriter does not throw on write errors, so a failed write goes unnoticed here.
		writer.println(df.format(now) + "\t" + resource.getURI() + "\t"
				+ resource.getURL().getDepth() + "\t"
				+ resource.getStatusCode() + "\t"
				+ resource.getDownloadTime() + "\t" + path + "\t"
				+ (resource.getBinaryData() != null ? resource.getBinaryData().length : 0) + "\t" + fileHash);
	}

	public void close() {
		// Closing also flushes any buffered lines. Errors during close are ignored.
		IOUtils.closeQuietly(writer);

	}
}
