/*
 * Stand-in for the ODL logging API's levels (the ODL library is not here), on the
 * java.util.logging levels of the same names.
 */
package oracle.core.ojdl.logging;

import java.util.logging.Level;

public class ODLLevel extends Level {

	private static final long serialVersionUID = 1L;

	public static final ODLLevel SEVERE = new ODLLevel("SEVERE", Level.SEVERE.intValue());
	public static final ODLLevel WARNING = new ODLLevel("WARNING", Level.WARNING.intValue());
	public static final ODLLevel INFO = new ODLLevel("INFO", Level.INFO.intValue());
	public static final ODLLevel FINE = new ODLLevel("FINE", Level.FINE.intValue());
	public static final ODLLevel FINEST = new ODLLevel("FINEST", Level.FINEST.intValue());

	protected ODLLevel(String name, int value) {
		super(name, value);
	}
}
