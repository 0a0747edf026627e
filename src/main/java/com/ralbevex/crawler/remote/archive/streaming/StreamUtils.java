/*
 * Reads content-type information from an archive entry's stored headers. It finds the first
 * Content-Type header by case-insensitive name, reads its main type, and reads its charset
 * parameter, falling back to ISO-8859-1.
 */
package com.ralbevex.crawler.remote.archive.streaming;

import com.ralbevex.crawler.remote.archive.ArchiveEntry;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.NameValuePair;

public class StreamUtils {

	/**
	 * Tries to retrieve the charset for archive entry.
	 * 
	 * @param archiveEntry the entry to be inspected
	 * @return the charset value or ISO-8859-1 if no charset entry could be
	 *         found
	 */
	public static String getCharset(final ArchiveEntry archiveEntry) {
		// This default is kept when there is no header, no element, no charset parameter, or a
		// blank charset value.
		String charset = "ISO-8859-1";
		final Header contentType = getContentType(archiveEntry);
		if (contentType != null) {
			HeaderElement[] values = contentType.getElements();
			if (values.length > 0) {
				// Only the first element is inspected; for example, text/html; charset=UTF-8 gives
				// UTF-8.
				NameValuePair param = values[0].getParameterByName("charset");
				if (param != null) {
					charset = param.getValue();
				}
			}
		}

		// Covers a charset parameter that is present but has an empty or missing value.
		if (StringUtils.isBlank(charset)) {
			charset = "ISO-8859-1";
		}
		return charset;
	}

	/**
	 * Tries to find a <code>Content-Type</code> header within the archive
	 * entry.
	 * 
	 * @param archiveEntry the arvhive entry to be inspected
	 * @return null if no <code>Content-Type</code> header is found
	 */
	public static Header getContentType(final ArchiveEntry archiveEntry) {
		// When several Content-Type headers are stored, the first one wins.
		for (final Header header : archiveEntry.getHeaders()) {
			if ("Content-Type".equalsIgnoreCase(header.getName())) {
				return header;
			}
		}
		return null;
	}

	/**
	 * Retrieves the basic content type which is the name of the first
	 * {@link HeaderElement}.
	 * 
	 * @param archiveEntry the entry to be inspected
	 * @return the content-type header value or null if the value could not be
	 *         detected
	 */
	public static String getContentTypeValue(final ArchiveEntry archiveEntry) {
		Header value = getContentType(archiveEntry);
		if (value == null) {
			return null;
		}
		HeaderElement[] e = value.getElements();
		// For text/html; charset=UTF-8 this returns text/html, without the parameters.
		return firstElement(e);
	}

	/**
	 * Tries to return the name of the first item of a {@link HeaderElement}
	 * array.
	 * 
	 * @param e the array to be inspected
	 * @return the name of the header or null if the array is null or contains
	 *         not any element
	 */
	public static String firstElement(final HeaderElement[] e) {
		if (e == null || e.length == 0) {
			return null;
		}
		return e[0].getName();
	}

}
