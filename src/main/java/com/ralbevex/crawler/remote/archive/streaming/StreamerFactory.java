/*
 * Contract for choosing and building a ResourceStreamer. canStream tells whether a factory handles
 * the given ae string and content type, and create builds a streamer that reads an entry's input
 * and writes to the servlet output.
 */
package com.ralbevex.crawler.remote.archive.streaming;

import com.ralbevex.crawler.remote.archive.ArchiveEntry;
import com.ralbevex.crawler.remote.archive.URIFactory;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletOutputStream;

public interface StreamerFactory {
    ResourceStreamer create(URIFactory uriFactory, InputStream in, ServletOutputStream out, ArchiveEntry ae) throws IOException;

    boolean canStream(String ae, String contentType);
}
