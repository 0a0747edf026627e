/*
 * Stand-in for the host search engine (the host is not here): every engine name reads the indexed
 * rows of the table SearchIndexData (one row a field value of a document) and keeps the documents
 * the query matches, sorted and cut as the query says.
 */
package com.ralbevex.search.engine;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import COM.FutureTense.CS.LocalICS;
import COM.FutureTense.CS.RowList;
import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.cs.core.search.data.FieldType;
import com.ralbevex.cs.core.search.data.IndexData;
import com.ralbevex.cs.core.search.data.ResultRow;
import com.ralbevex.cs.core.search.engine.SearchEngine;
import com.ralbevex.cs.core.search.engine.SearchEngineConfig;
import com.ralbevex.cs.core.search.engine.SearchResult;
import com.ralbevex.cs.core.search.query.SortOrder;
import com.ralbevex.search.query.QueryExpressionImpl;

public class SearchEngineConfigImpl implements SearchEngineConfig {

	private final ICS ics;

	public SearchEngineConfigImpl(ICS ics) {
		this.ics = ics;
	}

	public SearchEngine getEngine(String name) {
		return (indexes, query) -> {
			QueryExpressionImpl q = (QueryExpressionImpl) query;
			Map<String, Map<String, String>> docs = new LinkedHashMap<String, Map<String, String>>();
			Map<String, FieldType> types = new LinkedHashMap<String, FieldType>();
			for (String index : indexes) {
				RowList rows = (RowList) LocalICS.sql(ics,
						"SELECT docid, field, fieldvalue, fieldtype FROM SearchIndexData WHERE indexname=? ORDER BY docid", index);
				for (int r = 1; rows != null && rows.moveTo(r); r++) {
					try {
						docs.computeIfAbsent(index + "/" + rows.getValue("docid"), d -> new LinkedHashMap<String, String>())
								.put(rows.getValue("field"), rows.getValue("fieldvalue"));
						types.put(rows.getValue("field"), FieldType.valueOf(rows.getValue("fieldtype")));
					} catch (NoSuchFieldException e) {
						throw new IllegalStateException(e);
					}
				}
			}
			List<Map<String, String>> found = new ArrayList<Map<String, String>>();
			for (Map<String, String> doc : docs.values()) {
				if (q.matches(doc))
					found.add(doc);
			}
			if (q.getSortOrder() != null) {
				for (int i = q.getSortOrder().size() - 1; i >= 0; i--) {
					final SortOrder s = q.getSortOrder().get(i);
					Comparator<Map<String, String>> c = Comparator.comparing(d -> String.valueOf(d.get(s.getFieldName())));
					found.sort(s.getAse() ? c : c.reversed());
				}
			}
			if (q.getMaxResults() >= 0 && found.size() > q.getMaxResults())
				found = found.subList(0, q.getMaxResults());
			final Iterator<Map<String, String>> it = found.iterator();
			return new SearchResult<ResultRow>() {
				public boolean hasNext() {
					return it.hasNext();
				}

				public ResultRow next() {
					return row(it.next(), types);
				}
			};
		};
	}

	private static ResultRow row(final Map<String, String> doc, final Map<String, FieldType> types) {
		return new ResultRow() {
			public IndexData getIndexData(final String field) {
				if (!doc.containsKey(field))
					return null;
				return new IndexData() {
					public String getData() {
						return doc.get(field);
					}

					public FieldDescriptor getFieldDescriptor() {
						return () -> types.get(field);
					}
				};
			}

			public double getRelevance() {
				return 1;
			}
		};
	}
}
