/*
 * Stand-in for the ODL logging API's handler factory (the ODL library is not here): sets an
 * ODLHandler up from its properties, appending to the file of "path" (made with its folders) at
 * the level of "level".
 */
package oracle.core.ojdl.logging;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.Level;

public class ODLHandlerFactory {

	public Handler configure(ODLHandler handler, Properties properties) throws HandlerFactoryException {
		String path = properties.getProperty("path");
		try {
			if (path == null) {
				throw new IOException("no path for the log handler");
			}
			File file = new File(path);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			handler.setWriter(new FileWriter(file, true));
			handler.setLevel(Level.parse(properties.getProperty("level", "ALL")));
		} catch (IOException | IllegalArgumentException e) {
			throw new HandlerFactoryException(e);
		}
		return handler;
	}
}
