/*
 * Builds a stoppable crawl job from Groovy scripts in an app folder. CrawlerConfigurator.groovy
 * supplies the per-crawl BaseConfigurator, and an optional Injector.groovy wires the executor,
 * with the built-in Injector as the fallback. The constructor sets the script engine's classpath
 * once, from the app folder, its lib jars and its classes folder. setDelegate must be called
 * before configureStoppable. setName and setClientConnectionManager must be called before the
 * returned job runs, since both are read only inside run.
 */
package com.ralbevex.crawler.remote.di;

import com.ralbevex.crawler.CrawlReport;
import com.ralbevex.crawler.remote.Executor;
import com.ralbevex.crawler.remote.ExecutorStoppable;
import com.ralbevex.crawler.util.FileBuilder;

import groovy.util.GroovyScriptEngine;

import java.io.File;
import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.reflect.ConstructorUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.conn.ClientConnectionManager;

public class GroovyStoppableFactory {
	/**
	 * Common logging facility.
	 */
	static final Log log;

	static {
		log = LogFactory.getLog("oracle.wcsites.sitecapture.remote.di.GroovyStoppableFactory");
	}

	public static final String CLASSES_DIR = "classes";

	public static final String APP_DIR = "app";

	public static final String CRAWLER_DIR = "crawler";

	public static final String CRAWLER_CONFIGURATOR_GROOVY = "CrawlerConfigurator.groovy";

	public static final String INJECTOR_GROOVY = "Injector.groovy";

	private GroovyScriptEngine loader;

	private final File appDir;

	private ClientConnectionManager clientConnectionManager;

	private GlobalConfigurator delegate;

	private String name;

	public GroovyStoppableFactory(final File dir) {

		this.appDir = FileBuilder.toFile(dir, APP_DIR);
		try {
			this.setupClassLoader();
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}

	}

	void setupClassLoader() throws MalformedURLException {
		final ClassLoader parent = Thread.currentThread()
				.getContextClassLoader();
		final List<URL> roots = new LinkedList<URL>();

		// Use the whole dir as a class-root.
		roots.add(appDir.toURI().toURL());

		// Add the lib/*.jar.
		final File lib = FileBuilder.toFile(appDir, "lib");
		if (lib.isDirectory()) {
			// Only .jar files directly inside lib are added; the false flag stops subfolders from
			// being scanned.
			for (Object o : FileUtils.listFiles(lib, new String[] { "jar" }, false)) {
				if (o instanceof File) {
					File f = (File) o;
					roots.add(f.toURI().toURL());
				}
			}

		}

		// Use the classes dir if it exists
		final File classes = FileBuilder.toFile(appDir, CLASSES_DIR);
		if (classes.isDirectory()) {
			roots.add(classes.toURI().toURL());
		}

		loader = new GroovyScriptEngine(roots.toArray(new URL[roots.size()]),
				parent);
		if (log.isDebugEnabled()) {
			for (URL u : roots) {
				log.debug("classpath uri: " + u.toString());

			}
		}
	}

	@SuppressWarnings("unchecked")
	private <T> T loadObject(final File script, Class<T> base,
			Object... constructorArgs) throws Exception {

		if (!script.exists() || !script.isFile() || !script.canRead()) {
			return null;
		}
		// The existence check uses the file in the app folder, but the class is resolved by its
		// bare file name through the engine's roots rather than by this path.
		final Class<T> groovyClass = (Class<T>) loader.loadScriptByName(script
				.getName());
		if (!base.isAssignableFrom(groovyClass)) {
			throw new IllegalArgumentException(script + " is expected to extend "
					+ base.getName() + ". Class is " + groovyClass.getName());
		}
		// dump out those constructors in Log.debug.
		for (Constructor<?> con : groovyClass.getConstructors()) {
			log.debug(con.toString());
		}

		if (constructorArgs == null || constructorArgs.length == 0) {
			return groovyClass.newInstance();
		}
		// Constructor lookup prefers the exact runtime classes of the arguments, then any public
		// constructor whose parameter types accept them. A null argument fails at getClass.
		Class[] ac = new Class[constructorArgs.length];
		for (int i = 0; i < constructorArgs.length; i++) {
			ac[i] = constructorArgs[i].getClass();

		}

		Constructor<? extends T> c = ConstructorUtils.getMatchingAccessibleConstructor(groovyClass, ac);
		if (c == null) {
			throw new NoSuchMethodException(groovyClass.getName() + Arrays.toString(ac));
		}
		return c.newInstance(constructorArgs);
	}

	public ExecutorStoppable configureStoppable() throws Exception {

		final File script = FileBuilder.toFile(appDir,
				CRAWLER_CONFIGURATOR_GROOVY);

		// The delegate is the only constructor argument, so it must be set beforehand.
		final BaseConfigurator configurator = loadObject(script,
				BaseConfigurator.class, delegate);

		if (configurator == null) {
			throw new RuntimeException("configurator can't be loaded.");
		}

		final Executor executor = new Executor();

		String u = "";

		// Joins the start URIs with "@": {"a","b","c"} gives "a@b@c", a single URI stays as it is,
		// and an empty array gives "".
		for (int count = 0; count < configurator.getStartUri().length; count++) {
			u = u + configurator.getStartUri()[count];
			if (count < configurator.getStartUri().length - 1) {
				u = u + "@";
			}
		}

		return new ExecutorStoppable(executor, configurator.getStartTime(), u) {

			@Override
			public CrawlReport run() throws Exception {
				// The name is applied at run time rather than at configure time; it drives the
				// audit and inventory paths.
				configurator.setName(GroovyStoppableFactory.this.name);
				Injector i = GroovyStoppableFactory.this.createInjector(configurator);
				try {
					i.injectDependencies(executor);
					CrawlReport report = executor.run();
					return report;
				} finally {
					// Runs even when injection or the crawl throws, so the injector's resources
					// are released every time.
					i.shutdown();
				}
			}
		};
	}

	protected Injector createInjector(BaseConfigurator configurator) {
		final File script = FileBuilder.toFile(appDir, INJECTOR_GROOVY);

		Injector i = null;

		try {
			// A script Injector gets only the configurator; the client connection manager is
			// passed only to the built-in fallback.
			i = loadObject(script, Injector.class, configurator);
		} catch (Exception e) {
			// Failures are logged as warnings and fall through to the default Injector instead of
			// aborting the crawl.
			log.warn(e.getMessage() + " on instantiating from " + script);
		}

		if (i == null) {
			i = new Injector(configurator, clientConnectionManager);
		}
		return i;
	}

	public ClientConnectionManager getClientConnectionManager() {
		return clientConnectionManager;
	}

	public void setClientConnectionManager(
			ClientConnectionManager clientConnectionManager) {
		this.clientConnectionManager = clientConnectionManager;
	}

	public GlobalConfigurator getDelegate() {
		return delegate;
	}

	public void setDelegate(GlobalConfigurator delegate) {
		this.delegate = delegate;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
