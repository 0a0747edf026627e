package com.ralbevex.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import COM.FutureTense.CS.LocalICS;
import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.services.beans.asset.ApprovalBean;
import com.ralbevex.services.beans.entity.DestinationBean;
import com.ralbevex.services.exception.ServiceException;
import com.zalralix.xcelerate.asset.AssetIdImpl;

/**
 * Approval for the destinations of site 1: Page 101 needs 102 published with it, 102 needs 103;
 * the editor approves 101 with what it needs.
 */
class ApprovalServiceImplTest {

	private static final AssetId P101 = new AssetIdImpl("Page", 101), P102 = new AssetIdImpl("Page", 102),
			P103 = new AssetIdImpl("Page", 103);

	@BeforeAll
	static void data() throws Exception {
		Flow.database("approval");
		ICS ics = Flow.ics(Flow.EDITOR);
		LocalICS.sql(ics, "INSERT INTO DeliveryType VALUES (1, 'Mirror', 'Mirror to Server')");
		LocalICS.sql(ics, "INSERT INTO PubTarget (id, name, deliverytype) VALUES (5, 'Production', 1), (6, 'Live', 1), (7, 'Other', 1)");
		LocalICS.sql(ics, "INSERT INTO PubTargetPublication VALUES (5, 1), (6, 1)");
		LocalICS.sql(ics, "INSERT INTO PublishDependencies VALUES ('Page', 101, 'Page', 102), ('Page', 102, 'Page', 103)");
		LocalICS.sql(ics, "INSERT INTO PubSession (id, targetid, status, enddate) VALUES (900, 5, 0, TIMESTAMP '2024-03-04 05:06:07')");
		LocalICS.sql(ics, "INSERT INTO PubSessionAssets VALUES (900, 'Page', 101)");
	}

	@AfterAll
	static void reset() {
		Flow.reset();
	}

	@Test
	void destinations() throws Exception {
		ApprovalService approval = Flow.services(Flow.ics(Flow.EDITOR)).getApprovalService();
		List<DestinationBean> destinations = approval.getDestinations(1);
		assertEquals(Arrays.asList("Live", "Production"), Arrays.asList(destinations.get(0).getName(), destinations.get(1).getName()));
		assertEquals(DestinationBean.Type.DYNAMIC, destinations.get(1).getType());
		assertEquals("Production", approval.getDestination(5).getName());
		assertThrows(ServiceException.class, () -> approval.getDestination(8));
		assertThrows(ServiceException.class, () -> approval.approve(8, Collections.singletonList(P101), false),
				"the element refuses an unknown destination");
	}

	@Test
	void approveWithDependantsUnapproveAndState() throws Exception {
		ApprovalService approval = Flow.services(Flow.ics(Flow.EDITOR)).getApprovalService();
		approval.approve(5, Collections.singletonList(P101), true);
		for (AssetId a : Arrays.asList(P101, P102, P103))
			assertTrue(approval.getState(5, a).isApproved(), a.toString());
		assertNull(approval.getBlockingAssets(5, P101));
		assertFalse(approval.getState(6, P101).isApproved(), "approved for destination 5 only");

		approval.unapprove(5, P102);
		ApprovalBean state = approval.getState(5, P101);
		assertTrue(state.isApproved());
		assertEquals(Collections.singletonList(P102), state.getBlockingAssets());
		assertEquals("Held", state.getDetails());
		assertFalse(approval.getState(5, P102).isApproved());

		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-03-04 05:06:07"), approval.getLastPublishDate(5, P101));
		assertNull(approval.getLastPublishDate(5, P102));
	}

	@Test
	void dependantTheUserMayNotApproveStaysBlocking() throws Exception {
		VersioningService author = Flow.services(Flow.ics(Flow.AUTHOR)).getVersioningService();
		author.checkout(P103, null);
		try {
			ApprovalService approval = Flow.services(Flow.ics(Flow.EDITOR)).getApprovalService();
			approval.approve(6, Collections.singletonList(P102), true);
			assertTrue(approval.getState(6, P102).isApproved());
			assertFalse(approval.getState(6, P103).isApproved(), "checked out by another user");
			assertEquals(Collections.singletonList(P103), approval.getBlockingAssets(6, P102));
		} finally {
			author.undoCheckout(P103, null);
		}
	}
}
