/*
 * Stand-in for the asset API's site lookup (the host is not here): the Publication rows whose
 * field equals the condition's value.
 */
package com.ralbevex.assetapi.site;

import java.util.ArrayList;
import java.util.List;

import COM.FutureTense.CS.LocalICS;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.assetapi.common.SiteAccessException;
import com.ralbevex.assetapi.query.Condition;
import com.ralbevex.assetapi.query.QueryResultWrapper;

public class SiteManagerImpl implements SiteManager {

	private final ICS ics;

	public SiteManagerImpl(ICS ics) {
		this.ics = ics;
	}

	public QueryResultWrapper<List<Site>> read(Condition condition) throws SiteAccessException {
		IList rows = LocalICS.sql(ics, "SELECT cspreview, webroot FROM Publication WHERE " + condition.getField() + "=?",
				condition.getValue());
		if (rows == null)
			throw new SiteAccessException(ics.GetVar("errdetail1"));
		List<Site> sites = new ArrayList<Site>();
		List<String> previews = LocalICS.column(rows, "cspreview");
		List<String> webroots = LocalICS.column(rows, "webroot");
		for (int i = 0; i < previews.size(); i++) {
			final String preview = previews.get(i);
			final String webroot = webroots.get(i);
			sites.add(new Site() {
				public String getCSPreview() {
					return preview;
				}

				public String getWebroot() {
					return webroot;
				}
			});
		}
		return new QueryResultWrapper<List<Site>>(sites);
	}
}
