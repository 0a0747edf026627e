/*
 * Chooses the file that the ODL log handler writes to before handing configuration to the parent
 * ODL handler factory. configure reads the handler properties and, for the ODL-XML format or an
 * unset format, tries a chain of sources in a fixed order. Each source builds a path and writes it
 * into the shared properties under the path key through setLoggingFile. The chain stops at the
 * first source that succeeds. The parent factory then configures the handler from those same, now
 * updated, properties.
 */
package oracle.wcsites.logging.odl;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Handler;

import oracle.core.ojdl.logging.HandlerFactoryException;
import oracle.core.ojdl.logging.ODLHandler;
import oracle.core.ojdl.logging.ODLHandlerFactory;

import org.apache.commons.lang3.StringUtils;

public class SiteCaptureODLHandlerFactory extends ODLHandlerFactory {

	/**
	 * Compared ignoring case, so "odl-xml" also matches; an unset format is treated the same way.
	 */
	private final static String		ODL_XML	= "ODL-XML";
	private final static String		PATH	= "path";
	

	@Override
	public Handler configure(ODLHandler handler, Properties properties) throws HandlerFactoryException{
		
		// Appended to the server or temp directories only; a configured path or a sites.log value
		// is used exactly as given.
		String logFileNm = "sitecapture.log";
		String inputPath = (String) properties.get(PATH);
		String inputFormat = (String) properties.get("format");

		try {
			// Any other format skips path resolution, and the parent receives the properties
			// unchanged.
			if (inputFormat == null || inputFormat.equalsIgnoreCase(ODL_XML)) {
				// The log file path is taken from the first source that is set, in this order:
				// 1. the configured path,
				// 2. the sites.log system property,
				// 3. catalina.base for a tomcat server,
				// 4. DOMAIN_HOME and weblogic.Name for a weblogic server,
				// 5. java.io.tmpdir
				if (!fileName(inputPath, properties) && !commandLineParam(properties)
						&& !tomcatServer(logFileNm, properties) && !weblogicServer(logFileNm, properties) && !tmpDir(logFileNm, properties)) {
					return super.configure(handler, properties);
				}
			} else {
				return super.configure(handler, properties);
			}
		} catch(IOException ioex) {
			// The parent contract only allows HandlerFactoryException, so IOException is wrapped
			// with its cause kept.
			throw new HandlerFactoryException(ioex);
		}
		// Reached after one of the sources has written the chosen file into properties, so the
		// parent sees that path.
		return super.configure(handler, properties);
	}

	private boolean fileName(String fileName, Properties properties) throws IOException {
		// Null, empty or whitespace-only paths fall through to the next source.
		if (StringUtils.isNotBlank(fileName)) {
			setLoggingFile(fileName, properties);
			return true;
		}
		return false;
	}

	private boolean commandLineParam(Properties properties) throws IOException {
		String sitesLog = System.getProperty("sites.log");
		if(StringUtils.isNotBlank(sitesLog)) {
			setLoggingFile(sitesLog, properties);
			return true;
		}
		return false;
	}

	private boolean tomcatServer(String logFileNm, Properties properties) throws IOException {
		String catalinaBase = System.getProperty("catalina.base");
		if (StringUtils.isNotBlank(catalinaBase)) {
			// The separator is added only when missing, so "/opt/tomcat" and "/opt/tomcat/" both
			// give "/opt/tomcat/logs/sitecapture.log".
			if(!catalinaBase.endsWith(File.separator))
				catalinaBase += File.separator;
			String tomcatLog = catalinaBase + "logs" + File.separator + logFileNm;
			setLoggingFile(tomcatLog, properties);
			return true;
		}
		return false;
	}

	private boolean weblogicServer(String logFileNm, Properties properties) throws IOException {
		String domainDir = System.getenv("DOMAIN_HOME");
		String weblogicName = System.getProperty("weblogic.Name");
		if (StringUtils.isNotBlank(domainDir) && StringUtils.isNotBlank(weblogicName)) {
			if(!domainDir.endsWith(File.separator))
					domainDir += File.separator;
			// For example, DOMAIN_HOME "/u01/dom" and weblogic.Name "site1" give
			// "/u01/dom/servers/site1/logs/sitecapture.log".
			if(!weblogicName.endsWith(File.separator))
					weblogicName += File.separator;
			String weblogicLog = domainDir + "servers" + File.separator + weblogicName +
				"logs" + File.separator + logFileNm;
			setLoggingFile(weblogicLog, properties);
			return true;
		}
		return false;
	}

	private boolean tmpDir(String logFileNm, Properties properties) throws IOException {
		String tmpDir = System.getProperty("java.io.tmpdir");
		if(!tmpDir.endsWith(File.separator))
				tmpDir += File.separator;
		String tmpLog = tmpDir + logFileNm;
		setLoggingFile(tmpLog, properties);
		return true;
	}

	private void setLoggingFile(String fileName, Properties properties ) throws IOException {
		// Overwrites any earlier path value; the parent configure reads this key afterwards.
		properties.put(PATH, fileName);
		System.out.println("ODL@  WebCenter Sites SiteCapture log file is: " + fileName);
	}
}
