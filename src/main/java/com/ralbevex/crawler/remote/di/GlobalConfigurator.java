/*
 * Holds the settings shared by every crawl: the base directory, the timeouts, the user agent, an
 * optional proxy, and the limits and schemes of the pooled HTTP connection manager. A
 * GlobalConfigurator.groovy script may subclass it and override the getters. createHttpParams
 * reads the limits through virtual calls, so those overrides reach the pool. Callers build the
 * params first and then pass them to createConnectionManager.
 */
package com.ralbevex.crawler.remote.di;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpHost;
import org.apache.http.auth.Credentials;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class GlobalConfigurator {
    protected Log log = LogFactory.getLog("oracle.wcsites.sitecapture.remote.di.GlobalConfigurator");

    protected final DateFormat df = new SimpleDateFormat("yyyy/MM/dd/yyyy-MM-dd_HH-mm-ss");
    private static final int DEFAULT_SSL_PORT = 443;
    private static final int DEFAULT_HTTP_PRT = 80;
    private final File base;

    public GlobalConfigurator(File base) {

        this.base = base;
    }

    public int getConnectionTimeout() {
        return 30000;
    }

    public int getSocketTimeout() {
        return 20000;
    }

    public String getUserAgent() {
        return "publish-crawler/1.0 (http://www.vendor.example)";
    }

    public HttpHost getProxyHost() {
        return null;
    }

    public Credentials getProxyCredentials() {
        return null;
    }

    protected ThreadSafeClientConnManager createConnectionManager(final HttpParams params) {

        final SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Only http and https are registered, with 80 and 443 as their default ports; no other
        // scheme has a socket factory here.
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), DEFAULT_HTTP_PRT));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), DEFAULT_SSL_PORT));

        final ThreadSafeClientConnManager connectionManager = new ThreadSafeClientConnManager(params, schemeRegistry);

        return connectionManager;
    }


    protected HttpParams createHttpParams() {
        final HttpParams params = new BasicHttpParams();

        ConnPerRouteBean connPerRouteBean = new ConnPerRouteBean();
        // The per-route and total limits are both 100, so a single host can take the whole pool.
        connPerRouteBean.setDefaultMaxPerRoute(getDefaultMaxPerRoute());

        ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRouteBean);
        ConnManagerParams.setMaxTotalConnections(params, getMaxTotalConnections());
        return params;
    }

    public int getMaxTotalConnections() {
        return 100;
    }

    public int getDefaultMaxPerRoute() {
        return 100;
    }

    /**
     * Root given at construction; BaseConfigurator builds its log and inventory paths under it.
     */
    public File getBase() {
        return base;
    }
}
