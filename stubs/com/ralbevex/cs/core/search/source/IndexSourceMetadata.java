/*
 * Stand-in for the host search's description of an index (the host is not here).
 */
package com.ralbevex.cs.core.search.source;

import java.util.List;
import java.util.Set;

public interface IndexSourceMetadata {

	String getDefaultSearchField();

	List<String> getSortableFields();

	Set<String> getFieldNames();

	String getSearchEngineName();
}
