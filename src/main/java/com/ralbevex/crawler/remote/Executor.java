/*
 * Runs one crawl and then its follow-up steps in a fixed order: the controller crawls, the
 * reporter builds a report, and the report text is written to files, mailed, empty directories are
 * cleaned and an external command is run. Each follow-up step has its own try block that only logs
 * the message, so a failure in one never stops the later steps or the return of the report. All
 * collaborators come in through setters; reporter, controller, writer and mailer are called
 * without null checks and must be set before run.
 */
package com.ralbevex.crawler.remote;

import com.ralbevex.crawler.Controller;
import com.ralbevex.crawler.CrawlReport;
import com.ralbevex.crawler.EmptyDirectoryCleaner;
import com.ralbevex.crawler.Reporter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Executor {

	private static final Log log = LogFactory.getLog("oracle.wcsites.sitecapture.remote.Executor");

	private Reporter reporter;
	private Controller controller;
	private ReportWriter reportWriter;
	private ReportMailer reportMailer;
	private ExternalCommandExecutor postExecutionCommand;
	private EmptyDirectoryCleaner directoryCleaner;

	/**
	 * Requires a controller; the stop request is passed straight to it.
	 */
	public void stop() {
		controller.stop();
	}

	/**
	 * Exceptions from crawl or report are not caught here, so they reach the caller and skip every
	 * later step.
	 */
	public CrawlReport run() throws Exception {
		controller.crawl();

		CrawlReport report = reporter.report();

		final String r = report.toReport();

		// Report it
		try {
			// The set of URLs the controller has seen is written along with the report text.
			reportWriter.writeReport(controller.getSeen(), r);
		} catch (Exception e) {
			log.error(e.getMessage());
		}

		// Mail it
		try {
			reportMailer.mailReport(r);
		} catch (Exception e) {
			log.error(e.getMessage());
		}

		// Cleanup empty directories
		try {
			// The cleaner and the post-execution command are optional and are skipped when null.
			if (directoryCleaner != null) {
				directoryCleaner.clean();
			}
		} catch (Exception e) {
			log.error(e.getMessage());
		}

		try {
			if (postExecutionCommand != null) {
				postExecutionCommand.executeExternalComand();
			}
		} catch (Exception e) {
			log.error(e.getMessage());
		}

		return report;
	}

	/**
	 * @return the reporter
	 */
	public Reporter getReporter() {
		return reporter;
	}

	/**
	 * @param reporter
	 *            the reporter to set
	 */
	public void setReporter(Reporter reporter) {
		this.reporter = reporter;
	}

	/**
	 * @return the postExecutionCommand
	 */
	public ExternalCommandExecutor getPostExecutionCommand() {
		return postExecutionCommand;
	}

	/**
	 * @param postExecutionCommand
	 *            the postExecutionCommand to set
	 */
	public void setPostExecutionCommand(ExternalCommandExecutor postExecutionCommand) {
		this.postExecutionCommand = postExecutionCommand;
	}

	/**
	 * @return the reportWriter
	 */
	public ReportWriter getReportWriter() {
		return reportWriter;
	}

	/**
	 * @param reportWriter
	 *            the reportWriter to set
	 */
	public void setReportWriter(ReportWriter reportWriter) {
		this.reportWriter = reportWriter;
	}

	/**
	 * @return the reportMailer
	 */
	public ReportMailer getReportMailer() {
		return reportMailer;
	}

	/**
	 * @param reportMailer
	 *            the reportMailer to set
	 */
	public void setReportMailer(ReportMailer reportMailer) {
		this.reportMailer = reportMailer;
	}

	public Controller getController() {
		return controller;
	}

	public void setController(Controller controller) {
		this.controller = controller;
	}

	public EmptyDirectoryCleaner getDirectoryCleaner() {
		return directoryCleaner;
	}

	public void setDirectoryCleaner(EmptyDirectoryCleaner directoryCleaner) {
		this.directoryCleaner = directoryCleaner;
	}
}
