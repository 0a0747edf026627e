/*
 * Serves one stored resource from a crawl archive over HTTP, extending the simple archive service
 * with content-type-specific streaming. serve finds the archive record for a host and creation
 * date, opens its zip archive, reads the entry for the requested URL, and copies only the entry's
 * Content-Type header. It then streams the body through a streamer picked by content type and URL.
 * The JavaScript and CSS factories are set up in the constructor and receive a URI factory built
 * from the request base, the resource URL and the archive inventory. Anything they decline is
 * copied unchanged by AsIsStreamer.
 */
package com.ralbevex.crawler.remote.support;

import com.ralbevex.crawler.remote.archive.ArchiveEntry;
import com.ralbevex.crawler.remote.archive.ArchiveInventory;
import com.ralbevex.crawler.remote.archive.URIFactory;
import com.ralbevex.crawler.remote.archive.ZipArchive;
import com.ralbevex.crawler.remote.archive.streaming.ArchiveInventoryUriFactory;
import com.ralbevex.crawler.remote.archive.streaming.AsIsStreamer;
import com.ralbevex.crawler.remote.archive.streaming.ResourceStreamer;
import com.ralbevex.crawler.remote.archive.streaming.StreamUtils;
import com.ralbevex.crawler.remote.archive.streaming.StreamerFactory;
import com.ralbevex.crawler.remote.archive.streaming.css.CSSStreamerFactory;
import com.ralbevex.crawler.remote.archive.streaming.js.JSStreamerFactory;
import com.ralbevex.crawler.remote.domain.Archive;
import com.ralbevex.crawler.remote.mvc.ResourceNotFoundException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Date;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;

public class ArchiveServiceImpl extends SimpleArchiveServiceImpl {

    public ArchiveServiceImpl(File base) {
        super(base);
        // The factories must exist before serve is called, because createStreamer iterates the
        // array directly.
        setupFactories();
    }

    @Override
    public void serve(String virtualhost, Date createddate, String base,
                                      String url, HttpServletResponse response) throws Exception {
        if (log.isDebugEnabled())
            log.debug("serving " + url + " for " + base);
        // Each missing stage (archive record, zip archive or entry) raises
        // ResourceNotFoundException before any header or body is written.
        Archive archive = getArchive(virtualhost, createddate);
        if (archive == null)
            throw new ResourceNotFoundException();
        log.trace(archive.getCreatedDate());
        ZipArchive arc = getZipArchive(archive);
        if (arc == null)
            throw new ResourceNotFoundException();
        log.trace(arc.getClass().getName());
        ArchiveEntry ae = arc.readArchiveEntry(url);
        if (ae == null) {
            log.debug("ArchiveEntry for " + url + " not found.");
            throw new ResourceNotFoundException();
        }
        log.trace(ae.getPath());
        InputStream in = null;
        try {
            in = arc.getInputStream(ae);

            // Headers are added before the output stream is obtained and written, so they go out
            // ahead of the body.
            streamHeaders(ae, response);


            final ServletOutputStream out = response.getOutputStream();
            final URI b = URI.create(base);
            final URI uri = URI.create(url);
            final ArchiveInventory inv = arc.getArchiveInventory();

            ArchiveInventoryUriFactory fact = new ArchiveInventoryUriFactory(b, uri, inv);

            ResourceStreamer streamer = createStreamer(fact, in, out, ae);
            if (log.isTraceEnabled())
                log.trace("streaming with: " + streamer.getClass().getName()
                        + " for " + url);
            streamer.stream();
            if (log.isTraceEnabled())
                log.trace("done streaming");

            out.flush();
        } catch (Exception exception) {
            log.info("Error met while serving " + url + " for " + base + ". Exception :: " + exception);
            log.error("Error met while serving " + url + " for " + base + ". Exception :: " + exception);
            throw exception;
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    private ResourceStreamer createStreamer(URIFactory uriFactory, InputStream in, ServletOutputStream out, ArchiveEntry ae) throws IOException {
        String contentType = StreamUtils.getContentTypeValue(ae);
        log.debug(contentType);
        // Factories are tried in array order, so the JavaScript factory is asked before the CSS
        // one. The first whose canStream accepts the content type and URL builds the streamer.
        for (StreamerFactory sf : factoryList()) {
            if (sf.canStream(contentType, ae.getUrl())) {
                log.info("creating streamer with: " + sf.getClass().getName());
                return sf.create(uriFactory, in, out, ae);
            }
        }
        // default: pass the content through unchanged
        return new AsIsStreamer(in, out);
    }

    private StreamerFactory[] factories;

    StreamerFactory[] factoryList() {
        return factories;
    }

    protected void setupFactories() {

        factories = new StreamerFactory[2];

        factories[0] = new JSStreamerFactory();
        factories[1] = new CSSStreamerFactory();

    }



    @Override
    public void streamHeaders(ArchiveEntry ae, HttpServletResponse response) {
        for (Header header : ae.getHeaders()) {
            log.debug("header: " + header);
            // Only Content-Type is copied, matched case-insensitively; every other recorded header
            // is just logged at debug level.
            if ("Content-Type".equalsIgnoreCase(header.getName())) {
                response.addHeader(header.getName(), header.getValue());
            }

        }
    }




}
