/*
 * Builds a File by appending each path segment in turn to a base directory.
 */
package com.ralbevex.crawler.util;

import java.io.File;

public class FileBuilder {
    private FileBuilder() {
        // static methods only
    }

    public static File toFile(File base, String... path) {
        File dir = base;
        for (String s : path) {
            dir = new File(dir, s);
        }
        return dir;
    }
}
