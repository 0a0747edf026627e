/*
 * Stand-in for the host content server's session factory (the host is not here): one session per
 * page context, made on first request and bound to the calling thread as its current session.
 * Managers are made by the factories registered under their interface names.
 */
package com.ralbevex.system;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import COM.FutureTense.CS.LocalICS;
import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.data.ABTestAssetManager;
import com.ralbevex.assetapi.data.ABTestAssetManagerImpl;
import com.ralbevex.assetapi.data.AssetDataManager;
import com.ralbevex.assetapi.data.AssetDataManagerImpl;
import com.ralbevex.assetapi.def.AssetTypeDefManager;
import com.ralbevex.assetapi.def.AssetTypeDefManagerImpl;
import com.ralbevex.services.ServicesManager;
import com.ralbevex.services.ServicesManagerImpl;

public class SessionFactory {

	private static final Map<String, Function<ICS, Object>> MANAGERS = new ConcurrentHashMap<String, Function<ICS, Object>>();

	static {
		registerManager(ServicesManager.class.getName(), ServicesManagerImpl::new);
		registerManager(AssetDataManager.class.getName(), AssetDataManagerImpl::new);
		registerManager(AssetTypeDefManager.class.getName(), AssetTypeDefManagerImpl::new);
		registerManager(ABTestAssetManager.class.getName(), ABTestAssetManagerImpl::new);
	}

	private static final Map<ICS, Session> SESSIONS = new WeakHashMap<ICS, Session>();

	private static final ThreadLocal<Session> CURRENT = new ThreadLocal<Session>();

	/** Registers the factory of the manager handed out under that interface name. */
	public static void registerManager(String name, Function<ICS, Object> factory) {
		MANAGERS.put(name, factory);
	}

	public static Session getSession(ICS ics) {
		Session s;
		synchronized (SESSIONS) {
			s = SESSIONS.computeIfAbsent(ics, LocalSession::new);
		}
		CURRENT.set(s);
		return s;
	}

	/** The calling thread's current session; a new one when it has none. */
	public static Session getSession() {
		Session s = CURRENT.get();
		return s != null ? s : createSession(null, null);
	}

	/**
	 * A session over the page context of the thread's current session, or over a new one; the
	 * user name and password are not checked here.
	 */
	public static Session createSession(String username, String password) {
		Session current = CURRENT.get();
		return new LocalSession(current != null ? ((LocalSession) current).ics : new LocalICS());
	}

	private static final class LocalSession implements Session {

		private final ICS ics;
		private final Map<String, Object> managers = new HashMap<String, Object>();

		LocalSession(ICS ics) {
			this.ics = ics;
		}

		public synchronized Object getManager(String className) {
			Function<ICS, Object> factory = MANAGERS.get(className);
			return factory == null ? null : managers.computeIfAbsent(className, n -> factory.apply(ics));
		}
	}
}
