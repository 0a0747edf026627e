/*
 * Stand-in for the asset API's type definition lookup (the host is not here): reads the AssetType
 * row and the columns of the type's table.
 */
package com.ralbevex.assetapi.def;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import COM.FutureTense.CS.LocalICS;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.zalralix.xcelerate.asset.AttributeDefImpl;

public class AssetTypeDefManagerImpl implements AssetTypeDefManager {

	private final ICS ics;

	public AssetTypeDefManagerImpl(ICS ics) {
		this.ics = ics;
	}

	public AssetTypeDef findByName(String type, String subtype) throws AssetAccessException {
		IList row = LocalICS.sql(ics, "SELECT description, kind FROM AssetType WHERE assettype=?", type);
		if (row == null || !row.hasData())
			throw new AssetAccessException("Unknown asset type: " + type);
		List<AttributeDef> attributes = new ArrayList<AttributeDef>();
		Connection c = LocalICS.connection();
		synchronized (c) {
			try (ResultSet columns = c.getMetaData().getColumns(null, null, type.toUpperCase(Locale.ROOT), null)) {
				while (columns.next()) {
					attributes.add(new AttributeDefImpl(columns.getString("COLUMN_NAME").toLowerCase(Locale.ROOT),
							typeOf(columns.getInt("DATA_TYPE")), true));
				}
			} catch (SQLException e) {
				throw new AssetAccessException(e);
			}
		}
		try {
			return new AssetTypeDefImpl(type, subtype, row.getValue("description"), "flex".equals(row.getValue("kind")),
					attributes);
		} catch (NoSuchFieldException e) {
			throw new AssetAccessException(e);
		}
	}

	private static AttributeTypeEnum typeOf(int sqlType) {
		switch (sqlType) {
		case Types.BIGINT:
			return AttributeTypeEnum.LONG;
		case Types.INTEGER:
			return AttributeTypeEnum.INT;
		case Types.DOUBLE:
		case Types.REAL:
			return AttributeTypeEnum.FLOAT;
		case Types.DECIMAL:
			return AttributeTypeEnum.MONEY;
		case Types.TIMESTAMP:
			return AttributeTypeEnum.DATE;
		case Types.BLOB:
			return AttributeTypeEnum.BLOB;
		default:
			return AttributeTypeEnum.STRING;
		}
	}
}
