/*
 * Writes a zip archive under a hidden temporary name and moves it to its final name only when
 * closed, so the final file only ever holds a finished archive. Callers must call open before add
 * or addFile and call close afterwards. open registers a shutdown hook that closes the stream if
 * the JVM exits first, and close removes that hook. Entries are written one at a time under the
 * instance lock and counted in counter.
 */
package com.ralbevex.crawler.remote.archive;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.time.FastDateFormat;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utility to create a Zip file with a given name.
 *
 */
public class AbstractZipper {
	protected static final Log log = LogFactory.getLog("oracle.wcsites.sitecapture.remote.archive.AbstractZipper");
	private final File zip;
	private File tmpZip;
	protected ZipOutputStream out;
	private final TimeZone UTC = TimeZone.getTimeZone("UTC");
	
	protected final AtomicLong counter = new AtomicLong();
	
	protected final FastDateFormat df = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss'Z'");

	public AbstractZipper(final File zip) {
		// open builds the temporary name by putting a dot before this name, so site.zip is written
		// as .site.zip and renamed on close.
		if (zip.getName().startsWith(".")) {
			throw new IllegalArgumentException(
					"Name of the zip file cannot start with a dot. Name passed in is: " + zip.toString());
		}
		// Made absolute so that getParentFile is not null for a bare name such as site.zip.
		this.zip = zip.getAbsoluteFile();
		this.zip.getParentFile().mkdirs();
	}

	protected void open() throws FileNotFoundException {
		tmpZip = new File(zip.getParentFile(), "." + zip.getName());
		zip.getParentFile().mkdirs();
		FileOutputStream dest = new FileOutputStream(tmpZip);
		out = new ZipOutputStream(new BufferedOutputStream(dest));
		out.setMethod(ZipOutputStream.DEFLATED);
		Date now = Calendar.getInstance(UTC).getTime();

		out.setComment("Archive created at " + df.format(now));
		// On JVM exit the hook only closes the stream; no rename happens, so the hidden temporary
		// file is left behind.
		Runtime.getRuntime().addShutdownHook(shutdown);
	}

	public void close() {			
		IOUtils.closeQuietly(out);
		// The rename follows the close, so the final name never points at a half-written stream.
		boolean renamed = tmpZip.renameTo(zip);
		if (!renamed && zip.delete()) {
			renamed = tmpZip.renameTo(zip);
		}
		// close needs a prior open: tmpZip is null until open runs.
		Runtime.getRuntime().removeShutdownHook(shutdown);
		if (!renamed) {
			throw new IllegalStateException("Could not rename " + tmpZip + " to " + zip);
		}
	}

	/**
	 * Adds entry to a zip archive.
	 *
	 * @param path
	 *            entry path
	 * @param data
	 *            entry byte data
	 * @throws IOException
	 */
	protected synchronized void add(String path, byte[] data) throws IOException {

		ZipEntry entry = new ZipEntry(path);
		out.putNextEntry(entry);
		out.write(data);
		out.closeEntry();
		// Flushed after each entry, so the file grows as entries complete.
		out.flush();
		// counter counts the entries written by both add and addFile.
		counter.incrementAndGet();

	}

	protected synchronized void addFile(String path, final File file) throws IOException {
		ZipEntry entry = new ZipEntry(path);		
		out.putNextEntry(entry);	
		InputStream input = FileUtils.openInputStream(file);		
		// Streams the file into the open entry without loading it into memory.
		try {
			IOUtils.copy(input, out);
		} finally {
			IOUtils.closeQuietly(input);
		}
		out.closeEntry();
		out.flush();
		counter.incrementAndGet();		
	}

	private final Thread shutdown = new Thread() {

		@Override
		public void run() {
			IOUtils.closeQuietly(out);

		}
	};

}
