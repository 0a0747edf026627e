/*
 * Stand-in for the host content server's template manager (the host is not here): templates are
 * rows of the Template table (subtype = the asset type rendered, none when typeless).
 */
package com.zalralix.xcelerate.asset;

import COM.FutureTense.CS.LocalICS;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.common.BaseFlexManager;
import com.zalralix.xcelerate.interfaces.ITemplateAssetManager;

public class TemplateManager extends BaseFlexManager implements ITemplateAssetManager {

	public TemplateManager(ICS ics, String type) {
		super(ics, type);
	}

	public IList listUniqueNames(String assetType, String subtype, String site, String templateType, String unused,
			boolean all) throws AssetException {
		IList rows = LocalICS.sql(ics, "SELECT t.id, t.name, t.description, t.tname FROM Template t, AssetPublication p "
				+ "WHERE (t.subtype=? OR t.subtype IS NULL) AND t.ttype=? AND (t.status IS NULL OR t.status<>'VO') "
				+ "AND p.assettype='Template' AND p.assetid=t.id AND p.pubid=? ORDER BY t.name", assetType, templateType,
				Long.valueOf(site));
		if (rows == null)
			throw new AssetException(ics.GetVar("errdetail1"));
		return rows;
	}

	public String getPageName(String site, String type, String template) {
		return site + "/" + (type == null ? "" : type + "/") + template;
	}
}
