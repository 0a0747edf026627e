/*
 * Writes crawled web resources into a zip archive and records, in a side inventory file, which
 * archive path each resource URL was stored under. store is the single entry point. It reports
 * failed and undersized responses to the FailureHandler, builds a path prefixed with host and
 * port, audits it, and writes each distinct path once, optionally passing the body through a
 * ResourceRewriter first. start must run before store to open the zipper. shutdown copies the
 * inventory file into the archive under INVENTORY_PATH_NAME, deletes it, closes the zip and
 * forgets the seen paths. auditor and failureHandler have no defaults and must be set before
 * storing.
 */
package com.ralbevex.crawler.remote.archive;

import com.ralbevex.crawler.Auditor;
import com.ralbevex.crawler.FailureHandler;
import com.ralbevex.crawler.FilenameComposer;
import com.ralbevex.crawler.ResourceRewriter;
import com.ralbevex.crawler.Storage;
import com.ralbevex.crawler.WebResource;
import com.ralbevex.crawler.impl.DefaultFilenameComposer;
import com.ralbevex.crawler.impl.NullResourceRewriter;
import com.ralbevex.crawler.remote.di.LifeCycle;
import com.ralbevex.crawler.url.ResourceURL;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Receives a {@link WebResource} and fills a zip archive with it's content.
 * Furthermore it creates bindings between the archives {@link ArchiveEntry
 * entries} and the entry's original URL by creating a simple inventory file
 */
public class ZipStorage implements Storage, LifeCycle {

    /**
     * Name of the archive entry that receives the inventory file during shutdown.
     */
    public static final String INVENTORY_PATH_NAME = "__inventory.db";

    private static final Log log = LogFactory.getLog("oracle.wcsites.sitecapture.remote.archive.ZipStorage");

    public static final String UTF_8 = "UTF-8";

    private FilenameComposer filenameComposer = new DefaultFilenameComposer();

    protected Auditor auditor;

    private FailureHandler failureHandler;
    /**
     * Bodies shorter than this many bytes are still stored but are reported as warnings.
     */
    private int minimalDocumentSize = 20;

    private AbstractZipper zipper;
    private ResourceRewriter resourceWriter;
    private StorageInventory inventory;
    private File inventoryFile;
    private List<String> startUris = new ArrayList<String>();

    /**
     * Maintains a list of {@link ArchiveEntry entries} duplicate will be
     * skipped during store {@link #store(WebResource)}. This reduces the size
     * of the archive.
     */
    private Set<String> pathEntries = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    public ZipStorage(File archiveFile) {
        this.zipper = new AbstractZipper(archiveFile);
        // The inventory sits next to the archive as the archive name plus .db; for example
        // site.zip gives site.zip.db in the same directory, until shutdown copies it into the zip
        // and deletes it.
        inventoryFile = new File(archiveFile.getParentFile(), archiveFile.getName() + ".db");
        inventory = new StorageInventory(inventoryFile);
    }

    /**
     * @return the minimalDocumentSize
     */
    public int getMinimalDocumentSize() {
        return minimalDocumentSize;
    }

    /**
     * Store a {@link WebResource} to the archive.
     * 
     * @param resource the resource to be stored
     * @see com.ralbevex.crawler.Storage#store(com.ralbevex.crawler.WebResource)
     */
    public synchronized void store(WebResource resource) {
        // A status of 300 or above is reported as a failure, but processing continues. The
        // resource is still audited and inventoried below, while its body is only zipped for
        // status 200.
        if (resource.getStatusCode() >= 300) {
            markFailed(resource.getURL(), " with a response status of " + resource.getStatusCode() + ".");
        } else if (resource.getBinaryData() != null && resource.getBinaryData().length < getMinimalDocumentSize()) {
            markWarning(resource.getURL(), " is small: " + resource.getBinaryData().length + " bytes.");
        }
        final String path = getPathPrefix(resource) + filenameComposer.toFileName(resource);
        auditor.log(resource, path);

        try {
            // Only the first resource mapped to a path is written or inventoried; later duplicates
            // are audited and otherwise skipped. The method is synchronized, so the contains check
            // and the add cannot interleave between threads.
            if (!pathEntries.contains(path)) {
                pathEntries.add(path);
                if (log.isDebugEnabled()) {
                    log.debug("dumping " + resource.getURL() + " to: " + path);
                }
                // Any status other than 200, including the failures reported above, gets an
                // inventory record but no zipped body.
                if (resource.getStatusCode() == 200) {
                    byte[] resourceData;
                    if (resourceWriter != null) {
                        resourceData = resourceWriter.rewrite(resource);
                    } else {
                        resourceData = resource.getBinaryData();
                    }
                    zipper.add(path, resourceData);
                }

                // Without a meaningful rewriter, every stored resource gets a plain inventory
                // record. With one, every resource gets a custom-rewriter record, and only start
                // URIs may also get a plain record.
                if (resourceWriter == null || (resourceWriter instanceof NullResourceRewriter)) {
                    inventory.log(resource, path);
                } else { // has resource writer that is meaningful
                    if (startUris.contains(resource.getURI().toString())) {
                        String contentType = resource.getContentType();
                        if (contentType != null) {
                            // The content type is reduced to its subtype to compare with the URI's
                            // ending; for example, text/html; charset=UTF-8 becomes html.
                            if (contentType.contains(";")) {
                                contentType = StringUtils.substringBefore(contentType, ";");
                            }
                            if (contentType.contains("/"))
                                contentType = StringUtils.substringAfter(contentType, "/");

                            // only when the uri does not end with the file
                            // extension of the content-type
                            if (!resource.getURI().toString().endsWith(contentType)) {
                                inventory.log(resource, path);
                            }
                        }
                    }
                    inventory.logCustomResourceRewriter(resource, path);
                }
            }
        } catch (IOException e) {
            log.error(e.getMessage() + " on " + resource.getURL() + " while writing the bytes to zip archive", e);
            markFailed(resource.getURL(), " while writing to zip: " + path);
        }
    }

    /**
     * generate the directory based on host names to put the path in for the
     * resource
     * 
     * @param resource
     * @return leading path
     */
    private String getPathPrefix(WebResource resource) {
        URI uri = resource.getURI();
        // Relative URIs carry no host, so they are rejected before a prefix is built.
        if (!uri.isAbsolute()) {
            throw new IllegalArgumentException("uri is not absolute: " + uri);
        }
        int port = getPort(uri);
        return toSafeName(uri.getHost()) + "_" + port;
    }

    protected String toSafeName(String name) {
        // Replaces each of the characters & ? : = / with a hyphen; for example, a:b becomes a-b.
        return name.replaceAll("[&?:=/]", "-");
    }

    private int getPort(final URI uri) {
        // URI.getPort returns -1 when the URI states no port. http and https get 80 and 443; other
        // schemes keep -1, which gives a prefix such as host_-1.
        int port = uri.getPort();
        if (port == -1) {
            if ("https".equals(uri.getScheme())) {
                port = 443;
            } else {
                if ("http".equals(uri.getScheme())) {
                    port = 80;
                } else {
                    port = -1;
                }
            }
        }
        return port;
    }

    protected void markFailed(final ResourceURL url, final String reason) {
        log.warn(url.getURI() + reason);
        failureHandler.markFailed(url, reason);
    }

    protected void markWarning(ResourceURL url, String reason) {
        log.warn(url.getURI() + reason);
        failureHandler.markWarning(url, reason);
    }

    /**
     * Get the filenameComposer.
     * 
     * @return the filenameComposer as FilenameComposer
     */
    public FilenameComposer getFilenameComposer() {
        return filenameComposer;
    }

    public FailureHandler getFailureHandler() {
        return failureHandler;
    }

    public void setFailureHandler(FailureHandler failureHandler) {
        this.failureHandler = failureHandler;
    }

    /**
     * Set the filenameComposer.
     * 
     * @param filenameComposer the filenameComposer to set
     */
    public void setFilenameComposer(FilenameComposer filenameComposer) {
        this.filenameComposer = filenameComposer;
    }

    public void setMinimalDocumentSize(int minimalDocumentSize) {
        this.minimalDocumentSize = minimalDocumentSize;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralbevex.crawler.Storage#start()
     */
    @Override
    public void start() {
        try {
            zipper.open();
        } catch (FileNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralbevex.crawler.Storage#shutdown()
     */
    @Override
    public void shutdown() {
        try {
            // Each step is caught separately, so a failure to add the inventory still lets the zip
            // be closed.
            zipper.addFile(INVENTORY_PATH_NAME, inventoryFile);
            inventoryFile.delete();
        } catch (Exception e) {
            log.warn(e);
        }
        try {
            zipper.close();
        } catch (Exception e) {
            log.warn(e);
        }
        // Clearing the seen paths means a later store run starts with no remembered duplicates.
        pathEntries.clear();
    }

    public ResourceRewriter getResourceWriter() {
        return resourceWriter;
    }

    /**
     * @param resourceWriter the resourceWriter to set
     */
    public void setResourceWriter(ResourceRewriter resourceWriter) {
        this.resourceWriter = resourceWriter;
    }

    public Auditor getAuditor() {
        return auditor;
    }

    /**
     * @param auditor the auditor to set
     */
    public void setAuditor(Auditor auditor) {
        this.auditor = auditor;
    }

    /**
     * Appends to any start URIs already set rather than replacing them. store compares these
     * against resource URIs as exact strings.
     */
    public void setStartUri(String[] strings) {
        if (strings.length > 0) {
            for (int i = 0; i < strings.length; i++)
                startUris.add(strings[i]);
        }
    }

    public List<String> getStartUri() {
        return startUris;
    }

}
