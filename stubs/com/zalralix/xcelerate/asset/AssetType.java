/*
 * Stand-in for the host content server's asset type (the host is not here): a row of the
 * AssetType table; the asset class and storage table are the type's.
 */
package com.zalralix.xcelerate.asset;

import COM.FutureTense.CS.LocalICS;
import COM.FutureTense.CS.RowList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;

public class AssetType {

	private final String name;
	private final RowList row;

	private AssetType(String name, RowList row) {
		this.name = name;
		this.row = row;
	}

	public static AssetType Load(ICS ics, String name) throws AssetException {
		RowList row = (RowList) LocalICS.sql(ics, "SELECT * FROM AssetType WHERE assettype=?", name);
		if (row == null || !row.hasData())
			throw new AssetException("Unknown asset type " + name);
		return new AssetType(name, row);
	}

	public String Get(String field) {
		try {
			return row.getValue(field);
		} catch (NoSuchFieldException e) {
			return null;
		}
	}

	public Class<?> getAssetClass() {
		return Asset.class;
	}

	/** The table the type's assets are stored in. */
	public String getStorageName() {
		return name;
	}
}
