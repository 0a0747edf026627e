/*
 * Packs every non-empty regular file under a base directory into a zip, naming each entry by its
 * path relative to that directory. zip opens the inherited zipper, walks the tree recursively, and
 * then closes it. If base is not a directory, nothing is opened or written.
 */
package com.ralbevex.crawler.remote.archive;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * creates a zip file from a directory
 */

public class Zipper extends AbstractZipper {

    private final File base;
    private final int baselength;

    public Zipper(final File base, final File zip) throws IOException {
        super(zip);
        this.base = base.getCanonicalFile();
        // Length of the canonical base path, used to strip the base and the separator after it
        // from each file's canonical path.
        baselength = this.base.getPath().length();
    }

    public void zip() throws FileNotFoundException {
        log.debug("Zipping: " + base);
        if (!base.isDirectory()) {
            return;
        }
        open();
        doDir(base);
        close();
    }

    private void doDir(final File dir) {
        if (!dir.isDirectory()) {
            return;
        }

        // A file that fails to read is logged and skipped, so one bad file does not abort the
        // whole archive.
        for (File f : dir.listFiles()) {
            if (f.isFile()) {
                try {
                    zipit(f);
                } catch (IOException e) {
                    log.warn(e.getMessage() + " on " + f);
                }
            } else if (f.isDirectory()) {
                doDir(f);
            }
        }
    }

    void zipit(final File file) throws IOException {

        // Empty files are skipped and never become entries.
        if (file.length() > 0L) {
            final String path = computePath(file);
            add(path, FileUtils.readFileToByteArray(file));
        }
    }

    protected String computePath(final File file) throws IOException {
        // For base /data and file /data/a/b.txt this yields a/b.txt, where the +1 drops the
        // separator.
        return file.getCanonicalPath().substring(baselength + 1);
    }

}
