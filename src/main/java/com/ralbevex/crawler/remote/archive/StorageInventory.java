/*
 * Keeps a tab-separated audit log of downloaded resources. The constructor writes a header line
 * naming nine columns, and each log call appends one row: UTC timestamp, URI, depth, status code,
 * download time, storage path, byte size, SHA-256 of the body, and the response headers that are
 * not hop-by-hop. Every write opens the file, writes and closes it again. Failures are logged and
 * never thrown, so a broken audit file does not stop the caller.
 */
package com.ralbevex.crawler.remote.archive;

import COM.FutureTense.Util.ftUtil;

import com.ralbevex.crawler.WebResource;

import java.io.File;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import oracle.sites.nio.nioPath;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.time.FastDateFormat;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;

/**
 * Inventory file. Contains a log of what items were downloaded at what time.
 *
 */

public class StorageInventory {

	public static final String LAST_MODIFIED = "Last-Modified";
	private final TimeZone UTC = TimeZone.getTimeZone("UTC");
	private final File audit;
	private static Log log = LogFactory.getLog("oracle.wcsites.sitecapture.remote.archive.StorageInventory");

	protected final FastDateFormat df = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss'Z'", UTC);

	/**
	 * Lower-cased so they match the lower-cased header names; these HTTP hop-by-hop headers
	 * describe the connection, not the stored resource, and are left out of the headers column.
	 */
	private static final List<String> HOP_BY_HOP = Arrays.asList(
			"Connection,Keep-Alive,Public,Proxy-Authenticate,Transfer-Encoding,Upgrade".toLowerCase().split(","));

	/**
	 * Constructor.
	 *
	 * @param file
	 *            the inventory file
	 */
	public StorageInventory(final File file) {
		this.audit = file;

		audit.getParentFile().mkdirs();
		try {
			String content = new StringBuilder().append("timestamp").append("\t").append("uri").append("\t")
					.append("depth").append("\t").append("status-code").append("\t").append("download-time")
					.append("\t").append("path").append("\t").append("size").append("\t").append("file-hash")
					.append("\t").append("headers").append("\n").toString();

			Path file1 = nioPath.get(ftUtil.osSafeSpec(audit.getAbsolutePath()));
			// Opened with CREATE only, so an existing file is neither truncated nor appended to;
			// the header is written starting at its first byte.
			try (OutputStream output = Files.newOutputStream(file1, StandardOpenOption.CREATE)) {
			
			// getBytes uses the platform default charset, here and in the rows.
			byte[] data = content.getBytes();
			
			output.write(data);
			output.close();
			}
		} catch (Exception e) {
			log.error(e.getMessage());
		}
	}

	/**
	 * Log the {@link WebResource} meta data and where it was stored.
	 *
	 * @param action
	 *            downloaded item conaining meta data
	 * @param path
	 *            where the item was stored
	 */
	public void log(final WebResource action, final String path) {
		final Header[] headers = action.getHeaders();
		StringBuilder b = new StringBuilder();
		// Builds the headers column as name:value pairs joined by |, for example
		// Content-Type:text/html|Server:x; the length check puts a separator only between pairs.
		for (Header header : headers) {
			if (!HOP_BY_HOP.contains(header.getName().toLowerCase())) {
				if (b.length() > 0) {
					b.append("|");
				}
				b.append(header.getName());
				b.append(":");
				b.append(header.getValue());
			}
		}
				
		final Date now = Calendar.getInstance(UTC).getTime();
		// When the resource has no body, the hash becomes N/A and the size becomes 0.
		final String fileHash = (action.getBinaryData() != null) ? DigestUtils.sha256Hex(action.getBinaryData()) : "N/A";

		try {

			// Values are written unescaped, in the same column order as the constructor's header.
			StringBuilder builder = new StringBuilder().append(df.format(now)).append("\t").append(action.getURI())
					.append("\t").append(action.getURL().getDepth()).append("\t").append(action.getStatusCode())
					.append("\t").append(action.getDownloadTime()).append("\t").append(path).append("\t")
					.append((action.getBinaryData() != null) ? action.getBinaryData().length : 0).append("\t")
					.append(fileHash).append("\t")
					.append(b.toString())
					.append("\n");

			String content = builder.toString();

			Path file = nioPath.get(ftUtil.osSafeSpec(audit.getAbsolutePath()));
			// APPEND without CREATE: rows go only to a file that already exists, and if it is
			// missing the open fails and the row is only logged.
			try (OutputStream output = Files.newOutputStream(file, StandardOpenOption.APPEND)) {

			byte[] data = content.getBytes();

			output.write(data);
			output.close();
			}

		} catch (Exception e) {
			log.error(e.getMessage());
		}
	}

	
	/**
	 * Log the {@link WebResource} meta data and where it was stored.
	 *
	 * @param action
	 *            downloaded item conaining meta data
	 * @param path
	 *            where the item was stored
	 */
	public void logCustomResourceRewriter(final WebResource action, final String path) {
		final Header[] headers = action.getHeaders();
		StringBuilder b = new StringBuilder();
		for (Header header : headers) {
			if (!HOP_BY_HOP.contains(header.getName().toLowerCase())) {
				if (b.length() > 0) {
					b.append("|");
				}
				b.append(header.getName());
				b.append(":");
				b.append(header.getValue());
			}
		}
				
		String uri = "";
		
		// Keeps path from its first slash onwards, so host/a/b.html gives /a/b.html; a path with
		// no slash makes indexOf return -1 and substring throw, outside any try, so the exception
		// reaches the caller.
		String mapPath = path.substring(path.indexOf("/"), path.length());
		
		URI resourceUri = action.getURI(); 
		try {
			// The URI column is rebuilt from the resource's scheme and host plus the mapped path,
			// instead of using the resource's own URI as log does.
			uri = resourceUri.toURL().getProtocol() + "://" + resourceUri.getHost();
		} catch (MalformedURLException e) {
			// On this failure uri stays empty, and the port and mapped path are still appended to
			// it.
			log.error(e.getMessage());
		}
		
		if(resourceUri.getPort() > 0) {
			uri += ":" + resourceUri.getPort(); 
		}
		
		uri += mapPath;
		
		final Date now = Calendar.getInstance(UTC).getTime();
		final String fileHash = (action.getBinaryData() != null) ? DigestUtils.sha256Hex(action.getBinaryData()) : "N/A";

		try {

			StringBuilder builder = new StringBuilder().append(df.format(now)).append("\t").append(uri)
					.append("\t").append(action.getURL().getDepth()).append("\t").append(action.getStatusCode())
					.append("\t").append(action.getDownloadTime()).append("\t").append(path).append("\t")
					.append((action.getBinaryData() != null) ? action.getBinaryData().length : 0).append("\t")
					.append(fileHash).append("\t")
					.append(b.toString())
					.append("\n");

			String content = builder.toString();

			Path file = nioPath.get(ftUtil.osSafeSpec(audit.getAbsolutePath()));
			try (OutputStream output = Files.newOutputStream(file, StandardOpenOption.APPEND)) {

			byte[] data = content.getBytes();

			output.write(data);
			output.close();
			}

		} catch (Exception e) {
			log.error(e.getMessage());
		}
	}
}
