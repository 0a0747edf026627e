/*
 * Stand-in for the host content server's manager of a flex asset type (the host is not here): the
 * type's rows; its definition type is named in its AssetType row.
 */
package com.zalralix.gator.common;

import java.util.List;

import COM.FutureTense.CS.LocalICS;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.basic.interfaces.AssetException;

public class BaseFlexManager implements IAssetManager {

	protected final ICS ics;
	protected final String type;

	public BaseFlexManager(ICS ics, String type) {
		this.ics = ics;
		this.type = type;
	}

	protected String first(String column, String sql, Object... values) throws AssetException {
		List<String> v = LocalICS.column(LocalICS.sql(ics, sql, values), column);
		if (ics.GetErrno() == LocalICS.SQL_ERROR)
			throw new AssetException(ics.GetVar("errdetail1"));
		return v.isEmpty() ? null : v.get(0);
	}

	public String getSubtypeOfAsset(String id) throws AssetException {
		return first("subtype", "SELECT subtype FROM " + type + " WHERE id=?", Long.valueOf(id));
	}

	/** The definition type of this flex type. */
	public String getTemplateType() throws AssetException {
		return first("deftype", "SELECT deftype FROM AssetType WHERE assettype=?", type);
	}
}
