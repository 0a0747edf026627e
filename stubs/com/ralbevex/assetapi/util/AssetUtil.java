/*
 * Stand-in for the asset API's static asset helpers (the host is not here): answers from the
 * AssetType, AssetPublication, ComplexAssets, Dimension and asset tables.
 */
package com.ralbevex.assetapi.util;

import java.io.File;
import java.util.List;

import COM.FutureTense.CS.LocalICS;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.AssetId;

public class AssetUtil {

	/** System property naming the root folder of the upload folders; the temp folder when unset. */
	public static final String DOC_BASE = "cs.docbase";

	private static IList query(ICS ics, String sql, Object... values) throws AssetAccessException {
		IList rows = LocalICS.sql(ics, sql, values);
		if (rows == null)
			throw new AssetAccessException(ics.GetVar("errdetail1"));
		return rows;
	}

	private static String kind(ICS ics, String type) throws AssetAccessException {
		List<String> kinds = LocalICS.column(query(ics, "SELECT kind FROM AssetType WHERE assettype=?", type), "kind");
		return kinds.isEmpty() ? null : kinds.get(0);
	}

	public static boolean isAssetInSite(ICS ics, AssetId id, long siteId) throws AssetAccessException {
		return query(ics, "SELECT assetid FROM AssetPublication WHERE assettype=? AND assetid=? AND pubid=?", id.getType(),
				id.getId(), siteId).hasData();
	}

	public static boolean isAMAsset(ICS ics, String type) throws AssetAccessException {
		return "am".equals(kind(ics, type));
	}

	public static boolean isFlexAsset(ICS ics, String type) throws AssetAccessException {
		return "flex".equals(kind(ics, type));
	}

	public static boolean isProxyAssetType(ICS ics, String type) throws AssetAccessException {
		return "proxy".equals(kind(ics, type));
	}

	public static boolean isComplexAsset(ICS ics, String type) throws AssetAccessException {
		return query(ics, "SELECT assettypename FROM ComplexAssets WHERE assettypename=?", type).hasData();
	}

	public static String getAssetTypeProperties(ICS ics, String type) throws AssetAccessException {
		List<String> p = LocalICS.column(query(ics, "SELECT properties FROM AssetType WHERE assettype=?", type), "properties");
		return p.isEmpty() ? null : p.get(0);
	}

	/** The subtype column of the asset's row. */
	public static String getSubtype(ICS ics, AssetId id) throws AssetAccessException {
		List<String> s = LocalICS.column(query(ics, "SELECT subtype FROM " + id.getType() + " WHERE id=?", id.getId()),
				"subtype");
		return s.isEmpty() ? null : s.get(0);
	}

	/** The subtypes the type's assets of that site have. */
	public static List<String> getSubtypes(ICS ics, String type, String site) throws AssetAccessException {
		return LocalICS.column(query(ics, "SELECT DISTINCT t.subtype FROM " + type + " t, AssetPublication p "
				+ "WHERE p.assettype=? AND p.assetid=t.id AND p.pubid=? AND t.subtype IS NOT NULL ORDER BY 1", type,
				site), "subtype");
	}

	public static List<AssetId> getSubtypeAssetIds(ICS ics, String type, String site) throws AssetAccessException {
		throw new UnsupportedOperationException("not played by the stand-in");
	}

	/** The names of the locales (Dimension assets) of the site. */
	public static List<String> getAllLocalesFromSite(ICS ics, long siteId) throws AssetAccessException {
		return LocalICS.column(query(ics, "SELECT d.name FROM Dimension d, AssetPublication p "
				+ "WHERE p.assettype='Dimension' AND p.assetid=d.id AND p.pubid=? ORDER BY d.name", siteId), "name");
	}

	public static String getAssetTypeDescription(String type) {
		List<String> d = LocalICS.column(LocalICS.sql(new LocalICS(), "SELECT description FROM AssetType WHERE assettype=?",
				type), "description");
		return d.isEmpty() ? null : d.get(0);
	}

	/**
	 * The folder under the cs.docbase folder that holds that kind of upload, made when missing,
	 * ending with a separator (file names are appended to it).
	 */
	public static String getDocBase(ICS ics, String folder, boolean secure, Object unused) throws AssetAccessException {
		File dir = new File(System.getProperty(DOC_BASE, System.getProperty("java.io.tmpdir")), folder);
		dir.mkdirs();
		return dir.getPath() + File.separator;
	}
}
