/*
 * Stand-in for the host content server's list of property descriptions a component publishes for
 * its settings screen (the host is not here).
 */
package com.ralbevex.cs.core.properties;

import java.util.Iterator;

public interface DescriptionList {

	@SuppressWarnings("rawtypes")
	Iterator iterator();

	/** The properties file the descriptions belong to. */
	String name();
}
