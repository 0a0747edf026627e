/*
 * Coordinates a multi-threaded crawl: crawl starts the configured number of Worker threads, each
 * given its own UserAgent over one shared HTTP client, then blocks until the last worker reports
 * through onFinish. poll hands out queued URLs as WebResources, beforeDownload and afterDownload
 * bracket each download, and failed records errors and may requeue. New links enter through
 * addToQueue, which applies the depth limit, the link limit and deduplication against the seen
 * set. The atomic counters and the volatile stop flag are read by isFinished and by the
 * ControllerMBean getters, so they can be polled from other threads while the crawl runs.
 * setHttpclient must be called before crawl.
 */
package com.ralbevex.crawler;

import com.ralbevex.crawler.url.ResourceURL;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Controller object passed to all worker threads. Tracks how many resources
 * have been downloaded, how many resources are still in the queue, how many
 * workers are active and depending on configuration alters the size of the
 * crawler.
 * 
 * This class can also be monitored via JMX.
 * 
 * 
 */
public class Controller implements ControllerMBean {

	/**
	 * Compared with the value returned by incrementTries in failed; at or above it a URL is
	 * counted as fatal instead of being requeued.
	 */
	private static final int MAX_QUEUE_RETRIES = 2;
	private static final double MILLIS = 1000.0;
	/**
	 * failurePercentage reports 0 until more than this many links were visited, so a few early
	 * errors cannot end the crawl.
	 */
	private static final int MINIMAL_DOWNLOADS_BEFORE_FAILURE_COUNT = 15;
	private static final Log log = LogFactory
	    .getLog("oracle.wcsites.sitecapture.Controller");

	private DefaultHttpClient httpclient;
	/**
	 * Downloads in flight: raised in beforeDownload and lowered in afterDownload; isFinished needs
	 * it at zero together with an empty queue.
	 */
	private final AtomicLong activeRunners = new AtomicLong();
	/**
	 * Counts every download attempt, failed ones included, because it is raised before the
	 * download.
	 */
	private final AtomicLong linksVisited = new AtomicLong();
	private final AtomicLong networkFailures = new AtomicLong();
	private final AtomicLong httpFailures = new AtomicLong();
	private final AtomicLong fatalFailures = new AtomicLong();

	private final BlockingQueue<ResourceURL> queue = new LinkedBlockingQueue<ResourceURL>();
	private int maxLinks = Integer.MAX_VALUE;
	private int maxCrawlDepth = Integer.MAX_VALUE;
	private final List<Worker> workers = Collections
	    .synchronizedList(new ArrayList<Worker>());
	final HttpStatusCounter httpStatusCounter = new HttpStatusCounter();
	/**
	 * Concurrent set of the ASCII forms of every URI ever admitted to the queue; it also gives the
	 * discovered-links count and is never cleared.
	 */
	private final Set<String> seen = Sets.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
	/**
	 * Created anew by each crawl with a count of one; onFinish releases it when the worker list
	 * becomes empty.
	 */
	private CountDownLatch latch;

	private int startingNumberOfWorkers = 1;
	private volatile boolean stopped;

	private long startTime;
	/**
	 * The default of 1 means the failure rate alone stops the crawl only when every visited link
	 * failed.
	 */
	private double maxFailureRate = 1;
	private DownloadHandler downLoadHandler;

	private final String name;

	public Controller(String name) {
		this.name = name;
	}

	public void crawl() throws InterruptedException {
		// A second crawl is refused while any worker is still registered.
		if (!workers.isEmpty()) {
			throw new IllegalStateException(
			    "Workers are active, can't start a new crawl.");
		}
		startTime = System.currentTimeMillis();
		latch = new CountDownLatch(1);

		for (int i = 0; i < startingNumberOfWorkers; i++) {
			startNewWorker();
		}

		latch.await(); // wait for all workers to close
	}

	public WebResource createWebResource(ResourceURL url) {
		return new WebResource(url);
	}

	/**
	 * A missing client fails here before anything is registered; otherwise the worker is added to
	 * the list first and then started on a thread named after this controller and the worker.
	 */
	protected void startNewWorker() {
		if (httpclient == null) {
			throw new IllegalStateException("httpclient is not set.");
		}
		UserAgent agent = new UserAgent(httpclient);
		Worker w = new Worker(agent, this, this.downLoadHandler);
		workers.add(w);
		Thread t = new Thread(w, this.name + "-" + w.getName());
		t.start();
	}

	public boolean isFinished() {
		// Example: after 20 visits with 5 network failures the rate is 0.25, which ends the crawl
		// only if maxFailureRate is 0.25 or lower. A maxFailureRate of 0 makes this true from the
		// start, since the rate is never negative.
		return stopped || (failurePercentage() >= maxFailureRate)
				|| (activeRunners.get() == 0L && queue.isEmpty());
	}

	public void beforeDownload() {
		activeRunners.incrementAndGet();
		linksVisited.incrementAndGet();
	}

	public void afterDownload() {
		activeRunners.decrementAndGet();
	}

	/**
	 * Returns null when nothing arrives within the timeout; each URL taken is wrapped in a new
	 * WebResource by createWebResource.
	 */
	public WebResource poll(long timeout, TimeUnit unit)
	    throws InterruptedException {
		ResourceURL u = queue.poll(timeout, unit);
		return u == null ? null : createWebResource(u);
	}

	public void onStart(Worker worker) {
		if (!workers.contains(worker)) {
			throw new IllegalStateException("worker " + worker
			    + " was not registered.");
		}
	}

	public void onFinish(Worker worker) {
		// A worker missing from the list is logged but still leads to the empty-list check, which
		// alone releases crawl.
		if (!workers.remove(worker)) {
			log.error("Worker could not remove itself from list " + worker);
		}
		if (workers.isEmpty()) {
			latch.countDown();
		}
	}

	public void addStartUrl(ResourceURL webURL) {
		addToQueue(webURL);
	}

	public synchronized void addToQueue(ResourceURL uri) {
		// A negative maxCrawlDepth turns the depth limit off; URLs deeper than the limit are
		// dropped silently.
		if (getMaxCrawlDepth() >= 0 && uri.getDepth() > getMaxCrawlDepth()) {
			return;
		}
		if (uri == null || uri.getURI() == null) {
			throw new IllegalArgumentException("uri cannot be null");
		}
		if (StringUtils.isBlank(uri.getURI().getHost())) {
			throw new IllegalArgumentException("uri cannot be empty");
		}
		// Admission continues while seen holds fewer than maxLinks entries, so it ends at maxLinks.
		// Later URLs are dropped without error.
		if (seen.size() < maxLinks) {
			// Duplicates by ASCII form of the URI are ignored, so a URL enters the queue only the
			// first time it is offered.
			if (seen.add(uri.getURI().toASCIIString())) {
				queue.add(uri);
			}			
		}
	}

	/**
	 * After MINIMAL_DOWNLOADS_BEFORE_FAILURE_COUNT downloads the crawler will
	 * count the amount of network failures, if this reaches the
	 * maxFailureRate, the crawling will stop.
	 * 
	 * 
	 * @return 0 <= x <= 1
	 */
	private double failurePercentage() {
		// Example: 16 visits with 4 network failures give 0.25, while at 15 visits the result is
		// still 0.
		return linksVisited.get() > MINIMAL_DOWNLOADS_BEFORE_FAILURE_COUNT ? (networkFailures
		    .get() / (double) linksVisited.get())
		    : 0.0;
	}

	public void failed(ResourceURL url, Throwable t) {
		// Only the log message uses the root cause; the retry decision looks at the direct cause.
		Throwable root = ExceptionUtils.getRootCause(t);
		if (root == null) {
			root = t;
		}
		log.error((url.getDepth() == 0 ? "Start URI " : "") + url.getURI()
		    + " failed with a " + root.getClass().getName() + " "
		    + root.getMessage());
		// Every failure counts as a network failure, whether or not it is retried.
		networkFailures.incrementAndGet();

		// Only failures directly caused by an IOException are retried; the URL goes straight back
		// on the queue, skipping the depth, limit and seen checks of addToQueue. Other failures
		// are neither retried nor counted as fatal.
		if (t.getCause() instanceof IOException) {
			if (url.incrementTries() < MAX_QUEUE_RETRIES) {
				queue.add(url);
			} else {
				fatalFailures.incrementAndGet();
			}
		}
	}

	@Override
	public void stop() {
		stopped = true;
	}

	public boolean isStopped() {
		return stopped;
	}

	@Override
	public int getWorkersSize() {
		return workers.size();
	}

	@Override
	public int getQueueSize() {
		return queue.size();
	}

	public int getMaxLinks() {
		return maxLinks;
	}

	public int getMaxCrawlDepth() {
		return maxCrawlDepth;
	}

	public void setMaxCrawlDepth(int maxCrawlDepth) {
		this.maxCrawlDepth = maxCrawlDepth;
	}

	public void setMaxLinks(int maxLinks) {
		// Zero is rejected, and any negative value means no limit.
		if (maxLinks == 0) {
			throw new IllegalArgumentException("maxLinks cannot be zero.");
		}
		if (maxLinks < 0) {
			this.maxLinks = Integer.MAX_VALUE;
		} else {
			this.maxLinks = maxLinks;
		}
	}

	public int getStartingNumberOfWorkers() {
		return startingNumberOfWorkers;
	}

	public void setStartingNumberOfWorkers(int startingNumberOfWorkers) {
		if (startingNumberOfWorkers < 1) {
			throw new IllegalArgumentException(
			    "startingNumberOfWorkers cannot be smaller than one.");
		}
		this.startingNumberOfWorkers = startingNumberOfWorkers;
	}

	public double getMaxFailureRate() {
		return maxFailureRate;
	}

	public void setMaxFailureRate(double maxFailureRate) {
		if (maxFailureRate < 0) {
			throw new IllegalArgumentException(
			    "maxFailureRate cannot be smaller than zero.");
		}
		if (maxFailureRate > 1) {
			throw new IllegalArgumentException(
			    "maxFailureRate cannot be greater than one.");
		}
		this.maxFailureRate = maxFailureRate;
	}

	@Override
	public long getNumberOfResourcesDownloaded() {
		return linksVisited.get();
	}

	@Override
	public long getNumberOfNetworkFailures() {
		return networkFailures.get();
	}

	@Override
	public long getNumberOfHttpFailures() {
		return httpFailures.get();
	}

	/**
	 * Read-only view over the live set, so its contents keep changing during a crawl.
	 */
	public Set<String> getSeen() {
		return Collections.unmodifiableSet(seen);
	}

	@Override
	public Date getStartTime() {
		return new Date(startTime);
	}

	@Override
	public long getActiveWorkersSize() {
		return activeRunners.get();
	}

	@Override
	public long getLinksDiscoveredSize() {
		return seen.size();
	}

	@Override
	public double getFailurePercentage() {
		return failurePercentage();
	}

	@Override
	public double getResourcesProcessedPerSecond() {
		// Example: 500 downloads in 25,000 ms give 500 / 25.0 = 20 per second; an elapsed time of
		// zero or less gives 0.
		long elapsed = System.currentTimeMillis() - startTime;
		if (elapsed <= 0) {
			return 0.0;
		}
		return getNumberOfResourcesDownloaded()
		    / (elapsed / Controller.MILLIS);
	}

	@Override
	public void addWorker() {
		startNewWorker();
	}

	@Override
	public void removeWorker() {
		// Acts only while more than one download is in flight; it stops the first worker in the
		// list and leaves that list entry in place.
		if (activeRunners.get() > 1L) {
			// downscale brutally
			Worker worker = workers.get(0);
			worker.stop();
		}
	}

	public DefaultHttpClient getHttpclient() {
		return httpclient;
	}

	public void setHttpclient(DefaultHttpClient httpclient) {
		this.httpclient = httpclient;
	}

	public DownloadHandler getDownLoadHandler() {
		return downLoadHandler;
	}

	public void setDownLoadHandler(DownloadHandler downLoadHandler) {
		this.downLoadHandler = downLoadHandler;
	}

	public void afterDownload(WebResource resource) {
		// Every status is tallied, and any code of 300 or above, redirects included, counts as an
		// HTTP failure.
		this.httpStatusCounter.increment(resource);
		if (resource.getStatusCode() >= 300) {
			this.httpFailures.incrementAndGet();
		}

	}

	public Map<Integer, Long> getHttpStatusCounts() {
		return this.httpStatusCounter.getCounts();
	}

	@Override
	public long getNumberOfFatalFailures() {
		return fatalFailures.get();
	}
}
