package com.ralbevex.ui.util;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import COM.FutureTense.CS.LocalICS;

/** Page contexts of the UI helper tests, over an H2 database of each test class's own. */
public final class UiTestSupport {

	private static String previousUrl;

	/** Points the stand-in at the in-memory database of that name until {@link #close()}. */
	public static void open(String database) {
		previousUrl = System.getProperty(LocalICS.DB_URL);
		System.setProperty(LocalICS.DB_URL, "jdbc:h2:mem:" + database + ";DB_CLOSE_DELAY=-1");
	}

	public static void close() {
		if (previousUrl == null)
			System.clearProperty(LocalICS.DB_URL);
		else
			System.setProperty(LocalICS.DB_URL, previousUrl);
	}

	/** A page context of a request of the HTTP session of that id (none when null), in time zone UTC. */
	public static LocalICS ics(String sessionId) {
		Map<String, Object> answers = new HashMap<String, Object>();
		HttpSession session = sessionId == null ? null : (HttpSession) Proxy.newProxyInstance(
				UiTestSupport.class.getClassLoader(), new Class<?>[] { HttpSession.class },
				(p, m, a) -> "getId".equals(m.getName()) ? sessionId : null);
		answers.put("getSession", session);
		answers.put("getParameterMap", Collections.emptyMap());
		answers.put("getScheme", "http");
		answers.put("getServerName", "127.0.0.1");
		answers.put("getServerPort", 8080);
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(UiTestSupport.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> answers.get(m.getName()));
		LocalICS ics = new LocalICS(() -> request);
		ics.SetSSVar("time.zone", "UTC");
		return ics;
	}

	/** A page context of that user (a row of SystemUsers) logged in to site 1. */
	public static LocalICS login(String sessionId, String userId, String userName) {
		LocalICS ics = ics(sessionId);
		LocalICS.sql(ics, "MERGE INTO SystemUsers (id, username, displayname) KEY(id) VALUES (?, ?, ?)", userId,
				userName, userName);
		ics.SetSSVar("currentUser", userId);
		ics.SetSSVar("username", userName);
		ics.SetSSVar("pubid", "1");
		return ics;
	}
}
