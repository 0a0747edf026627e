/*
 * Stand-in for the ODL logging API's configuration (the ODL library is not here). Creating it
 * reads the file named by the system property oracle.core.ojdl.logging.config.file, if it exists:
 *   <logging_configuration>
 *     <log_handlers><log_handler name=".." class="<ODLHandlerFactory subclass>">
 *       <property name="path" value=".."/>...</log_handler></log_handlers>
 *     <loggers><logger name=".." level=".." useParentHandlers="false">
 *       <handler name=".."/></logger></loggers>
 *   </logging_configuration>
 * Each handler is set up by its factory class; each logger gets its level and handlers. A file
 * that cannot be read or set up throws.
 */
package oracle.core.ojdl.logging;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LoggingConfiguration {

	/** the configured loggers, held so that they keep their handlers (LogManager holds them weakly) */
	private static final List<Logger> CONFIGURED = new CopyOnWriteArrayList<Logger>();

	public LoggingConfiguration() {
		String name = System.getProperty("oracle.core.ojdl.logging.config.file");
		if (name != null && new File(name).isFile()) {
			try {
				configure(new File(name));
			} catch (Exception e) {
				throw new IllegalStateException("Logging configuration " + name + " failed", e);
			}
		}
	}

	private void configure(File file) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document doc = factory.newDocumentBuilder().parse(file);
		Map<String, Handler> handlers = new HashMap<String, Handler>();
		NodeList list = doc.getElementsByTagName("log_handler");
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			Properties properties = new Properties();
			NodeList props = e.getElementsByTagName("property");
			for (int j = 0; j < props.getLength(); j++) {
				Element prop = (Element) props.item(j);
				properties.setProperty(prop.getAttribute("name"), prop.getAttribute("value"));
			}
			if (e.hasAttribute("level")) {
				properties.setProperty("level", e.getAttribute("level"));
			}
			String factoryClass = e.hasAttribute("class") ? e.getAttribute("class") : ODLHandlerFactory.class.getName();
			ODLHandlerFactory handlerFactory = (ODLHandlerFactory) Class.forName(factoryClass).getDeclaredConstructor().newInstance();
			handlers.put(e.getAttribute("name"), handlerFactory.configure(new ODLHandler(), properties));
		}
		list = doc.getElementsByTagName("logger");
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			Logger logger = Logger.getLogger(e.getAttribute("name"));
			CONFIGURED.add(logger);
			if (e.hasAttribute("level")) {
				logger.setLevel(Level.parse(e.getAttribute("level")));
			}
			logger.setUseParentHandlers(!"false".equals(e.getAttribute("useParentHandlers")));
			NodeList refs = e.getElementsByTagName("handler");
			for (int j = 0; j < refs.getLength(); j++) {
				Handler handler = handlers.get(((Element) refs.item(j)).getAttribute("name"));
				if (handler != null) {
					logger.addHandler(handler);
				}
			}
		}
	}
}
