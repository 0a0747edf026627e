/*
 * Decides whether a resource is CSS and, if so, builds a CSSStreamer whose reader and writer both
 * use the charset that StreamUtils reports for the archive entry.
 */
package com.ralbevex.crawler.remote.archive.streaming.css;

import com.ralbevex.crawler.remote.archive.ArchiveEntry;
import com.ralbevex.crawler.remote.archive.URIFactory;
import com.ralbevex.crawler.remote.archive.streaming.ResourceStreamer;
import com.ralbevex.crawler.remote.archive.streaming.StreamUtils;
import com.ralbevex.crawler.remote.archive.streaming.StreamerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

import javax.servlet.ServletOutputStream;

/**
 * This factory creates a new CSSStreamer instance.
 * 
 */
public final class CSSStreamerFactory implements StreamerFactory {

    /*
     * (non-Javadoc)
     * 
     * @see com.ralbevex.crawler.remote.archive.streaming.StreamerFactory#canStream(java.lang.String,
     * java.lang.String)
     */
    @Override
    public boolean canStream(String contentType, String resourceURI) {
        // The content type is tested by substring, so text/css; charset=UTF-8 is accepted. Failing
        // that, a .css ending tested case-insensitively accepts /a/B.CSS even when it is sent as
        // text/plain.
        if (contentType.indexOf("text/css") >= 0)
            return true;
        if (resourceURI.toLowerCase().endsWith(".css"))
            return true;
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralbevex.crawler.remote.archive.streaming.StreamerFactory#create(com.ralbevex.crawler.remote.archive.URIFactory,
     * java.io.InputStream, javax.servlet.ServletOutputStream,
     * com.ralbevex.crawler.remote.archive.ArchiveEntry)
     */
    @Override
    public ResourceStreamer create(URIFactory uriFactory, InputStream in,
            ServletOutputStream out, ArchiveEntry ae) throws IOException {
        // Decoding and encoding with the same charset keeps characters outside the rewritten URIs
        // intact on the way out.
        final String charset = StreamUtils.getCharset(ae);
        final Reader reader = new InputStreamReader(in, charset);
        final Writer writer = new OutputStreamWriter(out, charset);
        // Streamers built here rewrite through the given URIFactory rather than through a base
        // URI.
        return new CSSStreamer(uriFactory, reader, writer);
    }

}
