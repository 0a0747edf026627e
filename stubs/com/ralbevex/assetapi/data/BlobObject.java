/*
 * Stand-in for the asset API's binary value (the host is not here): a file name, its bytes and,
 * for a stored blob, the address of the row that holds it.
 */
package com.ralbevex.assetapi.data;

import java.io.InputStream;

public interface BlobObject {

	/** Where a stored blob lives: table, id column, id and data column. */
	interface BlobAddress {
		Object getIdentifier();
	}

	String getFilename();

	InputStream getBinaryStream();

	BlobAddress getBlobAddress();
}
