/*
 * Stand-in for the host content server's bookmarks (the host is not here): rows of ActiveList.
 */
package com.zalralix.xcelerate.interfaces;

import java.util.ArrayList;
import java.util.List;

import COM.FutureTense.CS.LocalICS;
import COM.FutureTense.CS.RowList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.activelist.ActiveItem;

public class ActiveListFactory {

	public static IActiveList make(final ICS ics) {
		return new IActiveList() {
			private List<IActiveItem> items(String where, Object... values) throws AssetException {
				RowList rows = (RowList) LocalICS.sql(ics, "SELECT a.* FROM ActiveList a WHERE " + where
						+ " ORDER BY a.createddate", values);
				if (rows == null)
					throw new AssetException(ics.GetVar("errdetail1"));
				List<IActiveItem> items = new ArrayList<IActiveItem>();
				try {
					for (int r = 1; rows.moveTo(r); r++) {
						ActiveItem i = new ActiveItem();
						i.setUserID(rows.getValue("userid"));
						i.setAssetType(rows.getValue("assettype"));
						i.setAssetID(Long.parseLong(rows.getValue("assetid")));
						i.setDate(rows.getValue("createddate"));
						items.add(i);
					}
				} catch (NoSuchFieldException e) {
					throw new AssetException(e.getMessage());
				}
				return items;
			}

			public IActiveItem find(String user, String type, long id) throws AssetException {
				List<IActiveItem> i = items("a.userid=? AND a.assettype=? AND a.assetid=?", user, type, id);
				return i.isEmpty() ? null : i.get(0);
			}

			public void save(IActiveItem item) throws AssetException {
				LocalICS.sql(ics, "INSERT INTO ActiveList (userid, assettype, assetid, createddate) "
						+ "VALUES (?, ?, ?, CURRENT_TIMESTAMP)", ((ActiveItem) item).getUserID(), item.getAssetType(),
						item.getAssetID());
				if (ics.GetErrno() == LocalICS.SQL_ERROR)
					throw new AssetException(ics.GetVar("errdetail1"));
			}

			public IActiveItem[] getUserList(String user, String site, String unused) throws AssetException {
				return items("a.userid=? AND EXISTS (SELECT 1 FROM AssetPublication p WHERE p.assettype=a.assettype "
						+ "AND p.assetid=a.assetid AND p.pubid=?)", user, Long.valueOf(site)).toArray(new IActiveItem[0]);
			}

			public void deleteUserAsset(String user, long id) throws AssetException {
				LocalICS.sql(ics, "DELETE FROM ActiveList WHERE userid=? AND assetid=?", user, id);
				if (ics.GetErrno() == LocalICS.SQL_ERROR)
					throw new AssetException(ics.GetVar("errdetail1"));
			}
		};
	}
}
