/*
 * Copies resource bytes unchanged from an input stream to the servlet output stream, for content
 * that needs no link rewriting.
 */
package com.ralbevex.crawler.remote.archive.streaming;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletOutputStream;

import org.apache.commons.io.IOUtils;

/**
 * simple streams content as is
 */
public class AsIsStreamer implements ResourceStreamer {

    /** {@link InputStream} from zip entry with resource content */
    private final InputStream in;

    /** {@link OutputStream} to write the content to servlet */
    private final OutputStream out;

    public AsIsStreamer(final InputStream in, final ServletOutputStream out) {
        this.in = in;
        this.out = out;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralbevex.crawler.remote.archive.streaming.ResourceStreamer#stream
     * ()
     */
    @Override
    public void stream() throws IOException {
        // Copies until the input ends. Neither stream is closed or flushed here, so the caller
        // owns both.
        IOUtils.copy(in, out);
    }

}
