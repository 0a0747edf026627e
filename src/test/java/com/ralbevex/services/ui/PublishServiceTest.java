/*
 * Loads the "publish" Flow database and destination 5 once, then drives PublishService as the
 * editor. The main test approves Page 101 and queues it in a session called "Morning". That
 * session carries Pages 102 and 103 as dependencies. The test runs the batch, waits for the queue
 * to go idle and checks that the session finished with status 0 and a recorded publish date. The
 * other test has the author check out Page 102 so that approval is refused. It undoes the checkout
 * in finally, keeping the shared database usable.
 */
package com.ralbevex.services.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.services.Flow;
import com.ralbevex.services.VersioningService;
import com.ralbevex.services.ui.beans.UIApprovalBean;
import com.ralbevex.services.ui.beans.UIPublishSessionBean;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.publish.QueuedPubSession;

/**
 * Publishing to destination 5 of site 1 (see Flow.destination). The editor approves, queues and
 * has the queue processed.
 */
class PublishServiceTest {

	/**
	 * The three pages of the seeded data. P102 and P103 are the dependencies queued along with
	 * P101.
	 */
	private static final AssetId P101 = new AssetIdImpl("Page", 101), P102 = new AssetIdImpl("Page", 102),
			P103 = new AssetIdImpl("Page", 103);

	@BeforeAll
	static void data() throws Exception {
		Flow.database("publish");
		Flow.destination(Flow.ics(Flow.EDITOR));
	}

	@AfterAll
	static void reset() {
		Flow.reset();
	}

	@Test
	void approveQueueAndProcess() throws Exception {
		ICS ics = Flow.ics(Flow.EDITOR);
		PublishService publish = new PublishService(ics, 5);
		List<UIApprovalBean> approved = publish.approve(Collections.singletonList(P101));
		assertEquals(1, approved.size());
		assertTrue(approved.get(0).isSuccess());
		assertTrue(publish.areAllApproved(approved));
		assertEquals("Production", publish.getDestination().getName());

		QueuedPubSession queued = publish.createQueuedPubSession("Morning", Collections.singletonList(P101));
		// The session's asset map is keyed by the queued asset, and P101 maps to P102 then P103,
		// in that order.
		assertEquals(Arrays.asList(P102, P103), publish.getQueuedPubSession(queued.getId()).getAssets().get(P101));
		assertTrue(publish.isScheduledForPublish(P103));
		UIPublishSessionBean waiting = publish.getQueuedPubSessionsForCurrentUserAndSite().get(0);
		assertEquals(1, waiting.getAssetCount());
		// One asset was queued directly and two came with it as dependencies.
		assertEquals(2, waiting.getAssetDepsCount());
		assertTrue(waiting.isPending());
		assertEquals("Production", waiting.getTargetName());

		publish.startBatchProcess();
		// Polls at most 100 times, 100 ms apart, which is about 10 seconds. The loop ends early
		// once the queue is idle, and the assertion below fails if processing outlasted the wait.
		for (int i = 0; i < 100 && publish.isQueueBeingProcessed(); i++)
			Thread.sleep(100);
		assertFalse(publish.isQueueBeingProcessed());
		UIPublishSessionBean done = publish.getQueuedPubSessionsForCurrentUserAndSite().get(0);
		assertEquals(0, done.getStatusCode());
		assertNotNull(done.getCompletedDate());
		assertFalse(publish.isScheduledForPublish(P103));
		assertFalse(publish.isBeingPublished(P103));
		// After the batch, the approval service holds a last publish date for destination 5 even
		// for a dependency such as P103.
		assertNotNull(Flow.services(ics).getApprovalService().getLastPublishDate(5, P103));
	}

	@Test
	void refusedApprovalApprovesNothing() throws Exception {
		VersioningService author = Flow.services(Flow.ics(Flow.AUTHOR)).getVersioningService();
		author.checkout(P102, null);
		try {
			PublishService publish = new PublishService(Flow.ics(Flow.EDITOR), 5);
			List<UIApprovalBean> beans = publish.approve(Arrays.asList(P101, P102));
			// Only the refused P102 comes back, and the test expects nothing to be approved.
			assertEquals(1, beans.size(), "only the refused asset");
			assertFalse(beans.get(0).isSuccess());
			assertEquals("cantApproveCheckedOutAsset", beans.get(0).getDetail());
			assertFalse(publish.areAllApproved(beans));
		} finally {
			// Undoing in finally releases P102 even when an assertion fails.
			author.undoCheckout(P102, null);
		}
	}
}
