/*
 * Adapts the Commons Logging Log interface onto an ODL logger. Loading the class first points ODL
 * at a logging-config.xml under the directory named by the oracle.wcsites.sitecapture.config
 * system property, then starts ODL's logging configuration. Each instance looks up the ODL logger
 * for its name once. Every log call HTML-escapes and truncates its message, then forwards it at
 * the matching ODL level. The enabled checks query that same logger at the same level.
 */
package oracle.wcsites.logging.odl;

import java.io.File;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.core.ojdl.logging.ODLLogger;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.logging.Log;

public class SiteCaptureODLLogger implements Log {

	/**
	 * Loaded and instantiated by name in the static block, so this class compiles without a direct
	 * reference to it.
	 */
	private static final String	configClassName	= "oracle.core.ojdl.logging.LoggingConfiguration";

	/**
	 * String.valueOf turns a null message into "null". Escaping happens before truncation, so the
	 * 256-character limit counts escaped text. For example, "<b>" becomes "&lt;b&gt;", which is 9
	 * characters.
	 */
	private String encodeMessage(Object inputString) {
		String inputStringStr = String.valueOf(inputString); 
		String escapedInput = StringEscapeUtils.escapeHtml4(inputStringStr); /* Escaping it, removes any attempt of script injection */
		/* Keep only the first 256 characters */
		return (escapedInput.length()) > 256 ? escapedInput.substring(0,256) : escapedInput;
	}

	public SiteCaptureODLLogger(String name) {
		// name is assigned before getLogger, because getLogger looks the ODL logger up by this
		// name.
		this.name = name;
		logger = getLogger();
	}

	static {
		boolean odlLogger = true;
		if(odlLogger) {
			// With the config property "/conf", this becomes "/conf/logging-config.xml". It must
			// be set before the configuration class is instantiated below.
			System.setProperty("oracle.core.ojdl.logging.config.file",
					System.getProperty("oracle.wcsites.sitecapture.config") + File.separator + "logging-config.xml");
			try {
				// The instance is discarded; it is created only to run its constructor's setup.
				Class.forName(configClassName).newInstance();
			} catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
				System.err.println("********* FAILED TO INITIALIZE ODL LOGGER. PLEASE CHECK IF ODL JAR IS PRESENT IN CLASSPATH. *****" + e.getMessage());
				e.printStackTrace();
				// Rethrowing makes class initialization fail: the first use raises
				// ExceptionInInitializerError, and later uses raise NoClassDefFoundError.
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Filled in by the constructor. The log methods use the field directly, while the enabled
	 * checks go through getLogger.
	 */
	protected transient ODLLogger	logger	= null;

	protected String				name	= null;

	/**
	 * @see org.apache.commons.logging.Log#debug(java.lang.Object)
	 */
	public void debug(Object message) {
		// debug maps to FINE, and isDebugEnabled checks the same level.
		message=encodeMessage(message);
		logger.log(ODLLevel.FINE, String.valueOf(message));
	}

	/**
	 * @see org.apache.commons.logging.Log#debug(java.lang.Object,
	 *      java.lang.Throwable)
	 */
	public void debug(Object message, Throwable exception) {
		message=encodeMessage(message);
		logger.log(ODLLevel.FINE, String.valueOf(message), exception);
	}

	/**
	 * @see org.apache.commons.logging.Log#error(java.lang.Object)
	 */
	public void error(Object message) {
		message=encodeMessage(message);
		logger.log(ODLLevel.SEVERE, String.valueOf(message));
	}

	/**
	 * @see org.apache.commons.logging.Log#error(java.lang.Object,
	 *      java.lang.Throwable)
	 */
	public void error(Object message, Throwable exception) {
		message=encodeMessage(message);
		logger.log(ODLLevel.SEVERE, String.valueOf(message), exception);
	}

	/**
	 * @see org.apache.commons.logging.Log#fatal(java.lang.Object)
	 */
	public void fatal(Object message) {
		// fatal shares SEVERE with error, so isFatalEnabled and isErrorEnabled always return the
		// same value.
		message=encodeMessage(message);
		logger.log(ODLLevel.SEVERE, String.valueOf(message));
	}

	/**
	 * @see org.apache.commons.logging.Log#fatal(java.lang.Object,
	 *      java.lang.Throwable)
	 */
	public void fatal(Object message, Throwable exception) {
		message=encodeMessage(message);
		logger.log(ODLLevel.SEVERE, String.valueOf(message), exception);
	}

	/**
	 * Performs the lookup only while the field is null; after that, the cached logger is returned.
	 */
	public ODLLogger getLogger() {
		if (logger == null) {
			logger = ODLLogger.getODLLogger(name);
		}
		return logger;
	}

	/**
	 * @see org.apache.commons.logging.Log#info(java.lang.Object)
	 */
	public void info(Object message) {
		message=encodeMessage(message);
		logger.log(ODLLevel.INFO, String.valueOf(message));
	}

	/**
	 * @see org.apache.commons.logging.Log#info(java.lang.Object,
	 *      java.lang.Throwable)
	 */
	public void info(Object message, Throwable exception) {
		message=encodeMessage(message);
		logger.log(ODLLevel.INFO, String.valueOf(message), exception);
	}

	/**
	 * @see org.apache.commons.logging.Log#isDebugEnabled()
	 */
	public boolean isDebugEnabled() {
		return getLogger().isLoggable(ODLLevel.FINE);
	}

	/**
	 * @see org.apache.commons.logging.Log#isErrorEnabled()
	 */
	public boolean isErrorEnabled() {
		return getLogger().isLoggable(ODLLevel.SEVERE);
	}

	/**
	 * @see org.apache.commons.logging.Log#isFatalEnabled()
	 */
	public boolean isFatalEnabled() {
		return getLogger().isLoggable(ODLLevel.SEVERE);
	}

	/**
	 * @see org.apache.commons.logging.Log#isInfoEnabled()
	 */
	public boolean isInfoEnabled() {
		return getLogger().isLoggable(ODLLevel.INFO);
	}

	/**
	 * @see org.apache.commons.logging.Log#isTraceEnabled()
	 */
	public boolean isTraceEnabled() {
		// trace maps to FINEST, the finest of the levels used here.
		return getLogger().isLoggable(ODLLevel.FINEST);
	}

	/**
	 * @see org.apache.commons.logging.Log#isWarnEnabled()
	 */
	public boolean isWarnEnabled() {
		return getLogger().isLoggable(ODLLevel.WARNING);
	}

	/**
	 * @see org.apache.commons.logging.Log#trace(java.lang.Object)
	 */
	public void trace(Object message) {
		message=encodeMessage(message);
		logger.log(ODLLevel.FINEST, String.valueOf(message));
	}

	/**
	 * @see org.apache.commons.logging.Log#trace(java.lang.Object,
	 *      java.lang.Throwable)
	 */
	public void trace(Object message, Throwable exception) {
		message=encodeMessage(message);
		logger.log(ODLLevel.FINEST, String.valueOf(message), exception);
	}

	/**
	 * @see org.apache.commons.logging.Log#warn(java.lang.Object)
	 */
	public void warn(Object message) {
		message=encodeMessage(message);
		logger.log(ODLLevel.WARNING, String.valueOf(message));
	}

	/**
	 * @see org.apache.commons.logging.Log#warn(java.lang.Object,
	 *      java.lang.Throwable)
	 */
	public void warn(Object message, Throwable exception) {
		// warn maps to WARNING, matching isWarnEnabled.
		message=encodeMessage(message);
		logger.log(ODLLevel.WARNING, String.valueOf(message), exception);
	}
}
