/*
 * Stand-in for the host search's result (the host is not here): the found rows, read once.
 */
package com.ralbevex.cs.core.search.engine;

public interface SearchResult<T> {

	boolean hasNext();

	T next();
}
