/*
 * Stand-in for the platform security services' start-up for plain Java (the library is not here):
 * the credential store stand-in needs no start, so start only records the state.
 */
package oracle.security.jps;

public class JpsStartup {

	public enum RuntimeState {
		UNINITIALIZED, STARTED
	}

	private static RuntimeState state = RuntimeState.UNINITIALIZED;

	public RuntimeState getState() {
		return state;
	}

	public void start() throws JpsException {
		state = RuntimeState.STARTED;
	}
}
