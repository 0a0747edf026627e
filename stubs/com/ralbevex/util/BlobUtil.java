/*
 * Stand-in for the host's blob helpers (the host is not here): the bytes of a binary column, or of
 * the file the row names in urlfile (under the table's upload folder) when the column is empty.
 */
package com.ralbevex.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import COM.FutureTense.CS.LocalICS;
import COM.FutureTense.CS.RowList;
import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.util.AssetUtil;

public class BlobUtil {

	/** The bytes in the column of the table's row of that id, or null. */
	public static byte[] getURLColumnBytes(ICS ics, String table, String column, String id) {
		RowList row = (RowList) LocalICS.sql(ics, "SELECT * FROM " + table + " WHERE id=?", id);
		try {
			if (row == null || !row.hasData())
				return null;
			if (row.getObject(column) == null && row.getColumnNames().contains("urlfile") && row.getValue("urlfile") != null)
				return Files.readAllBytes(Paths.get(AssetUtil.getDocBase(ics, table, false, null) + row.getValue("urlfile")));
			return (byte[]) row.getObject(column);
		} catch (NoSuchFieldException | IOException | AssetAccessException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
