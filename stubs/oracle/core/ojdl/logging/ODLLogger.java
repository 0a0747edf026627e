/*
 * Stand-in for the ODL logging API's logger (the ODL library is not here): a java.util.logging
 * Logger in the LogManager's tree, so the handlers that LoggingConfiguration puts on a logger
 * receive the records of the loggers below it.
 */
package oracle.core.ojdl.logging;

import java.util.logging.LogManager;
import java.util.logging.Logger;

public class ODLLogger extends Logger {

	protected ODLLogger(String name) {
		super(name, null);
	}

	public static synchronized ODLLogger getODLLogger(String name) {
		LogManager manager = LogManager.getLogManager();
		Logger existing = manager.getLogger(name);
		if (existing instanceof ODLLogger) {
			return (ODLLogger) existing;
		}
		ODLLogger logger = new ODLLogger(name);
		if (existing != null) {
			// a plain logger of that name came first: hand the records on to it
			logger.setParent(existing);
		} else {
			manager.addLogger(logger);
		}
		return logger;
	}
}
