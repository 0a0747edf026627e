/*
 * Stand-in for the asset API's query result (the host is not here).
 */
package com.ralbevex.assetapi.query;

public class QueryResultWrapper<T> {

	private final T list;

	public QueryResultWrapper(T list) {
		this.list = list;
	}

	public T getList() {
		return list;
	}
}
