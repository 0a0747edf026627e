/*
 * Rewrites links inside text-like downloads so they point at the file names the composer gives
 * those URLs. rewrite first checks the content type against contentTypeRegex. For a match, it
 * scans the text with the link pattern and replaces the chosen capture group of each hit with
 * DefaultFilenameComposer.toFileName(URI), keeping all other text.
 */
package com.ralbevex.crawler.impl;

import com.ralbevex.crawler.ResourceRewriter;
import com.ralbevex.crawler.WebResource;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Rewrites the URLs captured by the regex in text resources to the file names
 * under which those resources are stored.
 */
public class DefaultFilenameResourceRewriter implements ResourceRewriter {

	/**
	 * Only the URI-based naming is used here, because a link gives no response content type.
	 */
	private DefaultFilenameComposer delegate = new DefaultFilenameComposer();
	private final Log log = LogFactory
			.getLog("oracle.wcsites.sitecapture.impl.ResourceRewriter");
	private final Pattern regex;
	/**
	 * The capture group whose text is replaced. Group 0, the default, replaces the whole match.
	 */
	private final int groupNum;
	/**
	 * Read once when the class loads. It encodes the output when the resource names no encoding.
	 */
	private static final String defaultEncoding = System.getProperty(
			"crawler.default_encoding", "UTF-8");

	public DefaultFilenameResourceRewriter(String regex) {
		this(regex, 0);
	}

	public DefaultFilenameResourceRewriter(String regex, int group) {
		this.regex = Pattern.compile(regex);
		this.groupNum = group;
	}

	public byte[] rewrite(WebResource resource)
			throws UnsupportedEncodingException {
		if (!checkContentType(resource)) {
			return resource.getBinaryData();
		}
		final String text = resource.getText();
		Matcher m = regex.matcher(text);
		StringBuilder b = new StringBuilder();
		int t = 0;
		// With the pattern href="([^"]+)" and group 1, href="/a/b?x=1" becomes
		// href="/a/b_x_1.html".
		while (m.find()) {
			if(log.isTraceEnabled()){
				log.trace("replacing '"+regex.pattern()+"' in "+resource.getURI());
			}
			int start = m.start(groupNum);
			int end = m.end(groupNum);

			// Copies the unmatched text between the previous match and this group; t marks where
			// that text begins.
			b.append(text.substring(t, start));
			// URI.create throws IllegalArgumentException on malformed link text; such a link is
			// kept as it is.
			String replacement;
			try {
				final URI u = URI.create(m.group(groupNum));

				replacement = delegate.toFileName(u);
			} catch (IllegalArgumentException e) {
				replacement = m.group(groupNum);
			}
			b.append(replacement);
			t = end;
		}
		// When nothing matched, t is still 0, so the original bytes are returned unchanged without
		// re-encoding.
		if (t == 0) {
			return resource.getBinaryData();
		}
		b.append(text.substring(t));
		// Encodes with the response's own encoding when it is known. An unknown encoding name
		// throws UnsupportedEncodingException to the caller.
		return b.toString().getBytes(
				resource.getContentEncoding() != null ? resource
						.getContentEncoding() : defaultEncoding);


	}

	protected boolean checkContentType(WebResource resource) {

		String ct = resource.getContentType();
		if (ct != null) {
			// Drops parameters such as ;charset=utf-8, so only the media type is matched.
			ct = StringUtils.substringBefore(ct, ";");
		}

		// The whole type must match, case-sensitively: text/html passes, but application/rss+xml
		// and image/png do not.
		if (ct != null && contentTypeRegex.matcher(ct).matches()) {
			if (log.isTraceEnabled()) {
				log.trace("Got match on contentType: "
						+ resource.getContentType());
			}
			return true;
		}

		return false;
	}

	public Pattern getContentTypeRegex() {
		return contentTypeRegex;
	}

	public void setContentTypeRegex(Pattern contentTypeRegex) {
		this.contentTypeRegex = contentTypeRegex;
	}

	private Pattern contentTypeRegex = Pattern
			.compile("text/.*|application/json|application/rss|application/javascript");

}
