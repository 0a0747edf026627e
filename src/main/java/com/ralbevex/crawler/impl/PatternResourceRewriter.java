/*
 * Applies one regular-expression replacement to the decoded text of textual resources and leaves
 * every other resource's bytes as fetched. The text is re-encoded only when the parameter-stripped
 * content type fully matches contentTypeRegex and the pattern occurs at least once. Otherwise the
 * original binary data is returned untouched.
 */
package com.ralbevex.crawler.impl;

import com.ralbevex.crawler.ResourceRewriter;
import com.ralbevex.crawler.WebResource;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PatternResourceRewriter implements ResourceRewriter {
	private final Log log = LogFactory
			.getLog("oracle.wcsites.sitecapture.impl.PatternResourceRewriter");

	private final Pattern regex;
	private final String replacement;
	/**
	 * Fallback charset used when the resource reports none. It is read once at class load from the
	 * crawler.default_encoding system property.
	 */
	private static final String defaultEncoding = System.getProperty(
			"crawler.default_encoding", "UTF-8");

	public PatternResourceRewriter(String regex, String replacement) {
		if (StringUtils.isBlank(regex)) {
			throw new IllegalArgumentException("pattern can not be blank");
		}
		this.regex = Pattern.compile(regex);
		this.replacement = replacement;
	}

	public byte[] rewrite(WebResource resource)
			throws UnsupportedEncodingException {
		String ct = resource.getContentType();
		if (ct != null) {
			ct = StringUtils.substringBefore(ct, ";");
		}

		if (ct == null || !contentTypeRegex.matcher(ct).matches()) 
		{
			return resource.getBinaryData();
		} else {
			if (log.isTraceEnabled()) {
				log.trace("Got match on contentType: "
						+ resource.getContentType());
			}
			String text = resource.getText();
			Matcher m = regex.matcher(text);
			if (m.find()) {
				if (log.isTraceEnabled()) {
					log.trace("replacing '" + regex.pattern() + "' in "
							+ resource.getURL().getURI());
				}
				// replaceAll resets the matcher, so every occurrence is replaced, including the
				// one find just located. The replacement string may refer to groups, for example
				// as $1.
				String replaced = m.replaceAll(replacement);
				// Re-encoding uses the resource's own charset when it has one, so the rewritten
				// bytes keep the original encoding.
				return replaced
						.getBytes(resource.getContentEncoding() != null ? resource
								.getContentEncoding() : defaultEncoding);
			} else {
				return resource.getBinaryData();
			}
		}
	}

	/** only change text that is text. */
	private Pattern contentTypeRegex = Pattern
			.compile("text/.*|application/json|application/rss|application/javascript");

	public Pattern getContentTypeRegex() {
		return contentTypeRegex;
	}

	public void setContentTypeRegex(Pattern contentTypeRegex) {
		this.contentTypeRegex = contentTypeRegex;
	}

}
