/*
 * Loads a crawl archive's index from its __inventory.db entry into memory when constructed, then
 * looks entries up by exact URL. The index is tab-separated UTF-8 text whose first line is a
 * header; each later non-blank line becomes one ArchiveEntry. Read failures are logged rather than
 * thrown, which leaves the inventory empty or partly filled.
 */
package com.ralbevex.crawler.remote.archive;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ArchiveInventory {
	private final Log log = LogFactory.getLog("oracle.wcsites.sitecapture.remote.archive.ArchiveInventory");
	private List<ArchiveEntry> entries = new LinkedList<ArchiveEntry>();

	public ArchiveInventory(File zipFile) {
		loadArchiveEntries(zipFile);
	}

	/**
	 * Linear scan that returns the first entry whose URL equals url exactly, or null when none
	 * matches; an empty inventory is only logged.
	 */
	public ArchiveEntry read(String url) {
		if (entries.isEmpty()) {
			log.warn("ArchiveInventory is empty");
		}

		for (ArchiveEntry ae : entries) {
			if (log.isTraceEnabled()) {
				log.trace(ae.getUrl() + " == " + url);
			}
			if (ae.getUrl().equals(url)) {
				return ae;
			}
		}
		return null;
	}

	public Collection<ArchiveEntry> getEntries() {
		// A read-only view backed by the live list.
		return Collections.unmodifiableCollection(entries);
	}

	private void loadArchiveEntries(File zipFile) {
		entries.clear();
		ZipFile zip = null;
		BufferedReader reader = null;
		try {
			zip = new ZipFile(zipFile);
			ZipEntry ze = zip.getEntry("__inventory.db");
			if (ze != null) {
				reader = new BufferedReader(new InputStreamReader(zip.getInputStream(ze), "UTF-8"));
				// Skip first line
				int l = 0;
				// First line is header
				for (String line; (line = reader.readLine()) != null; l++) {
					if (l > 0 && StringUtils.isNotBlank(line)) {
						log.trace(line);
						String[] parts = line.split("\t");
						try {
							// A row that ArchiveEntry cannot parse is logged and skipped, so the
							// other rows still load.
							entries.add(new ArchiveEntry(parts));
						} catch (ParseException e) {
							log.warn(e.getMessage());
						}
					}
				}
			} else {
				// Without an index the inventory stays empty.
				log.warn("[ArchiveInventory] : Archive was terminated, and no zip entry found in the specified archive");
			}

		} catch (IOException ie) {
			log.error("[ArchiveInventory] : " + ie);
		} finally {
			IOUtils.closeQuietly(reader);
			if (null != zip) {
				try {
					zip.close();
				} catch (Exception e) {
					log.error("[ArchiveInventory] : " + e);
				}
			}
		}
	}
}
