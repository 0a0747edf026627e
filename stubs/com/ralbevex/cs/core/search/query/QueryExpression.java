/*
 * Stand-in for the host search's query (the host is not here): conditions joined by and/or, with
 * the sort order and the most rows to answer.
 */
package com.ralbevex.cs.core.search.query;

import java.util.List;

public interface QueryExpression {

	QueryExpression and(QueryExpression other);

	QueryExpression and(String field, Operation op, Object value);

	QueryExpression or(QueryExpression other);

	QueryExpression or(String field, Operation op, Object value);

	void setMaxResults(int max);

	void setSortOrder(List<SortOrder> sortOrder);
}
