/*
 * Builds a crawl Executor from a BaseConfigurator. It creates shared HttpClient parameters and one
 * thread-safe connection pool, a crawler whose disk storage writes under base/name/www, a
 * Controller registered as a JMX MBean, and the reporter, report writer, mailer and optional
 * cleanup and command steps. injectDependencies must run before the Executor is called, and
 * shutdown afterwards saves the inventory, unregisters the MBean, closes the auditor and stops the
 * pool. Auditor, inventory, pool and MBean name are kept in fields because later factory methods
 * and shutdown read them. StaticCrawler may load a subclass from Injector.groovy to override the
 * protected factory methods.
 */
package com.ralbevex.crawler;

import com.ralbevex.crawler.impl.CrawlerDownloadHandlder;
import com.ralbevex.crawler.impl.DiskStorage;
import com.ralbevex.crawler.impl.NullAuditor;
import com.ralbevex.crawler.remote.ExternalCommandExecutor;
import com.ralbevex.crawler.remote.ReportMailer;
import com.ralbevex.crawler.remote.ReportWriter;
import com.ralbevex.crawler.remote.di.BaseConfigurator;
import com.ralbevex.crawler.url.ResourceURL;
import com.ralbevex.crawler.util.FileBuilder;

import java.lang.management.ManagementFactory;
import java.net.URI;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpHost;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class Injector {

	static final Log log = LogFactory
			.getLog("oracle.wcsites.sitecapture.Injector");

	private static final String UTF8 = "UTF-8";

	private static final int DEFAULT_SSL_PORT = 443;

	private static final int DEFAULT_HTTP_PRT = 80;

	/**
	 * The same value is used as the per-route limit and the pool's total limit, so a single host
	 * may take every connection.
	 */
	private static final int MAX_CONNECTIONS = 100;

	private final BaseConfigurator configurator;

	private final MBeanServer server = ManagementFactory
			.getPlatformMBeanServer();

	/**
	 * Started on its own thread in injectDependencies, and stopped only through shutdown.
	 */
	private IdleConnectionMonitor idleConnectionMonitorThread = null;

	private ThreadSafeClientConnManager connectionManager = null;

	private Auditor auditor;

	private ObjectName jmxBeanName;

	private Inventory inventory;

	/**
	 * @param configurator
	 */
	public Injector(BaseConfigurator configurator) {
		super();
		this.configurator = configurator;
	}

	/**
	 * Order matters here. The auditor and inventory are assigned first because createStorage reads
	 * them from fields. connectionManager must be set before createController because
	 * createHttpClient hands that field to DefaultHttpClient. A missing auditor is replaced by
	 * NullAuditor, so storage never receives null.
	 */
	public void injectDependencies(Executor executor) throws Exception {
		this.auditor = configurator.createAuditor();

		if (null == auditor) {

			this.auditor = new NullAuditor();
		}

		this.inventory = configurator.createInventory();

		final HttpParams params = createHttpParams();

		connectionManager = createConnectionManager(params);

		idleConnectionMonitorThread = new IdleConnectionMonitor(
				connectionManager);
		// The monitor watches the pool created just above.
		new Thread(idleConnectionMonitorThread, "IdleConnectionMonitor").start();

		// build the crawler we are going to use
		final CrawlerDownloadHandlder handler = new CrawlerDownloadHandlder();

		final FailureHandler failureHandler = configurator.createFailureHandler();

		// The same FailureHandler goes to the crawler's storage and to the Reporter, so failures
		// recorded while storing appear in the report.
		final Crawler crawler = createCrawler(failureHandler);

		// The controller is given the download handler, which delegates to this crawler, rather
		// than the crawler itself.
		handler.setDelegate(crawler);

		Controller controller = createController(params);
		controller.setDownLoadHandler(handler);

		executor.setController(controller);
		// The name has the form com.ralbevex.crawler:name="<name>_static"; quoting lets characters
		// such as ':' or ',' in the configuration name stay legal. registerMBean throws if a
		// controller with the same name is already registered on this server; the name is kept
		// for shutdown only once registered, so shutdown leaves that other controller alone.
		final ObjectName beanName = ObjectName
				.getInstance("com.ralbevex.crawler:name="
						+ ObjectName.quote(configurator.getName() + "_static"));
		server.registerMBean(controller, beanName);
		this.jmxBeanName = beanName;

		Reporter reporter = new Reporter(crawler, controller, failureHandler);

		executor.setReporter(reporter);

		final ReportMailer rm = createReportMailer();

		executor.setReportMailer(rm);

		final ReportWriter reportWriter = createReportWriter();
		executor.setReportWriter(reportWriter);
		
		// The cleaner works on the same base/name/www directory that createStorage uses as its
		// dump directory.
		if (configurator.isCleanEmptyDirs()) {
			executor.setDirectoryCleaner(new EmptyDirectoryCleaner(FileBuilder.toFile(configurator.getBase(),
					new String[] { configurator.getName(), "www" })));
		}

		if (configurator.getPostExecutionCommand() != null) {
			final ExternalCommandExecutor ecmd = new ExternalCommandExecutor();
			ecmd.setCommandLine(configurator.getPostExecutionCommand());
			executor.setPostExecutionCommand(ecmd);
		}

	}

	/**
	 * The pattern contains slashes, so the formatted start time produces nested year, month and
	 * day directories under base/name/logs, ending in a file named with the full timestamp plus
	 * "-links.txt" or "-report.txt". Both files format the same start time with the same pattern,
	 * so the two files of one run sit side by side under the same timestamp.
	 */
	protected ReportWriter createReportWriter() {
		final DateFormat df = new SimpleDateFormat(
				"yyyy/MM/dd/yyyy-MM-dd_HH-mm-ss");
		final ReportWriter reportWriter = new ReportWriter();
		reportWriter.setLinksFile(FileBuilder.toFile(configurator.getBase(),
				new String[] { configurator.getName(), "logs", df.format(configurator
						.getStartTime()) + "-links.txt" }));
		reportWriter.setReportFile(FileBuilder.toFile(configurator.getBase(),
				new String[] { configurator.getName(), "logs", df.format(configurator
						.getStartTime()) + "-report.txt" }));
		return reportWriter;
	}

	protected ReportMailer createReportMailer() {
		final ReportMailer rm = new ReportMailer();
		rm.setMailer(configurator.createMailer());
		rm.setName(configurator.getName());
		rm.setStartTime(configurator.getStartTime());
		return rm;
	}

	/**
	 * Every step checks for null, so this can run after injectDependencies failed part way. An
	 * exception while unregistering the MBean is only logged, so the auditor and pool are still
	 * closed.
	 */
	protected void shutdown() {
		if (inventory != null)
			inventory.save();
		try {
			if (server != null)
				server.unregisterMBean(jmxBeanName);
		} catch (Exception e1) {
			log.warn(e1.getMessage());
		}
		if (auditor != null)
			auditor.close();
		shutdownConnectionManager();
	}

	/**
	 * The monitor is stopped before the pool it watches is shut down.
	 */
	private void shutdownConnectionManager() {
		if (idleConnectionMonitorThread != null)
			idleConnectionMonitorThread.shutdown();
		if (connectionManager != null)
			connectionManager.shutdown();
	}

	/**
	 * Storage is built inside this call, so it uses the inventory and auditor fields assigned
	 * earlier in injectDependencies.
	 */
	protected Crawler createCrawler(FailureHandler failureHandler) {
		Crawler c = configurator.createCrawler();
		c.setLinkExtractor(configurator.createLinkExtractor());
		c.setStorage(createStorage(failureHandler));

		return c;
	}

	protected Storage createStorage(FailureHandler failureHandler) {
		DiskStorage s = new DiskStorage();
		s.setFilenameComposer(configurator.createFilenameComposer());
		s.setResourceRewriter(configurator.createResourceRewriter());
		s.setFailureHandler(failureHandler);
		s.setInventory(inventory);
		s.setAuditor(auditor);
		s.setDumpDir(FileBuilder.toFile(configurator.getBase(), new String[] { configurator
				.getName(), "www" }));
		return s;
	}

	/**
	 * The maximum failure rate is fixed at 1.0 and is not taken from the configuration. Each start
	 * URI is parsed with URI.create, which throws IllegalArgumentException on a malformed string,
	 * and is queued at depth 0.
	 */
	protected Controller createController(HttpParams params) {
		Controller controller = new Controller(configurator.getName());
		controller.setHttpclient(createHttpClient(params));
		controller.setMaxLinks(configurator.getMaxLinks());
		controller.setMaxFailureRate(1.0);
		controller.setMaxCrawlDepth(configurator.getMaxCrawlDepth());
		controller.setStartingNumberOfWorkers(configurator.getNumWorkers());
		for (String s : configurator.getStartUri()) {
			controller.addStartUrl(new ResourceURL(URI.create(s), 0));
		}
		return controller;
	}

	/**
	 * Every client built here shares the single connection pool. A configured retry handler
	 * replaces the client's default.
	 */
	protected DefaultHttpClient createHttpClient(HttpParams params) {
		final DefaultHttpClient httpclient = new DefaultHttpClient(
				connectionManager, params);

		final HttpHost proxy = configurator.getProxyHost();
		final Credentials proxyCredentials = configurator
				.getProxyCredentials();
		final HttpRequestRetryHandler retryHandler = configurator
				.getRetryHandler();

		if (null != retryHandler) {
			httpclient.setHttpRequestRetryHandler(retryHandler);
		}

		// Proxy credentials are registered only when a proxy is set. They are scoped to
		// the proxy's host and port, so only the proxy receives them.
		if (null != proxy) {
			httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
					proxy);
			if (null != proxyCredentials) {

				httpclient.getCredentialsProvider().setCredentials(
						new AuthScope(proxy.getHostName(), proxy.getPort()),
						proxyCredentials);
			}
		}
		return httpclient;
	}

	protected ThreadSafeClientConnManager createConnectionManager(
			HttpParams params) {
		// These ports apply when a URL names no port: 80 for http, 443 for https.
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), DEFAULT_HTTP_PRT));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), DEFAULT_SSL_PORT));
		ThreadSafeClientConnManager connectionManager = new ThreadSafeClientConnManager(
				params, schemeRegistry);
		return connectionManager;
	}

	/**
	 * HttpConnectionParams timeouts are in milliseconds, and the configurator's values are passed
	 * through unchanged.
	 */
	protected HttpParams createHttpParams() {
		final HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, UTF8);
		// no "Expect: 100-continue" handshake
		HttpProtocolParams.setUseExpectContinue(params, false);

		HttpConnectionParams.setConnectionTimeout(params, configurator
				.getConnectionTimeout());
		HttpConnectionParams.setSoTimeout(params, configurator
				.getSocketTimeout());
		HttpProtocolParams.setUserAgent(params, configurator.getUserAgent());
		// Redirects are not followed by the client.
		HttpClientParams.setRedirecting(params, false);
		// The per-route default and the total limit are both 100, so one crawled host can use the
		// whole pool across all workers.
		final ConnPerRouteBean connPerRouteBean = new ConnPerRouteBean();
		connPerRouteBean.setDefaultMaxPerRoute(MAX_CONNECTIONS);
		ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRouteBean);
		ConnManagerParams.setMaxTotalConnections(params, MAX_CONNECTIONS);
		return params;
	}
}
