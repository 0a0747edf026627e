/*
 * Rewrites text by scanning it with a subclass pattern whose group 2 holds the URL. Everything
 * around each match is copied verbatim, and the URL is replaced by rewriteUri's result, or kept as
 * it was when that returns null.
 */
package com.ralbevex.crawler.remote.archive.streaming;

import com.ralbevex.crawler.remote.archive.URIFactory;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class PatternBasedContentRewriter extends ContentRewriter {

    /**
     * @see com.ralbevex.crawler.remote.archive.streaming.ContentRewriter#rewrite
     *      (CharSequence, URIFactory, Appendable)
     */
    @Override
    public final void rewrite(final CharSequence cs, URIFactory uriFactory, Appendable sb) throws IOException {
        Matcher uris = null;
        uris = getPattern().matcher(cs);

        // start marks the first character not yet copied. For each match, the text from start up
        // to group 2 is copied, then the URL, then the rest of the match.
        int start = 0; // indicates where last -- non mentioned
                       // position of cs -- is
        while (uris.find()) {
            // take the URL of regex group 2
            final String cssUri = uris.group(2);
            sb.append(cs.subSequence(start, uris.start(2)));
            final String rewritten = rewriteUri(cssUri, uriFactory);
            sb.append(rewritten != null ? rewritten : cssUri);
            sb.append(cs.subSequence(uris.end(2), uris.end()));
            start = uris.end();
        }
        // Copies any tail after the last match; for example, in url(a.png) x the trailing space
        // and x are copied here.
        if (cs.length() > start) {
            sb.append(cs.subSequence(start, cs.length()));
        }

    }

    protected abstract String rewriteUri(final String cssUri, URIFactory uriFactory);

    protected abstract Pattern getPattern();
}
