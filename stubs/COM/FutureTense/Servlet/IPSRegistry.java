/*
 * Stand-in for the host content server's registry of the request being served (the host is not
 * here): the IPS of the current thread's request, which the host's part sets and clears.
 */
package COM.FutureTense.Servlet;

import COM.FutureTense.Interfaces.IPS;

public class IPSRegistry {

	private static final IPSRegistry INSTANCE = new IPSRegistry();

	private final ThreadLocal<IPS> current = new ThreadLocal<IPS>();

	public static IPSRegistry getInstance() {
		return INSTANCE;
	}

	/** The current request's IPS, or null outside a request. */
	public IPS get() {
		return current.get();
	}

	/** Sets (or, with null, clears) the current request's IPS. */
	public void set(IPS ips) {
		current.set(ips);
	}
}
