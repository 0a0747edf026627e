/*
 * Stand-in for the asset API's type definition lookup (the host is not here): reads the AssetType
 * row and the columns of the type's table, one meta-data attribute each, refined or added to by
 * the type's rows of AssetAttributeDef (attributes, parents, associations). Every type also has its
 * sites (Publist, their names) and its locale (Dimension, Dimension-parent).
 */
package com.ralbevex.assetapi.def;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import COM.FutureTense.CS.LocalICS;
import COM.FutureTense.CS.RowList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.def.AttributeDefProperties.ValueCount;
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
		for (Map.Entry<String, Integer> column : columns(type).entrySet())
			attributes.add(new AttributeDefImpl(column.getKey(), typeOf(column.getValue()), true));
		attributes.add(new AttributeDefImpl("Publist", AttributeTypeEnum.STRING, true, null, false, ValueCount.MULTIPLE, null, null));
		attributes.add(new AttributeDefImpl("Dimension", AttributeTypeEnum.ASSET, true, null, false, ValueCount.SINGLE,
				"Dimension", null));
		attributes.add(new AttributeDefImpl("Dimension-parent", AttributeTypeEnum.ASSET, true, null, false,
				ValueCount.MULTIPLE, null, null));
		List<AttributeDef> parents = new ArrayList<AttributeDef>();
		List<AssetAssociationDef> associations = new ArrayList<AssetAssociationDef>();
		RowList defs = (RowList) LocalICS.sql(ics, "SELECT * FROM AssetAttributeDef WHERE assettype=? ORDER BY name", type);
		try {
			for (int r = 1; defs != null && defs.moveTo(r); r++) {
				final String name = defs.getValue("name");
				final String reftype = defs.getValue("reftype");
				if ("association".equals(defs.getValue("kind"))) {
					associations.add(new AssetAssociationDef() {
						public String getName() {
							return name;
						}

						public List<String> getLegalChildAssetTypes() {
							return Arrays.asList(String.valueOf(reftype).split(","));
						}
					});
					continue;
				}
				AttributeDef column = null;
				for (AttributeDef a : attributes)
					column = a.isMetaDataAttribute() && a.getName().equalsIgnoreCase(name) ? a : column;
				String attrtype = defs.getValue("attrtype");
				AttributeDef def = new AttributeDefImpl(column != null ? column.getName() : name,
						attrtype != null ? AttributeTypeEnum.valueOf(attrtype) : column != null ? column.getType()
								: AttributeTypeEnum.STRING, column != null, defs.getValue("description"),
						Boolean.parseBoolean(defs.getValue("required")), ValueCount.valueOf(defs.getValue("valuecount")),
						reftype, defs.getValue("defaultvalue"));
				if ("parent".equals(defs.getValue("kind")))
					parents.add(def);
				else if (column != null)
					attributes.set(attributes.indexOf(column), def);
				else
					attributes.add(def);
			}
			return new AssetTypeDefImpl(type, subtype, row.getValue("description"), "flex".equals(row.getValue("kind")),
					attributes, parents, associations);
		} catch (NoSuchFieldException e) {
			throw new AssetAccessException(e);
		}
	}

	/** The columns of the type's table (lower-case names) and their SQL types. */
	public static Map<String, Integer> columns(String type) throws AssetAccessException {
		Map<String, Integer> columns = new LinkedHashMap<String, Integer>();
		Connection c = LocalICS.connection();
		synchronized (c) {
			try (ResultSet rs = c.getMetaData().getColumns(null, null, type.toUpperCase(Locale.ROOT), null)) {
				while (rs.next())
					columns.put(rs.getString("COLUMN_NAME").toLowerCase(Locale.ROOT), rs.getInt("DATA_TYPE"));
			} catch (SQLException e) {
				throw new AssetAccessException(e);
			}
		}
		return columns;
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
