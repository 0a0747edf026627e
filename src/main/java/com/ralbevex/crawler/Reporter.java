/*
 * Builds a CrawlReport snapshot by reading totals from the crawler, controller and failure handler
 * at the moment of the call; report() does this for the instances given at construction, create
 * for any that are passed in.
 */
package com.ralbevex.crawler;

public class Reporter
{
    private static final int MILLIS = 1000;
    /**
     * Byte-size units: KB is 1024, MB is 1,048,576 and GB is 1,073,741,824.
     */
    public static final long KB = 1024;
    public static final long MB = KB * KB;
    public static final long GB = MB * KB;

    private final Crawler crawler;

    private final Controller controller;

    private final FailureHandler failureHandler;

    public Reporter(Crawler crawler, Controller controller, FailureHandler failureHandler)
    {
        this.crawler = crawler;
        this.controller = controller;
        this.failureHandler = failureHandler;
    }

    public CrawlReport report()
    {
        return create(crawler, controller, failureHandler);
    }

    public static CrawlReport create(final Crawler crawler,final Controller controller,final FailureHandler failureHandler)
    {
        final CrawlReport report = new CrawlReport();
        report.setTotalBytes(crawler.getTotalBytes());
        final long currentTime = System.currentTimeMillis();
        // Whole seconds since the controller's start time, cut down by integer division, so 2,500
        // ms elapsed gives 2.
        final long secondsElapsed = (currentTime - controller.getStartTime().getTime()) / MILLIS;
        report.setSecondsElapsed(secondsElapsed);
        report.setStopped(controller.isStopped());
        report.setNumberOfResourcesDownloaded(controller.getNumberOfResourcesDownloaded());
        report.setNumberOfNetworkFailures(controller.getNumberOfNetworkFailures());
        report.setNumberOfFatalFailures(controller.getNumberOfFatalFailures());
        report.setNumberOfMessages(failureHandler.getNumberOfMessages());
        report.setStatistics(crawler.getStatistics());
        report.setHttpStatusCount(controller.getHttpStatusCounts());
        // The discovered-link count is the size of the controller's seen set at this moment.
        report.setNumberOfDiscoveredLinks(controller.getSeen().size());
        report.setMessages(failureHandler.getMessages());
        return report;
    }
}
