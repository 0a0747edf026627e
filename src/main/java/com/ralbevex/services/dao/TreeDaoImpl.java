/*
 * Builds tree nodes for a browsing tree from node data that NodeReader fetches for a load URL, and
 * lists asset ids from the raw reply of a browse URL. getChildrenNodes reads each row as a field
 * map and parses its TreeNodeID with getId, getNodeType, _getAssetType and _getAssetSubType. It
 * skips rows whose id was already seen and copies the remaining fields onto a TreeNodeBean. Every
 * node gets the request's "id" variable as parent id. getImmediateChildren parses a reply of
 * type:id pairs into AssetIds.
 */
package com.ralbevex.services.dao;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.uri.Util;
import com.ralbevex.services.beans.entity.TreeNodeBean;
import com.ralbevex.services.exception.DataAccessException;
import com.ralbevex.ui.util.GenericUtil;
import com.zalralix.xcelerate.asset.AssetIdImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TreeDaoImpl extends AbstractDataAccessObject implements TreeDao {
	private static final String HAS_CHILDREN = "hasChildren";
	private static final String TreeNodeID = "TreeNodeID";
	private static final String LOAD_URL = "LoadURL";
	private static final String EXECUTE_URL = "ExecuteURL";
	private static final String REFRESH_KEY = "RefreshKey";

	private static final String LABEL = "Label";
	private static final String IMAGE = "Image";
	private static final String SEMICOL = ";";
	private static final String COLON = ":";
	private static final String OK_ACTION_ITEM = "OKAction";
	/**
	 * Shared by both public methods for fetching node data and raw replies.
	 */
	NodeReader nodeReader = new NodeReader();

	private static final String NODETYPE_ASSET = "asset";
	private static final String NODETYPE_SITE = "site";
	private static final String NODETYPE_ADHOC = "adhoc";

	/**
	 * The TreeNodeID prefix decides both the node type and how the id is cut out of it.
	 */
	private static final String PREFIX_SITE = "site=";
	private static final String PREFIX_ID = "id=";
	private static final String PREFIX_ADHOC = "adhoc=";
	private static final String OP_URL = "OpURL";

	@Override
	public List<TreeNodeBean> getChildrenNodes(String loadUrl)
			throws DataAccessException {
		List<TreeNodeBean> nodeList = new LinkedList<TreeNodeBean>();
		List<Map<String, String>> nodeData = null;
		ICS _ics = getICS();
		// Read once per call and set as the parent on every node returned.
		String parentid = _ics.GetVar("id");

		// A blank load URL returns an empty list without fetching anything.
		if (Utilities.goodString(loadUrl)) {
			nodeData = nodeReader.getData(_ics, loadUrl);

			Iterator<Map<String, String>> iterator = nodeData.iterator();
			// Tracks ids already added: the first row with an id wins and later rows with that id
			// are dropped. Rows whose TreeNodeID has no known prefix all have a null id, so only
			// the first of them is kept.
			Map<String, String> m = new HashMap<String, String>();
			while (iterator.hasNext()) {

				Map<String, String> nodes = iterator.next();

				String hasChildren = nodes.get(HAS_CHILDREN);
				String treeNodeId = nodes.get(TreeNodeID);
				String type = _getAssetType(treeNodeId);
				String id = getId(treeNodeId);

				if (m.containsKey(id))
					continue;

				m.put(id, id);
				String okAction = nodes.get(OK_ACTION_ITEM);
				String executeURL = nodes.get(EXECUTE_URL);
				String opURL = nodes.get(OP_URL);
				String loadURL = nodes.get(LOAD_URL);
				// The load URL and browse URL are UTF-8 decoded; all other fields are used as
				// received.
				if (loadURL != null)
					loadURL = Util.decodeUTF8(loadURL);
				String refreshKey = nodes.get(REFRESH_KEY);
				String label = nodes.get(LABEL);
				String executeFunction = nodes.get("executeFunction");
				String OkFunctions = nodes.get("OkFunctions");

				TreeNodeBean node = new TreeNodeBean(id, type, label);

				if (nodes.get("browseURL") != null) {
					String browseUrl = Util.decodeUTF8(nodes.get("browseURL"));
					node.setBrowseUrl(browseUrl);
				}
				// adding description
				if (nodes.get("Description") != null) {
					String description = nodes.get("Description");
					node.setDescription(description);
				}

				// adding maxNodes and totalNodes

				String maxNodes = nodes.get("maxNodes");
				String totalNodes = nodes.get("totalNodes");

				node.setMaxNodes(maxNodes);
				node.setTotalNodes(totalNodes);

				String iconUrl = nodes.get(IMAGE);

				if (iconUrl != null) {
					node.setIconUrl(iconUrl);
				}
				node.setTreeNodeId(treeNodeId);
				node.setOpUrl(opURL);
				node.setLoadUrl(loadURL);
				node.setRefreshKey(refreshKey);

				String nodeType = getNodeType(treeNodeId);
				node.setNodeType(nodeType);
				boolean isSupported = false;

				// Reads as (not Standard environment and adhoc node) ? true : GenericUtil check.
				// Adhoc nodes outside the Standard environment are always supported, and every
				// other node is checked for its asset type. Only supported nodes receive
				// OkFunctions and executeFunction.
				isSupported = !"Standard".equalsIgnoreCase(_ics
						.GetVar("cs_environment"))
						&& NODETYPE_ADHOC.equals(nodeType) ? true
						: GenericUtil.isSupported(_ics, node.getAssetType());
			
				node.setLoadUrl(loadURL);
				node.setOkAction(okAction);
				if (isSupported) {
					node.setOkFunctions(OkFunctions);
					node.setExecuteFunction(executeFunction);
				}

				// "No" marks a leaf; otherwise the node has children only when it has a load URL,
				// and if neither holds the flag is left unset.
				if (hasChildren != null && "No".equals(hasChildren)) {

					node.setChildren("false");
				} else if (node.getLoadUrl() != null) {

					node.setChildren("true");
				}

				node.setParentId(parentid);
				// For example, parent "123" and id "456" give node id "123@456".
				node.setNodeId(node.getParentId() + "@" + node.getId());
				node.setExecuteUrl(executeURL);

				if (null != node.getId() && isAsset(node)) {
					// Only asset nodes, those whose TreeNodeID starts with "id=", get a subtype.
					String subtype = _getAssetSubType(treeNodeId);
					node.setSubtype(subtype);
				}
				// put the oid nid otype into node bean
				String nid = nodes.get("nid");

				if (nid != null) {
					node.setNid(nid);
				}

				String oid = nodes.get("oid");
				if (oid != null) {
					node.setOid(oid);
				}
				String otype = nodes.get("otype");
				if (otype != null) {
					node.setOtype(otype);
				}
				String oversion = nodes.get("oversion");
				if (oversion != null) {
					node.setOversion(oversion);
				}

				nodeList.add(node);
			}

		}
		return nodeList;

	}

	/**
	 * Examples: "site=5" gives "5", "adhoc=x" gives "x", and "id=123,assettype=Page" gives "123".
	 * An "id=" value must contain a comma, because the id ends at its first comma. Unknown
	 * prefixes give null.
	 */
	private String getId(String nodeId) {
		String result = null;

		if (nodeId != null) {
			if (nodeId.startsWith(PREFIX_SITE)) {
				result = nodeId.substring(PREFIX_SITE.length());
			} else if (nodeId.startsWith(PREFIX_ID)) {
				result = nodeId.substring(PREFIX_ID.length(),
						nodeId.indexOf(","));
			} else if (nodeId.startsWith(PREFIX_ADHOC)) {
				result = nodeId.substring(PREFIX_ADHOC.length());
			}
		}

		return result;
	}

	public boolean isAsset(TreeNodeBean treeNodeBean) {

		if (treeNodeBean != null
				&& treeNodeBean.getNodeType().equals(NODETYPE_ASSET)) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Checks the same prefixes in the same order as getId, so the type and id always come from the
	 * same rule.
	 */
	private String getNodeType(String nodeId) {
		String result = null;

		if (nodeId != null) {
			if (nodeId.startsWith(PREFIX_SITE)) {
				result = NODETYPE_SITE;
			} else if (nodeId.startsWith(PREFIX_ID)) {
				result = NODETYPE_ASSET;
			} else if (nodeId.startsWith(PREFIX_ADHOC)) {
				result = NODETYPE_ADHOC;
			}
		}

		return result;
	}

	/**
	 * Splits on commas and returns the text after the last '=' in the first part containing
	 * "assettype", e.g. "id=123,assettype=Page" gives "Page". A part without '=' is returned
	 * whole, and no match gives null. "assetsubtype" does not contain "assettype", so subtype
	 * parts are not matched.
	 */
	private String _getAssetType(String id) {
		if (id == null)
			return null;
		try {

			String[] idArray = id.split(",");
			for (String part : idArray) {
				if (part.contains("assettype")) {
					String trimmed = part.trim();
					return trimmed.substring(trimmed.lastIndexOf('=') + 1);
				}
			}
		} catch (StringIndexOutOfBoundsException sobe) {
			String exceptionMessage = "StringIndexOutOfBoundsException occurred in the method _getAssetType(String id) of the class TreeDaoImpl.java";
			dataLogger.trace(exceptionMessage, sobe);

		}

		return null;
	}

	/**
	 * Same parsing as _getAssetType, keyed on "assetsubtype";
	 * "id=9,assettype=Page,assetsubtype=Home" gives "Home".
	 */
	private String _getAssetSubType(String id) {
		if (id == null)
			return null;
		try {

			String[] idArray = id.split(",");
			for (String part : idArray) {
				if (part.contains("assetsubtype")) {
					String trimmed = part.trim();
					return trimmed.substring(trimmed.lastIndexOf('=') + 1);
				}
			}
		} catch (StringIndexOutOfBoundsException sobe) {
			String exceptionMessage = "StringIndexOutOfBoundsException occurred in the method _getAssetType(String id) of the class TreeDaoImpl.java";
			dataLogger.trace(exceptionMessage, sobe);

		}

		return null;
	}

	/**
	 * The reply must be pairs joined by ";", each written as type:numeric id; "Page:101;Media:202"
	 * gives two AssetIds in reply order. A pair without a colon or with a non-numeric id throws. A
	 * blank browse URL gives an empty list.
	 */
	public List<AssetId> getImmediateChildren(String browseUrl)
			throws DataAccessException {
		List<AssetId> children = new ArrayList<AssetId>();
		ICS _ics = getICS();
		if (Utilities.goodString(browseUrl)) {
			String reply = nodeReader.getReplyRawData(_ics, browseUrl);
			String[] args = reply.length() == 0 ? new String[0] : reply.split(SEMICOL);
			if (null != args && args.length > 0)
				for (String arg : args) {
					String[] nv = arg.split(COLON);
					children.add(new AssetIdImpl(nv[0], Long.parseLong(nv[1])));
				}
		}
		return children;
	}

}
