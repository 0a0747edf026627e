/*
 * Drives the authorization service through one in-memory database that is built once for the
 * class, and checks both the grant flag and the refusal message of each function. Each check opens
 * a new page context for the user through Flow and reaches the service through Flow.services, so
 * the database is what the tests share. Some tests add rows or change state, such as a checkout or
 * a running publishing session, and later assertions in the same test rely on that state, so the
 * order of steps inside a test matters.
 */
package com.ralbevex.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import COM.FutureTense.CS.LocalICS;
import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.services.beans.asset.PermissionBean;
import com.ralbevex.services.beans.response.MessageCollectors.SaveAssetsMessageCollector;
import com.zalralix.xcelerate.asset.AssetIdImpl;

/**
 * Every authorization handler, granting and refusing, on data of the stand-in: the editor holds
 * MarketingEditor and the author MarketingAuthor in site 1; Page 105 is of site 2 only; Template
 * 201 (not tracked) is enabled in sites 1 and 2, CSElement 202 in site 1 only; Page 101 is a
 * publish point; Page 103 is in review, assigned to the author.
 */
class AuthorizationServiceImplTest {

	/**
	 * VOIDED is Page 104, which Flow.database stores with status VO. ELSEWHERE is linked to site 2
	 * only. SLOT is the Slots row whose edit roles name only MarketingEditor.
	 */
	private static final AssetId P101 = new AssetIdImpl("Page", 101), P102 = new AssetIdImpl("Page", 102),
			P103 = new AssetIdImpl("Page", 103), VOIDED = new AssetIdImpl("Page", 104),
			ELSEWHERE = new AssetIdImpl("Page", 105), TEMPLATE = new AssetIdImpl("Template", 201),
			ELEMENT = new AssetIdImpl("CSElement", 202), SLOT = new AssetIdImpl("Slots", 300);

	/**
	 * These are the functions used to show that an asset of another site gets the same
	 * assetNotInUsersSite refusal for each of them.
	 */
	private static final String[] ALL = { "accesscheck", "approve", "checkin", "checkout", "copy", "delete", "edit",
			"inspect", "placepage", "preview", "rollback", "share", "showstatus", "showversion", "translate",
			"undocheckout", "safe", "showreport", "authorize" };

	@BeforeAll
	static void data() throws Exception {
		// This must run first, because it points the database URL at the named in-memory H2
		// database that every later Flow.ics context opens.
		Flow.database("authorization");
		ICS ics = Flow.ics(Flow.EDITOR);
		LocalICS.sql(ics, "INSERT INTO Publication (id, name) VALUES (2, 'Other')");
		LocalICS.sql(ics, "INSERT INTO Page (id, name, status, updateddate) VALUES (105, 'Away', 'PL', CURRENT_TIMESTAMP)");
		LocalICS.sql(ics, "INSERT INTO Template (id, name, status, updateddate) VALUES (201, 'Layout', 'PL', CURRENT_TIMESTAMP)");
		LocalICS.sql(ics, "INSERT INTO CSElement (id, name, status, updateddate) VALUES (202, 'Nav', 'PL', CURRENT_TIMESTAMP)");
		LocalICS.sql(ics, "INSERT INTO AssetPublication (assetid, assettype, pubid) VALUES (105, 'Page', 2), "
				+ "(201, 'Template', 1), (201, 'Template', 2), (202, 'CSElement', 1)");
		LocalICS.sql(ics, "INSERT INTO AssetType (assettype, description, classname) VALUES ('Template', 'Template', NULL), "
				+ "('CSElement', 'Element', NULL), ('Slots', 'Slot', 'com.ralbevex.composition.slots.SlotsManager')");
		LocalICS.sql(ics, "INSERT INTO AssetTypePublication VALUES (1, 'Template'), (2, 'Template'), (1, 'CSElement')");
		// The contexts log in to site 1, so u1's SitesUser row in site 2 does not keep ELSEWHERE
		// from being refused.
		LocalICS.sql(ics, "INSERT INTO SitePeople VALUES ('u1', 1, 'MarketingEditor'), ('u1', 2, 'SitesUser'), ('u2', 1, 'MarketingAuthor')");
		LocalICS.sql(ics, "INSERT INTO Slots (id, name, editroles) VALUES (300, 'Banner', 'MarketingEditor')");
		LocalICS.sql(ics, "INSERT INTO PubTarget (id, name) VALUES (5, 'Production')");
		// This row makes Page 101 a publish point of target 5, which is why aPlainPageOfTheSite
		// expects its delete to be refused.
		LocalICS.sql(ics, "INSERT INTO PublishPoints VALUES (5, 'Page', 101)");
		// The Review state allows only inspect and approve. Page 103 sits in that state and is
		// assigned to u2, which gives the placepage refusal and the editor's approve refusal.
		LocalICS.sql(ics, "INSERT INTO WorkflowState VALUES (2, 'Review', 'inspect,approve')");
		LocalICS.sql(ics, "INSERT INTO WorkflowObject VALUES ('Page', 103, 1, 7, 2)");
		LocalICS.sql(ics, "INSERT INTO WorkflowAssignment (id, assettype, assetid, pubid, stateid, userid, status) "
				+ "VALUES (1, 'Page', 103, 1, 2, 'u2', 0)");
	}

	@AfterAll
	static void reset() {
		// Clears the URL so that later contexts no longer open this class's database.
		Flow.reset();
	}

	/**
	 * A new context is made on each call, so each function is checked as a fresh request of that
	 * user.
	 */
	private static PermissionBean<Object> check(String user, AssetId asset, String function) throws Exception {
		return Flow.services(Flow.ics(user)).getAuthorizationService().hasAccess(asset, function);
	}

	private static void granted(String user, AssetId asset, String... functions) throws Exception {
		// The failure text is built eagerly, so check runs a second time on every pass only to
		// show the refusal messages.
		for (String f : functions)
			assertTrue(check(user, asset, f).isPermitted(), f + " " + asset + " " + check(user, asset, f).getMessages());
	}

	private static void refused(String message, String user, AssetId asset, String... functions) throws Exception {
		for (String f : functions) {
			PermissionBean<Object> p = check(user, asset, f);
			assertFalse(p.isPermitted(), f + " " + asset);
			// The message is matched with contains, so it must be one of the returned messages,
			// not necessarily the only one.
			assertTrue(p.getMessages().contains(message), f + " " + asset + " " + p.getMessages());
		}
	}

	@Test
	void aPlainPageOfTheSite() throws Exception {
		AuthorizationService editor = Flow.services(Flow.ics(Flow.EDITOR)).getAuthorizationService();
		assertTrue(editor.canEdit(P102).isPermitted());
		assertTrue(editor.canDelete(P102).isPermitted());
		granted(Flow.EDITOR, P102, "accesscheck", "approve", "checkout", "copy", "delete", "edit", "inspect", "placepage",
				"preview", "showstatus", "translate", "safe", "showreport", "authorize");
		// P102 has never been checked out and has no saved versions, so these two pairs are
		// refused under their own keys.
		refused("notCheckedOut", Flow.EDITOR, P102, "checkin", "undocheckout");
		refused("noVersions", Flow.EDITOR, P102, "showversion", "rollback");
		refused("PageAssetCannotBeShared", Flow.EDITOR, P102, "share");
		refused("cantDeleteAssetIsDefinedAsPublishPoint", Flow.EDITOR, P101, "delete");
	}

	@Test
	void pagesSavedAndCopiedThroughTheAssetService() throws Exception {
		ServicesManager services = Flow.services(Flow.ics(Flow.EDITOR));
		AssetData page = services.getAssetService().newAsset("Page", null, null);
		page.getAttributeData("name").setData("Fresh");
		// Publist names Main, the site (id 1) that the editor's context is logged in to.
		page.getAttributeData("Publist").setData(Arrays.asList("Main"));
		assertTrue(services.getAssetService().save(page, new SaveAssetsMessageCollector()).isSuccess());
		// The copy gets an id of its own, and both ids must pass the edit, delete and copy checks.
		AssetId copy = services.getAssetService().copy(page.getAssetId(), "Copy", new SaveAssetsMessageCollector())
				.getAssetData().getAssetId();
		AuthorizationService editor = services.getAuthorizationService();
		for (AssetId saved : Arrays.asList(page.getAssetId(), copy))
			assertTrue(editor.canEdit(saved).isPermitted() && editor.canDelete(saved).isPermitted()
					&& editor.canCopy(saved).isPermitted(), saved.toString());
	}

	@Test
	void assetsOutsideTheSiteOrVoided() throws Exception {
		refused("assetNotInUsersSite", Flow.EDITOR, ELSEWHERE, ALL);
		// Only functions that change or version the asset are listed, so the voided refusal is not
		// asserted for preview, inspect and similar functions.
		refused("cantEditVoidedAsset", Flow.EDITOR, VOIDED, "accesscheck", "approve", "checkin", "checkout", "copy",
				"delete", "edit", "share", "showversion", "undocheckout");
	}

	@Test
	void checkedOutAndCheckedIn() throws Exception {
		VersioningService author = Flow.services(Flow.ics(Flow.AUTHOR)).getVersioningService();
		AssetIdImpl page = new AssetIdImpl("Page", 106);
		// Page 106 is created inside the test, so the checkout does not touch pages that other
		// tests use.
		LocalICS.sql(Flow.ics(Flow.EDITOR), "INSERT INTO Page (id, name, status, updateddate) VALUES (106, 'Desk', 'PL', CURRENT_TIMESTAMP)");
		LocalICS.sql(Flow.ics(Flow.EDITOR), "INSERT INTO AssetPublication (assetid, assettype, pubid) VALUES (106, 'Page', 1)");
		// Once the author holds the checkout, the editor is refused every change, while the holder
		// may check in, undo, edit and delete but not check out again or approve.
		author.checkout(page, null);
		refused("cantEditCheckedOutAsset", Flow.EDITOR, page, "edit");
		refused("cantApproveCheckedOutAsset", Flow.EDITOR, page, "approve");
		refused("cantCheckoutCheckedOutAsset", Flow.EDITOR, page, "checkout");
		refused("cantCheckinCheckedOutAsset", Flow.EDITOR, page, "checkin");
		refused("cantUndoCheckoutCheckedOutAsset", Flow.EDITOR, page, "undocheckout");
		refused("cantDeleteCheckedOutAsset", Flow.EDITOR, page, "delete");
		granted(Flow.AUTHOR, page, "checkin", "undocheckout", "edit", "delete");
		refused("alreadyCheckedOut", Flow.AUTHOR, page, "checkout");
		refused("cantApproveCheckedOutByYou", Flow.AUTHOR, page, "approve");

		// After check-in the page has a version, so showversion and rollback are granted here,
		// unlike on P102.
		author.checkin(page, "done", false, null);
		granted(Flow.EDITOR, page, "showversion", "rollback", "checkout");
	}

	@Test
	void anAssetBeingPublishedCanBeViewedButNotChanged() throws Exception {
		ICS ics = Flow.ics(Flow.EDITOR);
		// Session 901 has status 1 on target 5 and holds ELEMENT.
		LocalICS.sql(ics, "INSERT INTO PubSession (id, targetid, status) VALUES (901, 5, 1)");
		LocalICS.sql(ics, "INSERT INTO PubSessionAssets VALUES (901, 'CSElement', 202)");
		try {
			granted(Flow.EDITOR, ELEMENT, "preview", "inspect", "showstatus");
			refused("dvin/UI/Error/EditNotAllowedErrCode12085", Flow.EDITOR, ELEMENT, "copy", "translate", "edit");
		} finally {
			// The status is set back to 0 even when an assertion fails, so this publishing session
			// does not carry over into other tests that use ELEMENT.
			LocalICS.sql(ics, "UPDATE PubSession SET status=0 WHERE id=901");
		}
	}

	@Test
	void sharingAndUntrackedTypes() throws Exception {
		// Template 201 is enabled in sites 1 and 2, so it can be shared. CSElement 202 is enabled
		// in site 1 only, so it has no site to share to.
		granted(Flow.EDITOR, TEMPLATE, "share");
		refused("NoSitesToShare", Flow.EDITOR, ELEMENT, "share");
		// Template is not in RevisionTracked, so the version functions are refused while approve
		// and edit still pass.
		refused("notTracked", Flow.EDITOR, TEMPLATE, "checkout", "checkin", "undocheckout", "showversion");
		granted(Flow.EDITOR, TEMPLATE, "approve", "edit");
	}

	@Test
	void workflowStateAndAssignment() throws Exception {
		// These refusals carry full sentences rather than message keys.
		refused("The function placepage is not allowed in the workflow state Review", Flow.EDITOR, P103, "placepage");
		refused("The asset is not assigned to you in its workflow", Flow.EDITOR, P103, "approve");
		granted(Flow.AUTHOR, P103, "approve", "inspect");
	}

	@Test
	void rolesOfTheUser() throws Exception {
		// setstate and showreport go to the MarketingEditor user and not the MarketingAuthor, and
		// showpromote goes the other way round.
		granted(Flow.EDITOR, P102, "setstate", "showreport");
		refused("ABTestNoRoleForSetState", Flow.AUTHOR, P102, "setstate");
		refused("ABTestNoRoleForShowReport", Flow.AUTHOR, P102, "showreport");
		granted(Flow.AUTHOR, P102, "showpromote");
		refused("ABTestNoRoleForShowPromote", Flow.EDITOR, P102, "showpromote");

		AuthorizationService editor = Flow.services(Flow.ics(Flow.EDITOR)).getAuthorizationService();
		AuthorizationService author = Flow.services(Flow.ics(Flow.AUTHOR)).getAuthorizationService();
		assertTrue(editor.canAccessSlot(SLOT, "edit").isPermitted());
		assertFalse(author.canAccessSlot(SLOT, "edit").isPermitted());
		// Copy is refused on the slot even for the editor, who may edit it.
		assertFalse(editor.canAccessSlot(SLOT, "copy").isPermitted());
		// A refused slot check still carries the slot as its asset.
		assertEquals(Arrays.asList(SLOT), Arrays.asList(author.canAccessSlot(SLOT, "edit").getAsset()));
	}
}
