/*
 * Stand-in for the host content server's user directory (the host is not here): users are rows
 * of SystemUsers, their roles per site rows of SitePeople; the logged-in user is the id in the
 * session variable currentUser.
 */
package com.zalralix.xcelerate.interfaces;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import COM.FutureTense.CS.LocalICS;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.common.RoleList;
import com.zalralix.xcelerate.common.SiteList;

public class UserManagerFactory {

	public static IUserManager make(final ICS ics) {
		return new IUserManager() {
			public String getLoginUserID() {
				return ics.GetSSVar("currentUser");
			}

			public IUser getUser(String id) throws AssetException {
				return first(users("id=?", id));
			}

			public IUser getUserFromName(String name) throws AssetException {
				return first(users("username=?", name));
			}

			public String getUserName(String id) throws AssetException {
				IUser u = getUser(id);
				return u == null ? null : u.getLoginUserName();
			}

			public IRoleList getUserRoles(String id, String site) throws AssetException {
				RoleList roles = new RoleList();
				roles.addRoles(LocalICS.column(query("SELECT role FROM SitePeople WHERE userid=? AND pubid=?", id,
						Long.valueOf(site)), "role").toArray(new String[0]));
				return roles;
			}

			public IUser[] getUsers(String roles, String site) throws AssetException {
				String where = "id IN (SELECT userid FROM SitePeople WHERE pubid=?)";
				List<Object> values = new ArrayList<Object>(Arrays.asList(Long.valueOf(site)));
				if (roles != null) {
					where = "id IN (SELECT userid FROM SitePeople WHERE pubid=? AND role = ANY(?))";
					values.add(roles.split(","));
				}
				return users(where, values.toArray()).toArray(new IUser[0]);
			}

			private IList query(String sql, Object... values) throws AssetException {
				IList rows = LocalICS.sql(ics, sql, values);
				if (rows == null)
					throw new AssetException(ics.GetVar("errdetail1"));
				return rows;
			}

			private List<IUser> users(String where, Object... values) throws AssetException {
				IList rows = query("SELECT id, username, displayname FROM SystemUsers WHERE " + where + " ORDER BY username",
						values);
				List<String> ids = LocalICS.column(rows, "id");
				List<String> names = LocalICS.column(rows, "username");
				List<String> displayNames = LocalICS.column(rows, "displayname");
				List<IUser> users = new ArrayList<IUser>();
				for (int i = 0; i < ids.size(); i++)
					users.add(user(ids.get(i), names.get(i), displayNames.get(i)));
				return users;
			}

			private IUser first(List<IUser> users) {
				return users.isEmpty() ? null : users.get(0);
			}

			private IUser user(final String id, final String name, final String displayName) {
				return new IUser() {
					public String getID() {
						return id;
					}

					public String getLoginUserName() {
						return name;
					}

					public String getDisplayableUserName() {
						return displayName;
					}

					public ISiteList getSites() {
						SiteList sites = new SiteList();
						for (String s : LocalICS.column(LocalICS.sql(ics,
								"SELECT DISTINCT pubid FROM SitePeople WHERE userid=? ORDER BY pubid", id), "pubid"))
							sites.addSite(Long.valueOf(s));
						return sites;
					}

					public IRoleList getSiteRoles(String site) {
						RoleList roles = new RoleList();
						roles.addRoles(LocalICS.column(LocalICS.sql(ics,
								"SELECT role FROM SitePeople WHERE userid=? AND pubid=?", id, Long.valueOf(site)), "role")
								.toArray(new String[0]));
						return roles;
					}
				};
			}
		};
	}
}
