/*
 * Adds a zip archive of every downloaded body to the tab-separated audit. Each log call writes the
 * audit line and then stores the body as a zip entry named by its stored path. Empty bodies and
 * paths already archived are skipped. close adds a WARNING.txt entry when nothing was archived,
 * closes the stream and renames the temporary file to the final zip.
 */
package com.ralbevex.crawler.impl;

import com.ralbevex.crawler.WebResource;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Audits crawler requests and also stores the downloaded contents in a zip
 * file. The archive is written to a hidden temporary file next to the zip and
 * renamed to the zip on close.
 */
public class FileWithArchiveZipAuditor extends FileAuditor {

	private static final Log log = LogFactory
			.getLog("oracle.wcsites.sitecapture.impl.FileWithArchiveZipAuditor");
	private final ZipOutputStream out;

	private final TimeZone UTC = TimeZone.getTimeZone("UTC");
	/**
	 * Counts the archived entries; a count of zero at close means nothing was stored.
	 */
	private final AtomicLong counter = new AtomicLong();

	/**
	 * A zip cannot hold two entries with the same name, so a later resource with an already-stored
	 * path is skipped.
	 */
	private final Set<String> storedPaths = new HashSet<String>();

	final File zip;

	final File tmpZip;

	/**
	 * If close never runs, this hook still closes the stream at JVM exit. The archive then keeps
	 * its temporary dot name, because no rename happens.
	 */
	private Thread shutdown = new Thread() {
		public void run() {
			IOUtils.closeQuietly(out);
		}
	};

	/**
	 * @param audit
	 *            -- the file to store the audit file
	 * @param zip
	 *            -- the zip file in which we shall store the content
	 * @throws IOException
	 */
	public FileWithArchiveZipAuditor(File audit, File zip) throws IOException {
		super(audit);
		// A leading dot is refused because the temporary file is the zip name with a dot put in
		// front: site.zip is first written as .site.zip.
		if (zip.getName().startsWith(".")) {
			throw new IllegalArgumentException("Name of the zip file cannot start with a dot. Name passed in is: "
					+ zip.toString());
		}

		this.zip = zip;
		this.tmpZip = new File(zip.getParentFile(), "."+zip.getName());
		audit.getAbsoluteFile().getParentFile().mkdirs();
		zip.getAbsoluteFile().getParentFile().mkdirs();

		final FileOutputStream dest = new FileOutputStream(tmpZip);
		out = new ZipOutputStream(new BufferedOutputStream(dest));
		out.setMethod(ZipOutputStream.DEFLATED);
		final Date now = Calendar.getInstance(UTC).getTime();
		// The archive comment records the time this auditor was created, in the parent's timestamp
		// format.
		out.setComment("Archive for crawl at " + df.format(now));

		// Registered only once the stream is open. close removes it again.
		Runtime.getRuntime().addShutdownHook(shutdown);
	}

	@Override
	public void log(WebResource resource, String path) {
		// The audit line is written first. A zip failure is only logged, so the audit can list a
		// path that is missing from the archive.
		super.log(resource, path);
		try {
			zipit(resource, path);
		} catch (IOException e) {
			log.error(e, e);
		}
	}

	@Override
	public void close() {
		super.close();
		// Makes sure the archive always holds at least one entry, a note that nothing was
		// downloaded.
		if (counter.get() == 0) {
			ZipEntry entry = new ZipEntry("WARNING.txt");
			try {
				out.putNextEntry(entry);
				out.write("There were no resources sucessfully downloaded."
						.getBytes());
				out.closeEntry();
			} catch (IOException e) {
				log.error(e, e);
			}
		}
		IOUtils.closeQuietly(out);
		// The zip name appears only after the stream has been fully closed. The result of the
		// rename is not checked.
		tmpZip.renameTo(zip);
		// Removing the hook throws IllegalStateException if the JVM is already shutting down.
		Runtime.getRuntime().removeShutdownHook(shutdown);
	}

	/**
	 * Synchronized because concurrent log calls share the zip stream and storedPaths, and neither
	 * of them is thread-safe.
	 */
	synchronized void zipit(WebResource resource, String path)
			throws IOException {

		if (resource.getBinaryData() != null
				&& resource.getBinaryData().length > 0) {
			if (storedPaths.contains(path)) {
				log.warn("The file at "
						+ path
						+ " is already added to the "
						+ zip.getName()
						+ "file as a previous downloaded resource. This downloaded resource will not be added. There are most likely multiple urls pointing to the same file on disk. The url for this resource is: "
						+ resource.getURI());
			} else {
				storedPaths.add(path);
				ZipEntry entry = new ZipEntry(path);
				out.putNextEntry(entry);
				out.write(resource.getBinaryData());
				out.closeEntry();
				// Flushing after each entry pushes the compressed data to the temporary file as it
				// goes.
				out.flush();
				counter.incrementAndGet();
			}
		}
	}
}
