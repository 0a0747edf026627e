/*
 * Scans the text of a crawled resource with a configurable regular expression and turns each match
 * into a link one level deeper than that resource. extract first cuts the Content-Type down to its
 * media type and reads the body only when that type matches contentTypeRegex, so other resources
 * yield an empty list. Each selected capture group is XML-unescaped, resolved against the
 * resource's URI by URLCanonicalizer, and kept unless it holds preferred_locale without the
 * literal 1154551493541. setContentTypeRegex swaps the type filter for later extract calls.
 */
package com.ralbevex.firstsite.link.extractor;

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
 * A special regex link extractor for FirstSite II.
 */

public class FSIIPatternLinkExtractor implements LinkExtractor {
	private static final Log log = LogFactory
			.getLog(FSIIPatternLinkExtractor.class);
	/**
	 * Compiled once and shared; extract makes a fresh Matcher per call, so calls keep no match
	 * state between them.
	 */
	private final Pattern regex;
	// Group number to match in case of multiple groups
	private final int groupNum;
	/**
	 * Tested with matches(), so the whole media type must fit, e.g. "application/xhtml+xml" passes
	 * through .*xml while "image/png" fails.
	 */
	private Pattern contentTypeRegex = Pattern
			.compile("text/.*|.*xml|.*javascript|application/json|application/rss");

	/**
	 * Creates a FSII Pattern extractor using the provided regular expressions.
	 * 
	 * @param pattern
	 *            the regex to use
	 */
	public FSIIPatternLinkExtractor(final String pattern) {
		// Group 0 is the whole match, so the entire matched text becomes the link.
		this(pattern, 0);
	}

	/**
	 * Creates a FSII Pattern extractor using the provided regular expressions.
	 * 
	 * @param regExp
	 *            the regex to use
	 * @param group
	 *            the capture group to use
	 */
	public FSIIPatternLinkExtractor(final String regExp, final int group) {
		// isBlank rejects null, empty and whitespace-only input before compiling; the group number
		// is not checked against the pattern here.
		if (StringUtils.isBlank(regExp)) {
			throw new IllegalArgumentException(
					"regular expression can not be blank");
		}
		this.regex = Pattern.compile(regExp);
		this.groupNum = group;
	}

	/**
	 * Creates a FSII Pattern extractor using the provided regular expressions.
	 * 
	 * @param pattern
	 *            the regex to use
	 */
	public FSIIPatternLinkExtractor(final Pattern pattern) {
		this(pattern, 0);
	}

	/**
	 * Creates a FSII Pattern extractor using the provided regular expressions.
	 * 
	 * @param pattern
	 *            the regex to use
	 * @param group
	 *            the capture group to use
	 */
	public FSIIPatternLinkExtractor(final Pattern pattern, final int group) {
		if (pattern == null) {
			throw new IllegalArgumentException("pattern can not be null");
		}
		this.regex = pattern;
		this.groupNum = group;
	}

	public List<ResourceURL> extract(WebResource resource) {
		String ct = resource.getContentType();
		if (ct != null) {
			// Drops parameters, e.g. "text/html; charset=UTF-8" becomes "text/html"; a value
			// without ';' stays as it is.
			ct = StringUtils.substringBefore(ct, ";");
		}
		final List<ResourceURL> links = new ArrayList<ResourceURL>();
		// only process text types
		final boolean isText = ct != null && contentTypeRegex.matcher(ct).matches();
		log.trace(ct + " will " + ((isText) ? "" : "not ") + "be extracted");

		if (isText) {
			try {
				// Caught below: a warning is logged and the empty list is returned.
				final String text = resource.getText();
				if (text != null) {
					final URI context = resource.getURI();
					Matcher m = regex.matcher(text);
                                        while (m.find()) {
                                             { 
						String fromText = m.group(groupNum);
						log.trace(fromText);
						// Turns entities back into characters, e.g. "/p?a=1&amp;b=2" becomes
						// "/p?a=1&b=2", before the link is resolved.
						final String xml = StringEscapeUtils.unescapeXml(fromText);
						if(!xml.equals(fromText))
						log.trace("xml: " + xml);
						try {
                                                       // Relative links resolve against the resource's own
                                                       // URI; a URISyntaxException drops only this match
                                                       // and logs it at debug level.
                                                       URI link = URLCanonicalizer.getCanonicalURL(xml, context);
							if (log.isTraceEnabled()) {
								log.trace("link: " + link);
							}
							// locale switch links are only followed for one specific asset
							if ((link.toASCIIString()).indexOf("preferred_locale") > 0 ) {
                                                            if ((link.toASCIIString()).indexOf("1154551493541") > 0) {
                                                                // The new depth is the parent's plus one, e.g. links
                                                                // found on a depth-2 page get depth 3.
                                                                final ResourceURL resu = new ResourceURL(link,resource.getURL().getDepth() + 1);
							        links.add(resu);                                                                                                                                   
                                                             }                                                           
                                                         }
                                                         else {
                                                            final ResourceURL resu = new ResourceURL(link,resource.getURL().getDepth() + 1);
							    links.add(resu);
                                                          }
						} catch (URISyntaxException e) {
							log.debug(e.getMessage() + " on " + xml);
						}
					}
				}
			  }
			} catch (UnsupportedEncodingException e) {
				log.warn(e.getMessage() + " on " + resource.getURL().getURI(), e);
			}
		}
		// Never null, and duplicates are kept: a link matched twice appears twice.
		return links;
	}

	/**
	 * Set the Content-Type regex. Default is
	 * <code>text/.*|.*xml|.*javascript|application/json|application/rss</code>.
	 * 
	 * @param contentTypeRegex
	 *            the contentTypeRegex to set
	 */
	public void setContentTypeRegex(final String contentTypeRegex) {
		// Compiled at once, so a bad pattern throws here and the previous filter stays in place.
		this.contentTypeRegex = Pattern.compile(contentTypeRegex);
	}
}
