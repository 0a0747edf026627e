/*
 * Stand-in for the platform security services' context factory (the library is not here).
 */
package oracle.security.jps;

public class JpsContextFactory {

	public static JpsContextFactory getContextFactory() throws JpsException {
		return new JpsContextFactory();
	}

	public JpsContext getContext() throws JpsException {
		return new JpsContext();
	}
}
