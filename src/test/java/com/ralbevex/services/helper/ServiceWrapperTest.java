/*
 * Each test builds a new ICS with Factory.newCS and wraps a lambda that receives that ICS. A clean
 * run returns the lambda's value and leaves errno at 0, even after the lambda set it to -16. The
 * error variables an element sets, or ERRORMSG_XLAT set beforehand, turn the run into a
 * ServiceException.
 */
package com.ralbevex.services.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import COM.FutureTense.CS.Factory;
import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.services.exception.ServiceException;

/** The wrapper's reading of the error variables that elements leave behind. */
class ServiceWrapperTest {

	@Test
	void cleanRunAnswersAndClearsErrno() throws Exception {
		ICS ics = Factory.newCS();
		assertEquals("done", new ServiceWrapper<String>(c -> {
			c.SetErrno(-16);
			return "done";
		}, ics).run());
		assertEquals(0, ics.GetErrno());
	}

	@Test
	void elementMessageBecomesTheServiceError() throws Exception {
		ICS ics = Factory.newCS();
		ServiceWrapper<String> w = new ServiceWrapper<String>(c -> {
			c.SetVar("ERRORMSG_MESSAGE", "<b>Approval</b> of &quot;Home&quot; failed");
			c.SetVar("ERRORMSG_ELEMENT", "OpenMarket/Xcelerate/Actions/ApproveAssets");
			return "done";
		}, ics);
		// "<b>Approval</b> of &quot;Home&quot; failed" becomes "Approval of Home failed": both the
		// tags and the &quot; entities are dropped, not turned into quote marks. The element name
		// stays readable from getErrorMessage.
		assertEquals("Approval of Home failed", assertThrows(ServiceException.class, w::run).getMessage());
		assertEquals("OpenMarket/Xcelerate/Actions/ApproveAssets", w.getErrorMessage().getErrorElementName());
	}

	@Test
	void translatedMessageWhenNoOther() throws Exception {
		ICS ics = Factory.newCS();
		ics.SetVar("ERRORMSG_XLAT", "Not allowed");
		assertEquals("Not allowed", assertThrows(ServiceException.class,
				new ServiceWrapper<String>(c -> "done", ics)::run).getMessage());
	}
}
