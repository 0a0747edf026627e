/*
 * Mobile-site helpers of the services: the templates of a device group, and the site navigation
 * (site plan) an asset is placed under.
 */
package com.ralbevex.mobility.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.services.beans.asset.basic.template.TemplateBean;
import com.zalralix.xcelerate.asset.SiteNavigationAsset;

public final class MobilityUtils {

	private static final String NODE_OF_ASSET = "SELECT nparentid, otype, oid FROM SitePlanTree WHERE otype=? AND oid=?";

	private static final String NODE = "SELECT nparentid, otype, oid FROM SitePlanTree WHERE nid=?";

	private MobilityUtils() {
	}

	/**
	 * The templates meant for the device group whose suffix is given (names ending with it); all
	 * of them when no suffix is given.
	 */
	public static List<TemplateBean> getTemplates(List<TemplateBean> templates, String deviceGroupSuffix, String siteId)
			throws Exception {
		if (StringUtils.isBlank(deviceGroupSuffix))
			return templates;
		List<TemplateBean> result = new ArrayList<TemplateBean>();
		for (TemplateBean template : templates) {
			if (StringUtils.endsWith(template.getName(), deviceGroupSuffix))
				result.add(template);
		}
		return result;
	}

	/**
	 * The site navigation asset at the top of the site plan the asset is placed in, found by going
	 * up the site plan tree from the asset's node; null when the asset is not placed.
	 */
	public static SiteNavigationAsset getSiteplanForAsset(ICS ics, String type, long id) throws AssetAccessException {
		PreparedStmt ps = new PreparedStmt(NODE_OF_ASSET, Arrays.asList("SitePlanTree"));
		StatementParam param = ps.newParam();
		param.setString(0, type);
		param.setLong(1, id);
		IList node = ics.SQL(ps, param, false);
		try {
			while (node != null && node.hasData()) {
				node.moveTo(1);
				if ("SiteNavigation".equals(node.getValue("otype")))
					return (SiteNavigationAsset) SiteNavigationAsset.Load(ics, Long.valueOf(node.getValue("oid")), null,
							false, "SiteNavigation");
				String parent = node.getValue("nparentid");
				if (parent == null)
					return null;
				ps = new PreparedStmt(NODE, Arrays.asList("SitePlanTree"));
				param = ps.newParam();
				param.setLong(0, Long.parseLong(parent));
				node = ics.SQL(ps, param, false);
			}
		} catch (NoSuchFieldException e) {
			throw new AssetAccessException(e);
		}
		return null;
	}
}
