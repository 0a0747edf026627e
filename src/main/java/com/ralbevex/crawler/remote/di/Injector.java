/*
 * Assembles the crawl components for one configured site from a BaseConfigurator and hands them to
 * an Executor. injectDependencies builds them in an order where each create method reads fields
 * set by earlier steps, and registers the controller as a JMX MBean on the platform server.
 * shutdown undoes this: it stops storage if it implements LifeCycle, saves the inventory,
 * unregisters the MBean and closes the auditor. autoInject is a reflective alternative that
 * collects beans from public create methods and wires them through setters.
 */
package com.ralbevex.crawler.remote.di;

import com.ralbevex.crawler.Auditor;
import com.ralbevex.crawler.Controller;
import com.ralbevex.crawler.Crawler;
import com.ralbevex.crawler.EmptyDirectoryCleaner;
import com.ralbevex.crawler.FailureHandler;
import com.ralbevex.crawler.Inventory;
import com.ralbevex.crawler.Reporter;
import com.ralbevex.crawler.Storage;
import com.ralbevex.crawler.impl.CrawlerDownloadHandlder;
import com.ralbevex.crawler.impl.NullAuditor;
import com.ralbevex.crawler.remote.Executor;
import com.ralbevex.crawler.remote.ExternalCommandExecutor;
import com.ralbevex.crawler.remote.ReportMailer;
import com.ralbevex.crawler.remote.ReportWriter;
import com.ralbevex.crawler.remote.archive.ZipStorage;
import com.ralbevex.crawler.url.ResourceURL;
import com.ralbevex.crawler.util.FileBuilder;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.lang.annotation.Annotation;
import java.lang.management.ManagementFactory;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpHost;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class Injector {

    static final Log log = LogFactory.getLog("oracle.wcsites.sitecapture.remote.di.Injector");

    private static final String UTF8 = "UTF-8";

    private final BaseConfigurator configurator;

    /**
     * Shared by the whole JVM, so the MBean name registered by injectDependencies must be unique
     * across all Injector instances.
     */
    private final MBeanServer server = ManagementFactory.getPlatformMBeanServer();

    private Auditor auditor;

    private ObjectName jmxBeanName;

    private Inventory inventory;

    private FailureHandler failureHandler;

    private final ClientConnectionManager connectionManager;

    private HttpParams httpParams;

    private Crawler crawler;

    private Controller controller;

    private Reporter reporter;

    private ReportWriter reportWriter;

    private Storage storage;

    private Map<String, Object> objects = new HashMap<String, Object>();

    public Injector(BaseConfigurator configurator, ClientConnectionManager conMgr) {
        this.configurator = configurator;
        this.connectionManager = conMgr;
    }

    /**
     * Order matters here. auditor and failureHandler must be set before createCrawler, because
     * createStorage passes those fields to the storage. httpParams must exist before
     * createController, because createHttpClient reads it. Exceptions from the configurator, MBean
     * registration or URI parsing propagate and leave injection half done.
     */
    public void injectDependencies(Executor executor) throws Exception {

        auditor = configurator.createAuditor();
        // A null auditor becomes NullAuditor, so the storage and shutdown get a usable object.
        if (auditor == null) {
            auditor = new NullAuditor();
        }
        inventory = configurator.createInventory();

        httpParams = createHttpParams();

        // The handler is created before the crawler and gets the crawler as its delegate only
        // after createCrawler returns.
        CrawlerDownloadHandlder handler = new CrawlerDownloadHandlder();

        failureHandler = configurator.createFailureHandler();

        crawler = createCrawler();

        handler.setDelegate(crawler);

        controller = createController();
        controller.setDownLoadHandler(handler);
        executor.setController(controller);

        // ObjectName.quote escapes the site name so colons, commas or quotes in it cannot break
        // the object name; a second registration under the same name throws
        // InstanceAlreadyExistsException.
        ObjectName beanName = ObjectName.getInstance("com.ralbevex.crawler:name=" + ObjectName.quote(configurator.getName()));
        server.registerMBean(controller, beanName);
        jmxBeanName = beanName;

        reporter = new Reporter(crawler, controller, failureHandler);
        executor.setReporter(reporter);

        ReportMailer reportMailer = createReportMailer();
        executor.setReportMailer(reportMailer);

        reportWriter = createReportWriter();
        executor.setReportWriter(reportWriter);

        // The mirrored files live in base/name/www; an empty-directory cleaner is attached only
        // when the configurator enables it.
        File www = FileBuilder.toFile(configurator.getBase(), new String[] { configurator.getName(), "www" });
        if (configurator.isCleanEmptyDirs()) {
            executor.setDirectoryCleaner(new EmptyDirectoryCleaner(www));
        }

        if (configurator.getPostExecutionCommand() != null) {
            ExternalCommandExecutor cmd = new ExternalCommandExecutor();
            cmd.setCommandLine(configurator.getPostExecutionCommand());
            executor.setPostExecutionCommand(cmd);
        }

    }

    /**
     * Calls, with no arguments, each method from getClass().getMethods() whose name starts with
     * "create". That list holds public methods only, so the protected create methods here join in
     * only through public overrides. A non-null result is stored under the rest of the name with
     * its first letter lowercased, e.g. createReportWriter gives "reportWriter".
     */
    protected void autoInject() throws SecurityException, IllegalAccessException, IllegalArgumentException,
            InvocationTargetException, IntrospectionException {
        for (Method method : getClass().getMethods()) {
            Annotation[] annontations = method.getAnnotations();
            if (annontations != null) {
                for (Annotation a : annontations) {

                }
            }
            if (method.getName().startsWith("create")) {
                String name = StringUtils.uncapitalize(method.getName().substring("create".length()));
                String type = method.getReturnType().getSimpleName();
                Object result = method.invoke(this);
                if (result != null) {
                    // A later method with the same key replaces the earlier bean, and getMethods
                    // order is unspecified.
                    objects.put(name, result);
                }
            }
        }
        // In the second pass, each single-argument setter of each stored bean may receive a stored
        // object; HashMap iteration leaves the order of setter calls unspecified.
        for (Map.Entry<String, Object> entry : objects.entrySet()) {
            Object bean = entry.getValue();
            BeanInfo beanInfo = Introspector.getBeanInfo(bean.getClass());
            for (PropertyDescriptor descriptor : beanInfo.getPropertyDescriptors()) {
                Method writeMethod = descriptor.getWriteMethod();
                if (writeMethod != null) {
                    Class<?>[] types = writeMethod.getParameterTypes();
                    if (types != null && types.length == 1) {
                        Class<?> type = types[0];
                        // The key is the parameter type's simple name as spelled, and the
                        // assignability check stops a same-named object of another type from being
                        // passed.
                        Object value = objects.get(type.getSimpleName());
                        if (value != null && type.isAssignableFrom(value.getClass())) {
                            writeMethod.invoke(bean, value);
                        }
                    }
                }
            }
        }
    }

    /**
     * Both files sit under base/name/logs. The date pattern contains slashes, so the formatted
     * start time adds year, month and day directories before a timestamped name, giving
     * logs/YYYY/MM/DD/YYYY-MM-DD_HH-mm-ss-report.txt and the matching -links.txt.
     */
    protected ReportWriter createReportWriter() {
        final DateFormat df = new SimpleDateFormat("yyyy/MM/dd/yyyy-MM-dd_HH-mm-ss");
        ReportWriter reportWriter = new ReportWriter();
        reportWriter.setLinksFile(FileBuilder.toFile(configurator.getBase(), new String[] { configurator.getName(),
                "logs", df.format(configurator.getStartTime()) + "-links.txt" }));
        reportWriter.setReportFile(FileBuilder.toFile(configurator.getBase(), new String[] { configurator.getName(),
                "logs", df.format(configurator.getStartTime()) + "-report.txt" }));
        return reportWriter;
    }

    protected ReportMailer createReportMailer() {
        ReportMailer rm = new ReportMailer();
        rm.setMailer(configurator.createMailer());
        rm.setName(configurator.getName());
        rm.setStartTime(configurator.getStartTime());
        return rm;
    }

    /**
     * Failures in storage shutdown and MBean removal are logged as warnings with only their
     * message, so the later steps still run; exceptions from save or close propagate. Inventory
     * and auditor stay null if injectDependencies never reached them, and those steps are then
     * skipped.
     */
    public void shutdown() {
        if (storage instanceof LifeCycle) {
            try {
                ((LifeCycle) storage).shutdown();
            } catch (Exception e) {
                log.warn(e.getMessage());
            }
        }
        if (inventory != null) {
            inventory.save();
        }

        try {
            if (server != null) {
                server.unregisterMBean(jmxBeanName);
            }
        } catch (Exception e) {
            log.warn(e.getMessage());
        }
        if (auditor != null) {
            auditor.close();
        }

    }

    protected Crawler createCrawler() {
        Crawler crawler = configurator.createCrawler();
        crawler.setLinkExtractor(configurator.createLinkExtractor());
        crawler.setStorage(createStorage());
        return crawler;
    }

    /**
     * Uses the same date pattern as the report files, so one run's archive at
     * base/name/archive/...-site.zip and its logs share a timestamp. The storage is kept in a
     * field that shutdown reads, and it is started before being returned.
     */
    protected Storage createStorage() {
        final DateFormat df = new SimpleDateFormat("yyyy/MM/dd/yyyy-MM-dd_HH-mm-ss");
        File archiveFile = FileBuilder.toFile(configurator.getBase(), new String[] { configurator.getName(),
                "archive", df.format(configurator.getStartTime()) + "-site.zip" });
        ZipStorage storage = new ZipStorage(archiveFile);
        storage.setFilenameComposer(configurator.createFilenameComposer());
        storage.setFailureHandler(failureHandler);
        storage.setAuditor(auditor);
        storage.setResourceWriter(configurator.createResourceRewriter());
        storage.setStartUri(configurator.getStartUri());
        this.storage = storage;
        storage.start();
        return storage;
    }

    /**
     * Each configured start URI becomes a start URL at depth 0; URI.create throws
     * IllegalArgumentException on a malformed string, which stops injection. The failure-rate
     * limit is fixed at 1.0 rather than read from the configurator.
     */
    protected Controller createController() {
        Controller controller = new Controller(configurator.getName());
        controller.setHttpclient(createHttpClient());
        controller.setMaxLinks(configurator.getMaxLinks());
        controller.setMaxFailureRate(1.0d);
        controller.setMaxCrawlDepth(configurator.getMaxCrawlDepth());
        controller.setStartingNumberOfWorkers(configurator.getNumWorkers());
        for (String s : configurator.getStartUri()) {
            controller.addStartUrl(new ResourceURL(URI.create(s), 0));
        }
        return controller;
    }

    /**
     * All clients share the caller's connection manager and the httpParams field, so
     * createHttpParams must have run first. Proxy credentials are scoped to the proxy's host and
     * port only.
     */
    protected DefaultHttpClient createHttpClient() {
        DefaultHttpClient httpclient = new DefaultHttpClient(connectionManager, httpParams);

        HttpHost proxy = configurator.getProxyHost();
        Credentials proxyCredentials = configurator.getProxyCredentials();
        HttpRequestRetryHandler retryHandler = configurator.getRetryHandler();

        if (retryHandler != null) {
            httpclient.setHttpRequestRetryHandler(retryHandler);
        }
        if (proxy != null) {

            httpclient.getParams().setParameter(ConnRouteParams.DEFAULT_PROXY, proxy);
            if (proxyCredentials != null)
                httpclient.getCredentialsProvider().setCredentials(new AuthScope(proxy.getHostName(), proxy.getPort()), proxyCredentials);
        }

        return httpclient;
    }

    /**
     * Sets HTTP/1.1 with a UTF-8 content charset and no Expect: 100-continue handshake. Connect
     * and read timeouts, in milliseconds, and the user agent come from the configurator. Redirects
     * are off, so 3xx responses are returned to the caller instead of being followed.
     */
    protected HttpParams createHttpParams() {
        final HttpParams params = new BasicHttpParams();

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, UTF8);
        HttpProtocolParams.setUseExpectContinue(params, false);

        HttpConnectionParams.setConnectionTimeout(params, configurator.getConnectionTimeout());
        HttpConnectionParams.setSoTimeout(params, configurator.getSocketTimeout());

        HttpProtocolParams.setUserAgent(params, configurator.getUserAgent());
        HttpClientParams.setRedirecting(params, false);

        return params;
    }

}
