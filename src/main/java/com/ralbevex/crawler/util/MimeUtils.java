/*
 * Maps media types to a file extension, loaded once at class load from /etc/mime.types on Unix or,
 * failing that, from a mime.types resource beside this class. In each line the first token is the
 * type and the next token is its extension. A later line for a type already seen is ignored.
 * getExtention lowercases the content type and strips its parameters before lookup, and returns
 * null for unknown types.
 */
package com.ralbevex.crawler.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;

public class MimeUtils {

    /**
     * Filled only by the static initializer, so it stays empty when neither source can be read.
     */
    private static Map<String, String> mime = new HashMap<String, String>();

    static {
        // The classpath copy is read only when the system file is absent, unreadable, or the OS is
        // not Unix.
        if (!readUnix()) {
            readClassPath();
        }
    }

    private MimeUtils() {
        // tools only
    }

    @SuppressWarnings("unchecked")
    private static boolean readUnix() {
        if (!SystemUtils.IS_OS_UNIX) {
            return false;
        }
        File mimeFile = new File("/etc/mime.types");
        if (!mimeFile.exists() || !mimeFile.canRead()) {
            return false;
        }

        try {
            for (String rawLine : FileUtils.readLines(mimeFile, "UTF-8")) {
                String line = String.valueOf(rawLine).trim();
                addLine(line);
            }
            return true;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static void addLine(String line) {
        if (StringUtils.isNotBlank(line) && !StringUtils.startsWith(line, "#")) {
            // split breaks on whitespace and drops empty tokens, so "text/html  html htm" gives
            // three tokens and maps to "html". A type with no extension is skipped.
            String[] parts = StringUtils.split(line);
            if (parts.length > 1) {
                if (!mime.containsKey(parts[0].trim())) {
                    String ext = secondNonBlank(parts);
                    mime.put(parts[0].trim(), ext);
                }
            }
        }
    }

    private static String secondNonBlank(String[] parts) {
        for (int i = 1; i < parts.length; i++) {
            if (StringUtils.isNotBlank(parts[i])) {
                return parts[i];
            }
        }
        return null;
    }

    private static boolean readClassPath() {
        try {
            final InputStream in = MimeUtils.class.getResourceAsStream("mime.types");
            if (in == null) {
                return false;
            }
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    addLine(line.trim());
                }
            }
            return true;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

    }

    public static String getExtention(String contentType) {
        // "Text/HTML; charset=UTF-8" becomes "text/html" before the lookup, and a null contentType
        // yields null.
        String ct = StringUtils.substringBefore(contentType, ";");
        if (ct != null) {
            ct = ct.trim().toLowerCase();
        }

        return mime.get(ct);
    }
}
