/*
 * Stand-in for the host search's sort order (the host is not here): a field, ascending or not,
 * and the locale of the comparison.
 */
package com.ralbevex.cs.core.search.query;

import java.util.Locale;

public interface SortOrder {

	String getFieldName();

	boolean getAse();

	Locale getLocale();
}
