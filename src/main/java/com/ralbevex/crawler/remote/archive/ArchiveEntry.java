/*
 * One row of the __inventory.db that StorageInventory writes into each archive, in its column
 * order: timestamp (UTC), uri, depth, status code, download time, path in the zip, size, sha256
 * and the stored response headers as "Name:value|Name:value". The headers column may be missing.
 */
package com.ralbevex.crawler.remote.archive;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class ArchiveEntry {

	private final Date timestamp;
	private final String url;
	private final int statusCode;
	private final String path;
	private final long size;
	private final Header[] headers;

	public ArchiveEntry(String[] parts) throws ParseException {
		if (parts.length < 8) {
			throw new ParseException("Inventory row has " + parts.length + " columns: " + StringUtils.join(parts, '\t'), 0);
		}
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		this.timestamp = df.parse(parts[0]);
		this.url = parts[1];
		this.path = parts[5];
		try {
			this.statusCode = Integer.parseInt(parts[3]);
			this.size = Long.parseLong(parts[6]);
		} catch (NumberFormatException e) {
			throw new ParseException("Inventory row for " + url + ": " + e.getMessage(), 0);
		}
		List<Header> list = new ArrayList<Header>();
		if (parts.length > 8) {
			for (String header : StringUtils.split(parts[8], '|')) {
				list.add(new BasicHeader(StringUtils.substringBefore(header, ":"), StringUtils.substringAfter(header, ":")));
			}
		}
		this.headers = list.toArray(new Header[list.size()]);
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public String getUrl() {
		return url;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getPath() {
		return path;
	}

	public long getSize() {
		return size;
	}

	public Header[] getHeaders() {
		return headers;
	}
}
