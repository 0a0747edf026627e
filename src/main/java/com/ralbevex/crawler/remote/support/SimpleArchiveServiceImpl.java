/*
 * Serves files from zip archives of captured sites over HTTP and manages those archives. Archive
 * metadata comes from the injected ArchiveDao. The matching zip is found on disk under the base
 * directory by virtual host and creation date, opened as a ZipArchive, and cached by archive id.
 * serve resolves the archive, finds the entry for the requested url, copies its Content-Type
 * header, and then streams the body. HTML-like entries are rewritten against the archive's start
 * URL and the caller's base; all other entries are copied byte for byte. archiveDao and
 * linkService are set through setters and must be present before any lookup runs.
 */
package com.ralbevex.crawler.remote.support;

import com.ralbevex.crawler.remote.ArchiveService;
import com.ralbevex.crawler.remote.LinkService;
import com.ralbevex.crawler.remote.archive.ArchiveEntry;
import com.ralbevex.crawler.remote.archive.ZipArchive;
import com.ralbevex.crawler.remote.archive.streaming.AsIsStreamer;
import com.ralbevex.crawler.remote.archive.streaming.ResourceStreamer;
import com.ralbevex.crawler.remote.archive.streaming.SimpleTextRewriteResourceStreamer;
import com.ralbevex.crawler.remote.archive.streaming.StreamUtils;
import com.ralbevex.crawler.remote.dao.ArchiveDao;
import com.ralbevex.crawler.remote.domain.Archive;
import com.ralbevex.crawler.remote.mvc.ResourceNotFoundException;
import com.ralbevex.crawler.util.FileBuilder;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URI;
import java.util.Collection;
import java.util.Date;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.time.FastDateFormat;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.springframework.beans.factory.annotation.Autowired;

public class SimpleArchiveServiceImpl implements ArchiveService {
	protected final Log log = LogFactory.getLog("oracle.wcsites.sitecapture.remote.support.ArchiveService");
    
    private ArchiveDao archiveDao;
    
	private LinkService linkService;
	
	private final File base;
	
	/**
	 * Produces year/month/day directory levels followed by a timestamped name, so each archive's
	 * zip lands in a per-day folder and the slashes become path separators.
	 */
	protected final FastDateFormat df = FastDateFormat.getInstance("yyyy/MM/dd/yyyy-MM-dd_HH-mm-ss");
	
	/**
	 * Holds values softly, so the garbage collector may drop an opened archive under memory
	 * pressure; the next request then reopens the zip from disk.
	 */
	private final Cache<Long, ZipArchive> archives;
	
	public SimpleArchiveServiceImpl(File base) {
		this.base = base;
		this.archives = CacheBuilder.newBuilder()
        .softValues()
        .build();		
	}
	
	@Override
	public Archive getArchive(final String virualHost, final Date createddate) {
		return archiveDao.find(virualHost, createddate);
	}

	
	/**
	 * Returns the start URL only when the zip can actually be loaded, and null otherwise, so
	 * callers can tell a missing file from a present one.
	 */
	@Override
	public String mountArchive(final Archive archive){
		final ZipArchive arc = getZipArchive(archive);
		if (arc != null){
			return linkService.getStartUrl(archive);
		}
		return null;
	}
	
	@Override
	public Collection<Archive> findArchives(String virtualhost){
		return archiveDao.readAll(virtualhost);
	}
	
	
	
	
	/**
	 * Builds base/virtualHost/archive/<formatted date>-site.zip. HTML entities in the virtual host
	 * are unescaped before it is used as a directory name.
	 */
	File getZipLocation(final Archive archive) {
		return FileBuilder.toFile(base,
				new String[]{StringEscapeUtils.unescapeHtml4(archive.getVirtualHost()), "archive", df.format(archive.getCreatedDate()) + "-site.zip"} );
	}
	
	/**
	 * The base parameter shadows the field of the same name; here it is the URL base passed to the
	 * rewriter and used in log messages, not the on-disk root.
	 */
	@Override
	public void serve(final String virtualhost, final Date createddate, final String base, final String url, final HttpServletResponse response) throws Exception {
		if (log.isDebugEnabled()) {
			log.debug("serving " + url + " for " + base);
		}
		
		Archive archive = getArchive(virtualhost, createddate);
		// All not-found cases throw before anything is written to the response.
		if (archive==null) throw new ResourceNotFoundException();
		
		log.trace(archive.getCreatedDate());
		
		final ZipArchive arc = getZipArchive(archive);
		
		if (arc == null) throw new ResourceNotFoundException();
		
		log.trace(arc.getClass().getName());
		
		final ArchiveEntry ae = arc.readArchiveEntry(url);
		if (ae == null) {
			log.debug("ArchiveEntry not found for " + url + ".");
			throw new ResourceNotFoundException();
		}
		log.trace("path: " + ae.getPath());
		InputStream in = null;
		final ResourceStreamer streamer;
		try{
			in = arc.getInputStream(ae);
				
			// Headers are added before the output stream is obtained and written, because a
			// servlet response cannot take headers once its body is committed.
			streamHeaders(ae, response);
			ServletOutputStream out = response.getOutputStream();
				
			// Text entries are decoded and re-encoded in the entry's own charset so that link
			// rewriting works on characters and not on bytes.
			if (isText(ae)) {
				String charset = StreamUtils.getCharset(ae);
				final Reader reader = new InputStreamReader(in, charset);
				final Writer writer = new OutputStreamWriter(out, charset);
				streamer = new SimpleTextRewriteResourceStreamer(reader, writer,URI.create(archive.getStartUrl()),base);
			} else {
				streamer = new AsIsStreamer(in, out);
			}
			if (log.isTraceEnabled()) log.trace("streaming with: " +streamer.getClass().getName() + " for " + url);
			streamer.stream();
			if (log.isTraceEnabled()) log.trace("done streaming");
			out.flush();
		}
		catch(final Exception exception){
			log.info("Error met while serving " + url + " for " + base + ". Exception :: "+exception);
			log.error("Error met while serving " + url + " for " + base + ". Exception :: "+exception);
			throw exception;
		}
		finally {
			// Closes the archive entry stream on every path; the response stream is not closed
			// here.
			IOUtils.closeQuietly(in);
		}
    }
	

	/**
	 * Counts only HTML-like types as text, matched by prefix after lowercasing. For example,
	 * "Text/HTML; charset=UTF-8" becomes "text/html; charset=utf-8" and matches, while "text/css"
	 * does not and is streamed as-is.
	 */
	private boolean isText(final ArchiveEntry archiveEntry) {
		final String contentType = StreamUtils.getContentTypeValue(archiveEntry);
		log.debug("content-type=" + contentType);
		if (contentType == null) return false;
		final String mime = contentType.toLowerCase();
		final boolean html = mime.startsWith("text/html") || mime.startsWith("application/xhtml") || mime.startsWith("text/vnd.wap.wml") || mime.startsWith("application/vnd.wap.wml") || mime.startsWith("application/vnd.wap.xhtml") ;
		log.debug("content-type='" + contentType + "' is " + (html ? "" : "not ") + "text");
		return html;
	}


	/**
	 * If the archived entry carries several Content-Type headers, each one is added, because
	 * addHeader appends rather than replaces.
	 */
	public void streamHeaders(final ArchiveEntry ae, final HttpServletResponse response) {
		for (final Header header : ae.getHeaders()) {
			log.debug("header: " + header);
			// only the Content-Type header of the archived entry is passed on
			if ("Content-Type".equalsIgnoreCase(header.getName())){
				response.addHeader(header.getName(), header.getValue());
			}
		}
	}

	/**
	 * Checks the cache without locking; only a miss loads the archive, under a lock on the cache.
	 * A null load result is not cached, so a missing zip is looked up on disk again on every call.
	 */
	protected ZipArchive getZipArchive(final Archive archive) {
		
		ZipArchive inv = this.archives.getIfPresent(archive.getId());
		
		if (inv == null){
			synchronized(this.archives){
				inv = loadArchive(archive);
				if (inv != null){
					this.archives.put(archive.getId(), inv);
				}
			}
		}
		return inv;
	}

	private ZipArchive loadArchive(final Archive archive) {
		
		final File zipFile = getZipLocation(archive);
		
		// The path must be an existing regular file that can be read; anything else yields null
		// after a warning.
		if (zipFile.isFile() && zipFile.canRead()) {
			
			return new ZipArchive(zipFile);
			
		} else {
			
			log.warn(zipFile.getAbsoluteFile() + " cannot be read or is not a directory.");
			return null;
			
		}
	}


	public File getBase() {
		return base;
	}


	/**
	 * @return the archiveDao
	 */
	public ArchiveDao getArchiveDao() {
		return archiveDao;
	}


	/**
	 * @param archiveDao the archiveDao to set
	 */
	@Autowired
	public void setArchiveDao(ArchiveDao archiveDao) {
		this.archiveDao = archiveDao;
	}


	@Override
	public File retrieveArchiveFile(Archive archive) {
		return getZipLocation(archive);
	}


	/**
	 * @return the linkService
	 */
	public LinkService getLinkService() {
		return linkService;
	}


	/**
	 * @param linkService the linkService to set
	 */
	@Autowired
	public void setLinkService(LinkService linkService) {
		this.linkService = linkService;
	}


	@Override
	public Archive getArchive(long id) {
		return archiveDao.read(id);
	}

	/**
	 * A failed file deletion is only logged; the DAO record is removed regardless and its result
	 * is returned.
	 */
	@Override
	public boolean deleteArchive(final Archive archive) {
		final File file = retrieveArchiveFile(archive);
		final boolean delete = file.delete();
		if (!delete){
			log.warn("Deletion failed for file: " + file);
		}
		return archiveDao.deleteById(archive.getId());
	}

	@Override
	public Collection<ArchiveEntry> retrieveEntries(final Archive archive) throws IOException {
		final ZipArchive arc = getZipArchive(archive);
		// Throws when the zip for this archive cannot be loaded, instead of returning an empty
		// collection.
		if (arc == null) throw new ResourceNotFoundException();
		return arc.getArchiveInventory().getEntries();
	}

	
}
