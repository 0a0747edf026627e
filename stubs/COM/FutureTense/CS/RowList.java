/*
 * Stand-in for the host content server's result lists (the host is not here): rows of named
 * columns held in memory, numbered from 1; column names match regardless of case.
 */
package COM.FutureTense.CS;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import COM.FutureTense.Interfaces.IList;

public class RowList implements IList {

	private final List<String> columns = new ArrayList<String>();
	private final List<Object[]> rows = new ArrayList<Object[]>();
	private int current = 1;

	public RowList(String... columns) {
		for (String c : columns)
			this.columns.add(c.toLowerCase(Locale.ROOT));
	}

	/** Adds a row of values in column order. */
	public void addRow(Object... values) {
		rows.add(Arrays.copyOf(values, columns.size()));
	}

	/** The column names, in lower case. */
	public List<String> getColumnNames() {
		return columns;
	}

	public boolean hasData() {
		return !rows.isEmpty();
	}

	public int numRows() {
		return rows.size();
	}

	public boolean moveTo(int row) {
		if (row < 1 || row > rows.size())
			return false;
		current = row;
		return true;
	}

	public boolean moveToRow(int how, int row) {
		return moveTo(row);
	}

	public String getValue(String column) throws NoSuchFieldException {
		Object v = getObject(column);
		return v == null ? null : v instanceof byte[] ? new String((byte[]) v) : String.valueOf(v);
	}

	/** The value of the current row in that column, as stored. */
	public Object getObject(String column) throws NoSuchFieldException {
		int c = columns.indexOf(String.valueOf(column).toLowerCase(Locale.ROOT));
		if (c < 0)
			throw new NoSuchFieldException(column);
		if (rows.isEmpty())
			return null;
		return rows.get(current - 1)[c];
	}
}
