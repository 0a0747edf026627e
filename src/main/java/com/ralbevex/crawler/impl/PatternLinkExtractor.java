/*
 * Finds links in a fetched resource by running a regular expression over its text and turning each
 * match into a crawl URL one level deeper than the resource. extract first filters on content
 * type, so only textual responses are ever decoded. Each captured match is XML-unescaped and then
 * resolved against the resource's own URI through URLCanonicalizer. A match that does not form a
 * valid URI is logged and skipped, and the scan continues.
 */
package com.ralbevex.crawler.impl;

import com.ralbevex.crawler.LinkExtractor;
import com.ralbevex.crawler.WebResource;
import com.ralbevex.crawler.url.ResourceURL;
import com.ralbevex.crawler.url.URLCanonicalizer;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * LinkExtractor that uses a regular expression to find links in the text.
 * 
 * @see java.util.regex.Pattern
 */
public class PatternLinkExtractor implements LinkExtractor {
    private static final Log log = LogFactory.getLog("oracle.wcsites.sitecapture.impl.PatternLinkExtractor");

    private final Pattern regex;
    /**
     * Capture group taken from each match. 0 means the whole match, and a number above the
     * pattern's group count makes Matcher.group throw during extraction.
     */
    private final int groupNum;

    public PatternLinkExtractor(String pattern) {
        this(pattern, 0);
    }

    public PatternLinkExtractor(String pattern, int group) {
        if (StringUtils.isBlank(pattern)) {
            throw new IllegalArgumentException("pattern can not be blank");
        }
        this.regex = Pattern.compile(pattern);
        this.groupNum = group;
    }

    public PatternLinkExtractor(Pattern pattern) {
        this(pattern, 0);
    }

    public PatternLinkExtractor(Pattern pattern, int group) {
        if (pattern == null) {
            throw new IllegalArgumentException("pattern can not be null");
        }
        this.regex = pattern;
        this.groupNum = group;
    }

    /**
     * Tested against the whole media type with its parameters removed. So "text/html;
     * charset=UTF-8" is checked as "text/html" and passes, while "image/png" fails.
     */
    private Pattern contentTypeRegex = Pattern
            .compile("text/.*|.*xml|.*javascript|application/json|application/rss");

    public List<ResourceURL> extract(WebResource resource) {
        String ct = resource.getContentType();
        if (ct != null) {
            ct = StringUtils.substringBefore(ct, ";");
        }
        List<ResourceURL> links = new ArrayList<ResourceURL>();
        // A missing content type counts as non-text, so the resource yields an empty list.
        boolean isText = ct != null && contentTypeRegex.matcher(ct).matches();
        log.trace(ct + " will " + (isText ? "" :"not ") + "be extracted");
        if (!isText) {
            return links;
        }
        try {
            final String text = resource.getText();
            if (text == null) {
                return links;
            }
            final URI context = resource.getURI();
            Matcher m = regex.matcher(text);
            while (m.find()) {
                String fromText = m.group(groupNum);
                log.trace(fromText);

                // Links taken from HTML or XML attributes can carry entities, so "a?x=1&amp;y=2"
                // becomes "a?x=1&y=2" before it is parsed.
                String xml = StringEscapeUtils.unescapeXml(fromText);
                if (!xml.equals(fromText)) {
                    log.trace("xml: " + xml);
                }

                try {
                    // Relative links such as "../img/a.png" resolve against the page URI here, and
                    // fragments are dropped.
                    URI link = URLCanonicalizer.getCanonicalURL(xml, context);
                    if (log.isTraceEnabled()) {
                        log.trace("link: " + link);
                    }
                    // A link is always one level deeper than the page it was found on.
                    ResourceURL resourceUrl = new ResourceURL(link, resource.getURL().getDepth() + 1);
                    links.add(resourceUrl);
                } catch (URISyntaxException e) {
                    log.debug(e.getMessage() + " on " + xml);
                }
            }

        } catch (UnsupportedEncodingException e) {
            // A decoding failure is logged, and the links gathered so far are returned instead of
            // failing the crawl.
            log.warn(e.getMessage() + " on " + resource.getURL().getURI(), e);
        }
        return links;
    }

    /**
     * Set regular expression that determines if this resource has links that
     * need to be extracted. The default is:
     * "text/.*|.*xml|.*javascript|application/json|application/rss";
     */
    public void setContentTypeRegex(String contentTypeRegex) {
        this.contentTypeRegex = Pattern.compile(contentTypeRegex);
    }
}
