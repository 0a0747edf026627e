/*
 * Tests GenericUtil's lookups of asset types, search indexes, users, workflow states and locale
 * strings against rows seeded once per class. It also covers its pure helpers for escaping,
 * batched queries, controller URLs, sort fields, day differences, role parsing and CSV. Tests that
 * need a session log in under their own session name, while the others use a plain context.
 */
package com.ralbevex.ui.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import COM.FutureTense.CS.LocalICS;

import com.ralbevex.cs.core.search.query.SortOrder;
import com.ralbevex.services.beans.asset.ApprovalBean;
import com.ralbevex.services.beans.asset.authorization.AuthorizationRequestBean;
import com.ralbevex.services.beans.entity.RoleBean;
import com.ralbevex.services.beans.entity.SiteBean;
import com.ralbevex.services.beans.entity.UserBean;
import com.ralbevex.services.ui.beans.KeyValuePair;
import com.ralbevex.services.ui.beans.UIApprovalBean;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.asset.AssetIdImpl;

/** The generic UI helpers on data kept in the stand-in. */
class GenericUtilTest {

	@BeforeAll
	static void open() {
		UiTestSupport.open("generic");
		LocalICS ics = UiTestSupport.ics(null);
		// Three types are registered. GuArticle's index is enabled and GuImage's disabled, which
		// is what the searchability checks depend on.
		LocalICS.sql(ics, "MERGE INTO AssetType (assettype, description) KEY(assettype) VALUES ('Page', 'Web page'), "
				+ "('GuArticle', 'Article'), ('GuImage', 'Image')");
		LocalICS.sql(ics, "MERGE INTO SearchIndexConfig (indexname, status) KEY(indexname) VALUES ('GuArticle', 'ENABLED'), "
				+ "('GuImage', 'DISABLED')");
		LocalICS.sql(ics, "MERGE INTO ComplexAssets (assettypename, class) KEY(assettypename) VALUES ('Slots', 'SlotsClass')");
		LocalICS.sql(ics, "MERGE INTO Page (id, name, status) KEY(id) VALUES (31, 'Home', 'PL')");
		// Workflow state 1 is named Review and allows only the approve function, and page 31 is
		// placed in that state.
		LocalICS.sql(ics, "MERGE INTO WorkflowState (id, description, functions) KEY(id) VALUES (1, 'Review', 'approve')");
		LocalICS.sql(ics, "MERGE INTO WorkflowObject (assettype, assetid, pubid, stateid) KEY(assettype, assetid) "
				+ "VALUES ('Page', 31, 1, 1)");
		// The second string holds a {numberOfBlockingAssets} placeholder that makeApprovalBean
		// fills with a count.
		LocalICS.sql(ics, "MERGE INTO LocaleStrings (strkey, locale, text) KEY(strkey, locale) VALUES "
				+ "('Held', 'en_US', 'Held'), ('NBlockingAssets', 'en_US', '{numberOfBlockingAssets} assets block it')");
	}

	@AfterAll
	static void close() {
		UiTestSupport.close();
	}

	@Test
	void typeSupportAndSearchabilityComeFromTheStoredTypesAndIndexes() {
		LocalICS ics = UiTestSupport.ics(null);
		// GuNone has no AssetType row, so it is dropped, and the remaining types keep their input
		// order.
		assertEquals(List.of("GuArticle", "GuImage"), GenericUtil.filterSupportedTypes(List.of("GuArticle", "GuNone", "GuImage"), ics));
		assertTrue(GenericUtil.isSearchable(ics, "GuArticle"));
		// A type counts as searchable only when its SearchIndexConfig status is ENABLED.
		assertFalse(GenericUtil.isSearchable(ics, "GuImage"), "its index is disabled");
	}

	@Test
	void loggedInUserSiteAndUserLookups() throws Exception {
		LocalICS ics = UiTestSupport.login("S1", "7", "editor");
		UserBean user = GenericUtil.getLoggedInUser(ics);
		// The site is 1 although login is given none. Clearing the pubid session variable below
		// turns the site into -1, so the site is read from pubid.
		assertEquals("7 editor 1", user.getId() + " " + user.getName() + " " + GenericUtil.getLoggedInSite(ics));
		assertEquals("7", GenericUtil.getUserIdFromName(ics, "editor"));
		assertEquals("editor", GenericUtil.getUserNameFromId(ics, "7"));
		// An unknown user name throws AssetException and leaves error number -2000 on the context.
		assertThrows(AssetException.class, () -> GenericUtil.getUserByName(ics, "nobody"));
		assertEquals(-2000, ics.GetErrno());
		ics.SetSSVar("pubid", null);
		assertEquals(-1, GenericUtil.getLoggedInSite(ics));
	}

	@Test
	void functionLegalityComesFromTheAssetsWorkflowState() {
		LocalICS ics = UiTestSupport.login("S2", "7", "editor");
		AuthorizationRequestBean request = new AuthorizationRequestBean();
		request.setAsset(new AssetIdImpl("Page", 31));
		request.setPubId(new SiteBean(1L));
		request.setFunction("approve");
		// approve is among the functions of page 31's state Review, so the call passes and sets no
		// error message.
		assertTrue(GenericUtil.isFunctionLegal(ics, request, false));
		assertEquals(null, ics.GetVar("accessErrorMsg"));
		request.setFunction("delete");
		assertFalse(GenericUtil.isFunctionLegal(ics, request, false));
		// A refused function puts a message naming the function and the state description into the
		// accessErrorMsg variable.
		assertEquals("The function delete is not allowed in the workflow state Review", ics.GetVar("accessErrorMsg"));
	}

	@Test
	void stringsQueriesUrlsAndSortFields() throws Exception {
		// Angle brackets are HTML-escaped, and text without markup is returned unchanged.
		assertEquals("&lt;b&gt;hi&lt;/b&gt;", GenericUtil.cleanString("<b>hi</b>"));
		assertEquals("plain text", GenericUtil.cleanString("plain text"));
		// With batch size 2, the three values give "t IN ('a','b')" and "t IN ('c''d')", joined by
		// OR. The quote in c'd is doubled.
		assertEquals("t IN ( 'a' , 'b' )  OR t IN ( 'c''d' ) ", GenericUtil.makeBatchQuery(List.of("a", "b", "c'd"), 2, "t", true));
		// The URL is the controller page with the element name, the response type and each
		// key-value pair appended as parameters.
		assertEquals("ContentServer?pagename=ralbevex/ui/controller/controller&elementName=UI/x&responseType=Json&id=5",
				GenericUtil.buildControllerURL("UI/x", GenericUtil.JSON, new KeyValuePair<String, String>("id", "5")));
		SortOrder order = GenericUtil.getSortFields("", "name", "descending");
		// The sort direction "descending" makes getAse false.
		assertEquals("name false", order.getFieldName() + " " + order.getAse());
		// Only types with a ComplexAssets row are mapped to their class. Page has none and is
		// missing from the result.
		assertEquals(Map.of("Slots", "SlotsClass"), new GenericUtil().getComplexAssetClass(UiTestSupport.ics(null), List.of("Slots", "Page")));
	}

	@Test
	void dayDifferences() {
		Date now = new Date();
		long hour = 3600_000L;
		// 49 hours is 2 full days. Less than a full day gives -2, and an end before the start
		// gives -1.
		assertEquals(2, GenericUtil.dayDiff(now, new Date(now.getTime() + 49 * hour)));
		assertEquals(-2, GenericUtil.dayDiff(now, new Date(now.getTime() + hour)), "less than a day");
		assertEquals(-1, GenericUtil.dayDiff(now, new Date(now.getTime() - hour)), "the end is before the start");
	}

	@Test
	void rolesAndCsv() {
		// Surrounding spaces and blank entries are dropped, leaving two roles.
		List<RoleBean> roles = GenericUtil.parseRoles(" editors, ,authors ");
		assertArrayEquals(new String[] { "editors", "authors" }, GenericUtil.toRolenameArray(roles));
		assertArrayEquals(new String[] { "editors", "authors" }, GenericUtil.toRoleList(List.of("editors", "authors")).getRoles());
		Map<RoleBean, List<UserBean>> users = GenericUtil.toRoleUserMapping("{\"editors\":[{\"name\":\"ann\",\"id\":\"7\"},"
				+ "{\"name\":\"bob\",\"id\":\"8\"}],\"authors\":[]}");
		assertEquals("[editors, authors]", users.keySet().stream().map(RoleBean::getName).toList().toString());
		// The map is keyed by RoleBean, and a bean from parseRoles finds the entry only if two
		// RoleBeans with the same name are equal.
		assertEquals("bob 8", users.get(roles.get(0)).get(1).getName() + " " + users.get(roles.get(0)).get(1).getId());
		assertEquals("a,b", GenericUtil.toCSVString(List.of("a", "b")));
	}

	@Test
	void approvalRowOfAStoredAsset() throws Exception {
		LocalICS ics = UiTestSupport.ics(null);
		ApprovalBean state = new ApprovalBean();
		state.setAsset(new AssetIdImpl("Page", 31));
		state.setApproved(true);
		// Pages 32 and 33 have no rows; they count only toward the blocking number.
		state.getBlockingAssets().add(new AssetIdImpl("Page", 32));
		state.getBlockingAssets().add(new AssetIdImpl("Page", 33));
		UIApprovalBean row = GenericUtil.makeApprovalBean(ics, new AssetIdImpl("Page", 31), state);
		assertEquals("Page:31 Home Web page", row.getId() + " " + row.getName() + " " + row.getType());
		// The status comes from the Held locale string, and the detail fills the placeholder with
		// 2, the number of blocking assets.
		assertEquals("Held: 2 assets block it", row.getStatus() + ": " + row.getDetail());
		assertTrue(row.getDetailLink());
		// An asset with no publishing record shows NotYetPublished as its last publishing date.
		assertEquals("NotYetPublished", row.getLastPublishedDate());
	}
}
