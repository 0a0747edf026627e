/*
 * Rewrites URIs inside JavaScript string literals. The base rewriter finds quoted strings with the
 * pattern from getPattern and passes each one to rewriteUri, which maps only http, https and
 * root-relative values through the URIFactory.
 */
package com.ralbevex.crawler.remote.archive.streaming.js;

import com.ralbevex.crawler.remote.archive.URIFactory;
import com.ralbevex.crawler.remote.archive.streaming.PatternBasedContentRewriter;

import java.net.URISyntaxException;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JSRewriter extends PatternBasedContentRewriter {
    private static final Log log = LogFactory
            .getLog("oracle.wcsites.sitecapture.remote.archive.streaming.js.JSRewriter");

    /**
     * This is a string because it is spliced into the extractor regex as the minimum length a
     * quoted value must have.
     */
    private static final String MIN_URL_LENGTH = "10";

    /**
     * This pattern extracts Strings that contain URIs that need to be rewritten
     * out of javascript content. Allows up to 8 escape characters before either
     * ", or ' in order to match nested javascript strings.
     */
    static final Pattern JAVASCRIPT_STRING_EXTRACTOR = Pattern
            .compile("(\\\\{0,8}+(?:\"|'))(\\S{"
                    + MIN_URL_LENGTH
                    + ",2023}?)(?:\\1)");

    /**
     * {@inheritDoc}
     * <p/>
     * Rewrites the given uri contained in a script block into a uri that will
     * point back to the crawler archive. Leaves an un-changed uri alone.
     * 
     * @see com.ralbevex.crawler.remote.archive.streaming.PatternBasedContentRewriter#rewriteUri(java.lang.String,
     *      com.ralbevex.crawler.remote.archive.URIFactory)
     */
    @Override
    protected String rewriteUri(String uri, URIFactory uriFactory) {
        String rewritten = uri;
        // Relative paths and plain words pass through unchanged. A mapping that throws is logged
        // and also leaves the value as it was.
        if (uri.startsWith("http://") || uri.startsWith("https://")
                | uri.startsWith("/")) {
            try {
                rewritten = uriFactory.toURI(uri);
            } catch (URISyntaxException e) {
                log.warn(e.getMessage());
            }
        }
        return rewritten;
    }

    /**
     * {@inheritDoc}
     * 
     * @return the pattern {@code (JavaScriptString)} that will find all of the
     *         strings in javascript that are surrounded by single or double
     *         quotes.
     * 
     * @see com.ralbevex.crawler.remote.archive.streaming.PatternBasedContentRewriter#getPattern()
     */
    @Override
    protected Pattern getPattern() {
        return JAVASCRIPT_STRING_EXTRACTOR;
    }
}
