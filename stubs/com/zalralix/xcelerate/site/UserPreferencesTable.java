/*
 * Stand-in for the host content server's user preferences (the host is not here): rows of
 * UserPreferences by user, site and name.
 */
package com.zalralix.xcelerate.site;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import COM.FutureTense.CS.LocalICS;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;

public class UserPreferencesTable {

	private final ICS ics;

	public UserPreferencesTable(ICS ics) {
		this.ics = ics;
	}

	private IList sql(String sql, Object... values) throws AssetException {
		IList rows = LocalICS.sql(ics, sql, values);
		if (ics.GetErrno() == LocalICS.SQL_ERROR)
			throw new AssetException(ics.GetVar("errdetail1"));
		return rows;
	}

	public Map<String, String> getAllUserPreferences(String user, String site) throws AssetException {
		IList rows = sql("SELECT name, prefvalue FROM UserPreferences WHERE userid=? AND pubid=? ORDER BY name", user, site);
		Map<String, String> prefs = new LinkedHashMap<String, String>();
		List<String> names = LocalICS.column(rows, "name");
		List<String> values = LocalICS.column(rows, "prefvalue");
		for (int i = 0; i < names.size(); i++)
			prefs.put(names.get(i), values.get(i));
		return prefs;
	}

	public void addUserPreference(String user, String site, String name, String value) throws AssetException {
		sql("MERGE INTO UserPreferences KEY(userid, pubid, name) VALUES (?, ?, ?, ?)", user, site, name, value);
	}

	public String getUserPreference(String user, String site, String name) throws AssetException {
		return getAllUserPreferences(user, site).get(name);
	}

	public void removeUserPreference(String user, String site, String name) throws AssetException {
		sql("DELETE FROM UserPreferences WHERE userid=? AND pubid=? AND name=?", user, site, name);
	}
}
