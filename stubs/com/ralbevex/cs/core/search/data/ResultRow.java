/*
 * Stand-in for the host search's found row (the host is not here).
 */
package com.ralbevex.cs.core.search.data;

public interface ResultRow {

	/** The field's value, or null when the row has no such field. */
	IndexData getIndexData(String field);

	double getRelevance();
}
