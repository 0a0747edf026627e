/*
 * Stand-in for the asset API's binary value (the host is not here): bytes held in memory, or the
 * address of the stored row whose bytes the stand-ins read.
 */
package com.ralbevex.assetapi.data;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class BlobObjectImpl implements BlobObject {

	private final String filename;
	private final String folder;
	private final byte[] bytes;
	private final BlobAddress address;

	public BlobObjectImpl(String filename, String folder, byte[] bytes) {
		this(filename, folder, bytes, null, false);
	}

	public BlobObjectImpl(String filename, String folder, byte[] bytes, BlobAddress address, boolean inline) {
		this.filename = filename;
		this.folder = folder;
		this.bytes = bytes;
		this.address = address;
	}

	public String getFilename() {
		return filename;
	}

	public String getFolder() {
		return folder;
	}

	/** The bytes held; null for a blob known only by its address. */
	public InputStream getBinaryStream() {
		return bytes == null ? null : new ByteArrayInputStream(bytes);
	}

	public BlobAddress getBlobAddress() {
		return address;
	}
}
