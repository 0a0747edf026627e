/*
 * Stand-in for the host's dimension (locale or other) of multi-dimensional assets (the host is not
 * here).
 */
package com.ralbevex.mda;

public interface Dimension {

	String getName();

	/** The dimension's group, such as "Locale". */
	String getGroup();
}
