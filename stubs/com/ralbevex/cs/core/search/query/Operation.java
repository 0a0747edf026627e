/*
 * Stand-in for the host search's operators (the host is not here). A range's value is a list of
 * its two bounds.
 */
package com.ralbevex.cs.core.search.query;

public enum Operation {
	EQUALS, CONTAINS, STARTS_WITH, RANGE, RANGE_INCLUSIVE
}
