/*
 * Runs one crawl thread: it takes resources from the controller's queue, downloads each through
 * the UserAgent, passes it to the DownloadHandler and feeds the links found back into the
 * controller. The controller is told onStart first, then beforeDownload and afterDownload() around
 * every resource with afterDownload(resource) after a download that did not throw, and finally
 * onFinish, which runs even when the loop ends on an unexpected Throwable. The loop stops when
 * stop is called or the controller reports it is finished.
 */
package com.ralbevex.crawler;

import com.ralbevex.crawler.url.ResourceURL;

import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Threads that executes the work.
 *
 */
public class Worker implements Runnable
{
    private static final Log log = LogFactory.getLog("oracle.wcsites.sitecapture.Worker");

    private final UserAgent agent;

    private final Controller controller;

    private final DownloadHandler downLoadHandler;

    /**
     * Volatile so a stop() from another thread is seen by the loop on its next pass.
     */
    private volatile boolean stop;

    /**
     * Shared by all workers, so names run Worker-1, Worker-2 and so on across the process.
     */
    private static AtomicInteger workerNameCount = new AtomicInteger(0);

    private int resourceCount = 0;

    public Worker(UserAgent agent, Controller controller, DownloadHandler downLoadHandler)
    {
        this.agent = agent;
        this.controller = controller;
        this.downLoadHandler = downLoadHandler;

        name = "Worker-" + workerNameCount.incrementAndGet();
    }

    private final String name;

    @Override
    public void run()
    {
        try
        {
            // pre-processing work
            controller.onStart(this);
            while (!stop)
            {
                if (controller.isFinished())
                {
                    break;
                }

                WebResource resource = null;
                try
                {
                    // limit the amount of time spent waiting for the queue so
                    // that
                    // we can check controller.isFinished()
                    resource = controller.poll(1, TimeUnit.SECONDS);
                    // A null means the one-second poll timed out; that bounded wait lets the loop
                    // notice stop() or a finished controller within about a second even when the
                    // queue stays empty.
                    if (resource != null)
                    {
                        try
                        {
                            controller.beforeDownload();
                            log.debug("fetching: " + resource.getURL());
                            this.resourceCount++;
                            //
                            // fetch the the url and load in memory
                            //
                            agent.download(resource);

                            controller.afterDownload(resource);

                            downLoadHandler.onDownload(resource);

                            // add urls to queue
                            final Set<String> seen = controller.getSeen();
                            final int count = seen.size();
                            // The limit is checked once per resource, not per link, so with 99 of
                            // 100 allowed links seen a page still offers all of its links, for
                            // example 20, to addToQueue.
                            if (count < controller.getMaxLinks())
                            {
                                for (final ResourceURL u : resource.getURLs())
                                {
                                    controller.addToQueue(u);
                                }
                            }
                        }
                        catch (Throwable t)
                        {
                            // Any failure in download, handling or link queueing is reported for
                            // this URL and the worker moves on to the next resource.
                            controller.failed(resource.getURL(), t);
                        }
                        finally
                        {
                            // Runs for every polled resource, success or failure.
                            controller.afterDownload();
                        }
                    }
                }
                catch (InterruptedException e)
                {
                    // An interrupt while polling is logged and the loop keeps running; only stop
                    // or a finished controller ends it.
                    log.error(e, e);
                }
            }
        }
        catch (Throwable t)
        {
            log.error("Worker crashed: " + t.getMessage(), t);
        }
        finally
        {
            // post-processing work
            controller.onFinish(this);
        }
    }

    public void stop()
    {
        stop = true;
    }

    /**
     * Compute the hash code off the name
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        return name == null ? 0 : name.hashCode();
    }

    /**
     * returns to-string of the worker
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return name + " [resources=" + resourceCount + "]";
    }

    /**
     * Compares two workers by identity and name.
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object objToCompare)
    {
        if (this != objToCompare || objToCompare == null || getClass() != objToCompare.getClass())
        {
            return false;
        }
        final Worker worker = (Worker) objToCompare;
        if (name == null && worker.name != null)
        {
            return false;
        }
        else if (!name.equals(worker.name))
        {
            return false;
        }
        return true;
    }

    /**
     * @return the name
     */
    public String getName()
    {
        return name;
    }
}
