/*
 * Stand-in for the host content server's prepared statement description (the host is not here):
 * the SQL, the tables it reads (for the host's cache) and the type of each placeholder.
 */
package com.ralbevex.cs.core.db;

import java.util.List;

public class PreparedStmt {

	private final String sql;

	public PreparedStmt(String sql, List<String> tables) {
		this.sql = sql;
	}

	public String getSql() {
		return sql;
	}

	/** Types a placeholder (from 0) like a column of a table; JDBC binds by the value given. */
	public void setElement(int index, String table, String column) {
	}

	/** Types a placeholder (from 0) as a java.sql.Types constant; JDBC binds by the value given. */
	public void setElement(int index, int sqlType) {
	}

	public StatementParam newParam() {
		return new StatementParam();
	}
}
