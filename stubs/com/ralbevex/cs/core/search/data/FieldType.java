/*
 * Stand-in for the host search's field types (the host is not here).
 */
package com.ralbevex.cs.core.search.data;

public enum FieldType {
	TEXT, LARGE_TEXT, NUMERIC, DATETIME
}
