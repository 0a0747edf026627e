/*
 * Stand-in for the host search engine (the host is not here).
 */
package com.ralbevex.cs.core.search.engine;

import java.util.List;

import com.ralbevex.cs.core.search.data.ResultRow;
import com.ralbevex.cs.core.search.query.QueryExpression;

public interface SearchEngine {

	SearchResult<ResultRow> search(List<String> indexes, QueryExpression query) throws SearchEngineException;
}
