/*
 * Supplies tree data for the UI: root nodes for the tree tabs, the sections of a tab, and child
 * nodes from a TreeDao, with optional Previous and Next paging nodes. Tabs come from the
 * ttmGetorderedtabs tag through the ICS list "tabsList", and sections come from
 * ttmGetorderedsections through the list "sections"; both tags run inside a ServiceWrapper with
 * the current ICS. Each root node gets a load URL made of ft.cgipath plus either a fixed path from
 * myWorkTabs or the generic LoadTab page. Its refresh key is built from the tab's section names.
 * The History tab is handled separately throughout. setTreeDao must be called before any child
 * lookup.
 */
package com.ralbevex.services;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Properties.KeyValueStore;
import COM.FutureTense.Properties.KeyValueStoreProvider;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.ui.framework.LocalizedMessages;
import com.ralbevex.services.beans.entity.TreeNodeBean;
import com.ralbevex.services.dao.TreeDao;
import com.ralbevex.services.dao.helper.Tags;
import com.ralbevex.services.exception.DataAccessException;
import com.ralbevex.services.exception.ServiceException;
import com.ralbevex.services.exception.TagsException;
import com.ralbevex.services.helper.ServiceWrapper;
import com.ralbevex.services.helper.WrapperService;
import com.ralbevex.ui.util.GenericUtil;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.treetab.TreeTabConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class TreeServiceImpl extends AbstractService implements TreeService {

	private static final String OK_ACTION_REFRESH = "refresh";
	private static final String OK_FUNCTIONS_ACTION_REFRESH = "treerefresh";
	private static final String CONFIG_INIFILES = "futuretense_xcel.ini;";
	private static final String TREE_MAX_NODES_PROPERTY = "xcelerate.treeMaxNodes";
	private static final String NEXT = "Next";
	private static final String PREVIOUS = "Previous";

	private static final String HISTORY_TAB_UID = "CSSystem:TreeTabs:History";
	private static final String HISTORY_LOADURL = "ContentServer?op=load&populate=OpenMarket/Gator/UIFramework/LoadHistory&pagename=OpenMarket/Gator/UIFramework/LoadTab";
	private TreeDao treeDao;
	/**
	 * Maps a tab fwuid to a fixed load path used in place of the generic LoadTab URL. The static
	 * block fills it with History only, and it is read in buildTreeNodeForEachTab.
	 */
	private static final Map<String, String> myWorkTabs = new ConcurrentHashMap<String, String>();

	static {
		myWorkTabs.put(HISTORY_TAB_UID, HISTORY_LOADURL);
	}

	/**
	 * Keeps only child nodes that have both an asset type and an id, and turns each one into an
	 * AssetId; a non-numeric id throws NumberFormatException. The DAO is registered again on every
	 * call before it is used.
	 */
	public List<AssetId> getImmediateChildren(String browseUrl) throws ServiceException {

		List<AssetId> children = new ArrayList<AssetId>();

		try {
			treeDao.setService(this);
			List<TreeNodeBean> nodes = treeDao.getChildrenNodes(browseUrl);

			if (nodes.size() == 0) {
				return children;
			}

			for (TreeNodeBean node : nodes) {
				if (node.getAssetType() != null && node.getId() != null) {
					children.add(new AssetIdImpl(node.getAssetType(), Long.parseLong(node.getId())));
				}
			}

		} catch (DataAccessException e) {
			throw new ServiceException(e);
		}

		return children;

	}

	/**
	 * Builds a Previous or Next node that uses the type as its first three constructor values. Its
	 * refresh key is the request variable "id", and startQpnt is the offset from which the next
	 * fetch should start.
	 */
	private TreeNodeBean _getControlNode(final String type, final String loadURL, final int startQpnt) {
		String id = getICS().GetVar("id");

		final TreeNodeBean ctlnode = new TreeNodeBean(type, type, type);
		ctlnode.setLoadUrl(loadURL);
		ctlnode.setStartQpnt(startQpnt);
		ctlnode.setRefreshKey(id);

		return ctlnode;
	}

	/**
	 * Paging applies only when the first node's getMaxNodes is "yes"; otherwise the DAO list comes
	 * back unchanged. If xcelerate.treeMaxNodes is not set, both MaxNodes and totalNodes stay 0.
	 */
	protected List<TreeNodeBean> setPagination(final String loadURL, final List<TreeNodeBean> nodes, final int from) {
		List<TreeNodeBean> nodeList = nodes;
		int totalNodes = 0;
		int MaxNodes = 0;
		if (nodes == null || nodes.size() < 1) {
			// Not enough nodes to do a local array manipulation
			return nodeList;
		}
		// the first node carries the paging information
		TreeNodeBean node = nodes.get(0);
		if (node.getMaxNodes() != null && node.getMaxNodes().equals("yes")) {
			nodeList = new ArrayList<TreeNodeBean>();
			String strmaxnodes = getStrMaxNodes();
			if (strmaxnodes != null) {
				MaxNodes = Integer.parseInt(strmaxnodes);
				if (node.getTotalNodes() != null) {
					totalNodes = Integer.parseInt(node.getTotalNodes());
				}
			}
			nodeList = getNodeList(nodeList, nodes, from, MaxNodes, totalNodes, loadURL);
		}
		return nodeList;
	}

	/**
	 * Example: MaxNodes 50, totalNodes 120 and from 50 give a Previous node starting at 0, then
	 * all the given nodes, then a Next node starting at 100, because 50 + 50 < 120. With from 0,
	 * only Next is added.
	 */
	List<TreeNodeBean> getNodeList(List<TreeNodeBean> nodeList, List<TreeNodeBean> nodes, int from, int MaxNodes, int totalNodes, String loadURL) {
		if (from + 1 > MaxNodes) {
			// only show if the offset is bumped...
			nodeList.add(_getControlNode(PREVIOUS, loadURL, from - MaxNodes));
		}

		// The front-facing nodes
		nodeList.addAll(nodes);

		if (from + MaxNodes < totalNodes) {
			// if another page of objects to show
			nodeList.add(_getControlNode(NEXT, loadURL, from + MaxNodes));
		}
		return nodeList;
	}

	/**
	 * Reads xcelerate.treeMaxNodes from the KeyValueStore and returns null when it is absent; the
	 * caller parses the value with Integer.parseInt, so a non-numeric value throws
	 * NumberFormatException.
	 */
	String getStrMaxNodes() {
		KeyValueStore kvStore = KeyValueStoreProvider.getStore();
		Object maxNodesValue = kvStore.getValue(TREE_MAX_NODES_PROPERTY, null);
		String strmaxnodes = maxNodesValue != null ? maxNodesValue.toString() : null;
		return strmaxnodes;
	}

	/**
	 * Maps fwuid to tab id for every tab of the publication in the "pubid" session variable.
	 * History is added here by hand, because _getTreeTabs(null) never includes it.
	 */
	public Map<String, String> getTreeTabs() throws ServiceException {
		List<TabWrapper> tabs = _getTreeTabs();
		Map<String, String> assetTabs = new HashMap<String, String>();
		for (TabWrapper tab : tabs) {
			assetTabs.put(tab.getFwuid(), tab.getId());
		}
		assetTabs.put(HISTORY_TAB_UID, HISTORY_TAB_UID);
		return assetTabs;
	}

	private List<TabWrapper> _getTreeTabs() throws ServiceException {
		return _getTreeTabs(null);
	}

	/**
	 * A null tabUIDs returns all tabs; otherwise only the tabs whose fwuid is listed are returned.
	 * History comes first, and only when its uid is asked for explicitly. Rows without an fwuid
	 * are skipped.
	 */
	private List<TabWrapper> _getTreeTabs(final List<String> tabUIDs) throws ServiceException {
		ServiceWrapper<List<TabWrapper>> wrapper = new ServiceWrapper<List<TabWrapper>>(new WrapperService<List<TabWrapper>>() {

			@Override
			public List<TabWrapper> run(final ICS ics) throws ServiceException {
				List<TabWrapper> tabs = new ArrayList<TabWrapper>();
				if (tabUIDs != null && tabUIDs.contains(HISTORY_TAB_UID)) {
					TabWrapper tabWrapper = new TabWrapper("_history_", LocalizedMessages.History.getLocalizedValue(ics), HISTORY_TAB_UID);
					tabWrapper.setTooltip(tabWrapper.getTitle());
					tabs.add(tabWrapper);
				}
				try {

					// The tag writes the ordered tabs into the ICS list "tabsList", which is read
					// straight afterwards, so this call must come first.
					Tags.ttmGetorderedtabs(ics, ics.GetSSVar("pubid"), "tabsList", "title");
				} catch (TagsException e1) {
					throw new ServiceException(e1);
				}

				IList list = ics.GetList("tabsList");

				if (list != null) {
					// IList rows start at 1, and moveTo returns false past the last row, which
					// ends the loop.
					for (int i = 1; list.moveTo(i); i++) {
						try {
							String id = list.getValue("id");
							String title = list.getValue("title");
							String fw_uid = list.getValue("fwuid");
							// we are not interested in local tabs
							if (fw_uid != null) {
								// A system tab's title becomes a message key with its non-word
								// characters removed; for example, "My Tab" looks up
								// "dvin/UI/Treetab/MyTab".
								if (fw_uid.startsWith("CSSystem:TreeTabs:") && Arrays.asList(TreeTabConstants.SystemTabs).contains(title)) {
									Map empty = new HashMap();
									// localize system tab name based on its title.
									title = LocalizedMessages.getLocalizedString(ics, "dvin/UI/Treetab/" + title.replaceAll("\\W", ""), empty);
								}
								// include all tabs, or specified tabs as per
								// list
								if (tabUIDs == null || tabUIDs.contains(fw_uid)) {
									TabWrapper tabWrapper = new TabWrapper(id, title, fw_uid);
									String tooltip = list.getValue("tooltip");
									tabWrapper.setTooltip(tooltip);
									tabs.add(tabWrapper);
								}
							}
						} catch (NoSuchFieldException e) {
							logger.error(e);
							// A missing column in a row is logged, and the caller gets only a
							// generic localized message.
							throw new ServiceException(LocalizedMessages.genericException.getLocalizedValue(ics));
						}
					}
				}

				return tabs;
			}
		}, getICS());
		// The wrapper's exception is logged and rethrown unchanged, so the empty list is used only
		// when run succeeds.
		List<TabWrapper> tabs = new ArrayList<TabWrapper>();
		try {
			tabs = wrapper.run();
		} catch (ServiceException ex) {
			String exceptionMessage = "Exception occurred when trying to execute the method _getTreeTabs in the class TreeDataServiceImpl.java";
			logger.error(exceptionMessage, ex);
			throw ex;
		}
		return tabs;
	}

	@Override
	public Map<String, String> getTreeSections(final String tabId) throws ServiceException {
		ServiceWrapper<Map<String, String>> wrapper = new ServiceWrapper<Map<String, String>>(new WrapperService<Map<String, String>>() {

			@Override
			public Map<String, String> run(final ICS ics) throws ServiceException {
				Map<String, String> treeSections = new HashMap<String, String>();
				if (tabId != null) {

					try {
						Tags.ttmGetorderedsections(ics, tabId, ics.GetSSVar("pubid"), "sections");
					} catch (TagsException e1) {
						throw new ServiceException(e1);
					}
					IList list = ics.GetList("sections");

					if (list != null) {
						if (list.numRows() > 0) {
							for (int i = 1; list.moveTo(i); i++) {
								try {
									String sectionName = list.getValue("name");
									String populateUrl = list.getValue("populateurl");
									treeSections.put(sectionName, populateUrl);
								} catch (NoSuchFieldException e) {
									logger.error(e);
									throw new ServiceException(e);
								}
							}
						}
					}
				}
				return treeSections;
			}
		}, getICS());

		Map<String, String> treeSections = new HashMap<String, String>();
		try {
			treeSections = wrapper.run();
		} catch (ServiceException ex) {
			String exceptionMessage = "Exception occurred when trying to execute the method getTreeSections in the class TreeDataServiceImpl.java";
			logger.error(exceptionMessage, ex);
			throw ex;
		}
		return treeSections;
	}

	/**
	 * Adds assetTypeParam only when the refresh key is a single value: "Page" adds
	 * &assetTypeParam=Page, while "Page;Template" adds nothing.
	 */
	private String getAppContextBrowseParameters(String loadURL, boolean showParents, String refreshKey) {
		StringBuffer url = new StringBuffer(loadURL);
		url.append("&cs_environment=ucform");
		url.append("&showParents=" + showParents);
		url.append("&browse=true");
		if (refreshKey != null && refreshKey.indexOf(';') == -1) {
			// appending the asset type
			url.append("&assetTypeParam=" + refreshKey);
		}
		return url.toString();
	}

	@Override
	public List<TreeNodeBean> getRoots(final List<String> tabUIDs) throws ServiceException {
		List<TreeNodeBean> nodeList = new ArrayList<TreeNodeBean>();

		List<TabWrapper> tabs = null;
		try {
			tabs = _getTreeTabs(tabUIDs);
			Collections.sort(tabs, new Comparator<TabWrapper>() {
				public int compare(TabWrapper w1, TabWrapper w2) {
					return w1.getTitle().compareTo(w2.getTitle());
				}
			});
			buildTreeNodeForEachTab(nodeList, tabs);
		} catch (ServiceException e) {
			String exceptionMessage = "Exception occurred when trying to execute the method getRoots in the class TreeDataServiceImpl";
			logger.error(exceptionMessage, e);
			getResponse().getMessages().add(LocalizedMessages.genericException.getLocalizedValue(getICS()));
			throw e;
		}

		return nodeList;
	}

	@Override
	public List<TreeNodeBean> getRoots(final List<String> tabUIDs, String uiType) throws ServiceException {
		List<TreeNodeBean> nodeList = new ArrayList<TreeNodeBean>();
		List<TabWrapper> tabs = null;

		try {
			tabs = _getTreeTabs(tabUIDs);
			if (uiType != null && !uiType.equalsIgnoreCase("admin")) {
				Collections.sort(tabs, new Comparator<TabWrapper>() {
					public int compare(TabWrapper w1, TabWrapper w2) {
						return w1.getTitle().compareTo(w2.getTitle());
					}
				});
			}

			buildTreeNodeForEachTab(nodeList, tabs);
		} catch (ServiceException e) {
			String exceptionMessage = "Exception occurred when trying to execute the method getRoots in the class TreeDataServiceImpl";
			logger.error(exceptionMessage, e);
			getResponse().getMessages().add(LocalizedMessages.genericException.getLocalizedValue(getICS()));
			throw e;
		}

		return nodeList;
	}

	/**
	 * Each tab becomes one root node with the id "CSTree@" plus its fwuid. ft.cgipath must exist
	 * in the KeyValueStore, or toString throws NullPointerException.
	 */
	private void buildTreeNodeForEachTab(List<TreeNodeBean> nodeList, List<TabWrapper> tabs) throws ServiceException {
		for (TabWrapper tab : tabs) {
			String tabTitle = tab.getTitle();
			String tabId = tab.getId();
			String nodeId = "CSTree@" + tab.getFwuid();
			String loadUrl = null;
			Set<String> uids = myWorkTabs.keySet();
			KeyValueStore kvStore = KeyValueStoreProvider.getStore();
			if (uids.contains(tab.getFwuid())) {
				loadUrl = kvStore.getValue("ft.cgipath").toString() + myWorkTabs.get(tab.getFwuid());
			} else {
				loadUrl = kvStore.getValue("ft.cgipath").toString()
						+ "ContentServer?pagename=OpenMarket/Gator/UIFramework/LoadTab&tabid=" + tabId;
			}
			String tabName = GenericUtil.cleanString(tabTitle);
			TreeNodeBean tabNode = new TreeNodeBean(tabId, null, tabName);
			tabNode.setNodeId(nodeId);
			tabNode.setOkAction(OK_ACTION_REFRESH);
			tabNode.setOkFunctions(OK_FUNCTIONS_ACTION_REFRESH);
			tabNode.setChildren("true");
			// Every tab other than History runs getTreeSections, so there is one section tag call
			// per tab.
			String refreshKey = _getRootRefreshKeys(tab);
			tabNode.setRefreshKey(refreshKey);
			if (loadUrl != null) {
				tabNode.setLoadUrl(loadUrl);
			}
			tabNode.setNodeType("adhoc");
			tabNode.setExecuteFunction("browse");
			if (tab.getTooltip() != null) {
				tabNode.setDescription(tab.getTooltip());
			}
			tabNode.setBrowseUrl(getAppContextBrowseParameters(loadUrl, false, refreshKey));
			nodeList.add(tabNode);
		}
	}

	/**
	 * History returns "History". Other tabs pass their section names and ";" to
	 * GenericUtil.appendSeparator; the names come from a HashMap key set, so their order is not
	 * fixed.
	 */
	private String _getRootRefreshKeys(TabWrapper tab) throws ServiceException {
		if (HISTORY_TAB_UID.equals(tab.getFwuid())) {
			return "History";
		} else {
			Map<String, String> sections = getTreeSections(tab.getId());
			return GenericUtil.appendSeparator(new ArrayList(sections.keySet()), ";");
		}
	}

	@Override
	public List<TreeNodeBean> getChildren(final String loadURL) throws ServiceException {
		try {
			treeDao.setService(this);
			return treeDao.getChildrenNodes(loadURL);
		} catch (DataAccessException e) {
			throw new ServiceException(e);
		}
	}

	@Override
	public List<TreeNodeBean> getChildren(final String loadURL, int from) throws ServiceException {
		try {
			treeDao.setService(this);
			List<TreeNodeBean> nodes = treeDao.getChildrenNodes(loadURL);
			return setPagination(loadURL, nodes, from);
		} catch (DataAccessException e) {
			throw new ServiceException(e);
		}
	}

	/**
	 * Holds one row of "tabsList": id, title, fwuid and an optional tooltip.
	 */
	private class TabWrapper {

		String id;
		String title;
		String fw_uid;
		String tooltip;

		TabWrapper(String id, String title, String fw_uid) {
			this.id = id;
			this.title = title;
			this.fw_uid = fw_uid;
		}

		public String getTooltip() {
			return tooltip;
		}

		public void setTooltip(String tooltip) {
			this.tooltip = tooltip;
		}

		public String getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public String getFwuid() {
			return fw_uid;
		}
	}

	public TreeDao getTreeDao() {
		return treeDao;
	}

	/**
	 * Also registers this service on the DAO; a null argument throws NullPointerException.
	 */
	public void setTreeDao(TreeDao treeDao) {
		this.treeDao = treeDao;
		this.treeDao.setService(this);
	}
}
