/*
 * Tests two helpers: the dashboard ordering its configured components by the positions a user
 * saved, and the check for whether a web-application file exists. Both run against dynamic proxies
 * of servlet interfaces, built by fake so that each answers one method from its first argument.
 */
package com.ralbevex.ui.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.configuration2.XMLConfiguration;
import org.apache.commons.configuration2.beanutils.ConfigurationDynaBean;
import org.apache.commons.configuration2.io.FileHandler;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The dashboard's components and the check for files of the web application. */
class DashBoardUtilTest {

	/** A fake whose one method answers from its first argument. */
	private static <T> T fake(Class<T> type, String method, Function<Object, Object> answer) {
		// Every other method returns null. For a method with a primitive return type, that null
		// makes the proxy throw NullPointerException.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(p, m, a) -> m.getName().equals(method) ? answer.apply(a[0]) : null));
	}

	private static List<Map<String, String>> components(String positions) throws Exception {
		XMLConfiguration config = new XMLConfiguration();
		// The component definitions come from the shipped /ui/dashboard.xml on the classpath.
		new FileHandler(config).load(DashBoardUtil.class.getResourceAsStream("/ui/dashboard.xml"));
		// Only the persistedPositions parameter has a value. A null positions string means no
		// saved layout.
		return DashBoardUtil.getPersistedComponentList(fake(HttpServletRequest.class, "getParameter",
				name -> "persistedPositions".equals(name) ? positions : null),
				new ConfigurationDynaBean(config));
	}

	private static String ids(List<Map<String, String>> components) {
		StringBuilder b = new StringBuilder();
		for (Map<String, String> c : components)
			b.append(c.get("id")).append('@').append(c.get("column")).append(' ');
		return b.toString().trim();
	}

	@Test
	void savedPositionsOrderAndPlaceTheConfiguredComponents() throws Exception {
		// Without saved positions the configured layout holds: assignments and checkedout in
		// column 1, bookmarks in column 2.
		assertEquals("assignments@1 checkedout@1 bookmarks@2", ids(components(null)));
		assertEquals("Bookmarks", components(null).get(2).get("name"));
		// Labels match component ids regardless of case, as ASSIGNMENTS shows, and the components
		// come out in saved order. A value of "0" gives column 1 and "1" gives column 2.
		// checkedout, which has no saved entry, is left out.
		assertEquals("bookmarks@1 assignments@2", ids(components(
				"[{\"label\":\"bookmarks\",\"value\":\"0\"},{\"label\":\"ASSIGNMENTS\",\"value\":\"1\"}]")));
		// An entry without a label makes the saved positions unusable, so the configured layout is
		// returned instead.
		assertEquals("assignments@1 checkedout@1 bookmarks@2", ids(components("[{\"value\":\"0\"}]")), "unreadable positions");
	}

	@Test
	void fileCheckFindsFilesOfTheWebApplication(@TempDir Path webapp) throws Exception {
		Files.writeString(webapp.resolve("present.js"), "x");
		// getRealPath maps each URL to a path inside the temporary directory.
		ServletContext context = fake(ServletContext.class, "getRealPath",
				url -> webapp + File.separator + url);
		assertEquals(true, FileCheckUtil.exists(context, "present.js"));
		assertEquals(false, FileCheckUtil.exists(context, "absent.js"));
		Files.writeString(webapp.resolve("absent.js"), "x");
		// A file reported as absent is checked again on the next call, so an earlier negative
		// answer is not kept.
		assertEquals(true, FileCheckUtil.exists(context, "absent.js"), "a file missing before is looked for again");
	}
}
