/*
 * Opens the "uibeans" database through UiTestSupport and merges in the Page type, three en_US
 * strings and an enabled publish event. It then builds UI row beans directly from hand-filled
 * entity beans. Each test joins several getters into one string, so a single assertEquals checks a
 * row's fields together. MERGE with KEY makes the setup repeatable on a database that already
 * holds these rows.
 */
package com.ralbevex.services.ui.beans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import COM.FutureTense.CS.LocalICS;

import com.ralbevex.services.beans.asset.PermissionBean;
import com.ralbevex.services.beans.asset.TypeBean;
import com.ralbevex.services.beans.asset.VersionBean;
import com.ralbevex.services.beans.asset.authorization.DeleteAuthorizationBean;
import com.ralbevex.services.beans.asset.authorization.VersioningAuthorizationBean;
import com.ralbevex.services.beans.asset.basic.PageBean;
import com.ralbevex.services.beans.asset.basic.template.TemplateBean;
import com.ralbevex.services.beans.entity.AssignmentBean;
import com.ralbevex.services.beans.entity.StartMenuBean;
import com.ralbevex.services.beans.entity.UserBean;
import com.ralbevex.services.beans.entity.WorkflowBean;
import com.ralbevex.ui.util.UiTestSupport;
import com.zalralix.xcelerate.asset.AssetIdImpl;

/** The display rows the host's pages build, with their texts from the stand-in's localized strings. */
class UIBeansTest {

	/**
	 * The asset that every permission and version bean here refers to.
	 */
	private static final AssetIdImpl PAGE = new AssetIdImpl("Page", 41);

	@BeforeAll
	static void open() {
		UiTestSupport.open("uibeans");
		LocalICS ics = UiTestSupport.ics(null);
		LocalICS.sql(ics, "MERGE INTO AssetType (assettype, description) KEY(assettype) VALUES ('Page', 'Page')");
		// Braced names are placeholders. With two references, NReferences gives "2 references".
		// For version 3, LockMessageLocked gives "version 3 held by you", with 'you' substituted
		// when the user holds the lock.
		LocalICS.sql(ics, "MERGE INTO LocaleStrings (strkey, locale, text) KEY(strkey, locale) VALUES "
				+ "('NReferences', 'en_US', '{numberOfReferencingAssets} references'), ('You', 'en_US', 'you'), "
				+ "('LockMessageLocked', 'en_US', 'version {version} held by {lockedBy}')");
		// Only destination 42 has an event row, so destination 43 in the destination test has no
		// schedule.
		LocalICS.sql(ics, "MERGE INTO SystemEvents (eventname, enabled, time) KEY(eventname) VALUES "
				+ "('PublishEvent_42', 'true', '0:30:*/*/*/*')");
	}

	@AfterAll
	static void close() {
		UiTestSupport.close();
	}

	/**
	 * Builds a permission on PAGE. A message is added only when non-null, so passing null leaves
	 * the permission with no message.
	 */
	private static <T> PermissionBean<T> permission(boolean permitted, T entity, String message) {
		PermissionBean<T> p = new PermissionBean<T>();
		p.setAsset(PAGE);
		p.setPermitted(permitted);
		p.setEntity(entity);
		if (message != null)
			p.addMessage(message);
		return p;
	}

	@Test
	void deleteAndReferenceRowsFollowThePermission() {
		LocalICS ics = UiTestSupport.ics(null);
		DeleteAuthorizationBean referenced = new DeleteAuthorizationBean();
		referenced.getReferences().add(new AssetIdImpl("Page", 1));
		referenced.getReferences().add(new AssetIdImpl("Page", 2));
		UIDeleteBean delete = new UIDeleteBean(ics, "Home", "Page", permission(true, referenced, null));
		// A permitted delete of an asset with two references gives action type 1, the detail "2
		// references" from NReferences and the action text ViewReferences.
		assertEquals("1 2 references ViewReferences", delete.getActiontype() + " " + delete.getDetail() + " "
				+ delete.getActiontext());
		// Once marked successful, the detail switches to AssetDeleted and the row is not a forward
		// link.
		delete.setSuccess(true);
		assertEquals("AssetDeleted false", delete.getDetail() + " " + delete.isFwlink());
		UIDeleteBean refused = new UIDeleteBean(ics, "Home", "Page", permission(false, null, "checked out"));
		// A refused delete gives action type 3 and shows the permission's message as its detail.
		assertEquals("3 checked out", refused.getActiontype() + " " + refused.getDetail());

		UIReferenceBean reference = new UIReferenceBean(ics, "Home", "Page",
				permission(false, (VersioningAuthorizationBean) null, "not yours"));
		// A refused reference row keeps action type 1, unlike a refused delete, and still shows
		// the message.
		assertEquals("1 not yours", reference.getActiontype() + " " + reference.getDetail());
	}

	@Test
	void versionRowAndLockStatusOfAnAssetCheckedOutByTheUser() {
		// Logs in as user 7, named editor, on site S1. Because the revision's checkedOutBy also
		// has id 7, the lock holder is shown as "you".
		LocalICS ics = UiTestSupport.login("S1", "7", "editor");
		UserBean editor = new UserBean();
		editor.setId("7");
		editor.setName("editor");
		VersionBean revision = new VersionBean();
		revision.setAsset(PAGE);
		revision.setVersion(3);
		revision.setCheckedOutBy(editor);
		// 50 hours ago is 50 / 24 ≈ 2.08 days, shown as 2 days checked out.
		revision.setCheckedOutDate(new Date(System.currentTimeMillis() - 50 * 3600_000L));
		UIVersionBean version = new UIVersionBean(ics, "Home", "Page", revision);
		assertEquals("true you 2 version 3 held by you", version.isLocked() + " " + version.getLockedBy() + " "
				+ version.getDaysCheckedOut() + " " + version.getDetail());

		UIAssetMetadataBean metadata = new UIAssetMetadataBean(ics, PAGE);
		metadata.setLockStatus(revision);
		// The metadata row is tracked and takes version number 3 from the revision.
		assertEquals("true 3", metadata.isTracked() + " " + metadata.getLockStatus().getVersionnum());
		revision.setAsset(new AssetIdImpl("Page", 99));
		// A revision of another asset, Page 99, is rejected with IllegalArgumentException instead
		// of being applied.
		assertThrows(IllegalArgumentException.class, () -> metadata.setLockStatus(revision));
	}

	@Test
	void assignmentRowCountsDaysToItsDueDate() {
		LocalICS ics = UiTestSupport.ics(null);
		AssignmentBean assignment = new AssignmentBean();
		assignment.setAsset(PAGE);
		assignment.setAssigner(new UserBean());
		assignment.setComment("Review it");
		// 73 hours ahead is 73 / 24 ≈ 3.04 days, shown as 3 due days.
		assignment.setDueDate(new Date(System.currentTimeMillis() + 73 * 3600_000L));
		assertEquals("3 Review it", new UIAssignmentBean(ics, "Home", null, "Page", assignment).getDueDays() + " "
				+ assignment.getComment());
		// A due date one hour past gives the key PastDue instead of a negative count.
		assignment.setDueDate(new Date(System.currentTimeMillis() - 3600_000L));
		assertEquals("PastDue", new UIAssignmentBean(ics, "Home", null, "Page", assignment).getDueDays());
	}

	@Test
	void destinationRowReadsItsPublishEvent() {
		LocalICS ics = UiTestSupport.ics(null);
		UIDestinationBean scheduled = new UIDestinationBean(ics, "Live", "Mirror", 42);
		// populatePublishEventDetails has to run before the schedule getters. It reads the
		// SystemEvents row for destination 42.
		scheduled.populatePublishEventDetails();
		assertEquals("0:30:*/*/*/* publishEventScheduledForDestination", scheduled.getPublishSchedule() + " "
				+ scheduled.getPublishEventState());
		UIDestinationBean none = new UIDestinationBean(ics, "Staging", "Mirror", 43);
		none.populatePublishEventDetails();
		// Destination 43 has no event row, so both fields fall back to the keys NoSchedule and
		// noexistingpublishevent.
		assertEquals("NoSchedule noexistingpublishevent", none.getPublishSchedule() + " " + none.getPublishEventState());
	}

	@Test
	void accessRightsStartMenuAndAssetBeansKeepWhatTheyAreGiven() {
		PermissionBean<Object> slot = permission(true, null, null);
		slot.setAsset(new AssetIdImpl("Slots", 5));
		// An access rights row is typed "slot" for an asset of type Slots, and "asset" when given
		// a plain asset id.
		assertEquals("slot", new UIAccessRightsBean(null, slot).getType());
		assertEquals("asset", new UIAccessRightsBean(null, PAGE).getType());

		StartMenuBean item = new StartMenuBean();
		item.setName("New page");
		item.setType(StartMenuBean.Type.CONTENT_FORM);
		item.setAssetType(new TypeBean("Page", "Home"));
		WorkflowBean workflow = new WorkflowBean();
		workflow.setProcessId(12);
		workflow.setStepId(3L);
		workflow.setAction(WorkflowBean.Action.ASK);
		item.setWorkflow(workflow);
		UIStartMenuBean menu = new UIStartMenuBean(item);
		// The CONTENT_FORM type shows as doctype "form", and the TypeBean's second value "Home"
		// becomes the subtype. Action ASK, step 3 and process 12 pass through unchanged.
		assertEquals("New page form Page Home ASK 3 12", menu.getDescription() + " " + menu.getDoctype() + " "
				+ menu.getAssettype() + " " + menu.getSubtype() + " " + menu.getSteptype() + " " + menu.getStepid() + " "
				+ menu.getWorkflowid());

		PageBean page = new PageBean();
		page.setType(new TypeBean("Page"));
		TemplateBean template = new TemplateBean();
		template.setType(new TypeBean("Template"));
		assertEquals("Page Template", page.getType().getType() + " " + template.getType().getType());
		assertTrue(new UIPermissionBean(null, slot).isPermitted());
	}
}
