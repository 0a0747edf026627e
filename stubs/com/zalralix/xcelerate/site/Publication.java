/*
 * Stand-in for the host content server's site (publication) (the host is not here): a row of the
 * Publication table; its enabled asset types are rows of AssetTypePublication.
 */
package com.zalralix.xcelerate.site;

import java.util.List;

import COM.FutureTense.CS.LocalICS;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

public class Publication {

	private final long id;
	private final String name;

	private Publication(long id, String name) {
		this.id = id;
		this.name = name;
	}

	/** The site whose field (id or name) has that value, or null. */
	public static Publication Load(ICS ics, String field, String value) {
		IList row = LocalICS.sql(ics, "SELECT id, name FROM Publication WHERE " + ("id".equals(field) ? "id" : "name")
				+ "=?", value);
		List<String> ids = LocalICS.column(row, "id");
		return ids.isEmpty() ? null : new Publication(Long.parseLong(ids.get(0)), LocalICS.column(row, "name").get(0));
	}

	public static Publication Load(ICS ics, Long id, String unused, boolean editable) {
		return Load(ics, "id", String.valueOf(id));
	}

	public String GetName() {
		return name;
	}

	/** The asset types enabled in the site (column assettype). */
	public IList GetEnabledAssetTypes(ICS ics) {
		return LocalICS.sql(ics, "SELECT assettype FROM AssetTypePublication WHERE pubid=? ORDER BY assettype", id);
	}
}
