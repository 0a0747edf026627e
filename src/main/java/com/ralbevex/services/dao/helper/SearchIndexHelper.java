/*
 * Static lookups that resolve search index configuration and search engines from an ICS context.
 * The metadata methods read an index's configuration by name, and getEngine uses that metadata's
 * engine name to fetch the engine, so metadata is fetched first.
 */
package com.ralbevex.services.dao.helper;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.cs.core.search.engine.SearchEngine;
import com.ralbevex.cs.core.search.engine.SearchEngineConfig;
import com.ralbevex.cs.core.search.source.IndexSourceMetadata;
import com.ralbevex.search.engine.SearchEngineConfigImpl;
import com.ralbevex.search.source.AssetIndexSourceConfigImpl;
import com.ralbevex.search.source.AssetIndexSourceMetadata;
import com.ralbevex.search.source.IndexSourceConfigImpl;

public final class SearchIndexHelper {

	private SearchIndexHelper() {
	}

	public static SearchEngine getEngine(final ICS ics, final IndexSourceMetadata sourceMd) {
		String engineName = sourceMd.getSearchEngineName();
		SearchEngineConfig engConfig = new SearchEngineConfigImpl(ics);
		return engConfig.getEngine(engineName);
	}

	public static IndexSourceMetadata getIndexMetadata(final ICS ics, final String indexName) {
		return new IndexSourceConfigImpl(ics).getConfiguration(indexName);
	}

	public static AssetIndexSourceMetadata getAssetIndexMetadata(final ICS ics, final String indexName) {
		// The cast expects the named index to have an asset index configuration; any other
		// metadata type throws ClassCastException.
		return (AssetIndexSourceMetadata) new AssetIndexSourceConfigImpl(ics).getConfiguration(indexName);
	}

}
