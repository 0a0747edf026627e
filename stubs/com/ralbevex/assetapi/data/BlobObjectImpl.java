/*
 * Stand-in for the asset API's binary value (the host is not here): bytes held in memory, or the
 * address of the stored row whose bytes it reads.
 */
package com.ralbevex.assetapi.data;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import COM.FutureTense.CS.LocalICS;

import com.ralbevex.util.BlobUtil;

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

	/** The bytes held, else those stored at its address (a row of a table), else null. */
	public InputStream getBinaryStream() {
		byte[] b = bytes;
		if (b == null && address instanceof BlobAddressImpl) {
			BlobAddressImpl a = (BlobAddressImpl) address;
			b = BlobUtil.getURLColumnBytes(new LocalICS(), a.getTable(), a.getDataColumn(), String.valueOf(a.getIdentifier()));
		}
		return b == null ? null : new ByteArrayInputStream(b);
	}

	public BlobAddress getBlobAddress() {
		return address;
	}
}
