/*
 * Stand-in for the host search's query (the host is not here): a tree of conditions joined by
 * and/or that tests the field values of a row. A field of several values (separated by char 31)
 * meets a condition when one of its values does. Text matches case-sensitively; CONTAINS holds
 * when one of the words of its value stands as a whole word in the field. Dates compare in the
 * index form yyyyMMddHHmmssSSS (GMT), numbers as numbers.
 */
package com.ralbevex.search.query;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

import com.ralbevex.cs.core.search.query.Operation;
import com.ralbevex.cs.core.search.query.QueryExpression;
import com.ralbevex.cs.core.search.query.SortOrder;

public class QueryExpressionImpl implements QueryExpression {

	private final String field;
	private final Operation op;
	private final Object value;
	private final String join;
	private final List<QueryExpression> parts = new ArrayList<QueryExpression>();
	private int maxResults = -1;
	private List<SortOrder> sortOrder;

	public QueryExpressionImpl(String field, Operation op, Object value) {
		this(field, op, value, null);
	}

	private QueryExpressionImpl(String field, Operation op, Object value, String join) {
		this.field = field;
		this.op = op;
		this.value = value;
		this.join = join;
	}

	private QueryExpression join(String how, QueryExpression other) {
		QueryExpressionImpl j = new QueryExpressionImpl(null, null, null, how);
		j.parts.add(this);
		j.parts.add(other);
		j.maxResults = maxResults;
		j.sortOrder = sortOrder;
		return j;
	}

	public QueryExpression and(QueryExpression other) {
		return join("AND", other);
	}

	public QueryExpression and(String f, Operation o, Object v) {
		return and(new QueryExpressionImpl(f, o, v));
	}

	public QueryExpression or(QueryExpression other) {
		return join("OR", other);
	}

	public QueryExpression or(String f, Operation o, Object v) {
		return or(new QueryExpressionImpl(f, o, v));
	}

	public void setMaxResults(int max) {
		maxResults = max;
	}

	public int getMaxResults() {
		return maxResults;
	}

	public void setSortOrder(List<SortOrder> sortOrder) {
		this.sortOrder = sortOrder;
	}

	public List<SortOrder> getSortOrder() {
		return sortOrder;
	}

	/** Whether a row with those field values meets the query. */
	public boolean matches(Map<String, String> row) {
		if (join != null) {
			boolean and = "AND".equals(join);
			for (QueryExpression p : parts) {
				if (((QueryExpressionImpl) p).matches(row) != and)
					return !and;
			}
			return and;
		}
		String values = row.get(field);
		for (String data : values == null ? new String[0] : values.split("\u001f")) {
			if (meets(data))
				return true;
		}
		return false;
	}

	private boolean meets(String data) {
		switch (op) {
		case EQUALS:
			return data.equals(text(value));
		case CONTAINS:
			for (String word : text(value).trim().split("\\s+")) {
				if (Pattern.compile("(?<![\\p{L}\\p{N}])" + Pattern.quote(word) + "(?![\\p{L}\\p{N}])").matcher(data).find())
					return true;
			}
			return false;
		case STARTS_WITH:
			return data.startsWith(text(value));
		default:
			List<?> bounds = (List<?>) value;
			int low = compare(data, bounds.get(0));
			int high = compare(data, bounds.get(1));
			return op == Operation.RANGE ? low > 0 && high < 0 : low >= 0 && high <= 0;
		}
	}

	private static String text(Object v) {
		if (!(v instanceof Date))
			return String.valueOf(v);
		SimpleDateFormat gmt = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		return gmt.format((Date) v);
	}

	private static int compare(String data, Object bound) {
		if (bound instanceof Number)
			return Double.compare(Double.parseDouble(data), ((Number) bound).doubleValue());
		return data.compareTo(text(bound));
	}

	@Override
	public String toString() {
		if (join == null)
			return field + " " + op + " " + text(value);
		StringBuilder s = new StringBuilder("(");
		for (QueryExpression p : parts)
			s.append(s.length() > 1 ? " " + join + " " : "").append(p);
		return s.append(")").toString();
	}
}
