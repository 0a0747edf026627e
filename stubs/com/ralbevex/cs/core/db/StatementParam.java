/*
 * Stand-in for the host content server's statement parameters (the host is not here): the values
 * of the placeholders, by index from 0.
 */
package com.ralbevex.cs.core.db;

import java.util.ArrayList;
import java.util.List;

public class StatementParam {

	private final List<Object> values = new ArrayList<Object>();

	public void setLong(int index, long value) {
		set(index, value);
	}

	public void setString(int index, String value) {
		set(index, value);
	}

	private void set(int index, Object value) {
		while (values.size() <= index)
			values.add(null);
		values.set(index, value);
	}

	/** The values in placeholder order. */
	public List<Object> getValues() {
		return values;
	}
}
