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
import com.zalralix.framework.objects.ObjectCatalog;
import com.zalralix.xcelerate.publish.AssetPublishList;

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

	/**
	 * Whether each asset (rows of id, type, updated date) may be edited now. It may not, with
	 * errno set, while it is being published (-12085), when it is gone or voided (-12069) or when
	 * it was updated after the given date (-12034).
	 */
	public static boolean CanEdit(ICS ics, String[][] assets) {
		int errno = 0;
		for (String[] a : assets) {
			long id = Long.parseLong(a[0]);
			RowList row = (RowList) LocalICS.sql(ics, "SELECT status, updateddate FROM " + a[1] + " WHERE id=?", id);
			String updated = row == null ? null : (String) value(row, "updateddate");
			if (new AssetPublishList(ics).isBeingPublished(a[1], id))
				errno = -12085;
			else if (row == null || !row.hasData() || "VO".equals(value(row, "status")))
				errno = -12069;
			else if (a[2] != null && updated != null && updated.substring(0, 19).compareTo(a[2].substring(0, 19)) > 0)
				errno = -12034;
			else
				continue;
			break;
		}
		ics.SetErrno(errno);
		return errno == 0;
	}

	private static Object value(RowList row, String column) {
		try {
			return row.getObject(column);
		} catch (NoSuchFieldException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Checks the asset of that table out to the logged-in user; answers errno. */
	public static int CheckOut(ICS ics, String table, Long id, String unused) {
		return ObjectCatalog.CheckOut(ics, table, id);
	}

	public static int callCheckOut(ICS ics, String type, long id, String unused) {
		return ObjectCatalog.CheckOut(ics, type, id);
	}

	/** Checks the asset in with that annotation (kept checked out when asked); answers errno. */
	public int CheckIn(ICS ics, String annotation, boolean keepCheckedOut) {
		return ObjectCatalog.Commit(ics, type, String.valueOf(GetObjectId()), annotation, keepCheckedOut);
	}
}
