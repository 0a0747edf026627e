/*
 * Reads a whole JavaScript resource and streams it back with its quoted URIs rewritten by a
 * JSRewriter. The constructors only store the reader and writer. stream hands the rewriter the
 * text, the streamer itself and the writer, so the output goes straight to the writer instead of
 * coming back as a string.
 */
package com.ralbevex.crawler.remote.archive.streaming.js;

import com.ralbevex.crawler.remote.archive.URIFactory;
import com.ralbevex.crawler.remote.archive.streaming.AbstractStreamer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URI;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class reads an input stream instance and re-writes javascript blocks
 * within the response. The process ensures that all URIs contained within the
 * script block are re-written to the crawler out archive instance.
 * 
 */
public class JSStreamer extends AbstractStreamer {
    private static final Log log = LogFactory
            .getLog("oracle.wcsites.sitecapture.remote.archive.streaming.js.JSStreamer");

    private final JSRewriter jsRewriter = new JSRewriter();
    private Reader reader;
    private Writer writer;

    public JSStreamer(URI base, URI resourceURI, InputStream in,
            OutputStream out) throws UnsupportedEncodingException, IOException {

        // ISO-8859-1 maps every byte to one character and back, so bytes outside the rewritten
        // strings pass through unchanged.
        this(base, resourceURI, new InputStreamReader(in, "ISO-8859-1"),
                new OutputStreamWriter(out, "ISO-8859-1"));
    }

    public JSStreamer(URI base, URI resourceURI, Reader in, Writer out)
            throws IOException {
        super(base, resourceURI);
        this.reader = in;
        this.writer = out;
    }

    /**
     * Creates a new instance of a JSStreamer instance.
     * 
     * @param uriFactory
     *            the uriFactory that should be used to map a source to a local
     *            file
     * @param in
     *            the reader instance to read source data from
     * @param out
     *            the writer instance to write modifed source data to
     * @throws IOException
     */
    public JSStreamer(URIFactory uriFactory, Reader in, Writer out)
            throws IOException {
        super(uriFactory);
        this.reader = in;
        this.writer = out;
    }

    /**
     * Streams javascript content out to the client. The method reads in all of
     * the data from the reader, passes the javascript through the JSRewriter
     * and writes the result to the underlying {@link #writer} object.
     * 
     * @see com.ralbevex.crawler.remote.archive.streaming.AbstractStreamer#stream()
     */
    @Override
    public void stream() throws IOException {
        if (log.isTraceEnabled())
            log.trace("streaming");
        // All input is buffered first so that a quoted string cannot be split between two reads
        // before the extractor sees it.
        String js = IOUtils.toString(this.reader);
        try {
            this.jsRewriter.rewrite(js, this, this.writer);
        } finally {
            // Flushing in finally pushes whatever the rewriter has already written, even if it
            // throws. The writer stays open for its owner to close.
            this.writer.flush();
        }
    }

}
