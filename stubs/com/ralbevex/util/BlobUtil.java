/*
 * Stand-in for the host's blob helpers (the host is not here): the bytes of a binary column.
 */
package com.ralbevex.util;

import COM.FutureTense.CS.LocalICS;
import COM.FutureTense.CS.RowList;
import COM.FutureTense.Interfaces.ICS;

public class BlobUtil {

	/** The bytes in the column of the table's row of that id, or null. */
	public static byte[] getURLColumnBytes(ICS ics, String table, String column, String id) {
		RowList row = (RowList) LocalICS.sql(ics, "SELECT " + column + " FROM " + table + " WHERE id=?", id);
		try {
			return row == null || !row.hasData() ? null : (byte[]) row.getObject(column);
		} catch (NoSuchFieldException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
