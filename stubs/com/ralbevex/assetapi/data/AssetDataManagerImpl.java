/*
 * Stand-in for the asset API's asset store (the host is not here): each asset is a row of its
 * type's table, each column an attribute; its other attributes, parents and associations are rows
 * of AssetAttributeValue (an asset as "Type:id", a file as its name and bytes), its sites (Publist,
 * by name) rows of AssetPublication. An empty text is stored as null, a money text as its amount;
 * a new asset without a status gets PL. A file column is read as a file. Saving stamps the asset's
 * updated date and user (a new one's created ones too): now and the logged-in user.
 */
package com.ralbevex.assetapi.data;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

import COM.FutureTense.CS.LocalICS;
import COM.FutureTense.CS.RowList;
import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.def.AssetAssociationDef;
import com.ralbevex.assetapi.def.AssetTypeDef;
import com.ralbevex.assetapi.def.AssetTypeDefManagerImpl;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.assetapi.query.Condition;
import com.ralbevex.assetapi.query.Query;
import com.zalralix.basic.interfaces.CurrencyFactory;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.asset.WCS_ABTestBlob;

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
		if (c != null && !AssetTypeDefManagerImpl.columns(query.getType()).containsKey(c.getField().toLowerCase())) {
			sql.append(" AND id IN (SELECT assetid FROM AssetAttributeValue WHERE assettype=? AND name=? AND textvalue=?)");
			values.add(query.getType());
			values.add(c.getField());
		} else if (c != null)
			sql.append(" AND ").append(c.getField()).append("=?");
		if (c != null)
			values.add(c.getValue());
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
			// its parents and associations stay with it, so that storing it keeps them
			for (AttributeDef p : a.getAssetTypeDef().getParentDefs())
				some.getImmediateParents(p.getName()).addAll(a.getImmediateParents(p.getName()));
			for (AssetAssociationDef as : a.getAssetTypeDef().getAssociations())
				some.addAssociation(as.getName(), a.getAssociatedAssets(as.getName()));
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
				Map<String, List<Object[]>> stored = stored(a.getAssetId());
				for (AttributeDef d : def.getAttributeDefs()) {
					Object v;
					if (rows.getColumnNames().contains(d.getName())) {
						v = rows.getObject(d.getName());
						if (v != null && d.getType() == AttributeTypeEnum.DATE)
							v = Timestamp.valueOf(v.toString());
						else if (v != null && d.getType() == AttributeTypeEnum.ASSET)
							v = new AssetIdImpl(d.getProperties().getAssetType(), Long.parseLong(v.toString()));
						else if (v != null && d.getType() == AttributeTypeEnum.BLOB)
							v = thumbnail(type, d.getName(), new BlobObjectImpl(null, null, (byte[]) v));
					} else if ("Publist".equals(d.getName()))
						v = LocalICS.column(LocalICS.sql(ics, "SELECT name FROM Publication WHERE id IN "
								+ "(SELECT pubid FROM AssetPublication WHERE assettype=? AND assetid=?) ORDER BY name", type,
								a.getAssetId().getId()), "name");
					else if ("WCS_ABTest".equals(type) && "blobs".equals(d.getName()))
						v = abTestFiles(stored.get("blobs"));
					else
						v = values(stored.get(d.getName()), d.getType());
					a.addAttributeData(new AttributeDataImpl(d, d.getName(), d.getType(), v));
				}
				for (AttributeDef p : def.getParentDefs())
					a.getImmediateParents(p.getName()).addAll(values(stored.get(p.getName()), null));
				for (AssetAssociationDef as : def.getAssociations())
					a.getAssociatedAssets(as.getName()).addAll(values(stored.get(as.getName()), null));
				assets.add(a);
			}
		} catch (NoSuchFieldException e) {
			throw new AssetAccessException(e);
		}
		return assets;
	}

	/** A template's thumbnail is a list of one structure whose field thumb is the file; any other file is itself. */
	private static Object thumbnail(String type, String name, BlobObject file) {
		if (!"Template".equals(type) || !"thumbnail".equals(name))
			return file;
		return new ArrayList<Object>(Arrays.asList(new AttributeDataImpl(null, name, null,
				Collections.singletonMap("thumb", new AttributeDataImpl(null, "thumb", null, file)))));
	}

	/** Adds each asset as a row of its type's table, its other attributes, parents, associations and sites. */
	public void insert(List<AssetData> assets) throws AssetAccessException {
		for (AssetData a : assets) {
			List<Object> values = new ArrayList<Object>();
			StringBuilder columns = new StringBuilder("id");
			StringBuilder marks = new StringBuilder("?");
			values.add(a.getAssetId().getId());
			for (AttributeData d : columnData(a)) {
				columns.append(',').append(d.getAttributeName());
				marks.append(",?");
				values.add(value(d) == null && "status".equals(d.getAttributeName()) ? "PL" : value(d));
			}
			write(a, "INSERT INTO " + a.getAssetId().getType() + " (" + columns + ") VALUES (" + marks + ")", values);
			stamp(a, "created", "updated");
			storeOthers(a);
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
			values.add(a.getAssetId().getId());
			if (set.length() > 0)
				write(a, "UPDATE " + a.getAssetId().getType() + " SET " + set + " WHERE id=?", values);
			stamp(a, "updated");
			storeOthers(a);
		}
	}

	/** Stamps each of the stored asset's dates and users of that kind (created, updated): now, the logged-in user. */
	private void stamp(AssetData a, String... kinds) throws AssetAccessException {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		for (String kind : kinds) {
			if (AssetTypeDefManagerImpl.columns(a.getAssetId().getType()).containsKey(kind + "by"))
				write(a, "UPDATE " + a.getAssetId().getType() + " SET " + kind + "date=?, " + kind
						+ "by=(SELECT username FROM SystemUsers WHERE id=?) WHERE id=?",
						Arrays.asList(now, ics.GetSSVar("currentUser"), a.getAssetId().getId()));
		}
	}

	private List<AttributeData> columnData(AssetData a) throws AssetAccessException {
		Map<String, Integer> columns = AssetTypeDefManagerImpl.columns(a.getAssetId().getType());
		List<AttributeData> data = new ArrayList<AttributeData>();
		for (AttributeData d : a.getAttributeData()) {
			if (!"id".equalsIgnoreCase(d.getAttributeName()) && columns.containsKey(d.getAttributeName().toLowerCase()))
				data.add(d);
		}
		return data;
	}

	/** The stored values of the asset's attributes, parents and associations by name: text and bytes. */
	private Map<String, List<Object[]>> stored(AssetId id) throws NoSuchFieldException {
		Map<String, List<Object[]>> stored = new HashMap<String, List<Object[]>>();
		RowList rows = (RowList) LocalICS.sql(ics, "SELECT name, textvalue, blobvalue FROM AssetAttributeValue "
				+ "WHERE assettype=? AND assetid=? ORDER BY name, ordinal", id.getType(), id.getId());
		for (int r = 1; rows.moveTo(r); r++)
			stored.computeIfAbsent(rows.getValue("name"), n -> new ArrayList<Object[]>())
					.add(new Object[] { rows.getObject("textvalue"), rows.getObject("blobvalue") });
		return stored;
	}

	/** Stored values as values of that type: files, text, or asset ids (type null, or ASSET). */
	@SuppressWarnings("rawtypes")
	private static List values(List<Object[]> stored, AttributeTypeEnum type) {
		List<Object> values = new ArrayList<Object>();
		for (Object[] v : stored == null ? new ArrayList<Object[]>() : stored) {
			String text = (String) v[0];
			values.add(type == AttributeTypeEnum.BLOB ? new BlobObjectImpl(text, null, (byte[]) v[1])
					: type == null || type == AttributeTypeEnum.ASSET ? new AssetIdImpl(text.substring(0,
							text.lastIndexOf(':')), Long.parseLong(text.substring(text.lastIndexOf(':') + 1))) : text);
		}
		return values;
	}

	/** An A/B test's stored files as the one value of its attribute blobs: the list of their rows. */
	private static List<Object> abTestFiles(List<Object[]> stored) {
		List<WCS_ABTestBlob> rows = new ArrayList<WCS_ABTestBlob>();
		for (Object[] v : stored == null ? new ArrayList<Object[]>() : stored)
			rows.add(WCS_ABTestBlob.valueOf((String) v[0], (byte[]) v[1]));
		return new ArrayList<Object>(Arrays.asList(rows));
	}

	/** Stores the asset's attributes that are no column of its table, its parents, associations and sites. */
	private void storeOthers(AssetData a) throws AssetAccessException {
		AssetId id = a.getAssetId();
		AssetTypeDef def = new AssetTypeDefManagerImpl(ics).findByName(id.getType(), null);
		Map<String, Integer> columns = AssetTypeDefManagerImpl.columns(id.getType());
		Map<String, List<?>> lists = new LinkedHashMap<String, List<?>>();
		for (AttributeData d : a.getAttributeData()) {
			String name = d.getAttributeName();
			if (!columns.containsKey(name.toLowerCase())
					&& (def.getAttributeDef(name, true) != null || def.getAttributeDef(name, false) != null))
				lists.put(name, d.getDataAsList());
		}
		for (AttributeDef p : def.getParentDefs())
			lists.put(p.getName(), a.getImmediateParents(p.getName()));
		for (AssetAssociationDef as : def.getAssociations())
			lists.put(as.getName(), a.getAssociatedAssets(as.getName()));
		List<?> sites = lists.remove("Publist");
		if (sites != null) {
			write(a, "DELETE FROM AssetPublication WHERE assettype=? AND assetid=?", Arrays.asList(id.getType(), id.getId()));
			for (Object site : sites)
				write(a, "INSERT INTO AssetPublication (assetid, assettype, pubid) SELECT ?, ?, id FROM Publication WHERE name=?",
						Arrays.asList(id.getId(), id.getType(), site));
		}
		for (Map.Entry<String, List<?>> e : lists.entrySet()) {
			write(a, "DELETE FROM AssetAttributeValue WHERE assettype=? AND assetid=? AND name=?",
					Arrays.asList(id.getType(), id.getId(), e.getKey()));
			int ordinal = 0;
			for (Object v : e.getValue()) {
				if (v == null || "".equals(v))
					continue;
				Object text = v instanceof Date ? new Timestamp(((Date) v).getTime()).toString() : v.toString();
				byte[] bytes = null;
				BlobObject file = v instanceof WCS_ABTestBlob ? ((WCS_ABTestBlob) v).getBlobObject(ics)
						: v instanceof BlobObject ? (BlobObject) v : null;
				if (file != null) {
					text = v == file ? file.getFilename() : text;
					try (InputStream in = file.getBinaryStream()) {
						bytes = in == null ? null : IOUtils.toByteArray(in);
					} catch (IOException x) {
						throw new AssetAccessException(x);
					}
				}
				write(a, "INSERT INTO AssetAttributeValue (assettype, assetid, name, ordinal, textvalue, blobvalue) "
						+ "VALUES (?, ?, ?, ?, ?, ?)", Arrays.asList(id.getType(), id.getId(), e.getKey(), ordinal++, text, bytes));
			}
		}
	}

	private static Object value(AttributeData d) {
		Object v = d.getData();
		if ("".equals(v))
			return null;
		if (v instanceof AssetId)
			return ((AssetId) v).getId();
		if (v instanceof Date)
			return new Timestamp(((Date) v).getTime());
		if (v instanceof BlobObject)
			return ((BlobObject) v).getBinaryStream();
		if (v instanceof String && d.getAttributeDef() != null && d.getAttributeDef().getType() == AttributeTypeEnum.MONEY)
			return CurrencyFactory.newCurrency().convertFromCurrency((String) v);
		return v;
	}

	private void write(AssetData a, String sql, List<?> values) throws AssetAccessException {
		LocalICS.sql(ics, sql, values.toArray());
		if (ics.GetErrno() == LocalICS.SQL_ERROR)
			throw new AssetAccessException("Cannot store " + a.getAssetId() + ": " + ics.GetVar("errdetail1"));
	}

	public AttributeData newAttributeData(String attribute, String type, String subtype) {
		AttributeDef def = null;
		try {
			AssetTypeDef typeDef = new AssetTypeDefManagerImpl(ics).findByName(type, subtype);
			def = typeDef.getAttributeDef(attribute, true) != null ? typeDef.getAttributeDef(attribute, true)
					: typeDef.getAttributeDef(attribute, false);
		} catch (AssetAccessException e) {
			// an attribute of an unknown type has no definition
		}
		return new AttributeDataImpl(def, attribute, def == null ? null : def.getType(), null);
	}
}
