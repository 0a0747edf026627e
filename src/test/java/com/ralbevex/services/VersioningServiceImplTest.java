/*
 * Checks out, checks in and undoes check-outs of pages through the versioning service on the
 * versioning flow database, with one context for an editor and one for an author. The first test
 * follows page 101 from version 0 to 2, and the second shows each refusal returning null and
 * putting a message key for the asset in the collector passed in. Both tests share the database
 * set up once, which is why each uses its own page.
 */
package com.ralbevex.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ralbevex.services.beans.asset.VersionBean;
import com.ralbevex.services.beans.response.MessageCollectors.VersioningMessageCollector;
import com.zalralix.xcelerate.asset.AssetIdImpl;

/** Check-out, check-in and undo through the versioning service, on revisions kept by the stand-in. */
class VersioningServiceImplTest {

	@BeforeAll
	static void data() throws Exception {
		Flow.database("versioning");
	}

	@AfterAll
	static void reset() {
		Flow.reset();
	}

	@Test
	void checkOutListCheckInAndUndo() throws Exception {
		VersioningService editor = Flow.services(Flow.ics(Flow.EDITOR)).getVersioningService();
		AssetIdImpl page = new AssetIdImpl("Page", 101);
		assertTrue(editor.isTracked("Page"));
		// A tracked page that has never been checked in is at version 0.
		assertEquals(0, editor.getCurrentRevision(page).getVersion());

		VersionBean out = editor.checkout(page, new VersioningMessageCollector());
		assertTrue(out.isCheckedOut());
		assertEquals("editor", out.getCheckedOutBy().getName());
		assertTrue(editor.getCheckedoutAssets().contains(page));
		// The dated list gives each checked-out asset with the time it was taken.
		assertTrue(editor.getCheckedoutAssetsWithDates().stream().anyMatch(v -> v.getAsset().equals(page) && v.getCheckedOutDate() != null));

		// false releases the lock; check-in creates version 1 with the given comment.
		VersionBean in = editor.checkin(page, "first", false, new VersioningMessageCollector());
		assertFalse(in.isCheckedOut());
		assertEquals(1, in.getVersion());
		assertEquals("first", in.getComment());
		assertFalse(editor.getCheckedoutAssets().contains(page));

		editor.checkout(page, null);
		// true keeps the lock after creating version 2; undoing then releases it without a new
		// version, so version and comment stay those of that check-in.
		assertTrue(editor.checkin(page, "second", true, null).isCheckedOut(), "kept checked out");
		VersionBean undone = editor.undoCheckout(page, null);
		assertFalse(undone.isCheckedOut());
		assertEquals(2, undone.getVersion());
		assertEquals("second", undone.getComment());
	}

	@Test
	void refusals() throws Exception {
		VersioningService editor = Flow.services(Flow.ics(Flow.EDITOR)).getVersioningService();
		VersioningService author = Flow.services(Flow.ics(Flow.AUTHOR)).getVersioningService();
		AssetIdImpl page = new AssetIdImpl("Page", 102);
		VersioningMessageCollector messages = new VersioningMessageCollector();

		// Nothing is checked out yet, so check-in is refused.
		assertNull(editor.checkin(page, "none", false, messages));
		assertEquals("notCheckedOut", messages.getMessage(page));
		editor.checkout(page, null);
		// A fresh collector for each refusal, so getMessage reads only that call's key.
		messages = new VersioningMessageCollector();
		assertNull(author.checkout(page, messages), "already checked out by another user");
		assertEquals("alreadyCheckedOut", messages.getMessage(page));
		messages = new VersioningMessageCollector();
		assertNull(author.checkin(page, "mine", false, messages));
		assertEquals("cantCheckinCheckedOutAsset", messages.getMessage(page));
		// The author's undo is refused too, and the null collector is accepted.
		assertNull(author.undoCheckout(page, null));
		assertTrue(editor.getCurrentRevision(page).isCheckedOut(), "the lock stays with its holder");

		messages = new VersioningMessageCollector();
		assertFalse(editor.isTracked("Template"));
		// Template is not tracked, so check-out is refused and no revision exists.
		assertNull(editor.checkout(new AssetIdImpl("Template", 5), messages));
		assertEquals("notTracked", messages.getMessage(new AssetIdImpl("Template", 5)));
		assertNull(editor.getCurrentRevision(new AssetIdImpl("Template", 5)));
	}
}
