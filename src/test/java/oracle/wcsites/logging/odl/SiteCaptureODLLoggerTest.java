/*
 * commons-logging set to the ODL bridge: the messages of the application's loggers reach the file
 * that SiteCaptureODLHandlerFactory chooses for the handler of the settings folder's
 * logging-config.xml.
 */
package oracle.wcsites.logging.odl;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.logging.Handler;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SiteCaptureODLLoggerTest {

	@TempDir
	File config;

	@Test
	void commonsLoggingWritesThroughTheBridgeToTheFileTheFactoryChooses() throws Exception {
		// The configuration is copied into a temporary settings folder, and sites.log then places
		// the log file inside that same folder.
		FileUtils.copyFileToDirectory(new File("src/main/sitecapture/config/logging-config.xml"), config);
		File logFile = new File(config, "logs/sitecapture.log");
		// Only this property's earlier value is saved and restored. The other two are simply
		// cleared in the finally block.
		String before = System.getProperty("oracle.wcsites.sitecapture.config");
		System.setProperty("oracle.wcsites.sitecapture.config", config.getPath());
		System.setProperty("sites.log", logFile.getPath());
		System.setProperty("org.apache.commons.logging.Log", SiteCaptureODLLogger.class.getName());
		// Dropping the cached factories makes the next getLog honor the Log property set above.
		// The second release in finally lets later tests get their default logger again.
		LogFactory.releaseAll();
		try {
			Log log = LogFactory.getLog("oracle.wcsites.sitecapture.remote.Test");
			assertTrue(log instanceof SiteCaptureODLLogger, log.getClass().getName());
			log.info("captured <b>demo</b>");
			// Debug is expected to fall below the configured level, so this message must not reach
			// the file.
			log.debug("below the configured level");
		} finally {
			System.clearProperty("org.apache.commons.logging.Log");
			System.clearProperty("sites.log");
			if (before != null) {
				System.setProperty("oracle.wcsites.sitecapture.config", before);
			}
			LogFactory.releaseAll();
		}
		// the other tests log to the console again
		Logger configured = Logger.getLogger("oracle.wcsites.sitecapture");
		// The handlers added by the configuration stay on this logger after the release. Closing
		// them also flushes what they wrote before the file is read.
		for (Handler handler : configured.getHandlers()) {
			configured.removeHandler(handler);
			handler.close();
		}
		configured.setUseParentHandlers(true);
		String written = FileUtils.readFileToString(logFile, StandardCharsets.UTF_8);
		// In the file, the markup in the message is escaped, and the level and logger name appear
		// in brackets before it.
		assertTrue(written.contains("[INFO] [oracle.wcsites.sitecapture.remote.Test] captured &lt;b&gt;demo&lt;/b&gt;"), written);
		assertFalse(written.contains("below the configured level"));
	}
}
