/*
 * Stand-in for the host search's index configuration (the host is not here): the rows of the
 * table SearchIndexConfig; lists of fields are separated by ','.
 */
package com.ralbevex.search.source;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import COM.FutureTense.CS.LocalICS;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.search.source.IndexSourceMetadata;

public class IndexSourceConfigImpl {

	private final ICS ics;

	public IndexSourceConfigImpl(ICS ics) {
		this.ics = ics;
	}

	/** The index of that name, or null when none is configured. */
	public IndexSourceMetadata getConfiguration(String index) {
		IList row = LocalICS.sql(ics, "SELECT * FROM SearchIndexConfig WHERE indexname=?", index);
		if (row == null || !row.hasData())
			return null;
		try {
			final String engine = row.getValue("engine");
			final String defaultField = row.getValue("defaultfield");
			final List<String> sortable = split(row.getValue("sortablefields"));
			final List<String> fields = split(row.getValue("fieldnames"));
			final String status = row.getValue("status");
			return new AssetIndexSourceMetadata() {
				public String getDefaultSearchField() {
					return defaultField;
				}

				public List<String> getSortableFields() {
					return sortable;
				}

				public Set<String> getFieldNames() {
					return new LinkedHashSet<String>(fields);
				}

				public String getSearchEngineName() {
					return engine;
				}

				public AssetTypeIndexStatusEnum getAssetTypeIndexStatus(String assetType, String subtype) {
					return AssetTypeIndexStatusEnum.valueOf(status);
				}
			};
		} catch (NoSuchFieldException e) {
			throw new IllegalStateException(e);
		}
	}

	private static List<String> split(String s) {
		return s == null || s.isEmpty() ? Arrays.<String> asList() : Arrays.asList(s.split(","));
	}
}
