/*
 * Supplies per-crawl settings and factory methods for the crawler's collaborators. Connection and
 * socket timeouts, user agent, proxy and base directory come from a shared GlobalConfigurator;
 * everything else is a fixed default that a script subclass can override. Subclasses must provide
 * the start URIs and the link extractor. The start time is fixed when the object is built, and
 * together with the name it decides where the audit log and inventory go, so setName must be
 * called before createAuditor or createInventory.
 */
package com.ralbevex.crawler.remote.di;

import com.ralbevex.crawler.Auditor;
import com.ralbevex.crawler.Crawler;
import com.ralbevex.crawler.FailureHandler;
import com.ralbevex.crawler.FilenameComposer;
import com.ralbevex.crawler.Inventory;
import com.ralbevex.crawler.LinkExtractor;
import com.ralbevex.crawler.Mailer;
import com.ralbevex.crawler.ResourceRewriter;
import com.ralbevex.crawler.impl.DefaultFailureHandler;
import com.ralbevex.crawler.impl.DefaultFilenameComposer;
import com.ralbevex.crawler.impl.FileAuditor;
import com.ralbevex.crawler.impl.FileInventory;
import com.ralbevex.crawler.impl.NullMailer;
import com.ralbevex.crawler.impl.NullResourceRewriter;
import com.ralbevex.crawler.util.FileBuilder;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpHost;
import org.apache.http.auth.Credentials;
import org.apache.http.client.HttpRequestRetryHandler;

public abstract class BaseConfigurator {
    protected Log log = LogFactory.getLog("oracle.wcsites.sitecapture.remote.di.BaseConfigurator");

    /**
     * The slashes in the pattern mean the formatted start time adds year, month and day levels
     * before the timestamped file name when it is used in a path.
     */
    protected final DateFormat df = new SimpleDateFormat("yyyy/MM/dd/yyyy-MM-dd_HH-mm-ss");

    public File getBase() {
        return this.delegate.getBase();
    }

    /**
     * Captured once at construction, so every audit file this instance makes carries the same
     * time.
     */
    private final Date now = new Date();

    public Date getStartTime() {
        // Returns a copy so that callers cannot change the shared start time.
        return (Date) now.clone();
    }

    protected final GlobalConfigurator delegate;

    public BaseConfigurator(final GlobalConfigurator delegate) {
        this.delegate = delegate;
    }

    public String getPostExecutionCommand() {
        return null;
    }

    public int getConnectionTimeout() {
        return this.delegate.getConnectionTimeout();
    }

    public int getSocketTimeout() {
        return this.delegate.getSocketTimeout();
    }

    public int getMaxLinks() {
        return -1;
    }

    public int getMaxCrawlDepth() {
        return -1;
    }

    public int getNumWorkers() {
        return 4;
    }

    public String getUserAgent() {
        return this.delegate.getUserAgent();
    }

    public ResourceRewriter createResourceRewriter() {
        return new NullResourceRewriter();
    }

    public FailureHandler createFailureHandler() {
        return new DefaultFailureHandler();
    }

    public FilenameComposer createFilenameComposer() {
        return new DefaultFilenameComposer();
    }

    public Auditor createAuditor() {
        try {
            // Builds base/name/logs/ followed by the formatted start time plus "-audit.log"; an
            // IOException is rethrown unchecked.
            return new FileAuditor(FileBuilder.toFile(getBase(), getName(), "logs", df.format(getStartTime()) + "-audit.log"));
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public Crawler createCrawler() {
        return new Crawler();
    }

    public Mailer createMailer() {
        return new NullMailer();
    }

    private String name;

    public String getName() {
        // Stored raw and decoded on read, so "A&amp;B" comes back as "A&B"; a null name stays
        // null.
        return StringEscapeUtils.unescapeHtml4(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public abstract String[] getStartUri();

    public abstract LinkExtractor createLinkExtractor();

    public HttpHost getProxyHost() {
        return this.delegate.getProxyHost();
    }

    public Credentials getProxyCredentials() {
        return this.delegate.getProxyCredentials();
    }

    public HttpRequestRetryHandler getRetryHandler() {
        return null;
    }

    public Inventory createInventory() {
        // Kept under base/name, so configurators that share a name also share one inventory file.
        return new FileInventory(FileBuilder.toFile(getBase(), getName(), "inventory.db"));
    }

    public boolean isCleanEmptyDirs() {
        return false;
    }
}
