/*
 * Writes each downloaded resource to a file under dumpDir and records the outcome. store first
 * reports failures (status 300 and above) and warnings (bodies under minimalDocumentSize bytes) to
 * the FailureHandler. It then gets a relative path from the FilenameComposer and rejects paths
 * that normalize to null. Every accepted resource goes to the Auditor. A 200 response is rewritten
 * by the ResourceRewriter, written to disk and added to the Inventory, while a 3xx or 4xx response
 * deletes any file left at that path. Every collaborator except the composer must be set before
 * store is called.
 */
package com.ralbevex.crawler.impl;

import com.ralbevex.crawler.Auditor;
import com.ralbevex.crawler.FailureHandler;
import com.ralbevex.crawler.FilenameComposer;
import com.ralbevex.crawler.Inventory;
import com.ralbevex.crawler.ResourceRewriter;
import com.ralbevex.crawler.Storage;
import com.ralbevex.crawler.WebResource;
import com.ralbevex.crawler.url.ResourceURL;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Storage class for disk dumps.
 */
public class DiskStorage implements Storage {
	protected ResourceRewriter resourceRewriter;
	protected File dumpDir;
	private static final Log log = LogFactory
			.getLog("oracle.wcsites.sitecapture.impl.DiskStorage");
	protected Auditor auditor;
	protected FilenameComposer filenameComposer = new DefaultFilenameComposer();

	protected Inventory inventory;

	protected FailureHandler failureHandler;

	/**
	 * Bodies shorter than this many bytes get a warning but are still stored. A value of 0 turns
	 * the check off.
	 */
	private int minimalDocumentSize = 20;

	/**
	 * @return the size in bytes below which a document gets a warning
	 */
	public int getMinimalDocumentSize() {
		return minimalDocumentSize;
	}

	public void store(WebResource resource) {

		// A status of 300 or above is recorded as a failure, but the steps below still run: the
		// auditor logs it, and a 3xx or 4xx response removes an earlier file.
		if (resource.getStatusCode() >= 300) {
			markFailed(resource.getURL(),
					" with a response status of " + resource.getStatusCode()
							+ ".");
		} else if (resource.getBinaryData() != null
				&& resource.getBinaryData().length < getMinimalDocumentSize()) {
			// A null body skips this check. With the default of 20, a 12-byte page gets " is
			// small: 12 bytes."
			markWarning(resource.getURL(), " is small: "
					+ resource.getBinaryData().length + " bytes.");
		}

		final String path = filenameComposer.toFileName(resource);
		// FilenameUtils.normalize returns null when .. segments climb above the start, as in
		// /a/../../x. Such a name is refused before anything is audited or written.
		if (path == null || FilenameUtils.normalize(path) == null) {
			markFailed(resource.getURL(),
					" as its file name points outside of the dump folder: "
							+ path);
			return;
		}
		// Every named resource is audited, whatever its status, and before any write, so the audit
		// also lists responses that are not saved.
		auditor.log(resource, path);
		// Only a status of exactly 200 is saved. Other 2xx statuses are audited but neither
		// written nor deleted.
		if (resource.getStatusCode() == 200) {
			try {
				if (log.isDebugEnabled()) {
					log.debug("dumping " + resource.getURL() + " to: " + path);
				}
				// new File(dumpDir, path) resolves a leading slash in path under dumpDir.
				// writeByteArrayToFile creates missing parent folders and overwrites an existing
				// file.
				FileUtils.writeByteArrayToFile(new File(dumpDir, path),
						resourceRewriter.rewrite(resource));
			} catch (IOException e) {
				log.error(
						e.getMessage() + " on " + resource.getURL()
								+ " while writing the bytes to "
								+ new File(dumpDir, path), e);
				// A failed write is reported, but the resource is still added to the inventory
				// below.
				markFailed(resource.getURL(), " while writing to disk: " + path);
			}
			try {
				// Inventory errors are only logged and never reach the caller.
				inventory.addToInventory(resource);
			} catch (Exception e) {
				log.error(
						e.getMessage() + " on " + resource.getURL()
								+ " while adding this to the inventory.", e);
			}
		} else if (resource.getStatusCode() >= 300
				&& resource.getStatusCode() < 500) {
			if (log.isDebugEnabled()) {
				log.debug("deleting: " + path);
			}
			// Redirects and client errors remove a file saved earlier at this path, while 5xx
			// responses leave it in place.
			File target = new File(dumpDir, path);
			if (target.exists() && target.isFile()) {
				target.delete();
			}
		}
	}

	/**
	 * Logs the URI and reason at warn level and passes them to the failure handler, which must
	 * already be set.
	 */
	protected void markFailed(ResourceURL url, final String reason) {
		log.warn(url.getURI() + reason);
		failureHandler.markFailed(url, reason);
	}

	protected void markWarning(ResourceURL url, final String reason) {
		log.warn(url.getURI() + reason);
		failureHandler.markWarning(url, reason);
	}

	/**
	 * @return the resourceRewriter
	 */
	public ResourceRewriter getResourceRewriter() {
		return resourceRewriter;
	}

	/**
	 * @param resourceRewriter
	 *            the resourceRewriter to set
	 */
	public void setResourceRewriter(ResourceRewriter resourceRewriter) {
		this.resourceRewriter = resourceRewriter;
	}

	/**
	 * @return the dumpDir
	 */
	public File getDumpDir() {
		return dumpDir;
	}

	/**
	 * @param dumpDir
	 *            the dumpDir to set
	 */
	public void setDumpDir(File dumpDir) {
		this.dumpDir = dumpDir;
	}

	/**
	 * @return the auditor
	 */
	public Auditor getAuditor() {
		return auditor;
	}

	/**
	 * @param auditor
	 *            the auditor to set
	 */
	public void setAuditor(Auditor auditor) {
		this.auditor = auditor;
	}

	/**
	 * @return the filenameComposer
	 */
	public FilenameComposer getFilenameComposer() {
		return filenameComposer;
	}

	/**
	 * @return the failureHandler
	 */
	public FailureHandler getFailureHandler() {
		return failureHandler;
	}

	/**
	 * @param failureHandler
	 *            the failureHandler to set
	 */
	public void setFailureHandler(FailureHandler failureHandler) {
		this.failureHandler = failureHandler;
	}

	/**
	 * @param filenameComposer
	 *            the filenameComposer to set
	 */
	public void setFilenameComposer(FilenameComposer filenameComposer) {
		this.filenameComposer = filenameComposer;
	}

	/**
	 * @param inventory
	 *            the inventory to set
	 */
	public void setInventory(Inventory inventory) {
		this.inventory = inventory;
	}

	/**
	 * @return the inventory
	 */
	public Inventory getInventory() {
		return inventory;
	}

	/**
	 * sets the minimal document size.
	 * 
	 * @param minimalDocumentSize
	 */
	public void setMinimalDocumentSize(int minimalDocumentSize) {
		this.minimalDocumentSize = minimalDocumentSize;
	}
}
