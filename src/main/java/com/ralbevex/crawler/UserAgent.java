/*
 * Fetches one resource with an HTTP GET through the given HttpClient and hands the response to
 * WebResource.load, which reads the body into memory. Non-200 statuses and apparent redirects are
 * only logged; socket, I/O and other errors are rethrown as RuntimeException, and the download
 * time is recorded on the resource whether or not the fetch succeeded.
 */
package com.ralbevex.crawler;

import com.ralbevex.crawler.url.URLCanonicalizer;

import java.io.IOException;
import java.net.SocketException;
import java.net.URI;

import javax.net.ssl.SSLContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

/**
 * Wraps the client communication so that we can call  download methods as if we were a browser.
 *
 */
public class UserAgent
{
    private static final Log log = LogFactory.getLog("oracle.wcsites.sitecapture.UserAgent");

    private final HttpClient httpclient;

    public UserAgent(HttpClient httpclient)
    {
        this.httpclient = httpclient;
    }

    /**
     * One context reused by every download call on this agent.
     */
    private final HttpContext localContext = new BasicHttpContext();

    /**
     * 104,857,600 bytes; WebResource checks it against both the declared content length and the
     * bytes actually read.
     */
    public static final int MAX_DOWNLOAD_SIZE = 100 * 1024 * 1024; // 100 MB

    public void download(WebResource resource)
    {

        final long t = System.currentTimeMillis();
        final URI url = resource.getURL().getURI();
        HttpGet get = null;
        try
        {
            try
            {
                get = new HttpGet(url);

                // Each https request registers a scheme on the client's shared registry for the
                // URL's port, or 443 when none is given, before the request runs.
                if (url.getScheme().equalsIgnoreCase("https"))
                {
                    // register an https scheme for the requested port, with host name verification
                    final SSLContext sslContext = SSLContext.getDefault();
                    final SSLSocketFactory sslSocketFactory =
                            new SSLSocketFactory(sslContext, SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
                    final Scheme scheme =
                            new Scheme(url.getScheme(), url.getPort() == -1 ? 443 : url.getPort(), sslSocketFactory);
                    httpclient.getConnectionManager().getSchemeRegistry().register(scheme);
                }

                final HttpResponse response = httpclient.execute(get, localContext);
                final int status = response.getStatusLine().getStatusCode();
                if (status != HttpStatus.SC_OK)
                {
                    log.warn("Failed: " + response.getStatusLine().toString() + ", while fetching " + url);
                }

                final HttpUriRequest currentReq =
                        (HttpUriRequest) localContext.getAttribute(ExecutionContext.HTTP_REQUEST);
                final HttpHost currentHost = (HttpHost) localContext.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
                final URI reqUri = currentReq.getURI();
                final URI uri = reqUri.isAbsolute() ? reqUri : URI.create(currentHost.toURI() + reqUri);
                // The warning fires only if the final request URI differs from the requested one even
                // after canonicalizing; the download still goes on.
                if (!uri.equals(url))
                {
                    if (!URLCanonicalizer.getCanonicalURL(uri).equals(url))
                    {
                        log.warn(url + " seems to be redirected to " + uri + ". Redirection is not supported.");
                    }
                }
                // load returns false only when the response has no entity; when it returns true
                // the body has already been read and its stream closed before the request is
                // aborted.
                final boolean handled = resource.load(response);
                if (handled)
                {
                    get.abort();
                }
            }
            catch (SocketException e)
            {
                throw new RuntimeException("Fatal socket error: " + e.getMessage() + " while dowloading " + url, e);
            }
            catch (IOException e)
            {
                throw new RuntimeException("Fatal io error: " + e.getMessage() + " while dowloading " + url, e);
            }
            catch (Exception e)
            {
                throw new RuntimeException(e.getMessage() + " while downloading " + resource.getURL().getURI(), e);
            }
            // the request completed, nothing left to abort
            get = null;
        }
        finally
        {
            // Set in finally so failed fetches also get an elapsed time instead of the initial -1.
            resource.setDownloadTime(System.currentTimeMillis() - t);
            try
            {
                if (get != null)
                {
                    get.abort();
                }
            }
            catch (Exception e)
            {
                log.error(e.getMessage() + " while fetching " + resource.getURL().getURI(), e);
            }
        }

    }

}
