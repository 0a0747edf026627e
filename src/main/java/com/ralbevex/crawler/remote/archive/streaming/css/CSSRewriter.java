/*
 * Rewrites URI references inside CSS text. The inherited base rewriter finds matches of the
 * pattern that getPattern returns and hands each captured URI to rewriteUri, which maps it through
 * the supplied URIFactory. Compiled patterns are immutable, so the static ones serve every
 * instance.
 */
package com.ralbevex.crawler.remote.archive.streaming.css;

import com.ralbevex.crawler.remote.archive.URIFactory;
import com.ralbevex.crawler.remote.archive.streaming.PatternBasedContentRewriter;

import java.net.URISyntaxException;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class rewrites URIs that are in CSS content.
 */
public class CSSRewriter extends PatternBasedContentRewriter {
    private static final Log log = LogFactory.getLog("oracle.wcsites.sitecapture.remote.archive.streaming.css.CSSRewriter");

    /**
     * This variable matches escape characters in CSS content - includes quotes,
     * commas, white spaces, parenthesis.
     */
    static final Pattern CSS_BACKSLASH_ESCAPE = Pattern
            .compile("\\\\([,'\"\\(\\)\\s])");

    /**
     * This pattern extracts URIs from CSS content. Facilitates extraction of
     * the following types of URIs. {@code url(path-to-uri) or @import "uri"}
     */
    static final Pattern CSS_URI_EXTRACTOR = Pattern.compile(
            "(?i)(?:@import (?:url[(]|)|url[(])\\s*([\\\"']?)([^\\\"'].{0,2023}?)\\1\\s*[);]");

    /**
     * {@inheritDoc}<br>
     * Rewrites URI found in CSS content. The URI, with its backslash escaping
     * removed, is passed to the {@code URIFactory.toURI(String)} method; if
     * that fails, the unescaped URI is returned.
     * 
     * @see com.ralbevex.crawler.remote.archive.streaming.PatternBasedContentRewriter#rewriteUri(java.lang.String,
     *      com.ralbevex.crawler.remote.archive.URIFactory)
     */
    @Override
    protected String rewriteUri(String cssUri, URIFactory uriFactory) {
        // The unescaped form is mapped by the next lines, and is returned as is if toURI throws.
        String rewritten = CSS_BACKSLASH_ESCAPE.matcher(cssUri).replaceAll("$1");
        try {
            rewritten = uriFactory.toURI(rewritten);
        } catch (URISyntaxException e) {
            log.warn(e);
        }
        return rewritten;
    }

    /**
     * Returns the pattern {@code (URI Extractor) url(path-to-uri) or @import "uri"}
     * that extracts out URIs in CSS URIs.
     * 
     * @see com.ralbevex.crawler.remote.archive.streaming.PatternBasedContentRewriter#getPattern()
     */
    @Override
    protected Pattern getPattern() {
        return CSS_URI_EXTRACTOR;
    }
}
