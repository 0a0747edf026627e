/*
 * Runs one crawl job and its follow-up steps in a fixed order. The controller crawls to completion
 * and the reporter builds a report; the text is written to disk together with the controller's
 * seen set, then mailed, and then the optional empty-directory cleanup and post-execution command
 * run. Every collaborator is set through setters beforehand, normally by
 * Injector.injectDependencies. Controller, reporter, writer and mailer must be non-null, while the
 * cleaner and command may be absent. Failures while crawling or building the report reach the
 * caller, but a failure in any later step is only logged.
 */
package com.ralbevex.crawler;

import com.ralbevex.crawler.remote.ExternalCommandExecutor;
import com.ralbevex.crawler.remote.ReportMailer;
import com.ralbevex.crawler.remote.ReportWriter;

import java.util.concurrent.Callable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Executor implements Callable<Object> {
	private final static Log log = LogFactory
			.getLog("oracle.wcsites.sitecapture.Executor");

	private Reporter reporter;

	private Controller controller;

	private ReportWriter reportWriter;

	private ReportMailer reportMailer;

	private ExternalCommandExecutor postExecutionCommand;
	
	private EmptyDirectoryCleaner directoryCleaner;

	@Override
	public Object call() throws Exception {
		// Crawl until we are done
		controller.crawl();

		// report our findings
		final CrawlReport report = reporter.report();
		final String reportText = report.toReport();

		// Each follow-up step has its own try block, so a failed write or mail does not stop
		// cleanup or the command. Only the exception message is logged, not the stack trace.
		try {
			reportWriter.writeReport(controller.getSeen(), reportText);
		} catch (Exception e) {
			log.error(e.getMessage());
		}

		try {
			reportMailer.mailReport(reportText);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		
		try {
			// This is null unless the configuration asked for empty directories to be cleaned.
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

		// The result carries no data; callers use this only for its side effects.
		return null;
	}

	public Reporter getReporter() {
		return reporter;
	}

	public void setReporter(Reporter reporter) {
		this.reporter = reporter;
	}

	public ExternalCommandExecutor getPostExecutionCommand() {
		return postExecutionCommand;
	}

	public void setPostExecutionCommand(
			ExternalCommandExecutor postExecutionCommand) {
		this.postExecutionCommand = postExecutionCommand;
	}

	public ReportWriter getReportWriter() {
		return reportWriter;
	}

	public void setReportWriter(ReportWriter reportWriter) {
		this.reportWriter = reportWriter;
	}

	public ReportMailer getReportMailer() {
		return reportMailer;
	}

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
