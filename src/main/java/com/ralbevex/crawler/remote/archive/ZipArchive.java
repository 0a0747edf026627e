/*
 * Serves the bytes of zip entries by path and keeps them in a memory cache, so repeated requests
 * need not reopen the zip. Metadata lookups go through an ArchiveInventory that the constructor
 * builds once from the same file. Content requests go through getInputStream, which checks the
 * cache and calls read on a miss. read opens the zip, copies the whole entry into a byte array,
 * records the content or its absence in the cache, and returns a fresh in-memory stream. A
 * recorded absence makes later requests fail at once with ResourceNotFoundException without
 * touching the zip.
 */
package com.ralbevex.crawler.remote.archive;

import com.ralbevex.crawler.remote.mvc.ResourceNotFoundException;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * abstracts the access and caching functionality for the archive
 */
public class ZipArchive {
    private final Log log = LogFactory
            .getLog("oracle.wcsites.sitecapture.remote.archive.ZipArchive");

    private final ArchiveInventory inv;
    private final File zipFile;
    /**
     * Keyed by entry path and holds both found content and remembered misses. Soft values let the
     * garbage collector drop entries under memory pressure; the next request then reads the zip
     * again.
     */
    private Cache<String, CacheEntry> cache = CacheBuilder.newBuilder().softValues().build();

    public ZipArchive(final File zipFile) {
        this.zipFile = zipFile;
        inv = new ArchiveInventory(zipFile);
    }

    /**
     * Reads the {@link ArchiveEntry} for an absolute path.
     * 
     * @param path the absolute path
     * @return the corresponding entry or null if there is no entry for this
     *         path
     */
    public ArchiveEntry readArchiveEntry(final String path) {
        return getArchiveInventory().read(path);
    }

    /**
     * Retrieve the {@link InputStream} for the archive entry.
     * 
     * @param ae the {@link ArchiveEntry} for item to be retrieved.
     * @return a new {@link InputStream} from which the content of the entry
     *         could be read.
     * @throws ZipException in an encoding error occurs
     * @throws IOException in an I/O error occurs
     */
    public InputStream getInputStream(final ArchiveEntry ae) throws ZipException, IOException {
        // A cached entry with present false is a remembered miss. Each hit wraps the shared byte
        // array in a new stream, so every caller gets its own read position.
        CacheEntry entry = cache.getIfPresent(ae.getPath());
        if (entry == null) {
            return read(ae);
        }
        if (entry.present) {
            return new ByteArrayInputStream(entry.content);
        }
        throw new ResourceNotFoundException();
    }

    /**
     * Reads, caches and returns the {@link InputStream} for the archive entry.
     * 
     * @param ae the {@link ArchiveEntry} for item to be retrieved.
     * @return a new {@link InputStream} from which the content of the entry
     *         could be read.
     * @throws IOException in an I/O error occurs
     * @throws ZipException in an encoding error occurs
     */
    protected InputStream read(final ArchiveEntry ae) throws ZipException, IOException {
        // The zip is opened on every call and closed in finally, so no file handle outlives the
        // read.
        ZipFile zip = new ZipFile(zipFile);
        try {
            ZipEntry entry = zip.getEntry(ae.getPath());
            if (entry == null) {
                // The absence is cached before throwing, so repeated requests for a missing path
                // do not reopen the zip.
                CacheEntry ca = new CacheEntry();
                ca.present = false;
                cache.put(ae.getPath(), ca);
                log.warn("not found a entry in the zip for " + ae.getPath());
                zip.close();
                throw new ResourceNotFoundException();
            }
            // The whole entry is buffered in memory, so entry size bounds heap use, and the copy
            // stays cached until it is softly collected.
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            InputStream input = zip.getInputStream(entry);
            IOUtils.copy(input, output);
            IOUtils.closeQuietly(input);
            CacheEntry ca = new CacheEntry();
            ca.present = true;
            ca.content = output.toByteArray();
            cache.put(ae.getPath(), ca);
            return new ByteArrayInputStream(output.toByteArray());
        } finally {
            zip.close();
        }
    }

    public ArchiveInventory getArchiveInventory() {
        return inv;
    }

    /**
     * Cache value: present tells whether the zip had the path, and content is only set when
     * present is true.
     */
    static class CacheEntry {
        byte[] content;
        boolean present;
    }
}
