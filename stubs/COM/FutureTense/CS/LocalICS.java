/*
 * Stand-in for the host content server's page context (the host is not here). One instance plays
 * one request: its own variables, session variables, objects, lists and errno. All instances share
 * the H2 database named by the system property cs.db.url (made from cs-schema.sql when first
 * opened) and the registries of the tags, elements and pages that stand-ins play, by name. An
 * unknown tag, element or page does nothing and leaves errno 0.
 */
package COM.FutureTense.CS;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.IServlet;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;

public class LocalICS implements ICS {

	/** System property naming the JDBC URL of the H2 database; an in-memory one when unset. */
	public static final String DB_URL = "cs.db.url";

	/** System property naming the folder of the ini files (futuretense.ini, LoadProperty). */
	public static final String INI_DIR = "cs.ini.dir";

	/** errno of a SELECT that found no rows. */
	public static final int NO_ROWS = -101;

	/** errno of an UPDATE or DELETE that changed no rows. */
	public static final int NO_ROWS_CHANGED = -502;

	/** errno of a statement the database refused; its message goes to the variable errdetail1. */
	public static final int SQL_ERROR = -100;

	private static final String DEFAULT_URL = "jdbc:h2:mem:cs;DB_CLOSE_DELAY=-1";

	private static final String SCHEMA = "COM/FutureTense/CS/cs-schema.sql";

	private static final Log LOG = LogFactory.getLog(LocalICS.class);

	/**
	 * A host tag, element or page played by a stand-in. It reads its arguments, leaves its results
	 * in the variables, lists or objects they name, sets errno on failure and returns the tag's or
	 * page's text (null for elements).
	 */
	public interface Handler {
		String run(LocalICS ics, FTValList args);
	}

	private static final Map<String, Handler> TAGS = new ConcurrentHashMap<String, Handler>();
	private static final Map<String, Handler> ELEMENTS = new ConcurrentHashMap<String, Handler>();
	private static final Map<String, Handler> PAGES = new ConcurrentHashMap<String, Handler>();
	private static final Map<String, Connection> DATABASES = new HashMap<String, Connection>();
	static {
		SearchHandlers.register();
		AssetHandlers.register();
		FlowHandlers.register();
		SiteHandlers.register();
	}

	/** Registers a tag; tag names match regardless of case. */
	public static void registerTag(String name, Handler handler) {
		TAGS.put(name.toUpperCase(Locale.ROOT), handler);
	}

	public static void registerElement(String name, Handler handler) {
		ELEMENTS.put(name, handler);
	}

	public static void registerPage(String name, Handler handler) {
		PAGES.put(name, handler);
	}

	private final Map<String, Object> vars = new HashMap<String, Object>();
	private final Map<String, String> ssvars = new HashMap<String, String>();
	private final Map<String, Object> objects = new HashMap<String, Object>();
	private final Map<String, IList> lists = new HashMap<String, IList>();
	private final Deque<Properties> properties = new ArrayDeque<Properties>();
	private final IServlet servlet;
	private int errno;

	public LocalICS() {
		this(null);
	}

	/** A context for that request; its parameters become variables. */
	public LocalICS(IServlet servlet) {
		this.servlet = servlet;
		if (servlet != null && servlet.getServletRequest() != null) {
			for (Map.Entry<String, String[]> p : servlet.getServletRequest().getParameterMap().entrySet())
				vars.put(p.getKey(), p.getValue()[0]);
		}
		LoadProperty("futuretense.ini");
	}

	public String GetVar(String name) {
		Object v = vars.get(name);
		return v instanceof FTVAL ? ((FTVAL) v).GetString() : (String) v;
	}

	/** For the stand-ins: the variable's value as held (text, bytes or object), or null. */
	public Object getVarValue(String name) {
		Object v = vars.get(name);
		return v instanceof FTVAL ? ((FTVAL) v).GetObj() : v;
	}

	public void SetVar(String name, String value) {
		vars.put(name, value);
	}

	public void SetVar(String name, FTVAL value) {
		vars.put(name, value);
	}

	public void RemoveVar(String name) {
		vars.remove(name);
	}

	public String GetSSVar(String name) {
		return ssvars.get(name);
	}

	public void SetSSVar(String name, String value) {
		ssvars.put(name, value);
	}

	public Object GetObj(String name) {
		return objects.get(name);
	}

	public boolean SetObj(String name, Object value) {
		objects.put(name, value);
		return true;
	}

	public IList GetList(String name) {
		return lists.get(name);
	}

	public boolean RegisterList(String name, IList list) {
		lists.put(name, list);
		return true;
	}

	public int GetErrno() {
		return errno;
	}

	public void SetErrno(int errno) {
		this.errno = errno;
	}

	public void ClearErrno() {
		errno = 0;
	}

	// ---- tags, elements, pages

	private String run(Handler handler, FTValList args) {
		errno = 0;
		return handler == null ? null : handler.run(this, args == null ? new FTValList() : args);
	}

	public String runTag(String tag, FTValList args) {
		return run(TAGS.get(tag.toUpperCase(Locale.ROOT)), args);
	}

	public int CallElement(String element, FTValList args) {
		run(ELEMENTS.get(element), args);
		return errno;
	}

	public boolean IsElement(String element) {
		return ELEMENTS.containsKey(element);
	}

	public String ReadPage(String page, FTValList args) {
		String text = run(PAGES.get(page), args);
		return text == null ? "" : text;
	}

	// ---- properties

	/** Loads the ini files (names separated by ';') over the properties loaded before. */
	public boolean LoadProperty(String files) {
		Properties p = new Properties();
		boolean all = true;
		for (String name : files.split(";")) {
			File f = new File(System.getProperty(INI_DIR, "."), name.trim());
			try (InputStream in = new FileInputStream(f)) {
				p.load(in);
			} catch (IOException e) {
				all = false;
			}
		}
		properties.push(p);
		return all;
	}

	/** The property from the files loaded last to first, else the system property. */
	public String GetProperty(String name) {
		for (Properties p : properties) {
			String v = p.getProperty(name);
			if (v != null)
				return v;
		}
		return System.getProperty(name);
	}

	/** Drops the files of the last LoadProperty. */
	public void RestoreProperty(boolean flush) {
		if (properties.size() > 1)
			properties.pop();
	}

	// ---- SQL

	/** The connection to the database named by cs.db.url, opened and given the schema once. */
	public static synchronized Connection connection() {
		String url = System.getProperty(DB_URL, DEFAULT_URL);
		Connection c = DATABASES.get(url);
		if (c == null) {
			try {
				c = DriverManager.getConnection(url);
				try (Statement s = c.createStatement()) {
					s.execute("RUNSCRIPT FROM 'classpath:/" + SCHEMA + "'");
				}
			} catch (SQLException e) {
				throw new IllegalStateException("Cannot open the database " + url, e);
			}
			DATABASES.put(url, c);
		}
		return c;
	}

	/**
	 * Runs one statement with its values. A query answers its rows (errno -101 when none), kept
	 * under listname when given; any other statement answers null (errno -502 when it changed no
	 * rows). A refused statement answers null with errno -100.
	 */
	public IList execute(String sql, List<?> values, String listname, int limit, StringBuffer err) {
		errno = 0;
		Connection c = connection();
		synchronized (c) {
			try (PreparedStatement ps = c.prepareStatement(sql)) {
				for (int i = 0; i < values.size(); i++)
					ps.setObject(i + 1, values.get(i));
				if (limit > 0)
					ps.setMaxRows(limit);
				if (!ps.execute()) {
					if (ps.getUpdateCount() == 0)
						errno = NO_ROWS_CHANGED;
					return null;
				}
				RowList list = toList(ps.getResultSet());
				if (!list.hasData())
					errno = NO_ROWS;
				if (listname != null)
					lists.put(listname, list);
				return list;
			} catch (SQLException e) {
				LOG.debug(sql, e);
				errno = SQL_ERROR;
				vars.put("errdetail1", e.getMessage());
				if (err != null)
					err.append(e.getMessage());
				return null;
			}
		}
	}

	private static RowList toList(ResultSet rs) throws SQLException {
		ResultSetMetaData md = rs.getMetaData();
		String[] columns = new String[md.getColumnCount()];
		for (int i = 0; i < columns.length; i++)
			columns[i] = md.getColumnLabel(i + 1);
		RowList list = new RowList(columns);
		SimpleDateFormat dates = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		while (rs.next()) {
			Object[] row = new Object[columns.length];
			for (int i = 0; i < row.length; i++) {
				Object v = rs.getObject(i + 1);
				if (v instanceof Timestamp)
					v = dates.format((Timestamp) v);
				else if (v instanceof Blob)
					v = ((Blob) v).getBytes(1, (int) ((Blob) v).length());
				else if (v instanceof Clob)
					v = ((Clob) v).getSubString(1, (int) ((Clob) v).length());
				row[i] = v;
			}
			list.addRow(row);
		}
		return list;
	}

	/** For the stand-ins: runs SQL with its values on that context (see execute). */
	public static IList sql(ICS ics, String sql, Object... values) {
		return ((LocalICS) ics).execute(sql, Arrays.asList(values), null, -1, null);
	}

	/** For the stand-ins: the values of one column of a list, row by row; empty for null. */
	public static List<String> column(IList list, String column) {
		List<String> values = new ArrayList<String>();
		for (int row = 1; list != null && list.moveTo(row); row++) {
			try {
				values.add(list.getValue(column));
			} catch (NoSuchFieldException e) {
				throw new IllegalArgumentException(e);
			}
		}
		return values;
	}

	public IList SQL(PreparedStmt stmt, StatementParam param, boolean cache) {
		return execute(stmt.getSql(), param.getValues(), null, -1, null);
	}

	public IList SQL(String table, String sql, String listname, int limit, boolean cache, StringBuffer err) {
		return execute(sql, Collections.emptyList(), listname, limit, err);
	}

	public IList SQL(String table, String sql, String listname, int limit, boolean cache, boolean flush, StringBuffer err) {
		return execute(sql, Collections.emptyList(), listname, limit, err);
	}

	/**
	 * Selects the columns "what" of a table. "where" names columns (separated by ',') that must
	 * equal the variables of the same names; "order" is an ORDER BY list.
	 */
	public IList SelectTo(String table, String what, String where, String order, int limit, String listname,
			boolean cache, StringBuffer err) {
		StringBuilder sql = new StringBuilder("SELECT ").append(what).append(" FROM ").append(table);
		List<Object> values = new ArrayList<Object>();
		if (where != null && !where.isEmpty()) {
			String and = " WHERE ";
			for (String column : where.split(",")) {
				sql.append(and).append(column.trim()).append("=?");
				values.add(GetVar(column.trim()));
				and = " AND ";
			}
		}
		if (order != null && !order.isEmpty())
			sql.append(" ORDER BY ").append(order);
		return execute(sql.toString(), values, listname, limit, err);
	}

	public String genID(boolean cluster) {
		IList id = execute("SELECT NEXT VALUE FOR cs_id_seq AS id", Collections.emptyList(), null, -1, null);
		try {
			return id.getValue("id");
		} catch (NoSuchFieldException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- revision tracking and events

	public boolean IsTracked(String table) {
		IList l = RTInfo(table, null);
		return l != null && l.hasData();
	}

	/** The tracking row of a table (table RevisionTracked), empty when it is not tracked. */
	public IList RTInfo(String table, String listname) {
		return execute("SELECT * FROM RevisionTracked WHERE tablename=?", Arrays.asList(table), listname, -1, null);
	}

	/**
	 * The revisions of one asset (table RevisionHistory), newest first, a checked-out one (lockedby
	 * set) before the version it was taken from. The project's callers give no date, user or
	 * annotation filter.
	 */
	public IList RTHistory(String table, String id, String from, String to, String user, String annotation,
			String listname) {
		return execute("SELECT * FROM RevisionHistory WHERE assettype=? AND assetid=? "
				+ "ORDER BY versionnum DESC, lockedby NULLS LAST",
				Arrays.asList(table, Long.valueOf(id)), listname, -1, null);
	}

	/** The scheduled events of that name (table SystemEvents). */
	public IList QueryEvents(String name, String enabled, String type, String listname) {
		return execute("SELECT * FROM SystemEvents WHERE eventname=?", Arrays.asList(name), listname, -1, null);
	}

	public IServlet getIServlet() {
		return servlet;
	}
}
