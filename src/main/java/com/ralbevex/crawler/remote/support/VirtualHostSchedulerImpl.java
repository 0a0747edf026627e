/*
 * Runs crawl jobs for one virtual host, at most one at a time, on the shared executor. `schedule`
 * can take a per-key lock file under the crawler home; it then either starts a job or parks one in
 * `nextJob`. `JobRunner.call` runs the configured stoppable, decides the final state and failure
 * count, persists the job and records an archive. Its `finally` calls `onDone`, which clears
 * `running`, starts any queued job and deletes the lock. `stop` and `shutdown` reach the running
 * crawl through `currentExecutingStoppable` and also clear the lock and the job fields.
 */
package com.ralbevex.crawler.remote.support;

import com.ralbevex.crawler.ControllerMBean;
import com.ralbevex.crawler.CrawlReport;
import com.ralbevex.crawler.remote.ExecutorStoppable;
import com.ralbevex.crawler.remote.VirtualHostScheduler;
import com.ralbevex.crawler.remote.dao.ArchiveDao;
import com.ralbevex.crawler.remote.dao.JobDao;
import com.ralbevex.crawler.remote.di.GroovyStoppableFactory;
import com.ralbevex.crawler.remote.domain.Archive;
import com.ralbevex.crawler.remote.domain.Job;
import com.ralbevex.crawler.remote.domain.VirtualHost;

import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VirtualHostSchedulerImpl implements VirtualHostScheduler {

	static Log log = LogFactory
			.getLog("oracle.wcsites.sitecapture.remote.support.VirtualHostService");

	/**
	 * True from `startJob` until `onDone`; both are synchronized, so handing over to the queued
	 * job happens in one step.
	 */
	private boolean running = false;
	/**
	 * Holds at most one queued job. `schedule` sets it while a job runs, `onDone` starts and
	 * clears it, and `shutdown` fails it.
	 */
	private Job nextJob;
	private final GroovyStoppableFactory app;
	private final JobDao jobDao;
	private final ExecutorService executor;
	private final VirtualHost virtualHost;
	/**
	 * Non-null only while a stoppable's `run()` is executing, so `stop` and `getControllerStats`
	 * find nothing when the host is idle.
	 */
	private AtomicReference<ExecutorStoppable> currentExecutingStoppable = new AtomicReference<ExecutorStoppable>();
	private ArchiveDao archiveDao;
	/**
	 * Holds the last key given to `schedule`, also when its lock refuses the call.
	 */
	private String scheduleKey;
	/**
	 * The key whose lock the running job took, null for a job started without a key; `onDone` and
	 * `stop` release that lock.
	 */
	private String runningScheduleKey;
	/**
	 * The key whose lock the queued job took; `onDone` hands it on when it starts that job.
	 */
	private String nextScheduleKey;
	/**
	 * Set from the object that `jobDao.update` returns in `onStart`; `shutdown` uses it to fail
	 * and stop the running job.
	 */
	private Job runningJob;
	/**
	 * Set once by `shutdown` and never reset; after that, `JobRunner` no longer writes FINISHED or
	 * FAILED.
	 */
	private boolean isShutDownSignalRecieved;
	
	public VirtualHostSchedulerImpl(GroovyStoppableFactory app,
			VirtualHost virtualHost, JobDao jobDao, ExecutorService executor,
			ArchiveDao archiveDao) {
		this.app = app;
		this.virtualHost = virtualHost;
		this.jobDao = jobDao;
		this.executor = executor;
		this.archiveDao = archiveDao;
		this.isShutDownSignalRecieved = false;
	}

	public boolean isMoreScheduled() {
		return nextJob != null;
	}

	public boolean isJobRunning() {
		return running;
	}

	/**
	 * Returns null when the lock file blocks the key (it exists, cannot be created, or lies
	 * outside the crawler home); otherwise returns a job that is either started now or queued.
	 */
	public synchronized Job schedule(final String key, final String comment) {
		boolean isStarted = false;
		if(key != null){
			// A first asterisk after position 0 turns every asterisk into a dash, so "a*b" becomes
			// "a-b", while "*ab" keeps its asterisks; a slash always becomes a dash, so that the
			// key names a file, not a folder.
			if(key.indexOf("*") > 0){
				scheduleKey = key.replaceAll("[*/]", "-");
			} else {
				scheduleKey = key.replace("/", "-");
			}
		
			virtualHost.setComment(comment);
			// No lock is used when the key is null or the crawler-home property is unset.
			if(scheduleKey != null) {
				final String crawlerHome = System.getProperty("oracle.wcsites.sitecapture.crawler");
				String path = "";
				if(crawlerHome != null){
					// For example, home "/cap", host "siteA" and key "nightly" give
					// "/cap/siteA/nightly-lock".
					path = crawlerHome+File.separator+StringEscapeUtils.unescapeHtml4(virtualHost.getName())+File.separator+scheduleKey+"-lock";
					File lockFile = new File(path);
					if(!isWithin(crawlerHome, path)) {
						log.error("Lock file for the schedule key " + scheduleKey + " is outside the crawler home");
						isStarted = true;
					} else if(lockFile.exists()) {
						isStarted = true;
						log.info("Job already started for schedule key : " + scheduleKey);
					} else {
						try {
							// `createNewFile` checks and creates in one step, so false means
							// another caller took the lock in between.
							if(!lockFile.createNewFile()) {
								isStarted = true;
								log.info("Job already started for schedule key : " + scheduleKey);
							}
						} catch(Exception e) {
							log.error("Problem while creating the lock file for the schedule key " + scheduleKey);
							isStarted = true;
						}
					}
				}
			}
		}
		
		if(!isStarted) {
			// While a job runs, repeated calls return the same queued job, and it keeps the
			// comment from the first call.
			if (running) {
				if (nextJob == null) {
					nextJob = createJob();
					nextJob.setJobComment(comment);
					nextScheduleKey = key == null ? null : scheduleKey;
				}
				return nextJob;
			} else {
				Job job = createJob();
				job.setJobComment(comment);
				runningScheduleKey = key == null ? null : scheduleKey;
				startJob(job);
				return job;
			}
		} else {
			return null;
		}
	}

	protected Job createJob() {
		Job job = jobDao.create(virtualHost);
		return job;
	}

	/**
	 * Normalizing removes "..", so "/cap/../x" is outside "/cap". `Path.startsWith` compares whole
	 * name elements, so "/cap2/y" is not within "/cap". A malformed path counts as outside.
	 */
	private static boolean isWithin(String baseDir, String path) {
		try {
			Path base = Paths.get(baseDir).toAbsolutePath().normalize();
			return Paths.get(path).toAbsolutePath().normalize().startsWith(base);
		} catch (InvalidPathException e) {
			return false;
		}
	}

	/**
	 * Runs a single job on the executor; the report is stored on the job and its state is written
	 * back through `onStart` and `onDone`.
	 */
	private class JobRunner implements Callable<CrawlReport> {

		private final Job job;

		public JobRunner(Job job) {
			this.job = job;
		}

		public CrawlReport call() throws Exception {
			log.debug("call() called");
			// Only a job still in the SCHEDULED state may run; this check comes before the `try`,
			// so it bypasses the failure bookkeeping below.
			if (job.getState() != Job.JobState.SCHEDULED) {
				throw new IllegalStateException("Can't call run() on state "
						+ job.getState());
			}
			try {
				ExecutorStoppable stoppable = configureStoppable();
				job.setStartedDate(stoppable.getStartTime());

				log.debug("setStartedDate() called " + stoppable.getStartTime());
				job.setState(Job.JobState.RUNNING);
				onStart(job);
				// The stoppable is published only after `onStart` has persisted RUNNING, so a
				// `stop` never sees a crawl whose job is not yet stored as running.
				currentExecutingStoppable.set(stoppable);
				final CrawlReport report = stoppable.run();
				log.debug(MessageFormat.format(
						"Finished crawler executor for {0} at {1}.",
						job.getVirtualHost(), new Date()));
				// Here if the number of network failures is equal the number of
				// resources downloaded then we know that we do not have any
				// entry inside database.
				long numFailure = report.getNumberOfNetworkFailures(); 
				
				job.setReport(report.toReport());
				
				// Only set the final state when no shutdown signal was received
				if(!isShutDownSignalRecieved){
					// Equal counts mean nothing usable was captured; for example, 0 downloads with
					// 0 failures gives FAILED.
					if(numFailure != report.getNumberOfResourcesDownloaded()){
						job.setState(Job.JobState.FINISHED);
					} else {
						// This narrows down to the creation of the archive entry
						String errorMessage = "Unable to create an archive entry inside database for job id " + job.getId() + ". Number of failures found to be equal to number of resources downloaded";
						log.error(errorMessage);
						job.setState(Job.JobState.FAILED);
						job.setReport(job.getReport() + errorMessage);
					}
				}
				
				// The stored failure count is messages plus network failures; for example, 3
				// messages and 2 failures give 5.
				numFailure = report.getNumberOfMessages()
						+ report.getNumberOfNetworkFailures();
				
				job.setNumFailures(numFailure);
				log.debug("setReport() called " + report);

				// Creating the Archive object
				if (job.getState() != Job.JobState.FAILED) {
					try {
						Archive archive = new Archive();
						archive.setId(job.getId());
						archive.setCreatedDate(job.getStartedDate());
						archive.setVirtualHost(job.getVirtualHost());
						archive.setStartUrl(stoppable.getStartUri());
						archive.setArchiveComment(job.getJobComment());
						archiveDao.create(archive);
					} catch (Exception e) {
						log.error(e, e);
					}
				}
				return report;
			} catch (Exception e) {
				log.error(e, e);
				job.setThrowable(e);
				job.setNumFailures(1L);
				String report = "";
				if(e.getCause() != null){
					report += e.getCause() + "\n";
				}
				if(e.getMessage() != null) {
					report += e.getMessage() + "\n";
				}
				job.setReport(report);
				job.setState(Job.JobState.FAILED);
				throw e;
			} catch (Throwable e) {
				log.error(e, e);
				job.setThrowable(e);
				job.setNumFailures(1L);
				String report = "";
				if(e.getCause() != null){
					report += e.getCause() + "\n";
				}
				if(e.getMessage() != null) {
					report += e.getMessage() + "\n";
				}
				job.setReport(report);
				job.setState(Job.JobState.FAILED);
				// Throwables that are not Exceptions are wrapped because `call` declares only
				// `Exception`.
				throw new Exception(e);
			} finally {
				// Runs on success and on failure: clearing the stoppable first keeps `stop` from
				// reaching a finished crawl, and `onDone` then persists the job and releases the
				// host.
				currentExecutingStoppable.set(null);
				job.setFinishedDate(new Date());
				onDone(job);
			}
		}
	}

	public ExecutorStoppable configureStoppable() throws Exception {
		return app.configureStoppable();
	}

	public void onStop(Job job) {
		log.info(MessageFormat.format("Stopped a crawler for {0} at {1}.",
				job.getVirtualHost(), job.getStoppedDate()));
		jobDao.update(job);
	}

	public void onStart(Job job) {
		log.info(MessageFormat.format("Starting a crawler for {0} at {1}.",
				job.getVirtualHost(), job.getStartedDate()));
		runningJob = jobDao.update(job);
	}

	/**
	 * Synchronized with `startJob`, so no call to `schedule` can see `running` false between
	 * clearing it and starting the queued job.
	 */
	synchronized private void onDone(Job job) {
		log.info(MessageFormat.format("Finished a crawler for {0} at {1}.",
				job.getVirtualHost(), job.getFinishedDate()));
		try {
			jobDao.update(job);
		} catch (Exception e) {
			log.error(e, e);
		}
		running = false;
		final String doneKey = runningScheduleKey;
		if (nextJob != null) {
			final Job next = nextJob;
			nextJob = null;
			runningScheduleKey = nextScheduleKey;
			startJob(next);
		}
		if(doneKey != null) {
			final String crawlerHome = System.getProperty("oracle.wcsites.sitecapture.crawler");
			String path = "";
			if(crawlerHome != null){
				// The path is built from the job's virtual-host value, not from
				// `virtualHost.getName()` as in `schedule`.
				path = crawlerHome+File.separator+StringEscapeUtils.unescapeHtml4(job.getVirtualHost())+File.separator+doneKey+"-lock";
				File lockFile = new File(path);
				if(isWithin(crawlerHome, path) && lockFile.exists()) {
					try {
						lockFile.delete();
					} catch(Exception e){
						log.error("Problem while deleting the lock file : " + path + " with schedule key : " + doneKey);
					}
				}
			}
		}
	}

	/**
	 * The returned Future is not kept here; results reach callers only through the job object.
	 */
	synchronized private Future<CrawlReport> startJob(Job job) {
		running = true;
		log.debug("starting job: " + job.getLongId());
		return executor.submit(new JobRunner(job));
	}

	/**
	 * The crawl is signalled and the job persisted only if a stoppable is executing, but the lock
	 * file is removed either way.
	 */
	public void stop(Job job) {
		final ExecutorStoppable stoppable = currentExecutingStoppable.get();
		if (stoppable != null) {
			stoppable.stop();
			onStop(job);
		}
		if(runningScheduleKey != null) {
			final String crawlerHome = System.getProperty("oracle.wcsites.sitecapture.crawler");
			String path = "";
			if(crawlerHome != null){
				path = crawlerHome+File.separator+StringEscapeUtils.unescapeHtml4(job.getVirtualHost())+File.separator+runningScheduleKey+"-lock";
				File lockFile = new File(path);
				if(isWithin(crawlerHome, path) && lockFile.exists()) {
					try {
						lockFile.delete();
					} catch(Exception e){
						log.error("Problem while deleting the lock file : " + path + " with schedule key : " + runningScheduleKey);
					}
				}
			}
		}
		runningJob = null;
	}

	/**
	 * Returns null, with a warning, when no crawl is executing.
	 */
	public ControllerMBean getControllerStats() {
		ControllerMBean stat = currentExecutingStoppable.get();
		if (stat == null) {
			log.warn("currentExecutingStoppable is null.");
		}
		return stat;
	}

	public ArchiveDao getArchiveDao() {
		return archiveDao;
	}
	
	/**
	 * The flag is set first so that the running `JobRunner` leaves the FAILED state written below
	 * in place. The queued job is failed and persisted directly, while the running job is
	 * persisted through `stop`.
	 */
	public void shutdown() {
		isShutDownSignalRecieved = true;
		// First get the jobs from schedule which are in scheduled state and make them as failed single failed entry
		if(nextJob != null){
			nextJob.setNumFailures(1L);
			nextJob.setReport("A shutdown signal recieved for the crawler. Scheduled job have been deleted with job id: "
					+ nextJob.getId());
			nextJob.setState(Job.JobState.FAILED);
			log.warn(
					"A shutdown signal recieved for the crawler. Scheduled job have been deleted with job id: " + nextJob.getId());
			jobDao.update(nextJob);
		}
		nextJob = null;
		
		// Second get the running job and stop its execution. Make its state as failure, set the report and
		// number of failures; stopping it also updates the job.
		if(runningJob != null){
			runningJob.setNumFailures(1L);
			runningJob.setReport("A shutdown signal recieved for the crawler. Running job have been deleted with job id: "
							+ runningJob.getId());
			runningJob.setState(Job.JobState.FAILED);
			log.warn(
					"A shutdown signal recieved for the crawler. Running job have been deleted with job id: " + runningJob.getId());
			stop(runningJob);
		}
		runningJob = null;
		
		final ExecutorStoppable stoppable = currentExecutingStoppable.get();
		// This is the last step. If still we are able to reach this then it *might* indicate some problem with the capture. 
		if (stoppable != null) {
			// Covers a crawl that started after `runningJob` was read, or one whose job was never
			// recorded.
			stoppable.stop();
		}
	}
	
}
