/*
 * Reads a whole CSS resource, rewrites its URIs with a CSSRewriter and writes the result. The
 * constructors only store the reader and writer, and all the work happens when stream is called.
 */
package com.ralbevex.crawler.remote.archive.streaming.css;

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

/**
 * This class is responsible for streaming a page that contains CSS.
 */
public class CSSStreamer extends AbstractStreamer {
    private final CSSRewriter cssRewriter = new CSSRewriter();
    private Reader reader;
    private Writer writer;

    public CSSStreamer(URI base, URI resourceURI, InputStream in,
            OutputStream out) throws UnsupportedEncodingException, IOException {
        // ISO-8859-1 maps every byte to one character and back, so bytes outside the rewritten
        // URIs reach the output unchanged whatever the real encoding is.
        this(base, resourceURI, new InputStreamReader(in, "ISO-8859-1"),
                new OutputStreamWriter(out, "ISO-8859-1"));
    }

    public CSSStreamer(URI base, URI resourceURI, Reader in, Writer out)
            throws IOException {
        super(base, resourceURI);
        this.reader = in;
        this.writer = out;
    }

    public CSSStreamer(URIFactory uriFactory, Reader in, Writer out)
            throws IOException {
        super(uriFactory);
        this.reader = in;
        this.writer = out;
    }

    /**
     * Streams CSS content out to the client. The method reads in all of the
     * data from the reader, passes the CSS content through the CSSRewriter and
     * writes the result to the underlying writer.
     * 
     * @see com.ralbevex.crawler.remote.archive.streaming.AbstractStreamer#stream()
     */
    @Override
    public void stream() throws IOException {
        // The whole content is buffered because the extractor pattern runs over the full text, and
        // a URI could otherwise be split between two reads.
        String content = IOUtils.toString(this.reader);
        try {
            this.writer.append(this.cssRewriter.rewrite(content, this));
        } finally {
            // Flushing in finally pushes buffered output even if rewriting fails. The writer is
            // not closed here, so whoever supplied it must close it.
            this.writer.flush();
        }
    }
}
