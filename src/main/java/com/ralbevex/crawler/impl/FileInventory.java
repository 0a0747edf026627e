/*
 * Keeps a plain-text list of successfully downloaded URLs and their depths, so a later run can
 * start from it. addToInventory collects 200 responses in memory during a crawl, and save writes
 * them to the file. addRegisteredUrlToController reads such a file back and registers each line
 * with the controller as a start URL.
 */
package com.ralbevex.crawler.impl;

import com.ralbevex.crawler.Controller;
import com.ralbevex.crawler.Inventory;
import com.ralbevex.crawler.WebResource;
import com.ralbevex.crawler.url.ResourceURL;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URI;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * simple inventory impl based on local file system
 *
 *
 */
public class FileInventory implements Inventory {

	private static final String ENCODING = "UTF-8";

	private static final Log log = LogFactory
			.getLog("oracle.wcsites.sitecapture.impl.FileInventory");

	private final File file;

	/**
	 * Saved URLs in call order; duplicates are kept.
	 */
	private final List<ResourceURL> urls;

	public FileInventory(final File file) {
		this.urls = new LinkedList<ResourceURL>();
		this.file = file;
	}

	public void addRegisteredUrlToController(Controller controller) {
		// A missing file, or a path that is a folder, means there is nothing to register.
		if (!file.isFile()) {
			return;
		}
		BufferedReader reader = null;

		try {

			final InputStreamReader isr = new InputStreamReader(
					FileUtils.openInputStream(file), ENCODING);
			final BufferedReader br = new BufferedReader(isr);

            reader = br;
            String line = null;
            while ((line = br.readLine()) != null) {
				if (StringUtils.isNotBlank(line)) {
					try {
						final String[] parts = line.split("\t");
						if (parts.length == 2) {
							controller.addStartUrl(new ResourceURL(URI
									.create(parts[0]), Integer
									.parseInt(parts[1])));
						} else {
							controller.addStartUrl(new ResourceURL(URI
									.create(line), 10));
						}
					} catch (final Exception e) {
						log.error("Could not add " + line
								+ " from the Inventory.", e);
					}
				}
			}

		} catch (Exception e) {
			// Failures while opening or reading the file are only logged.
			log.error(e, e);
		} finally {
			IOUtils.closeQuietly(reader);
		}
	}

	/**
	 * Non-200 responses are ignored. The method is synchronized so concurrent stores can add to
	 * the list.
	 */
	public synchronized void addToInventory(final WebResource resource) {
		if (resource.getStatusCode() == 200) {
			urls.add(resource.getURL());
		}
	}

	/*
	 * Writes one line per url: the ASCII uri and the depth, separated by a
	 * tab.
	 */
	public void save() {

		OutputStream output = null;
		try {

			byte[] lineBytes = IOUtils.LINE_SEPARATOR.getBytes(ENCODING);
			// Replaces the whole file with the current list, creating parent folders if needed.
			output = FileUtils.openOutputStream(file);

			Iterator<ResourceURL> i = urls.iterator();
			while (i.hasNext()) {
				ResourceURL line = i.next();
				// A null entry still produces an empty line, which the reader later skips as
				// blank.
				if (line != null) {
					// toASCIIString percent-encodes non-ASCII characters, so the file holds plain
					// ASCII URIs.
					String s = line.getURI().toASCIIString() + "\t"
							+ line.getDepth();
					byte[] bytes = s.getBytes(ENCODING);
					output.write(bytes);
				}
				output.write(lineBytes);

			}

		} catch (IOException e) {
			log.error(e, e);
		} finally {
			IOUtils.closeQuietly(output);
		}


	}

}
