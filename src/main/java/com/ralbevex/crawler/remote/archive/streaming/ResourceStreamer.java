package com.ralbevex.crawler.remote.archive.streaming;

import java.io.IOException;

/**
 * main interface for all culprits wanna stream to servlet output stream
 */
public interface ResourceStreamer {

    /**
     * stream the archive entry referenced by {@link ArchiveEntry} to
     * {@link Servlet} provided {@link OutputStream}
     */
    void stream() throws IOException;

}
