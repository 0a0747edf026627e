/*
 * Stand-in for the host search engine (the host is not here): every engine name indexes the stored
 * assets when asked. An index named after an asset type holds that type's assets, any other index
 * (Global) the assets of every type in AssetType. A document is an asset row that is not voided:
 * its columns, AssetType, siteid (the sites of AssetPublication), ImmediateParents (the parents of
 * FlexGroupChildren) and subtypeid (the id of its definition, named by its subtype); fields of
 * several values keep them separated by char 31. Dates are indexed as yyyyMMddHHmmssSSS in GMT. The
 * engine keeps the documents the query matches, sorted and cut as the query says.
 */
package com.ralbevex.search.engine;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import COM.FutureTense.CS.LocalICS;
import COM.FutureTense.CS.RowList;
import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.def.AssetTypeDefManagerImpl;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.cs.core.search.data.FieldType;
import com.ralbevex.cs.core.search.data.IndexData;
import com.ralbevex.cs.core.search.data.ResultRow;
import com.ralbevex.cs.core.search.engine.SearchEngine;
import com.ralbevex.cs.core.search.engine.SearchEngineConfig;
import com.ralbevex.cs.core.search.engine.SearchEngineException;
import com.ralbevex.cs.core.search.engine.SearchResult;
import com.ralbevex.cs.core.search.query.SortOrder;
import com.ralbevex.search.query.QueryExpressionImpl;

public class SearchEngineConfigImpl implements SearchEngineConfig {

	/** The suffix of the sortable copy of a field (SearchServiceImpl sorts by it). */
	private static final String SORT_SUFFIX = "_sortfield_";

	private final ICS ics;

	public SearchEngineConfigImpl(ICS ics) {
		this.ics = ics;
	}

	/** One indexed asset: its field values and their types, fields named regardless of case. */
	private static final class Document implements ResultRow {
		final Map<String, String> values = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		final Map<String, FieldType> types = new TreeMap<String, FieldType>(String.CASE_INSENSITIVE_ORDER);

		public IndexData getIndexData(final String field) {
			if (!values.containsKey(field))
				return null;
			return new IndexData() {
				public String getData() {
					return values.get(field);
				}

				public FieldDescriptor getFieldDescriptor() {
					return () -> types.get(field);
				}
			};
		}

		public double getRelevance() {
			return 1;
		}
	}

	public SearchEngine getEngine(String name) {
		return (indexes, query) -> {
			QueryExpressionImpl q = (QueryExpressionImpl) query;
			List<Document> found = new ArrayList<Document>();
			try {
				for (String index : indexes) {
					for (String type : types(index)) {
						for (Document d : documents(type)) {
							if (q.matches(d.values))
								found.add(d);
						}
					}
				}
			} catch (AssetAccessException | NoSuchFieldException e) {
				throw new SearchEngineException(e);
			}
			if (q.getSortOrder() != null) {
				for (int i = q.getSortOrder().size() - 1; i >= 0; i--)
					found.sort(comparator(q.getSortOrder().get(i)));
			}
			if (q.getMaxResults() >= 0 && found.size() > q.getMaxResults())
				found = found.subList(0, q.getMaxResults());
			final Iterator<Document> it = found.iterator();
			return new SearchResult<ResultRow>() {
				public boolean hasNext() {
					return it.hasNext();
				}

				public ResultRow next() {
					return it.next();
				}
			};
		};
	}

	/** The asset types an index holds. */
	private List<String> types(String index) {
		if (LocalICS.sql(ics, "SELECT assettype FROM AssetType WHERE assettype=?", index).hasData())
			return List.of(index);
		return LocalICS.column(LocalICS.sql(ics, "SELECT assettype FROM AssetType ORDER BY assettype"), "assettype");
	}

	private List<Document> documents(String type) throws AssetAccessException, NoSuchFieldException {
		List<Document> docs = new ArrayList<Document>();
		RowList rows = (RowList) LocalICS.sql(ics, "SELECT t.*, CAST(? AS VARCHAR) AS AssetType, "
				+ "(SELECT LISTAGG(p.pubid, CHAR(31)) FROM AssetPublication p WHERE p.assettype=? AND p.assetid=t.id) AS siteid, "
				+ "(SELECT LISTAGG(f.parentid, CHAR(31)) FROM FlexGroupChildren f WHERE f.assettype=? AND f.assetid=t.id) "
				+ "AS ImmediateParents FROM " + type + " t WHERE t.status IS NULL OR t.status<>'VO' ORDER BY t.id", type, type,
				type);
		if (rows == null)
			return docs; // a type without a table of its own has no assets to index
		Map<String, FieldType> types = new HashMap<String, FieldType>();
		for (AttributeDef a : new AssetTypeDefManagerImpl(ics).findByName(type, null).getAttributeDefs())
			types.put(a.getName(), fieldType(a.getType()));
		Map<String, String> subtypeIds = subtypeIds(type);
		SimpleDateFormat gmt = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		for (int r = 1; rows.moveTo(r); r++) {
			Document d = new Document();
			for (String column : rows.getColumnNames()) {
				String v = rows.getValue(column);
				FieldType t = types.getOrDefault(column, FieldType.TEXT);
				if (v == null)
					continue;
				d.values.put(column, t == FieldType.DATETIME ? gmt.format(Timestamp.valueOf(v)) : v);
				d.types.put(column, t);
			}
			String subtypeId = subtypeIds.get(rows.getValue("subtype"));
			if (subtypeId != null) {
				d.values.put("subtypeid", subtypeId);
				d.types.put("subtypeid", FieldType.NUMERIC);
			}
			docs.add(d);
		}
		return docs;
	}

	/** The ids of the definitions (PageDefinition for Page, the type's deftype for flex types) by name. */
	private Map<String, String> subtypeIds(String type) throws NoSuchFieldException {
		Map<String, String> ids = new HashMap<String, String>();
		List<String> def = "Page".equals(type) ? List.of("PageDefinition")
				: LocalICS.column(LocalICS.sql(ics, "SELECT deftype FROM AssetType WHERE assettype=? AND deftype IS NOT NULL",
						type), "deftype");
		RowList defs = def.isEmpty() ? null : (RowList) LocalICS.sql(ics, "SELECT id, name FROM " + def.get(0));
		for (int r = 1; defs != null && defs.moveTo(r); r++)
			ids.put(defs.getValue("name"), defs.getValue("id"));
		return ids;
	}

	private static FieldType fieldType(AttributeTypeEnum type) {
		switch (type) {
		case DATE:
			return FieldType.DATETIME;
		case INT:
		case LONG:
		case FLOAT:
		case MONEY:
			return FieldType.NUMERIC;
		default:
			return FieldType.TEXT;
		}
	}

	/** Numbers compare as numbers; a sortable copy of a text field compares regardless of case. */
	private static Comparator<Document> comparator(SortOrder s) {
		final String field = s.getFieldName().endsWith(SORT_SUFFIX)
				? s.getFieldName().substring(0, s.getFieldName().length() - SORT_SUFFIX.length()) : s.getFieldName();
		Comparator<Document> c = (a, b) -> {
			String x = a.values.getOrDefault(field, ""), y = b.values.getOrDefault(field, "");
			if (a.types.get(field) == FieldType.NUMERIC && b.types.get(field) == FieldType.NUMERIC)
				return Double.compare(Double.parseDouble(x), Double.parseDouble(y));
			return field.equals(s.getFieldName()) ? x.compareTo(y) : x.compareToIgnoreCase(y);
		};
		return s.getAse() ? c : c.reversed();
	}
}
