/*
 * Starts one crawl for a named configuration whose scripts live under crawlerDir/config/app. The
 * constructor builds a GroovyClassLoader over that directory, its lib jars and its classes
 * directory. startCrawl first tries CrawlerConfigurator.groovy, running it under a LockFunction
 * through an Injector and Executor. It falls back to calling run on Crawler.groovy. The
 * one-argument constructor reads the crawler root from the key-value store entry
 * oracle.wcsites.sitecapture.crawler.
 */
package com.ralbevex.crawler;

import COM.FutureTense.Properties.KeyValueStoreProvider;

import com.ralbevex.crawler.remote.di.BaseConfigurator;
import com.ralbevex.crawler.remote.di.GlobalConfigurator;
import com.ralbevex.crawler.util.FileBuilder;

import groovy.lang.GroovyClassLoader;
import groovy.lang.GroovyObject;

import java.io.File;
import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.reflect.ConstructorUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StaticCrawler {

	private final static String CLASSES_DIR = "classes";

	private final static String APP_DIR = "app";

	public final static String CRAWLER_GROOVY = "Crawler.groovy";

	public final static String CRAWLER_CONFIGURATOR_GROOVY = "CrawlerConfigurator.groovy";

	public final static String INJECTOR_GROOVY = "Injector.groovy";

	private final Log log = LogFactory
			.getLog("oracle.wcsites.sitecapture.StaticCrawler");

	private GroovyClassLoader loader;

	private final File appDir;

	private final String config;

	private File crawlerDir;

	public StaticCrawler(String config) {
		this(
				config,
				KeyValueStoreProvider.getSimplifiedStore().getValue(
						"oracle.wcsites.sitecapture.crawler").toString());
	}

	public StaticCrawler(String config, String sCrawlerDir) {
		this.crawlerDir = new File(sCrawlerDir);
		this.appDir = FileBuilder.toFile(this.crawlerDir, new String[] { config, APP_DIR });
		this.config = config;

		// Wrapping the exception lets the constructors run without declaring
		// MalformedURLException.
		try {
			setupClassLoader();
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}


	public void startCrawl() throws Exception {
		try {

			// The two calls short-circuit, so Crawler.groovy is tried only when no configurator
			// script exists. If neither script exists, an error is logged but the method still
			// returns normally and logs that it finished.
			if (!hasRunWithConfigurator() && !hasRunFullScript()) {
				log
						.error("Can't find a configurator or exeucution script in "
								+ FileBuilder.toFile(crawlerDir, new String[] { config,
										APP_DIR }));
			}

		} catch (CannotLockException ce) {
			log.fatal("com.ralbevex.crawler : " + ce.getMessage() + "\n" + ce);
			log.error("The crawler from '" + config + "' "
					+ "did not start correctly. "
					+ "It could not retrieve a lock. "
					+ "Please check the log files.");
			throw new CannotLockException("Lock Error");
		} catch (Exception e) {
			log.fatal("com.ralbevex.crawler : " + e.getMessage() + "\n" + e);
			log.error("The crawler from '" + config + "' "
					+ "did not finish correctly. "
					+ "Please check the log files.");
			throw e;
		}

		log.info("Finished a crawler for '" + config + "' at " + new Date());

	}

	/**
	 * @throws MalformedURLException
	 * 
	 */
	@SuppressWarnings("unchecked")
	void setupClassLoader() throws MalformedURLException {

		// Using the context class loader as parent lets the scripts see the application's own
		// classes.
		final ClassLoader parent = Thread.currentThread()
				.getContextClassLoader();
		this.loader = new GroovyClassLoader(parent);
		this.loader.addURL(this.appDir.toURI().toURL());

		final File lib = FileBuilder.toFile(this.appDir, new String[] { "lib" });
		if (lib.isDirectory()) {
			// Only jar files directly inside lib are added, because the recursion flag is false.
			for (Object o : FileUtils.listFiles(lib,
					new String[] { "jar", }, false)) {
				if (o instanceof File) {
					File f = (File) o;
					loader.addURL(f.toURI().toURL());
				}
			}
		}
		final File classes = FileBuilder.toFile(appDir, new String[] { CLASSES_DIR });
		if (classes.isDirectory()) {
			loader.addURL(classes.toURI().toURL());
		}

		if (log.isDebugEnabled()) {
			for (URL u : loader.getURLs()) {
				log.debug("classpath uri: " + u.toString());
			}
		}
	}

	/**
	 * By default a script's class is constructed with a GlobalConfigurator for the crawler root.
	 */
	private <T> T loadObject(File script, Class<T> base) throws Exception {
		return loadObject(script, base, new GlobalConfigurator(crawlerDir));
	}

	/**
	 * Returns null when the script file is missing. The constructor is looked up by the exact
	 * runtime classes of the arguments first, then by any public constructor whose parameters
	 * accept them, so an Injector.groovy constructor may declare a supertype of the
	 * configurator's class. No match raises NoSuchMethodException.
	 */
	@SuppressWarnings("unchecked")
	private <T> T loadObject(File script, Class<T> base, Object... cinstrArgs)
			throws Exception {
		if (script.exists() && script.isFile()) {
			final Class<T> groovyClass = loader.parseClass(script);

			if (base.isAssignableFrom(groovyClass)) {

				if (cinstrArgs != null && cinstrArgs.length != 0) {
					Constructor<? extends T> ctor = null;
					final Class<?>[] argTypes = new Class[cinstrArgs.length];
					for (int i = 0; i < cinstrArgs.length; i++) {
						argTypes[i] = cinstrArgs[i].getClass();

					}
					ctor = ConstructorUtils.getMatchingAccessibleConstructor(groovyClass, argTypes);
					if (ctor == null) {
						throw new NoSuchMethodException(groovyClass.getName() + Arrays.toString(argTypes));
					}

					// build the groovy object
					return ctor.newInstance(cinstrArgs);

				} else {
					return groovyClass.newInstance();
				}

			} else {
				// A script whose class does not extend the expected base is an error, not a silent
				// skip.
				throw new IllegalArgumentException(script + " is expected to extend " + base.getName() + ". Class is " + groovyClass.getName());
			}
		}
		return null;
	}

	private boolean hasRunWithConfigurator() throws Exception {
		File script = FileBuilder.toFile(appDir,
				new String[] { StaticCrawler.CRAWLER_CONFIGURATOR_GROOVY });

		BaseConfigurator configurator = loadObject(script, BaseConfigurator.class);

		if (null != configurator) {
			// The configuration name overrides whatever the script set, so the lock, log and
			// output paths all use config.
			configurator.setName(config);

			// The whole injector lifecycle runs while the lock is held. The finally block shuts
			// the injector down even when the crawl throws.
			Callable<?> callable = new Callable<Object>() {

				@Override
				public Object call() throws Exception {

					Injector i = createInjector(configurator);

					// now execute
					try {

						final Executor executor = new Executor();
						i.injectDependencies(executor);
						executor.call();

					} finally {
						i.shutdown();
					}
					return null;
				}
			};
			// The lock file sits at base/name/logs/lock, next to the report files.
			LockFunction lock = new LockFunction(
					FileBuilder
							.toFile(configurator.getBase(),
									new String[] { configurator.getName(), "logs", "lock" }));
			lock.execute(callable);
			return true;
		}
		return false;

	}
	/**
	 * Falls back to the built-in Injector when Injector.groovy is absent or cannot be loaded; a
	 * load failure is only logged as a warning.
	 */
	protected Injector createInjector(BaseConfigurator configurator) {
		File script = FileBuilder.toFile(appDir, new String[] { StaticCrawler.INJECTOR_GROOVY });
		Injector i = null;
		try {
			i = loadObject(script, Injector.class, configurator);
		} catch (Exception e) {
			log.warn(e.getMessage() + " on instantiating from " + script);
		}
		if (null == i) {
			i = new Injector(configurator);
		}
		return i;
	}

	/**
	 * The script class is created through its no-argument constructor and its run method is
	 * invoked without arguments. No LockFunction is applied on this path.
	 */
	private boolean hasRunFullScript() throws Exception {
		final File script = FileBuilder.toFile(appDir,
				new String[] { CRAWLER_GROOVY });
		if (script.exists() && script.isFile()) {
			@SuppressWarnings("unchecked")
			final Class<GroovyObject> groovyClass = loader.parseClass(script);

			final GroovyObject groovyObject = groovyClass.newInstance();

			final Object[] args = {};
			groovyObject.invokeMethod("run", args);
			return true;
		}
		return false;

	}

}
