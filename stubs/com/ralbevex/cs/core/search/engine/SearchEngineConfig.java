/*
 * Stand-in for the host search's engine lookup (the host is not here).
 */
package com.ralbevex.cs.core.search.engine;

public interface SearchEngineConfig {

	SearchEngine getEngine(String name);
}
