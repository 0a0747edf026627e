/*
 * Stand-in for the host content server's saved searches (the host is not here): rows of
 * SaveSearch; roles are kept separated by ',', the site as its id.
 */
package com.zalralix.xcelerate.savesearch;

import java.util.ArrayList;
import java.util.List;

import COM.FutureTense.CS.LocalICS;
import COM.FutureTense.CS.RowList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.common.RoleList;
import com.zalralix.xcelerate.common.SiteList;
import com.zalralix.xcelerate.interfaces.IRoleList;
import com.zalralix.xcelerate.interfaces.ISaveSearch;
import com.zalralix.xcelerate.interfaces.ISaveSearchManager;
import com.zalralix.xcelerate.interfaces.ISiteList;

public class SaveSearchManager implements ISaveSearchManager {

	private final ICS ics;

	public SaveSearchManager(ICS ics) {
		this.ics = ics;
	}

	private static final class SavedSearch implements ISaveSearch {
		String id, name, user, assetType, acl, criteria, postPage;
		IRoleList roles = new RoleList();
		ISiteList sites = new SiteList();

		public String getID() {
			return id;
		}

		public String getCritName() {
			return name;
		}

		public void setcritName(String name) {
			this.name = name;
		}

		public String getUserName() {
			return user;
		}

		public void setUserName(String user) {
			this.user = user;
		}

		public void setAssetType(String type) {
			assetType = type;
		}

		public void setAcl(String acl) {
			this.acl = acl;
		}

		public IRoleList getRoles() {
			return roles;
		}

		public void setRoles(IRoleList roles) {
			this.roles = roles == null ? new RoleList() : roles;
		}

		public ISiteList getSites() {
			return sites;
		}

		public void setSites(ISiteList sites) {
			this.sites = sites;
		}

		public String geturlCritSTR() {
			return criteria;
		}

		public void seturlCritSTR(String criteria, String storage) {
			this.criteria = criteria;
		}

		public String getpostPage() {
			return postPage;
		}

		public void setpostPage(String page) {
			postPage = page;
		}
	}

	private List<ISaveSearch> searches(String where, Object... values) throws AssetException {
		RowList rows = (RowList) LocalICS.sql(ics, "SELECT * FROM SaveSearch WHERE " + where + " ORDER BY critname", values);
		if (rows == null)
			throw new AssetException(ics.GetVar("errdetail1"));
		List<ISaveSearch> found = new ArrayList<ISaveSearch>();
		try {
			for (int r = 1; rows.moveTo(r); r++) {
				SavedSearch s = new SavedSearch();
				s.id = rows.getValue("id");
				s.name = rows.getValue("critname");
				s.user = rows.getValue("username");
				s.assetType = rows.getValue("assettype");
				s.acl = rows.getValue("acl");
				s.criteria = rows.getValue("urlcrit");
				s.postPage = rows.getValue("postpage");
				String roles = rows.getValue("roles");
				if (roles != null && !roles.isEmpty())
					s.roles.addRoles(roles.split(","));
				if (rows.getValue("pubid") != null)
					((SiteList) s.sites).addSite(Long.valueOf(rows.getValue("pubid")));
				found.add(s);
			}
		} catch (NoSuchFieldException e) {
			throw new AssetException(e.getMessage());
		}
		return found;
	}

	public ISaveSearch create() {
		return new SavedSearch();
	}

	public ISaveSearch loadID(String id) throws AssetException {
		List<ISaveSearch> s = searches("id=?", Long.valueOf(id));
		return s.isEmpty() ? null : s.get(0);
	}

	/** The user's own searches of the site and those shared with a role the user has in it. */
	public ISaveSearch[] getAllSaveSearch(String user, long site) throws AssetException {
		return searches("(username=? OR acl='shared' AND EXISTS (SELECT role FROM SitePeople p, SystemUsers u "
				+ "WHERE u.id=p.userid AND u.username=? AND p.pubid=SaveSearch.pubid "
				+ "AND ','||SaveSearch.roles||',' LIKE '%,'||p.role||',%')) AND pubid=?", user, user, site)
				.toArray(new ISaveSearch[0]);
	}

	public boolean isNameValid(ISaveSearch search) throws AssetException {
		return searches("username=? AND critname=? AND id<>?", search.getUserName(), search.getCritName(),
				search.getID() == null ? -1L : Long.valueOf(search.getID())).isEmpty();
	}

	public void save(ISaveSearch search) throws AssetException {
		SavedSearch s = (SavedSearch) search;
		if (s.id == null)
			s.id = ics.genID(true);
		Long[] sites = s.sites.getAllSites();
		LocalICS.sql(ics, "MERGE INTO SaveSearch KEY(id) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", Long.valueOf(s.id), s.name,
				s.user, s.assetType, s.acl, String.join(",", s.roles.getRoles()), sites.length > 0 ? sites[0] : null,
				s.criteria, s.postPage);
		if (ics.GetErrno() == LocalICS.SQL_ERROR)
			throw new AssetException(ics.GetVar("errdetail1"));
	}

	public void delete(String id) throws AssetException {
		LocalICS.sql(ics, "DELETE FROM SaveSearch WHERE id=?", Long.valueOf(id));
		if (ics.GetErrno() == LocalICS.SQL_ERROR)
			throw new AssetException(ics.GetVar("errdetail1"));
	}
}
