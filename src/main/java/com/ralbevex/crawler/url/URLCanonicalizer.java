/*
 * Brings URIs into one canonical form for crawling: dot segments are removed, the fragment is
 * dropped, and relative references are resolved against an optional context URI. The one-argument
 * overloads serialize the result with toASCIIString. The two-argument forms return URI objects.
 */
package com.ralbevex.crawler.url;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Tools for URL canonicalization
 * 
 */
public final class URLCanonicalizer {
    private static final Log log = LogFactory.getLog("oracle.wcsites.sitecapture.url.URLCanonicalizer");

    public static String getCanonicalURL(final String uri) throws URISyntaxException {

        final URI canonicalURL = getCanonicalURL(uri, null);
        return canonicalURL != null ? canonicalURL.toASCIIString() : null;

    }

    public static String getCanonicalURL(final URI uri) throws URISyntaxException {
        final URI canonicalURL = getCanonicalURL(uri, null);
        return canonicalURL != null ? canonicalURL.toASCIIString() : null;

    }

    public static URI getCanonicalURL(final String uri, final URI context) throws URISyntaxException {
        return getCanonicalURL(new URI(uri), context);
    }

    public static URI getCanonicalURL(final URI uri, final URI context) throws URISyntaxException {
        URI normalized = uri.normalize();
        // Cutting the URI text at the fragment delimiter discards the fragment, so
        // "page.html#top" and "page.html" become the same URL.
        String spec = normalized.toString();
        int hash = spec.indexOf('#');
        URI clean = hash < 0 ? normalized : new URI(spec.substring(0, hash));

        if (context == null) {
            return clean;
        } else {

            if (log.isTraceEnabled()) {
                log.trace("resolving " + clean + " against " + context + " => " + context.resolve(clean));
            }
            return context.resolve(clean);
        }
    }

    public static URI toHostUri(URI uri) {
        try {
            return new URI(uri.getScheme(), null, uri.getHost(), uri.getPort(), "/", null, null);
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }
}
