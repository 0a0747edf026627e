/*
 * Stand-in for the host content server's page context interface (the host is not here): the
 * members the project calls. COM.FutureTense.CS.LocalICS implements it.
 */
package COM.FutureTense.Interfaces;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;

public interface ICS {

	String GetVar(String name);

	void SetVar(String name, String value);

	/** Sets a variable to a value of an argument list, such as a blob (FTValList.getVal). */
	void SetVar(String name, FTVAL value);

	void RemoveVar(String name);

	String GetSSVar(String name);

	void SetSSVar(String name, String value);

	Object GetObj(String name);

	boolean SetObj(String name, Object value);

	IList GetList(String name);

	boolean RegisterList(String name, IList list);

	int GetErrno();

	void SetErrno(int errno);

	void ClearErrno();

	String runTag(String tag, FTValList args);

	int CallElement(String element, FTValList args);

	boolean IsElement(String element);

	String ReadPage(String page, FTValList args);

	boolean LoadProperty(String files);

	String GetProperty(String name);

	void RestoreProperty(boolean keep);

	IList SQL(PreparedStmt stmt, StatementParam param, boolean cache);

	IList SQL(String table, String sql, String listname, int limit, boolean cache, StringBuffer err);

	IList SQL(String table, String sql, String listname, int limit, boolean cache, boolean flush, StringBuffer err);

	IList SelectTo(String table, String what, String where, String order, int limit, String listname, boolean cache,
			StringBuffer err);

	String genID(boolean cluster);

	boolean IsTracked(String table);

	IList RTInfo(String table, String listname);

	IList RTHistory(String table, String id, String from, String to, String user, String annotation, String listname);

	IList QueryEvents(String name, String enabled, String type, String listname);

	IServlet getIServlet();
}
