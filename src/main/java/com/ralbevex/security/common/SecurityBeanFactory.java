/*
 * Loads a Spring context for the security code and hands out beans from it by name. The context
 * comes from a classpath XML file or, when that file is absent, from the running web application.
 * SecurityBasis.getInstance calls loadConfiguration and then get, in that order.
 */
package com.ralbevex.security.common;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.web.context.ContextLoader;

/**
 * Class bean factory for loading Spring configuration.  This class tries to mimic
 * loading the Spring configuration similar to what happens within a Web application
 * or when a Spring container is used to load.  However a Java application can
 * do it significantly smaller.
 */
public class SecurityBeanFactory {

	/** Bean factory */
	private static ApplicationContext beanFactory = null;

	/** Logger */
	private static final Log logger = LogFactory.getLog("oracle.wcsites.security.context");

	/**
	 * Sets the current bean factory based on XMLFile locating.  NOTE that ensure this XML file
	 * is part of your classpath which means if you run it in shell mode, you may want to permuate
	 * the -classpath to point to where the security common JAR is located.  If the file is not
	 * found in the classpath the current web application context is used instead.
	 * @param contextXMLfile file name as a string found in classpath aka DefaultSecurityBasis.xml
	 */
	public static void loadConfiguration(String contextXMLfile) throws SecurityException {

		if (contextXMLfile != null) {
			// A file found on the classpath gets a new context, replacing any earlier one.
			// Otherwise the current web application context is used, and an exception from that
			// lookup is ignored so that the null check below reports the failure.
			if (null!=SecurityBeanFactory.class.getClassLoader().getResource(contextXMLfile)) {
				beanFactory = new ClassPathXmlApplicationContext(new String[] {contextXMLfile});
			}else {
				try {
					beanFactory = ContextLoader.getCurrentWebApplicationContext();
				}
				catch (Exception err) {

				}

			}
		}
		// A null file name skips loading, so only the context left by an earlier call is checked.
		if (null==beanFactory) {
			throw new SecurityException("Security configuration "+contextXMLfile+
			" couldn't be found");
		}
		// Every accepted context must define securityBasis, the bean that
		// SecurityBasis.getInstance reads next.
		if (!beanFactory.containsBean("securityBasis")) {
			throw new SecurityException("SecurityException configuration "+contextXMLfile
					+" does not contain securityBasis bean");
		}
		logger.info("SecurityConfiguration initialized from "+contextXMLfile);
	}

	/**
	 * Return the beanName bean by Type T which means cast better be correct
	 * or ClassCastException when used.  Add annotation
	 * @SuppressWarnings for casting since its syntactic sugar
	 * @param name name of bean in context
	 * @param <T> inferred type to cast
	 * @return loaded bean, null if no bean factory loaded
	 */
	@SuppressWarnings("unchecked")
	public static <T>T get(String name) {
		if (beanFactory==null) {
			return null;
		}
		return (T)beanFactory.getBean(name);
	}
}
