/*
 * Reads the whole text, replaces every literal occurrence of the resource's host URI with base,
 * and writes the result. The constructor regex-escapes the host URI, so its dots and slashes match
 * literally.
 */
package com.ralbevex.crawler.remote.archive.streaming;

import com.ralbevex.crawler.url.URLCanonicalizer;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

/**
 * simply rewrite any host names found to the new one.
 */
public class SimpleTextRewriteResourceStreamer implements ResourceStreamer {

    Pattern pattern;
    Writer writer;
    Reader reader;
    /**
     * Matches the characters that get a backslash; the two bracket alternatives make sure [ and ]
     * are always caught.
     */
    static Pattern escaper = Pattern.compile("([^a-zA-z0-9 ]|\\[|\\])");
    String base;

    /**
     * it's a standard string encoding for regex
     * 
     * @param str the string to be escaped
     * @return escaped string for regex
     */
    public static String escapeRE(final String str) {
        return escaper.matcher(str).replaceAll("\\\\$1");
    }

    public SimpleTextRewriteResourceStreamer(Reader reader, Writer writer, URI uri, String base) {
        super();
        this.reader = reader;
        this.writer = writer;
        String host = URLCanonicalizer.toHostUri(uri).toASCIIString();
        pattern = Pattern.compile(escapeRE(host));
        this.base = base;
    }

    /**
     * 
     * Main method to perform the transformation by reading data from the
     * {@link Reader} to a {@link Writer}.
     * 
     * @throws IOException
     */
    @Override
    public void stream() throws IOException {
        // The whole reader is loaded into memory before replacing. base is used as a Matcher
        // replacement string, so any $ or \ in it is interpreted rather than copied. The writer is
        // flushed but not closed, which leaves it to the caller.
        Matcher m = pattern.matcher(IOUtils.toString(reader));
        writer.write(m.replaceAll(base));
        writer.flush();
    }

}
