/*
 * Stand-in for the host search's sort order (the host is not here).
 */
package com.ralbevex.search.query;

import java.util.Locale;

import com.ralbevex.cs.core.search.query.SortOrder;

/**
 * Holds a field name, a direction (getAse) and a locale that may be null.
 */
public class SortOrderImpl implements SortOrder {

	private final String field;
	private final boolean ascending;
	private final Locale locale;

	public SortOrderImpl(String field, boolean ascending) {
		this(field, ascending, null);
	}

	public SortOrderImpl(String field, boolean ascending, Locale locale) {
		this.field = field;
		this.ascending = ascending;
		this.locale = locale;
	}

	public String getFieldName() {
		return field;
	}

	public boolean getAse() {
		return ascending;
	}

	public Locale getLocale() {
		return locale;
	}
}
