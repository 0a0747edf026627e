/*
 * Helpers for the asset tree UI: builds the URL that loads an asset tree tab and decides whether
 * tree nodes can expand. A type counts as a parent when it is a complex asset type whose manager
 * class is the flex group manager. The child checks build on that test, either through the flex
 * group children of an asset in the current site or through an already built list of child beans.
 * Site and user come from the session variables pubid and username.
 */
package com.ralbevex.services.util;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.services.beans.entity.TreeNodeBean;
import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.flexgroups.FlexGroupManager;

import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TreeUtil {

	private static final String CS_ELEMENT_ASSET_TREE_LOAD = "/ContentServer?pagename=AlloyUI/Tree/loadAssetTree";
	static Log viewLog = LogFactory.getLog("oracle.wcsites.services.dao");
	public static final String FLEX_GROUP_MAMAGER_PARENT_TREE_NODE = "com.zalralix.gator.flexgroups.FlexGroupManager";
	public static final String HISTORY_TAB_UID = "CSSystem:TreeTabs:History";

	/**
	 * Returns an empty string when populateUrl is null. Otherwise pubid must be numeric or
	 * parseLong throws. For example context "/cs", populateUrl "X" and type "Y" give
	 * "/cs/ContentServer?pagename=AlloyUI/Tree/loadAssetTree&populateUrl=X&AssetType=Y&op=init&id=null&pubid=<pubid>&username=<user>".
	 */
	public static String getTreeTabLoadURL(ICS ics, String populateUrl,
			String assetType) {
		StringBuffer url = new StringBuffer();
		if (populateUrl != null) {
			long pubId = Long.parseLong(ics.GetSSVar("pubid"));
			String username = ics.GetSSVar("username");
			HttpServletRequest request = ics.getIServlet().getServletRequest();
			url.append(request.getContextPath());
			url
					.append("/ContentServer?pagename=AlloyUI/Tree/loadAssetTree")
					.append("&populateUrl=" + populateUrl).append(
							"&AssetType=" + assetType).append("&op=init")
					.append("&id=null").append("&pubid=" + pubId).append(
							"&username=" + username);
		}
		return url.toString();
	}

	/**
	 * True only for a complex asset type whose asset type record names the flex group manager
	 * class; a null type, any other class or any exception, which is logged at error level, gives
	 * false.
	 */
	public static boolean isParentTreeNode(ICS ics, String assetType) {
		boolean isParent = false;
		if (assetType == null)
			return false;
		try {
			if (AssetUtil.isComplexAssetType(ics, assetType)) {

				IAssetTypeManager atm = AssetTypeManagerFactory.getATM(ics);
				IList am = atm.getAsset(assetType);
				String classname = am.getValue("classname");
				if (classname.equals(FLEX_GROUP_MAMAGER_PARENT_TREE_NODE)) {
					isParent = true;
				}
			}
		} catch (Exception e) {
			viewLog.error(e);
		}

		return isParent;
	}

	/**
	 * Asks the node type's flex group manager for the node's immediate children in the current
	 * site and reports whether any child's type is itself a parent type. A missing manager gives
	 * false, and asset exceptions are logged and give false. The parse failure below is not caught
	 * here and reaches the caller.
	 */
	public static boolean hasParentDefAsChildren(ICS ics, TreeNodeBean node) {
		boolean isParentFlag = false;
		try {
			// fails with NumberFormatException when no site is selected
			Long.parseLong(ics.GetSSVar("pubid"));
			String site = ics.GetSSVar("pubid");
			String assetTypeName = node.getAssetType();

			IAssetTypeManager atm = AssetTypeManagerFactory.getATM(ics);
			FlexGroupManager groupManager = (FlexGroupManager) atm
					.locateAssetManager(assetTypeName);
			if (groupManager == null)
				return false;
			IList lists = groupManager.getImmediateChildren(site, node.getId());
			if (null != lists && lists.hasData()) {
				// Rows are 1-based; the loop ends at the first parent child found.
				for (int i = 1; i <= lists.numRows()
						&& (isParentFlag == false); i++) {
					try {
						lists.moveTo(i);
						lists.getValue("assetid");
						String assettype = lists.getValue("assettype");
						isParentFlag = isParentTreeNode(ics, assettype);
					} catch (NoSuchFieldException e) {
						String exceptionMessage = " No such field ";
						viewLog.debug(exceptionMessage, e);
					}

				}
			}

		} catch (AssetException e) {
			String exceptionMessage = "Exception occurred in the method hasParentDefAsChildren in the class TreeUtil.java";
			viewLog.debug(exceptionMessage, e);
		}
		return isParentFlag;
	}

	/**
	 * True as soon as one child is an "asset" node of a parent type or is a non-asset node that
	 * has a load URL. An empty list or no such child gives false.
	 */
	public static boolean hasParentInChildren(ICS ics,
			List<TreeNodeBean> nodes) {
		boolean isParentFlag = false;
		Iterator<TreeNodeBean> itr = nodes.iterator();
		while (itr.hasNext()) {
			TreeNodeBean child = itr.next();
			if (child.getNodeType() != null
					&& child.getNodeType().equals("asset")) {
				if (isParentTreeNode(ics, child.getAssetType())) {
					return true;
				}

			} else if (child.getLoadUrl() != null) {
				return true;
			}
		}
		return isParentFlag;

	}
}
