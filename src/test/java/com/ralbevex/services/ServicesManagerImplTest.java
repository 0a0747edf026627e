/*
 * Checks that a page context's session hands out one services manager, tied to that context and to
 * every service it makes, and that authorization function names map to handlers owned by that
 * manager. The helper looks the manager up under the interface's class name, so both tests reach
 * the services the way hosted code does. The second test walks the public static fields of
 * Function by reflection, so any name constant declared there is checked without being listed in
 * the test.
 */
package com.ralbevex.services;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.jupiter.api.Test;

import COM.FutureTense.CS.Factory;
import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.services.authorization.AuthorizationHandler;
import com.ralbevex.services.authorization.Function;
import com.ralbevex.services.dao.DataAccessObject;
import com.ralbevex.system.SessionFactory;

/** The services as the hosted code obtains them: through the session of a page context. */
class ServicesManagerImplTest {

	/**
	 * Calls with the same context are expected to give back the same instance, as the first test
	 * asserts.
	 */
	private static ServicesManager manager(ICS ics) {
		return (ServicesManager) SessionFactory.getSession(ics).getManager(ServicesManager.class.getName());
	}

	/**
	 * Checks the link in both directions: the service points back at its manager, and its data
	 * access object points back at the service.
	 */
	private static void assertWired(Service service, DataAccessObject dao, ServicesManager manager) {
		assertSame(manager, service.getManager());
		assertSame(service, dao.getService());
	}

	@Test
	void sessionGivesEveryServiceWiredToItsDao() throws Exception {
		ICS ics = Factory.newCS();
		ServicesManager m = manager(ics);
		assertSame(m, manager(ics), "one manager per session");
		assertSame(ics, ((ServicesManagerImpl) m).getICS());

		assertWired(m.getAssetService(), ((AssetServiceImpl) m.getAssetService()).getAssetDao(), m);
		assertWired(m.getSiteService(), ((SiteServiceImpl) m.getSiteService()).getSiteDao(), m);
		assertWired(m.getTreeService(), ((TreeServiceImpl) m.getTreeService()).getTreeDao(), m);
		assertWired(m.getTemplateService(), ((TemplateServiceImpl) m.getTemplateService()).getTemplateDataDao(), m);
		assertWired(m.getVersioningService(), ((VersioningServiceImpl) m.getVersioningService()).getVersioningDao(), m);
		// These four services are checked only for their link to the manager, since no data access
		// object getter is used for them.
		for (Service s : new Service[] { m.getSearchService(), m.getApprovalService(), m.getAuthorizationService(),
				m.getWorkflowService() })
			assertSame(m, s.getManager());
		assertSame(m.getAssetService(), m.getAssetService(), "each service made once");
	}

	@Test
	void everyFunctionNameResolvesToItsHandler() throws Exception {
		ServicesManager m = manager(Factory.newCS());
		for (Field f : Function.class.getFields()) {
			// Instance fields are skipped because f.get(null) below reads only static fields.
			if (!Modifier.isStatic(f.getModifiers()))
				continue;
			// The cast relies on each static field of Function holding a String name.
			String name = (String) f.get(null);
			AuthorizationHandler<Object> h = m.getAuthorizationHandler(name);
			if (Function.authorize.equals(name)) {
				assertNull(h, "authorize has no handler; the service falls back to safe");
				continue;
			}
			assertNotNull(h, name);
			assertSame(m, h.getManager(), name);
			// The typed lookup with Object.class must return the very instance the name-only
			// lookup gave.
			assertSame(h, m.getAuthorizationHandler(Object.class, name));
		}
		// These three names are not read from Function's fields, so they are asserted on their
		// own.
		for (String abTest : new String[] { "setstate", "showpromote", "showreport" })
			assertNotNull(m.getAuthorizationHandler(abTest), abTest);
	}
}
