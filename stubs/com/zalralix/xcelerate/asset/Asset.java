/*
 * Stand-in for the host content server's loaded asset (the host is not here): the fields of a row
 * of its type's table. Loading a Dimension or SiteNavigation asset gives the class of that type.
 */
package com.zalralix.xcelerate.asset;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import COM.FutureTense.CS.LocalICS;
import COM.FutureTense.CS.RowList;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.interfaces.AssetException;

public class Asset extends ComplexAsset {

	public Asset(String type) {
		super(type);
	}

	/** The asset of that id, or null when its type has no such row. */
	public static Object Load(ICS ics, Long id, String unused, boolean editable, String type) {
		RowList row = (RowList) LocalICS.sql(ics, "SELECT * FROM " + type + " WHERE id=?", id);
		if (row == null || !row.hasData())
			return null;
		Asset a = "Dimension".equals(type) ? new DimensionAssetInstance()
				: "SiteNavigation".equals(type) ? new SiteNavigationAsset() : new Asset(type);
		for (String column : row.getColumnNames()) {
			try {
				a.set(column, row.getObject(column));
			} catch (NoSuchFieldException e) {
				throw new IllegalStateException(e);
			}
		}
		return a;
	}

	public static Object Load(ICS ics, Long id, String unused, boolean editable, String type, String subtype, int depth) {
		return Load(ics, id, unused, editable, type);
	}

	/** The field's value as text, or null. */
	public String Get(String field) {
		Object v = fields.get(field);
		return v == null ? null : v.toString();
	}

	/** "Type:id", as asset references are written. */
	@Override
	public String toString() {
		return type + ":" + fields.get("id");
	}

	public Long GetObjectId() {
		Object id = fields.get("id");
		return id == null ? null : Long.valueOf(id.toString());
	}

	public AssetType getAssetType(ICS ics) {
		try {
			return AssetType.Load(ics, type);
		} catch (AssetException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The rows of the type's table whose fields equal the values of the list. */
	public static IList List(ICS ics, FTValList where, String unused, String type) {
		StringBuilder sql = new StringBuilder("SELECT * FROM ").append(type).append(" WHERE 1=1");
		List<Object> values = new ArrayList<Object>();
		for (Map.Entry<Object, Object> e : where.entrySet()) {
			sql.append(" AND ").append(e.getKey()).append("=?");
			values.add(e.getValue());
		}
		return LocalICS.sql(ics, sql.toString(), values.toArray());
	}

	public static boolean CanEdit(ICS ics, String[][] assets) {
		throw new UnsupportedOperationException("not played by the stand-in");
	}

	public static int CheckOut(ICS ics, String table, Long id, String unused) {
		throw new UnsupportedOperationException("not played by the stand-in");
	}

	public static int callCheckOut(ICS ics, String type, long id, String unused) {
		throw new UnsupportedOperationException("not played by the stand-in");
	}

	public int CheckIn(ICS ics, String annotation, boolean keepCheckedOut) {
		throw new UnsupportedOperationException("not played by the stand-in");
	}
}
