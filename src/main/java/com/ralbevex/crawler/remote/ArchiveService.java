/*
 * Declares the operations on a virtual host's crawl archives: looking one up by host and archive
 * time or by id, listing a host's archives, mounting and deleting one, reading its file and
 * entries, and serving a stored path into an HTTP response.
 */
package com.ralbevex.crawler.remote;

import com.ralbevex.crawler.remote.archive.ArchiveEntry;
import com.ralbevex.crawler.remote.domain.Archive;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Date;

import javax.servlet.http.HttpServletResponse;

public interface ArchiveService {

	Archive getArchive(String virtualHost, Date archived);

	String mountArchive(Archive archive);

	Collection<Archive> findArchives(final String virtualHost);

	void serve(String virtualHost, Date archived, String path, String startUrl, HttpServletResponse resp)
			throws Exception;

	File retrieveArchiveFile(final Archive archive);

	Collection<ArchiveEntry> retrieveEntries(Archive archive) throws IOException;

	Archive getArchive(long id);

	boolean deleteArchive(Archive archive);

}
