/*
 * Base for rewriting links inside text content. One overload collects the result into a String;
 * subclasses implement the other, which writes to a caller-supplied Appendable.
 */
package com.ralbevex.crawler.remote.archive.streaming;

import com.ralbevex.crawler.remote.archive.URIFactory;

import java.io.IOException;
import java.io.StringWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class ContentRewriter {
    protected static final Log log = LogFactory.getLog("oracle.wcsites.sitecapture.remote.archive.streaming.ContentRewriter");

    protected static final String MAX_URL_LENGTH = "2023";

    /**
     * Rewrites a {@link CharSequence} and replaces URLs that could be redirect
     * to a deployment based one.
     * 
     * @param cs the content
     * @param uriFactory
     * @return the rewritten content
     */
    public final String rewrite(final CharSequence cs, URIFactory uriFactory) {
        // Appending to a StringWriter does not raise IOException, so the catch only logs, and the
        // collected text is returned either way.
        final StringWriter sb = new StringWriter();
        try {
            rewrite(cs, uriFactory, sb);
        } catch (IOException e) {
            log.warn("impossible: " + e.getMessage());
        }
        return sb.toString();
    }

    /**
     * fully functional only a {@link Writer} is provided
     * 
     * @param cs
     * @param uriFactory
     * @param sb
     * @throws IOException in case of the writer is of type {@link Writer}
     */
    public abstract void rewrite(final CharSequence cs, URIFactory uriFactory, Appendable sb) throws IOException;

}
