/*
 * Spring configuration for the crawler web application. It reads the crawler data directory from
 * the oracle.wcsites.sitecapture.crawler system property and builds the virtual-host store,
 * archive service, thread pools, scheduler and shared HTTP connection manager from it. Global
 * settings come from an optional GlobalConfigurator.groovy script in a conf folder beside that
 * directory. The plain GlobalConfigurator is used when the script is absent or fails. The
 * connection manager takes its parameters from that configurator, and an idle-connection monitor
 * thread watches the manager until the context shuts it down.
 */
package com.ralbevex.crawler.remote.di;

import com.ralbevex.crawler.IdleConnectionMonitor;
import com.ralbevex.crawler.remote.ArchiveService;
import com.ralbevex.crawler.remote.dao.VirtualHostDao;
import com.ralbevex.crawler.remote.dao.disk.VirtualHostDaoImpl;
import com.ralbevex.crawler.remote.support.SimpleArchiveServiceImpl;
import com.ralbevex.crawler.util.FileBuilder;

import groovy.lang.GroovyClassLoader;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.concurrent.ConcurrentTaskScheduler;
import org.springframework.util.Assert;

@Configuration
public class CrawlerWebAppConfigurator {


    public CrawlerWebAppConfigurator() throws Exception {
    }

    @Bean(name = "virtualHostDao")
    public VirtualHostDao virtualHostDao() {

        // The property must be set before the context starts: Assert fails when it is missing, and
        // a path that is not an existing directory is rejected below.
        final String path = System.getProperty("oracle.wcsites.sitecapture.crawler");
        Assert.notNull(path);

        File dir = new File(path);
        if (!dir.isDirectory()) {
            throw new IllegalArgumentException("The directory with the crawler data can not be found: " + dir.getAbsolutePath());
        }
        return new VirtualHostDaoImpl(dir);
    }


    @Bean(name = "archiveService")
    public ArchiveService archiveService() {
        // Unlike virtualHostDao, this checks only that the property is present, not that the
        // directory exists.
        final String path = System.getProperty("oracle.wcsites.sitecapture.crawler");
        Assert.notNull(path);
        return new SimpleArchiveServiceImpl(new File(path));
    }


    /**
     * Unbounded cached pool; Spring calls shutdown when the context closes.
     */
    @Bean(destroyMethod = "shutdown")
    public ExecutorService executorService() {
        return Executors.newCachedThreadPool();
    }


    @Bean(destroyMethod = "shutdown")
    public ThreadSafeClientConnManager createConnectionManager() {
        // Inside a @Configuration class this call returns the single globalConfigurator bean, so
        // the params and the manager reflect any script overrides.
        GlobalConfigurator conf = globalConfigurator();

        final HttpParams params = conf.createHttpParams();

        final ThreadSafeClientConnManager connectionManager = conf.createConnectionManager(params);

        return connectionManager;
    }

    @Bean(destroyMethod = "shutdown")
    public IdleConnectionMonitor createIdleConnectionMonitorThread() {
        // This call yields the same manager bean, so the monitor watches the pool the crawler
        // uses. The thread is started here, before the bean is returned, and Spring's shutdown
        // call stops it.
        IdleConnectionMonitor idleConnectionMonitorThread = new IdleConnectionMonitor(createConnectionManager());
        new Thread(idleConnectionMonitorThread, "IdleConnectionMonitor").start();
        return idleConnectionMonitorThread;
    }

    @Bean(name = "scheduler")
    public TaskScheduler scheduler() {
        // The scheduler runs every task on one thread, so scheduled tasks never overlap.
        return new ConcurrentTaskScheduler(scheduledExecutorService());
    }

    @Bean(destroyMethod = "shutdown")
    public ScheduledExecutorService scheduledExecutorService() {
        return Executors.newScheduledThreadPool(1);
    }

    private <T> T loadObject(final File script, Class<T> base, Object... constructorArgs) throws Exception {

        ClassLoader parent = Thread.currentThread().getContextClassLoader();
        final GroovyClassLoader loader = new GroovyClassLoader(parent);

        // A missing script is not an error; returning null tells the caller to use its default.
        if (script.exists() && script.isFile()) {
            Class<T> groovyClass = (Class<T>) loader.parseClass(script);

            if (base.isAssignableFrom(groovyClass)) {


                if (constructorArgs == null || constructorArgs.length == 0) {
                    return groovyClass.newInstance();
                }
                // getConstructor matches exact parameter types, so for a File argument the script
                // class needs a public constructor declared with File itself. A null argument
                // fails at getClass.
                Class[] ac = new Class[constructorArgs.length];
                for (int i = 0; i < constructorArgs.length; i++) {
                    ac[i] = constructorArgs[i].getClass();

                }


                Constructor<? extends T> c = groovyClass.getConstructor(ac);
                return c.newInstance(constructorArgs);


            }

            // Reached when the script compiles to a class outside the expected hierarchy.
            throw new IllegalArgumentException(script + " is expected to extend " + base.getName() + ". Class is " + groovyClass.getName());
        }
        return null;

    }

    @Bean
    public GlobalConfigurator globalConfigurator() {

        final String path = System.getProperty("oracle.wcsites.sitecapture.crawler");
        Assert.notNull(path);

        final File fPath = new File(path);
        String parentPath = fPath.getParent();
        // With the property set to X/crawler, the script looked for is
        // X/conf/GlobalConfigurator.groovy.
        File script = FileBuilder.toFile(new File(parentPath), "conf", "GlobalConfigurator.groovy");

        File home = FileBuilder.toFile(fPath);


        GlobalConfigurator configurator = this.createGlobalConfigurator(script, home);
        return configurator;
    }

    public GlobalConfigurator createGlobalConfigurator(File script, File home) {
        Class<GlobalConfigurator> base = GlobalConfigurator.class;
        GlobalConfigurator configurator = null;
        try {
            configurator = loadObject(script, base, home);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (configurator == null) {
            configurator = new GlobalConfigurator(home);

        }
        return configurator;
    }


}
