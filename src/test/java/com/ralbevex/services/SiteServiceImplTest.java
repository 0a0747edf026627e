/*
 * Exercises the site service against an in-memory database seeded before each test with two sites,
 * three users and their roles, start menu items, a workflow, locales, four pages and a small site
 * plan. The database is named after the test method, so every test starts from the same rows and
 * sees no other test's changes. The session's user is u1 on site 1, and that choice decides the
 * roles, menus and placement rights the assertions expect. Placement tests read each site plan
 * node back as nid:parent:rank:code:version through plan, and assertTouched checks which pages
 * received an update date.
 */
package com.ralbevex.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;
import org.junit.jupiter.api.io.TempDir;

import COM.FutureTense.CS.Factory;
import COM.FutureTense.CS.LocalICS;
import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.services.beans.asset.VersionBean;
import com.ralbevex.services.beans.entity.RoleBean;
import com.ralbevex.services.beans.entity.SitePlanNodeBean;
import com.ralbevex.services.beans.entity.StartMenuBean;
import com.ralbevex.services.beans.entity.UserBean;
import com.ralbevex.services.beans.entity.WorkflowBean;
import com.ralbevex.system.SessionFactory;
import com.zalralix.xcelerate.asset.AssetIdImpl;

/** Site information, preferences and the site plan through the site service, on stored sites. */
class SiteServiceImplTest {

	/**
	 * Rebuilt before each test, together with the manager and site service taken from its session.
	 */
	private ICS ics;
	private ServicesManager services;
	private SiteService sites;

	@BeforeEach
	void data(TestInfo test) throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes,
		// so the rows survive between the separate statements below.
		System.setProperty(LocalICS.DB_URL, "jdbc:h2:mem:site-" + test.getTestMethod().get().getName() + ";DB_CLOSE_DELAY=-1");
		ics = Factory.newCS();
		sql("INSERT INTO Publication (id, name, cspreview, webroot) VALUES (1, 'Avi', 'Preview', 'http://avi/'), (2, 'Blog', 'None', null)");
		sql("INSERT INTO SystemUsers VALUES ('u1', 'ann', 'Ann'), ('u2', 'bob', 'Bob'), ('u3', 'cy', 'Cy')");
		sql("INSERT INTO SystemRoles VALUES ('Designer'), ('Editor'), ('Author')");
		// u1 holds two roles on site 1 and u2 one, while u3 is only on site 2, so site 1's users
		// are ann and bob.
		sql("INSERT INTO SitePeople VALUES ('u1', 1, 'Designer'), ('u1', 1, 'Editor'), ('u2', 1, 'Author'), ('u3', 2, 'Author')");
		sql("INSERT INTO AssetType (assettype, description) VALUES ('Page', 'Page'), ('Media', 'Media')");
		// Only Page is enabled on site 1, which is why the Media menu item 13 is left out.
		sql("INSERT INTO AssetTypePublication VALUES (1, 'Page')");
		// Item 11 is limited to Designer and tied to process 50, item 14 is limited to Author,
		// which u1 lacks, and item 12 has a blank description.
		sql("INSERT INTO StartMenuItems (id, name, description, itemtype, assettype, arguments, roles, processes) VALUES "
				+ "(11, 'New Page', 'A page', 'ContentForm', 'Page', 'template=PageLayout', 'Designer', '50'), "
				+ "(12, 'Find Page', '', 'Search', 'Page', null, null, null), (13, 'New Media', '', 'ContentForm', 'Media', null, null, null), "
				+ "(14, 'Review', '', 'ContentForm', 'Page', null, 'Author', null)");
		sql("INSERT INTO WorkflowProcess VALUES (50, 'Review', 500, '1')");
		// Step 500 of process 50 is the step id the start menu's workflow reports.
		sql("INSERT INTO WorkflowStep VALUES (500, 50, 3, 5000)");
		sql("INSERT INTO Dimension (id, name) VALUES (31, 'en_US'), (32, 'fr_FR')");
		sql("INSERT INTO AssetPublication (assetid, assettype, pubid) VALUES (31, 'Dimension', 1), (32, 'Dimension', 1)");
		sql("INSERT INTO Page (id, name, status) VALUES (100, 'Home', 'PL'), (101, 'About', 'PL'), (102, 'News', 'PL'), (103, 'Loose', 'PL')");
		// Node 1 is the site root; pages 101 and 102 sit under node 10 at ranks 1 and 2, and page
		// 103 is unplaced under the root at rank 2. Node 10 carries version 4, the value the
		// placement tests pass as the version they read.
		sql("INSERT INTO SitePlanTree (nid, nparentid, nrank, otype, oid, oversion, ncode) VALUES (1, null, 1, 'Publication', 1, null, 'Placed'), "
				+ "(10, 1, 1, 'Page', 100, 4, 'Placed'), (11, 10, 1, 'Page', 101, null, 'Placed'), (12, 10, 2, 'Page', 102, null, 'Placed'), "
				+ "(13, 1, 2, 'Page', 103, null, 'Unplaced')");
		// The session's user and site; the service reads these instead of taking them as
		// arguments.
		ics.SetSSVar("currentUser", "u1");
		ics.SetSSVar("pubid", "1");
		services = (ServicesManager) SessionFactory.getSession(ics).getManager(ServicesManager.class.getName());
		sites = services.getSiteService();
	}

	@AfterEach
	void reset() {
		// Clearing both properties keeps them from reaching later tests in the same JVM; only the
		// placement-rights test sets INI_DIR.
		System.clearProperty(LocalICS.DB_URL);
		System.clearProperty(LocalICS.INI_DIR);
	}

	private void sql(String sql) {
		LocalICS.sql(ics, sql);
	}

	@Test
	void siteInformation() throws Exception {
		assertTrue(sites.isPreviewEnabled(1));
		assertFalse(sites.isPreviewEnabled(2));
		assertEquals("http://avi/", sites.getDefaultWebroot(1));
		assertEquals(Arrays.asList("ann", "bob"), sites.getSiteUsers(1).stream().map(UserBean::getName).collect(Collectors.toList()));
		// All roles come back sorted by name, not in insert order.
		assertEquals(Arrays.asList("Author", "Designer", "Editor"), names(sites.getAllRoles()));
		assertEquals(Arrays.asList("Designer", "Editor"), names(sites.getUserRoles(1)));
		assertEquals(Arrays.asList("en_US", "fr_FR"), sites.getLocales(1));
		assertEquals(Arrays.asList("Page"), sites.getEnabledTypes(1));

		// open to the user's roles and of a type enabled in the site; a blank description is the name
		List<StartMenuBean> menus = sites.getStartMenus(Arrays.asList(StartMenuBean.Type.values()), 1);
		// Item 12 sorts before item 11 by name; item 13 is of a type not enabled on the site and
		// item 14 needs a role u1 lacks.
		assertEquals(Arrays.asList("Find Page", "New Page"), menus.stream().map(StartMenuBean::getName).collect(Collectors.toList()));
		// Item 12's description is blank, so its name is used in its place.
		assertEquals("Find Page", menus.get(0).getDescription());
		assertEquals(StartMenuBean.Type.CONTENT_FORM, menus.get(1).getType());
		assertEquals("PageLayout", menus.get(1).getDefaultLayout());
		assertEquals("Page", menus.get(1).getAssetType().getType());
		WorkflowBean workflow = menus.get(1).getWorkflow();
		assertEquals("50 ASK 500", workflow.getProcessId() + " " + workflow.getAction() + " " + workflow.getStepId());
	}

	private static List<String> names(List<RoleBean> roles) {
		return roles.stream().map(RoleBean::getName).collect(Collectors.toList());
	}

	@Test
	void placePageGrantOutweighsDenyAndDenyCountsOnlyWithoutGrant(@TempDir Path ini) throws Exception {
		System.setProperty(LocalICS.INI_DIR, ini.toString());
		Path xcel = ini.resolve("futuretense_xcel.ini");
		Files.write(xcel, Arrays.asList("xcelerate.grant.placepage=Author, Designer", "xcelerate.deny.placepage=Editor"));
		// u1 holds Designer and Editor; Designer is granted, so the deny on Editor does not count.
		assertTrue(sites.canPlacePage(1));
		Files.write(xcel, Arrays.asList("xcelerate.grant.placepage=Author"));
		// Only Author is granted, a role u1 lacks, so placing is refused.
		assertFalse(sites.canPlacePage(1));
		Files.write(xcel, Arrays.asList("xcelerate.deny.placepage=Editor"));
		// With no grant list the deny on Editor applies.
		assertFalse(sites.canPlacePage(1));
		Files.write(xcel, Collections.<String>emptyList());
		// With neither list, placing is allowed.
		assertTrue(sites.canPlacePage(1));
	}

	@Test
	void userPreferences() throws Exception {
		assertTrue(sites.addUserPreference("u1", "1", "theme", "dark"));
		assertTrue(sites.addUserPreference("u1", "1", "rows", "20"));
		// Adding an existing key replaces its value, so theme becomes light; preferences are kept
		// per site, so site 2's theme stays separate.
		assertTrue(sites.addUserPreference("u1", "1", "theme", "light"));
		assertTrue(sites.addUserPreference("u1", "2", "theme", "blue"));
		assertEquals("light", sites.getUserPreference("u1", "1", "theme"));
		// Both entries of site 1 print in key order.
		assertEquals("{rows=20, theme=light}", sites.getUserPreferences("u1", "1").toString());
		assertTrue(sites.removeUserPreference("u1", "1", "theme"));
		assertNull(sites.getUserPreference("u1", "1", "theme"));
		assertEquals("{theme=blue}", sites.getUserPreferences("u1", "2").toString());
	}

	@Test
	void placeFirstUnderAPageThenUnplace() throws Exception {
		// Node 13 stands under the root at rank 2 with the code Unplaced.
		SitePlanNodeBean loose = new SitePlanNodeBean(13L, 103L, "Page");
		// The parent is passed with version 4, the stored version, so the placement goes ahead.
		assertTrue(sites.placePagesSPN(loose, new SitePlanNodeBean(10L, 100L, "Page", 4),
				Arrays.asList(new AssetIdImpl("Page", 103)), null));
		// The placed node comes first under 10 and its siblings 11 and 12 shift from ranks 1 and 2
		// to 2 and 3; the moved node's version goes from null to 1 and the parent's from 4 to 5.
		assertEquals("13:10:1:Placed:1 11:10:2:Placed:null 12:10:3:Placed:null 10:1:1:Placed:5", plan(13, 11, 12, 10));
		// The parent, the moved page and both shifted siblings all get an update date.
		assertTouched(100, 103, 101, 102);

		// The parent is passed with version 5, the value the placement above left it at.
		assertTrue(sites.unPlacePagesSPN(new SitePlanNodeBean(11L, 101L, "Page"), null, new SitePlanNodeBean(10L, 100L, "Page", 5),
				Arrays.asList(new AssetIdImpl("Page", 101))));
		// Node 11 goes under the root as Unplaced at rank 2, its version becomes 1 and the
		// parent's rises to 6.
		assertEquals("11:1:2:Unplaced:1 10:1:1:Placed:6", plan(11, 10));
	}

	@Test
	void trackedPagesAreCheckedOutAndBackInButTheUsersOwnCheckOutStays() throws Exception {
		// Tracking pages makes placement check them out and back in; every page is also linked to
		// site 1.
		sql("INSERT INTO RevisionTracked VALUES ('Page')");
		sql("UPDATE Page SET updateddate=TIMESTAMP '2024-01-02 10:00:00'");
		sql("INSERT INTO AssetPublication (assetid, assettype, pubid) SELECT id, 'Page', 1 FROM Page");
		VersioningService versions = services.getVersioningService();
		AssetIdImpl home = new AssetIdImpl("Page", 100), loose = new AssetIdImpl("Page", 103);
		// The user checks out page 100 before the placement, and the last assertion shows the
		// placement leaves that check-out in place.
		versions.checkout(home, null);
		assertTrue(sites.placePagesSPN(new SitePlanNodeBean(13L, 103L, "Page"), new SitePlanNodeBean(10L, 100L, "Page", 4),
				Arrays.asList(loose), null));
		assertEquals("13:10:1:Placed:1", plan(13));
		VersionBean placed = versions.getCurrentRevision(loose);
		// The placed page gets revision 1 with the comment versionbyPlacePage and is checked back
		// in.
		assertEquals("1 versionbyPlacePage false", placed.getVersion() + " " + placed.getComment() + " " + placed.isCheckedOut());
		assertTrue(versions.getCurrentRevision(home).isCheckedOut());
	}

	@Test
	void movedToTheSiteRootAtTheRankItHadUnderItsParent() throws Exception {
		// No new parent is given but the old parent node 10 is, so node 12 moves to the root at
		// the rank 2 it had under 10.
		assertTrue(sites.placePagesSPN(new SitePlanNodeBean(12L, 102L, "Page"), null,
				Arrays.asList(new AssetIdImpl("Page", 100), new AssetIdImpl("Page", 102)), new SitePlanNodeBean(10L, 100L, "Page", 4)));
		// Node 11 moves up to rank 1 under 10, and the old parent's version goes from 4 to 5.
		assertEquals("10:1:1:Placed:5 12:1:2:Placed:1 11:10:1:Placed:null", plan(10, 12, 11));
	}

	@Test
	void placedFirstUnderTheSiteRootNode() throws Exception {
		// Dropping on the root's publication node puts 13 at rank 1 and pushes node 10 to rank 2
		// with its version unchanged at 4.
		assertTrue(sites.placePagesSPN(new SitePlanNodeBean(13L, 103L, "Page"), new SitePlanNodeBean(1L, 1L, "Publication"),
				Arrays.asList(new AssetIdImpl("Page", 103)), null));
		assertEquals("13:1:1:Placed:1 10:1:2:Placed:4", plan(13, 10));
	}

	@Test
	void aNodeChangedSinceItWasReadIsNotPlaced() throws Exception {
		sql("INSERT INTO RevisionTracked VALUES ('Page')");
		sql("UPDATE Page SET updateddate=TIMESTAMP '2024-01-02 10:00:00'");
		sql("INSERT INTO AssetPublication (assetid, assettype, pubid) SELECT id, 'Page', 1 FROM Page");
		// The parent is passed with version 3 while the stored version is 4, so the placement is
		// refused and no node moves.
		assertFalse(sites.placePagesSPN(new SitePlanNodeBean(13L, 103L, "Page"), new SitePlanNodeBean(10L, 100L, "Page", 3),
				Arrays.asList(new AssetIdImpl("Page", 103)), null));
		assertEquals("13:1:2:Unplaced:null 10:1:1:Placed:4", plan(13, 10));
		// Even though the placement failed, the tracked page it checked out is checked back in.
		assertFalse(services.getVersioningService().getCurrentRevision(new AssetIdImpl("Page", 103)).isCheckedOut(), "checked back in");
	}

	@Test
	void aPageDroppedOnItsOwnParentComesFirst() throws Exception {
		// Node 12 already stands under 10 at rank 2; dropping it on 10 again moves it to rank 1
		// and pushes 11 to rank 2.
		assertTrue(sites.placePagesSPN(new SitePlanNodeBean(12L, 102L, "Page"), new SitePlanNodeBean(10L, 100L, "Page", 4),
				Arrays.asList(new AssetIdImpl("Page", 102)), null));
		assertEquals("12:10:1:Placed:1 11:10:2:Placed:null", plan(12, 11));
	}

	/** nid:parent:rank:code:version of each node. */
	private String plan(long... nids) throws Exception {
		StringBuilder s = new StringBuilder();
		for (long nid : nids) {
			COM.FutureTense.Interfaces.IList n = LocalICS.sql(ics, "SELECT * FROM SitePlanTree WHERE nid=?", nid);
			// A null column is appended as the text null, which is how the expected strings show
			// unset versions.
			s.append(s.length() == 0 ? "" : " ").append(nid).append(':').append(n.getValue("nparentid")).append(':')
					.append(n.getValue("nrank")).append(':').append(n.getValue("ncode")).append(':').append(n.getValue("oversion"));
		}
		return s.toString();
	}

	private void assertTouched(long... ids) throws Exception {
		// The seed rows give no update date, so a set one shows the placement wrote it.
		for (long id : ids)
			assertTrue(LocalICS.sql(ics, "SELECT updateddate FROM Page WHERE id=? AND updateddate IS NOT NULL", id).hasData(), "touched " + id);
	}
}
