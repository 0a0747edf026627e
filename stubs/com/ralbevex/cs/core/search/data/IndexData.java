/*
 * Stand-in for the host search's value of one field of a found row (the host is not here).
 */
package com.ralbevex.cs.core.search.data;

public interface IndexData {

	/** The field's description: its type. */
	interface FieldDescriptor {
		FieldType getType();
	}

	String getData();

	FieldDescriptor getFieldDescriptor();
}
