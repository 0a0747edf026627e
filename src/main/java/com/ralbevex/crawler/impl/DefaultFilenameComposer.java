/*
 * Maps a crawled URL to a relative file path under the dump folder. Both toFileName variants
 * follow the same steps. Blob requests, whose query has blobcol, go under /binaries/ with a name
 * built from blobtable and blobwhere. Other requests keep the URL path, turn a trailing slash into
 * index and fold any query into a sorted suffix. The extension comes from the path, or else from a
 * fallback: the response content type for a WebResource, or the blob type parameters or html for a
 * bare URI. A file name over 255 characters is replaced by a hash.
 */
package com.ralbevex.crawler.impl;

import com.ralbevex.crawler.FilenameComposer;
import com.ralbevex.crawler.WebResource;
import com.ralbevex.crawler.util.MimeUtils;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DefaultFilenameComposer implements FilenameComposer {

	final static Log log = LogFactory
			.getLog("oracle.wcsites.sitecapture.impl.DefaultFilenameComposer");

	public String toFileName(WebResource page) {
		final URI uri = page.getURI();
		final String q = uri.getRawQuery();
		String safeName = "";
		if (q != null) {
			final Map<String, String> m = toMap(q);
			if (m != null && m.containsKey("blobcol")) {
				final String blobtable = m.get("blobtable");
				final String blobwhere = m.get("blobwhere");
				final String ext = findExtension(page);
				// Blob requests ignore the URL path: blobcol=x&blobtable=T&blobwhere=42 gives
				// /binaries/T-42, plus an extension when one is found.
				return "/binaries/" + toSafeName(blobtable) + "-"
						+ toSafeName(blobwhere)
						+ (ext != null ? "." + ext : "");
			}
			// A non-blob query becomes a suffix, so b=2&a=1 gives _a_1_b_2. A query with no
			// name=value pair gives just _.
			safeName = "_" + toSafeName(m);
		}
		// removeExtension cuts only the last name's extension, so /docs/ stays /docs/ and then
		// becomes /docs/index. The extension is read from the raw path separately.
		String path = FilenameUtils.removeExtension(uri.getPath());
		if (StringUtils.endsWith(path, "/")) {
			path += "index";
		}
		String ext = FilenameUtils.getExtension(uri.getPath());
		if (log.isTraceEnabled()) {
			log.trace("extension '" + ext + "' for: " + uri);
		}
		// The response content type is consulted only when the path has no extension. A null or
		// blank result means no extension is added.
		if (StringUtils.isBlank(ext)) {
			ext = findExtension(page);
			if (log.isTraceEnabled()) {
				log.trace("extension from mime: '" + ext + "' for: " + uri);
			}
		}
		String f = path + safeName
				+ (StringUtils.isNotBlank(ext) ? "." + ext : "");
		// Only the last name segment is kept within 255 characters by hashing it; the directories
		// stay unchanged.
		if (FilenameUtils.getName(f).length() > 255) {
			f = FilenameUtils.getFullPath(f)
					+ toShort(FilenameUtils.getName(f));
		}
		return f;
	}

	/*
	 * Like the previous method, but works on the URI alone: the extension
	 * comes from the path, the blob parameters of the query, or defaults to
	 * "html".
	 */
	public String toFileName(URI uri) {
		final String q = uri.getRawQuery();
		String safeName = "";
		if (q != null) {
			final Map<String, String> m = toMap(q);
			if (m != null && m.containsKey("blobcol")) {
				final String blobtable = m.get("blobtable");
				final String blobwhere = m.get("blobwhere");
				// Here the extension comes from the query's own blobtype or blob header
				// parameters, because there is no response to ask.
				final String ext = findExtension(m);
				return "/binaries/" + toSafeName(blobtable) + "-"
						+ toSafeName(blobwhere)
						+ (ext != null ? "." + ext : "");
			}
			safeName = "_" + toSafeName(m);

		}

		String path = FilenameUtils.removeExtension(uri.getPath());
		if (StringUtils.endsWith(path, "/")) {
			path += "index";
		}

		String ext = FilenameUtils.getExtension(uri.getPath());
		if (log.isTraceEnabled()) {
			log.trace("extension '" + ext + "' for: " + uri);
		}
		if (StringUtils.isBlank(ext)) {
			// A URI alone carries no content type, so html is assumed for any path without an
			// extension. For example, /a/b?x=1 gives /a/b_x_1.html.
			ext = "html";
		}
		String f = path + safeName
				+ (StringUtils.isNotBlank(ext) ? "." + ext : "");
		if (FilenameUtils.getName(f).length() > 255) {
			f = FilenameUtils.getFullPath(f)
					+ toShort(FilenameUtils.getName(f));
		}
		return f;

	}

	/*
	 * Finds the extension of a blob from the "blobtype" query parameter or,
	 * failing that, from the blob header that holds the content-type.
	 */
	private String findExtension(Map<String, String> m) {
		String ct = m.get("blobtype");
		if (ct == null) {
			// Looks for a parameter whose value is content-type, such as
			// blobheadervalue1=content-type, and then takes blobheadername1 as the type. Query
			// values are not decoded before the comparison. If several parameters match, the last
			// one visited wins.
			for (final Map.Entry<String, String> entry : m.entrySet()) {
				if ("content-type".equalsIgnoreCase(entry.getValue())) {
					try {
						// A key whose suffix is not a number throws NumberFormatException. The
						// exception is ignored, so the search goes on.
						final int val = Integer.parseInt(StringUtils
								.substringAfter(entry.getKey(), "blobheadervalue"));
						ct = m.get("blobheadername" + val);
					} catch (NumberFormatException e) {

					}
				}
			}
		}

		return ct == null ? null : MimeUtils.getExtention(ct);
	}

	private String toShort(String name) {
		final String path = FilenameUtils.removeExtension(name);
		final String ext = FilenameUtils.getExtension(name);
		// Replaces the base name with its 64-character SHA-256 hex digest and keeps the extension,
		// so a 300-character x.html name becomes 64 hex characters plus .html.
		return DigestUtils.sha256Hex(path)
				+ (StringUtils.isNotBlank(ext) ? "." + ext : "");
	}

	/*
	 * This method doesn't find the extension from the uri but only from the
	 * contentType of the response in the web resource.
	 */
	private String findExtension(WebResource page) {
		return MimeUtils.getExtention(page.getContentType());
	}


	protected String toSafeName(String name) {
		// Replaces &, ?, :, = and / with underscores, so a value cannot add folders or query
		// syntax to the name. For example, id=1/2 gives id_1_2.
		return name.replaceAll("[&?:=/]", "_");
	}

	/*
	 * Joins the map entries, sorted by key, into a single string of
	 * key_value pairs separated by underscores.
	 */
	protected String toSafeName(Map<String, String> map) {
		final StringBuilder b = new StringBuilder();
		// The TreeMap sorts the parameters by key, so the same parameters in any order give the
		// same name.
		for (final Map.Entry<String, String> e : new TreeMap<String, String>(
				map == null ? new HashMap<String, String>() : map).entrySet()) {
			if (b.length() > 0) {
				b.append("_");
			}
			try {
				// The value is sanitized and then URL-encoded, so spaces and other special
				// characters become + or %XX: a b/c becomes a+b_c. Keys are sanitized but not encoded.
				final String url = toSafeName(e.getValue());
				final String rv = toSafeName(URLEncoder.encode(url, "UTF-8"));
				b.append(toSafeName(e.getKey())).append("_").append(rv);
			} catch (final UnsupportedEncodingException ex) {
				// Every JVM must support UTF-8, so this branch is not expected to run.
				throw new RuntimeException(ex);
			}
		}
		return b.toString();
	}

	/**
	 * Splits the raw query on & and each part on its first =, so a=1&b=x=y&c gives a=1 and b=x=y.
	 * Parts without a value, such as c, are dropped, and a repeated name keeps its last value.
	 * Values are not URL-decoded. Returns null for a null query or for one made only of & signs.
	 */
	protected Map<String, String> toMap(String query) {
		final String[] parts = (query == null ? new String[] {} : query
				.split("&"));
		if (parts.length > 0) {
			final Map<String, String> m = new HashMap<String, String>();
			for (final String p : parts) {
				final String nvp[] = StringUtils.split(p, "=", 2);
				if (nvp.length > 1) {
					m.put(nvp[0], nvp[1]);
				}
			}
			return m;
		}
		return null;

	}

}
