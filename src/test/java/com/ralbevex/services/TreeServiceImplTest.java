/*
 * Drives the tree service through a page context built on a proxied servlet request, over the
 * shared flow test database plus a site plan and three tree tabs. Setting the maximum node count
 * to 2 makes asset listings come back two at a time with Next and Previous nodes, and ft.cgipath
 * gives the /cs/ prefix seen in load URLs. Each test follows the tree by passing one node's load
 * URL to getChildren, the way the tree pages fetch a branch. The last test calls TreeUtil directly
 * on flex group rows it adds.
 */
package com.ralbevex.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import COM.FutureTense.CS.Factory;
import COM.FutureTense.CS.LocalICS;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Servlet.ServletRequest;

import com.ralbevex.services.beans.entity.TreeNodeBean;
import com.ralbevex.services.util.TreeUtil;
import com.zalralix.xcelerate.asset.AssetIdImpl;

/** The browsing tree through the tree service: tabs, sections and the nodes the tree pages give. */
class TreeServiceImplTest {

	/**
	 * The prefix every tab and section load URL is expected to start with.
	 */
	private static final String LOAD_TAB = "/cs/ContentServer?pagename=OpenMarket/Gator/UIFramework/LoadTab";

	private static ICS ics;
	private static TreeService tree;

	/** A page context of a request to http://localhost:8080/cs, site 1. */
	static ICS requestContext() throws Exception {
		// The proxy answers only the methods named in the switch, enough to make up the request's
		// base URL and an empty parameter map; any other call returns null.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(TreeServiceImplTest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getScheme":
						return "http";
					case "getServerName":
						return "localhost";
					case "getServerPort":
						return 8080;
					case "getContextPath":
						return "/cs";
					case "getParameterMap":
						return Collections.emptyMap();
					default:
						return null;
					}
				});
		// The session variables set here are the site id and user name later read into the tree
		// URLs.
		ICS ics = Factory.newCS(new ServletRequest(null, request, null));
		ics.SetSSVar("pubid", "1");
		ics.SetSSVar("username", "ann");
		return ics;
	}

	/** Site 1 with the pages 101 to 104 (104 voided) of the flow tests, a site plan and tree tabs. */
	@BeforeAll
	static void data() throws Exception {
		Flow.database("tree");
		System.setProperty("ft.cgipath", "/cs/");
		System.setProperty("xcelerate.treeMaxNodes", "2");
		ics = requestContext();
		// Node 10 holds page 101 with version 3; its children are 103 at rank 1 and 102 at rank 2.
		LocalICS.sql(ics, "INSERT INTO SitePlanTree (nid, nparentid, nrank, otype, oid, oversion, ncode) VALUES "
				+ "(1, null, 1, 'Publication', 1, null, 'Placed'), (10, 1, 1, 'Page', 101, 3, 'Placed'), "
				+ "(11, 10, 2, 'Page', 102, null, 'Placed'), (12, 10, 1, 'Page', 103, null, 'Placed')");
		// Tab t3 belongs to site 2 and is not listed for site 1, while t2 has no site and is
		// listed.
		LocalICS.sql(ics, "INSERT INTO TreeTabs VALUES ('t1', 'Site Plan', 'CSSystem:TreeTabs:SitePlan', 'The site plan', '1', 1), "
				+ "('t2', 'Content', 'Local:Content', null, null, 2), ('t3', 'Other site', 'Local:Other', null, '2', 3)");
		// Tab t1's section loads the site plan from root node 1, and t2's lists the site's pages.
		LocalICS.sql(ics, "INSERT INTO TreeTabSections VALUES ('t1', 'Placed', 'ContentServer?pagename=OpenMarket/Gator/UIFramework/LoadTab&nid=1', 1), "
				+ "('t2', 'Page', 'ContentServer?pagename=OpenMarket/Gator/UIFramework/LoadTab&assettype=Page', 1)");
		tree = Flow.services(ics).getTreeService();
	}

	@AfterAll
	static void reset() {
		Flow.reset();
		System.clearProperty("ft.cgipath");
		System.clearProperty("xcelerate.treeMaxNodes");
	}

	private static List<String> labels(List<TreeNodeBean> nodes) {
		return nodes.stream().map(TreeNodeBean::getName).collect(Collectors.toList());
	}

	@Test
	void tabsOfTheSiteTheirSectionsAndRoots() throws Exception {
		// The TreeMap copy prints in key order; History appears though no row stores it, mapped to
		// its own key.
		assertEquals("{CSSystem:TreeTabs:History=CSSystem:TreeTabs:History, CSSystem:TreeTabs:SitePlan=t1, Local:Content=t2}",
				new java.util.TreeMap<String, String>(tree.getTreeTabs()).toString());
		assertEquals("{Page=ContentServer?pagename=OpenMarket/Gator/UIFramework/LoadTab&assettype=Page}", tree.getTreeSections("t2").toString());

		// Roots come back in the order asked for, labelled by tab title.
		List<TreeNodeBean> roots = tree.getRoots(Arrays.asList("Local:Content", "CSSystem:TreeTabs:History"));
		assertEquals(Arrays.asList("Content", "History"), labels(roots));
		assertEquals("CSTree@Local:Content", roots.get(0).getNodeId());
		assertEquals(LOAD_TAB + "&tabid=t2", roots.get(0).getLoadUrl());
		// The browse URL adds the tab's section type as assetTypeParam.
		assertEquals(LOAD_TAB + "&tabid=t2&cs_environment=ucform&showParents=false&browse=true&assetTypeParam=Page", roots.get(0).getBrowseUrl());

		List<TreeNodeBean> sections = tree.getChildren(roots.get(0).getLoadUrl());
		assertEquals(Arrays.asList("Page"), labels(sections));
		assertEquals("adhoc", sections.get(0).getNodeType());
	}

	@Test
	void childrenPagedByTheConfiguredMaximum() throws Exception {
		// The only section of tab t2 gives the URL that lists pages.
		String pages = tree.getChildren(LOAD_TAB + "&tabid=t2").get(0).getLoadUrl();
		assertEquals(LOAD_TAB + "&assettype=Page", pages);
		List<TreeNodeBean> first = tree.getChildren(pages, 0);
		// Two pages fill the first batch, then a Next node points at start 2.
		assertEquals(Arrays.asList("Page 101", "Page 102", "Next"), labels(first));
		assertEquals("Page", first.get(0).getAssetType());
		assertEquals(2, first.get(2).getStartQpnt());
		List<TreeNodeBean> second = tree.getChildren(pages + "&startQpnt=2", 2);
		// Page 104 is voided, so the second batch holds only 103 after a Previous node pointing
		// back at 0.
		assertEquals(Arrays.asList("Previous", "Page 103"), labels(second), "voided assets are left out");
		assertEquals(0, second.get(0).getStartQpnt());
	}

	@Test
	void sitePlanNodesAndImmediateChildren() throws Exception {
		List<TreeNodeBean> placed = tree.getChildren(LOAD_TAB + "&nid=1");
		assertEquals(Arrays.asList("Page 101"), labels(placed));
		TreeNodeBean home = placed.get(0);
		// The children flag is true because nodes 11 and 12 have node 10 as parent.
		assertEquals("10 101 Page 3 true", home.getNid() + " " + home.getOid() + " " + home.getOtype() + " " + home.getOversion() + " " + home.getChildren());
		// Children are ordered by rank, so 103 at rank 1 comes before 102.
		assertEquals(Arrays.asList(new AssetIdImpl("Page", 103), new AssetIdImpl("Page", 102)), tree.getImmediateChildren(home.getBrowseUrl()));
		// a tab without sections browses with an empty asset type
		assertTrue(tree.getImmediateChildren(LOAD_TAB + "&tabid=t9&browse=true&assetTypeParam=").isEmpty());
	}

	@Test
	void treeUtilParentTypesAndLoadUrl() throws Exception {
		// PageGroup and Section use the flex group manager and Article the flex asset manager.
		LocalICS.sql(ics, "INSERT INTO AssetType (assettype, classname) VALUES ('PageGroup', 'com.zalralix.gator.flexgroups.FlexGroupManager'), "
				+ "('Section', 'com.zalralix.gator.flexgroups.FlexGroupManager'), ('Article', 'com.zalralix.gator.common.BaseFlexManager')");
		LocalICS.sql(ics, "INSERT INTO ComplexAssets (assettypename) VALUES ('PageGroup'), ('Section'), ('Article')");
		// Group 7 has child 8 of type Section, and group 9 has child 5 of type Article.
		LocalICS.sql(ics, "INSERT INTO FlexGroupChildren VALUES (7, 8, 'Section'), (9, 5, 'Article')");
		LocalICS.sql(ics, "INSERT INTO AssetPublication (assetid, assettype, pubid) VALUES (8, 'Section', 1), (5, 'Article', 1)");
		assertTrue(TreeUtil.isParentTreeNode(ics, "PageGroup"));
		assertTrue(!TreeUtil.isParentTreeNode(ics, "Article") && !TreeUtil.isParentTreeNode(ics, "Page"));
		// Group 7's child is a Section, a parent type; group 9's only child is an Article, which
		// is not.
		assertTrue(TreeUtil.hasParentDefAsChildren(ics, new TreeNodeBean("7", "PageGroup", "g")));
		assertTrue(!TreeUtil.hasParentDefAsChildren(ics, new TreeNodeBean("9", "PageGroup", "h")));
		TreeNodeBean article = new TreeNodeBean("5", "Article", "a");
		article.setNodeType("asset");
		assertTrue(!TreeUtil.hasParentInChildren(ics, Arrays.asList(article)));
		// The URL is built from the cgipath, the populate URL, the asset type and the session's
		// site id and user name; no id is set, so it prints as null.
		assertEquals("/cs/ContentServer?pagename=AlloyUI/Tree/loadAssetTree&populateUrl=P&AssetType=Page&op=init&id=null&pubid=1&username=ann",
				TreeUtil.getTreeTabLoadURL(ics, "P", "Page"));
	}
}
