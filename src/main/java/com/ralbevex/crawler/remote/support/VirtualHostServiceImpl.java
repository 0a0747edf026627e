/*
 * Serves the UI's operations on virtual hosts and jobs. Most calls go straight to the DAOs. For
 * each virtual host, a scheduler is created on the first `scheduleJob` and kept in a concurrent
 * map; later status, stop and stats calls look it up there, and `shutdown` reaches each one at
 * bean destruction. Creating or modifying a host writes the Groovy configuration and a description
 * file into the host's "app" directory. Static captures run on their own new thread, outside the
 * executor and the scheduler map.
 */
package com.ralbevex.crawler.remote.support;

import com.ralbevex.crawler.ControllerMBean;
import com.ralbevex.crawler.StaticCrawler;
import com.ralbevex.crawler.remote.VirtualHostScheduler;
import com.ralbevex.crawler.remote.VirtualHostService;
import com.ralbevex.crawler.remote.dao.ArchiveDao;
import com.ralbevex.crawler.remote.dao.JobDao;
import com.ralbevex.crawler.remote.dao.ScheduleDao;
import com.ralbevex.crawler.remote.dao.VirtualHostDao;
import com.ralbevex.crawler.remote.di.GlobalConfigurator;
import com.ralbevex.crawler.remote.di.GroovyStoppableFactory;
import com.ralbevex.crawler.remote.domain.Job;
import com.ralbevex.crawler.remote.domain.VirtualHost;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import javax.annotation.PreDestroy;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.conn.ClientConnectionManager;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * This class provides implementation for all the action that are used by the ui for performing task like to start/stop crawler
 * retrieve the jobs archives or jobs scheduled or running.
 */
@Service
public class VirtualHostServiceImpl implements VirtualHostService {
	static Log log = LogFactory
			.getLog("oracle.wcsites.sitecapture.remote.support.VirtualHostService");
	private ExecutorService executorService;
	private ClientConnectionManager clientConnectionManager;
	private GlobalConfigurator globalConfigurator;
	private JobDao jobDao;
	private VirtualHostDao virtualHostDao;
	private ArchiveDao archiveDao;
	private ScheduleDao scheduleDao;

	/**
	 * Keyed by `VirtualHost`, so lookups rely on its `equals` and `hashCode`. `stopJob` and
	 * `getControllerStats` look up with an instance freshly read by name.
	 */
	private final ConcurrentHashMap<VirtualHost, VirtualHostScheduler> virtualHostservices = new ConcurrentHashMap<VirtualHost, VirtualHostScheduler>();
	private static final String GROOVY_FILE = "CrawlerConfigurator.groovy";
	private static final String DESCRIPTION_FILE = "description.txt";

	@Override
	public Job getJob(long id) {
		return jobDao.read(id);
	}

	public ClientConnectionManager getClientConnectionManager() {
		return clientConnectionManager;
	}

	public GlobalConfigurator getDelegateConfigurator() {
		return globalConfigurator;
	}

	public Collection<Job> listJobs() {
		return jobDao.listAll();
	}

	public JobDao getJobDao() {
		return jobDao;
	}

	@Autowired
	public void setJobDao(JobDao jobDao) {
		this.jobDao = jobDao;
	}

	@Autowired
	public void setScheduleDao(ScheduleDao scheduleDao) {
		this.scheduleDao = scheduleDao;
	}
	
	public ScheduleDao getScheduleDao() {
		return scheduleDao;
	}

	@Override
	public boolean isMoreScheduled(VirtualHost virtualHost) {
		VirtualHostScheduler scheduler = virtualHostservices.get(virtualHost);
		return scheduler == null ? false : scheduler.isMoreScheduled();
	}

	@Override
	public boolean isJobRunning(VirtualHost virtualHost) {
		VirtualHostScheduler scheduler = virtualHostservices.get(virtualHost);
		return scheduler == null ? false : scheduler.isJobRunning();
	}

	@Override
	public Job scheduleJob(VirtualHost virtualHost, String key, String comment) {
		VirtualHostScheduler scheduler = virtualHostservices.get(virtualHost);
		if (scheduler == null) {
			final GroovyStoppableFactory app = new GroovyStoppableFactory(
					virtualHost.getHomeDir());
			app.setClientConnectionManager(getClientConnectionManager());
			app.setName(virtualHost.getName());
			app.setDelegate(getDelegateConfigurator());
			scheduler = new VirtualHostSchedulerImpl(app, virtualHost, jobDao,
					executorService, archiveDao);
			VirtualHostScheduler existing = virtualHostservices.putIfAbsent(virtualHost, scheduler);
			if (existing != null) {
				scheduler = existing;
			}
		}
		return scheduler.schedule(key, comment);
	}

	@Override
	public Collection<Job> listJobs(VirtualHost virtualHost) {
		return jobDao.listAll(virtualHost);
	}

	@Override
	public Collection<VirtualHost> getAllVirtualHosts() {
		return virtualHostDao.readAll();
	}

	@Override
	public VirtualHost getVirtualHost(String name) {
		return virtualHostDao.read(name);
	}

	public ExecutorService getExecutorService() {
		return executorService;
	}

	@Autowired
	public void setExecutorService(ExecutorService executorService) {
		this.executorService = executorService;
	}

	public VirtualHostDao getVirtualHostDao() {
		return virtualHostDao;
	}

	@Autowired
	public void setVirtualHostDao(VirtualHostDao virtualHostDao) {
		this.virtualHostDao = virtualHostDao;
	}

	@Autowired
	public void setClientConnectionManager(
			ClientConnectionManager clientConnectionManager) {
		this.clientConnectionManager = clientConnectionManager;
	}

	public GlobalConfigurator getGlobalConfigurator() {
		return globalConfigurator;
	}

	@Autowired
	public void setGlobalConfigurator(
			GlobalConfigurator globalConfigurator) {
		this.globalConfigurator = globalConfigurator;
	}

	@Override
	public void stopJob(Job job) {
		VirtualHost virtualHost = getVirtualHost(job.getVirtualHost());
		if (virtualHost == null) {
			throw new IllegalStateException("VirtualHost "
					+ job.getVirtualHost() + " is not found.");
		}
		VirtualHostScheduler scheduler = virtualHostservices.get(virtualHost);
		if (scheduler == null) {
			job.setNumFailures(1L);
			job.setReport("VirtualHostSchedulerImpl is null.");
			job.setState(Job.JobState.FAILED);
			jobDao.update(job);
		} else {
			job.setState(Job.JobState.STOPPED);
			scheduler.stop(job);
		}
	}

	@Override
	public ControllerMBean getControllerStats(Job job) {
		VirtualHost virtualHost = getVirtualHost(job.getVirtualHost());
		if (virtualHost == null) {
			throw new IllegalStateException("VirtualHost "
					+ job.getVirtualHost() + " is not found.");
		}
		VirtualHostScheduler scheduler = virtualHostservices.get(virtualHost);
		// Null both for an unscheduled host and for an idle scheduler.
		return scheduler == null ? null : scheduler.getControllerStats();
	}

	public ArchiveDao getArchiveDao() {
		return archiveDao;
	}

	@Autowired
	public void setArchiveDao(ArchiveDao archiveDao) {
		this.archiveDao = archiveDao;
	}

	/**
	 * Runs on bean destruction and covers only hosts scheduled since startup; static-crawl threads
	 * are not reached.
	 */
	@PreDestroy
	public void shutdown() {
		for(VirtualHostScheduler scheduler : virtualHostservices.values()){
			scheduler.shutdown();
		}
	}

	@Override
	public boolean deleteVirtualHost(VirtualHost virtualHost) {
		return virtualHostDao.delete(virtualHost);
	}

	@Override
	public VirtualHost createVirtualHost(String virtualHostName,
			String fileName, InputStream fileData, String description) {

		// `description` must be non-null here, since `replaceAll` is called on it before any
		// check. CRLF pairs become single spaces, so "a\r\nb" is stored as "a b".
		description = description.replaceAll("\r\n", " ");
		VirtualHost host = virtualHostDao.create(virtualHostName,description);

		// When the DAO returns null, no files are written and null is returned.
		if (host != null) {

			String line = null;
			BufferedReader reader = null;
			BufferedWriter writer = null;
			final File homeDir = host.getHomeDir();
			String configFileDir = homeDir.getAbsolutePath();
			configFileDir = configFileDir + File.separator + "app";
			// The incoming `fileName` is replaced: the configuration always goes to
			// `<home>/app/CrawlerConfigurator.groovy`.
			fileName = configFileDir + File.separator + GROOVY_FILE;
			String descripFileName = configFileDir + File.separator + DESCRIPTION_FILE;
			
			try {
				File configFile = new File(fileName);
				configFile.createNewFile();
				reader = new BufferedReader(new InputStreamReader(fileData));
				writer = new BufferedWriter(new FileWriter(configFile));
				// Copying line by line rewrites every line ending as the platform separator and
				// always ends the file with one.
				while ((line = reader.readLine()) != null) {
					writer.write(line);
					writer.newLine();
				}
			} catch (IOException exception) {
				log.error("Exception while creating virtual host : "
						+ exception.getMessage());
				virtualHostDao.delete(host);
				return null;
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						log.error(e.getMessage());
					}
				}
				if (writer != null) {
					try {
						writer.close();
					} catch (IOException e) {
						log.error(e.getMessage());
					}
				}
			}
			// Write the description into the description file
			try {
				if(description != null){
					File descripFile = new File(descripFileName);
					descripFile.createNewFile();
					writer = new BufferedWriter(new FileWriter(descripFileName));
					writer.write(description);
				}
			} catch (IOException exception) {
				log.error("Exception while creating virtual host : "
						+ exception.getMessage());
			} finally {
				if (writer != null) {
					try {
						writer.close();
					} catch (IOException e) {
						log.error(e.getMessage());
					}
				}
			}
		}

		return host;
	}

	@Override
	public void modifyVirtualHost(VirtualHost vh, String configFileContent, String description) {
		// As in `createVirtualHost`, `description` must be non-null; this runs even when `vh` is
		// null.
		description = description.replaceAll("\r\n", " ");
		if(vh != null) {
			BufferedWriter writer = null;
			final File homeDir = vh.getHomeDir();
			String configFileDir = homeDir.getAbsolutePath();
			configFileDir = configFileDir + File.separator + "app";
			String fileName = configFileDir + File.separator + GROOVY_FILE;
			String descripFileName = configFileDir + File.separator + DESCRIPTION_FILE;
			
			try {
					writer = new BufferedWriter(new FileWriter(new File(fileName)));
					// The content is written as given, with no line-ending conversion, replacing
					// the whole file.
					writer.write(configFileContent);
			} catch (IOException exception) {
				log.error("Exception while creating virtual host : "
						+ exception.getMessage());
			} finally {
				if (writer != null) {
					try {
						writer.close();
					} catch (IOException e) {
						log.error(e.getMessage());
					}
				}
			}
			// Write the description into the description file
			try {
				writer = new BufferedWriter(new FileWriter(descripFileName));
				writer.write(description);
				vh.setDescription(description);
				// The DAO update happens only if writing the description file succeeded; an
				// IOException skips it.
				virtualHostDao.update(vh);
			} catch (IOException exception) {
				log.error("Exception while creating virtual host : "
						+ exception.getMessage());
			} finally {
				if (writer != null) {
					try {
						writer.close();
					} catch (IOException e) {
						log.error(e.getMessage());
					}
				}
			}
		}
	}

	@Override
	public boolean deleteJob(long jobId) {
		return jobDao.deleteById(jobId);
	}

	@Override
	public void startStaticCrawl(final String virtualhost) {
		// Returns at once: the crawl runs on a new thread, not the shared executor. Failures are
		// logged with the host name but without the exception.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				StaticCrawler crawler = new StaticCrawler(virtualhost);
				// Executing the static capture 
				try {
					crawler.startCrawl();
				} catch (Exception e) {
					log.error("Error while stating the static capture mode for configuration : " + virtualhost);
				}
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}
}
