/*
 * Stand-in for the asset API's asset store (the host is not here): each asset is a row of its
 * type's table, each column an attribute.
 */
package com.ralbevex.assetapi.data;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import COM.FutureTense.CS.LocalICS;
import COM.FutureTense.CS.RowList;
import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.def.AssetTypeDef;
import com.ralbevex.assetapi.def.AssetTypeDefManagerImpl;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.assetapi.query.Condition;
import com.ralbevex.assetapi.query.Query;
import com.zalralix.xcelerate.asset.AssetIdImpl;

public class AssetDataManagerImpl implements AssetDataManager {

	private final ICS ics;

	public AssetDataManagerImpl(ICS ics) {
		this.ics = ics;
	}

	/** The assets of the query's type (and subtype, when given) whose field equals the value. */
	public Iterable<AssetData> read(Query query) throws AssetAccessException {
		List<Object> values = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder("SELECT * FROM ").append(query.getType()).append(" WHERE 1=1");
		Condition c = query.getCondition();
		if (c != null) {
			sql.append(" AND ").append(c.getField()).append("=?");
			values.add(c.getValue());
		}
		if (query.getSubtype() != null) {
			sql.append(" AND subtype=?");
			values.add(query.getSubtype());
		}
		return toAssets(query.getType(), query.getSubtype(), sql.toString(), values.toArray());
	}

	public Iterable<AssetData> read(List<AssetId> ids) throws AssetAccessException {
		List<AssetData> assets = new ArrayList<AssetData>();
		for (AssetId id : ids) {
			for (AssetData a : toAssets(id.getType(), null, "SELECT * FROM " + id.getType() + " WHERE id=?", id.getId()))
				assets.add(a);
		}
		return assets;
	}

	public AssetData readAttributes(AssetId id, List<String> attributes) throws AssetAccessException {
		for (AssetData a : read(Arrays.asList(id))) {
			AssetDataImpl some = new AssetDataImpl(a.getAssetTypeDef(), id);
			for (String name : attributes) {
				if (a.getAttributeData(name) != null)
					some.addAttributeData(a.getAttributeData(name));
			}
			return some;
		}
		throw new AssetAccessException("No asset " + id);
	}

	private List<AssetData> toAssets(String type, String subtype, String sql, Object... values) throws AssetAccessException {
		AssetTypeDef def = new AssetTypeDefManagerImpl(ics).findByName(type, subtype);
		RowList rows = (RowList) LocalICS.sql(ics, sql, values);
		if (rows == null)
			throw new AssetAccessException(ics.GetVar("errdetail1"));
		List<AssetData> assets = new ArrayList<AssetData>();
		try {
			for (int r = 1; rows.moveTo(r); r++) {
				AssetDataImpl a = new AssetDataImpl(def, new AssetIdImpl(type, Long.parseLong(rows.getValue("id"))));
				for (AttributeDef d : def.getAttributeDefs()) {
					Object v = rows.getObject(d.getName());
					if (v != null && d.getType() == AttributeTypeEnum.DATE)
						v = Timestamp.valueOf(v.toString());
					a.addAttributeData(new AttributeDataImpl(d, d.getName(), d.getType(), v));
				}
				assets.add(a);
			}
		} catch (NoSuchFieldException e) {
			throw new AssetAccessException(e);
		}
		return assets;
	}

	/** Adds each asset as a row; attributes that are no column of the table are not kept. */
	public void insert(List<AssetData> assets) throws AssetAccessException {
		for (AssetData a : assets) {
			List<Object> values = new ArrayList<Object>();
			StringBuilder columns = new StringBuilder("id");
			StringBuilder marks = new StringBuilder("?");
			values.add(a.getAssetId().getId());
			for (AttributeData d : columnData(a)) {
				columns.append(',').append(d.getAttributeName());
				marks.append(",?");
				values.add(value(d));
			}
			write(a, "INSERT INTO " + a.getAssetId().getType() + " (" + columns + ") VALUES (" + marks + ")", values);
		}
	}

	public void update(List<AssetData> assets, boolean all) throws AssetAccessException {
		for (AssetData a : assets) {
			List<Object> values = new ArrayList<Object>();
			StringBuilder set = new StringBuilder();
			for (AttributeData d : columnData(a)) {
				set.append(set.length() == 0 ? "" : ",").append(d.getAttributeName()).append("=?");
				values.add(value(d));
			}
			if (set.length() == 0)
				continue;
			values.add(a.getAssetId().getId());
			write(a, "UPDATE " + a.getAssetId().getType() + " SET " + set + " WHERE id=?", values);
		}
	}

	private List<AttributeData> columnData(AssetData a) throws AssetAccessException {
		AssetTypeDef def = new AssetTypeDefManagerImpl(ics).findByName(a.getAssetId().getType(), null);
		List<AttributeData> data = new ArrayList<AttributeData>();
		for (AttributeData d : a.getAttributeData()) {
			if (!"id".equalsIgnoreCase(d.getAttributeName()) && def.getAttributeDef(d.getAttributeName(), true) != null)
				data.add(d);
		}
		return data;
	}

	private static Object value(AttributeData d) {
		Object v = d.getData();
		if (v instanceof AssetId)
			return ((AssetId) v).getId();
		if (v instanceof Date)
			return new Timestamp(((Date) v).getTime());
		return v;
	}

	private void write(AssetData a, String sql, List<Object> values) throws AssetAccessException {
		LocalICS.sql(ics, sql, values.toArray());
		if (ics.GetErrno() == LocalICS.SQL_ERROR)
			throw new AssetAccessException("Cannot store " + a.getAssetId() + ": " + ics.GetVar("errdetail1"));
	}

	public AttributeData newAttributeData(String attribute, String type, String subtype) {
		AttributeDef def = null;
		try {
			def = new AssetTypeDefManagerImpl(ics).findByName(type, subtype).getAttributeDef(attribute, true);
		} catch (AssetAccessException e) {
			// an attribute of an unknown type has no definition
		}
		return new AttributeDataImpl(def, attribute, def == null ? null : def.getType(), null);
	}
}
