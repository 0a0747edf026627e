/*
 * Deletes directories below base that hold no regular files, children before parents, while base
 * itself is only scanned.
 */
package com.ralbevex.crawler;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EmptyDirectoryCleaner {

	private static final Log log = LogFactory
	    .getLog("oracle.wcsites.sitecapture.EmptyDirectoryCleaner");
	private final File base;

	public EmptyDirectoryCleaner(File base) {
		this.base = base;
	}

	public void clean() {
		log.debug("Cleaning: " + base);
		if (!base.isDirectory()) {
			return;
		}
		for (File f : base.listFiles()) {
			if (f.isDirectory()) {
				clean(f);
			}
		}

	}

	private void clean(File dir) {
		if (!dir.isDirectory()) {
			return;
		}
		boolean hasFile = false;
		for (File f : dir.listFiles()) {
			if (f.isFile()) {
				hasFile = true;
			} else if (f.isDirectory()) {
				clean(f);
			}
		}
		// A directory with only subdirectories counts as empty, but with a/b/file.txt the delete
		// of a fails, since b remains.
		if (!hasFile) {
			dir.delete();
		}
	}
}
