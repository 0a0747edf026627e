/*
 * Runs cron-driven crawl jobs for virtual hosts on a Spring TaskScheduler. Schedules are stored
 * through ScheduleDao, and their live ScheduledFuture handles are kept in futures under a key of
 * host name plus cron expression. init re-arms every stored schedule at startup, and on a cluster
 * install it starts a 30-second loop that cancels all local futures and rebuilds them from the
 * DAO. doSchedule is the only place that creates a trigger and records its future. schedule,
 * update and unschedule change both the DAO record and the map.
 */
package com.ralbevex.crawler.remote.support;

import COM.FutureTense.Properties.KeyValueStore;
import COM.FutureTense.Properties.KeyValueStoreProvider;

import com.ralbevex.crawler.remote.VirtualHostService;
import com.ralbevex.crawler.remote.dao.ScheduleDao;
import com.ralbevex.crawler.remote.domain.Schedule;
import com.ralbevex.crawler.remote.domain.VirtualHost;
import com.ralbevex.crawler.remote.scheduler.SchedulerService;

import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.concurrent.ConcurrentTaskScheduler;
import org.springframework.scheduling.support.CronTrigger;
import org.springframework.stereotype.Service;

@Service
public class SchedulerServiceImpl implements SchedulerService {

	private static Log log = LogFactory
			.getLog("oracle.wcsites.sitecapture.remote.support.SchedulerService");

	private TaskScheduler scheduler;
	private ScheduleDao scheduleDao;
	private VirtualHostService virtualHostService;
	/**
	 * A concurrent map, because the cluster refresh thread and request threads modify it at the
	 * same time. Keys come from composeKey.
	 */
	private Map<String, ScheduledFuture<?>> futures = new ConcurrentHashMap<String, ScheduledFuture<?>>();
	private TaskScheduler scheduleUpdater;
	private boolean isClusterInstall;
	private ScheduledExecutorService updaterExecutor;

	/**
	 * The task captures the host, key and comment as they are at creation time, and each firing
	 * passes them to scheduleJob.
	 */
	Runnable createTask(final VirtualHost vh, final String key,
			final String comment) {
		final Runnable task = new Runnable() {
			public void run() {
				virtualHostService.scheduleJob(vh, key, comment);

			}
		};
		return task;
	}

	/**
	 * Cancels and removes every local future with cancel(false), so running jobs finish. It then
	 * arms each DAO schedule whose key is not yet present, so two stored schedules with the same
	 * key are armed once.
	 */
	Runnable updateScheduleMap() {
		final Runnable updateTask = new Runnable() {
			public void run() {
				if (futures != null) {
					Set<String> keys = futures.keySet();
					for (String key : keys) {
						// remove returns null if another thread removed this key first, so the
						// null check skips it.
						ScheduledFuture<?> f = futures.remove(key);
						if (f != null) {
							f.cancel(false);
						}
					}
					Collection<Schedule> schedules = readAll();
					for (Schedule schedule : schedules) {
						String key = composeKey(schedule);
						if (!futures.containsKey(key)) {
							doSchedule(schedule);
						}
					}
				}
			}
		};
		return updateTask;
	}

	@Override
	public Schedule schedule(VirtualHost vh, String pattern) {
		// Built only to validate the pattern. An invalid expression throws
		// IllegalArgumentException before anything is scheduled or saved.
		new CronTrigger(pattern);

		Schedule sc = new Schedule();
		sc.setVirtualHost(vh.getName());
		sc.setCronExpression(pattern);
		sc.setComment(vh.getComment());

		// For example, host "site1" and "0 0 2 * * *" give the key "site1-0 0 2 * * *".
		String key = composeKey(sc);

		// For a new key, the job is armed in memory first and persisted only if arming succeeded.
		if (!futures.containsKey(key)) {
			boolean doSchedule = doSchedule(sc);
			if (doSchedule) {
				Schedule s = scheduleDao.create(vh, pattern);
				return s;
			}
		} else {
			for (Schedule stored : listAll(vh)) {
				if (key.equals(composeKey(stored))
						&& update(stored.getId(), sc.getCronExpression(), sc.getComment())) {
					return getSchedule(stored.getId());
				}
			}
		}
		return null;
	}

	/**
	 * Any exception, including a null schedule or a failure to build the trigger, is caught and
	 * logged, and the method returns false. On success put replaces any entry already stored
	 * under the same key, and the replaced future is cancelled.
	 */
	protected boolean doSchedule(Schedule s) {
		try {
			if (s == null) {
				throw new NullPointerException("schedule cannot be null.");
			}
			final String key = composeKey(s);
			String n = s.getVirtualHost();
			final VirtualHost vh = virtualHostService.getVirtualHost(n);
			// The schedule's comment is copied onto the host before the task captures it.
			vh.setComment(s.getComment());

			final Runnable task = createTask(vh, key, s.getComment());

			final ScheduledFuture<?> f = scheduler.schedule(task,
					new CronTrigger(s.getCronExpression()));
			if (f == null) {
				return false;
			}
			ScheduledFuture<?> previous = futures.put(key, f);
			if (previous != null) {
				previous.cancel(false);
			}
		} catch (Exception e) {
			log.error("SchedulerServiceImpl.doSchedule: " + e.getMessage());
			log.error("SchedulerServiceImpl.doSchedule: Cron expression "
					+ s.getCronExpression()
					+ " does not occur in next 4 years.");
			return false;
		}
		return true;
	}

	String composeKey(Schedule s) {
		final String key = s.getVirtualHost() + "-"
				+ s.getCronExpression();
		return key;
	}

	/**
	 * Returns the DAO delete result whether or not a future existed. cancel(true) may interrupt a
	 * running job, unlike update and the cluster refresh.
	 */
	@Override
	public boolean unschedule(Schedule s) {

		boolean isDeleted = scheduleDao.delete(s);
		ScheduledFuture<?> f = futures.remove(composeKey(s));

		if (f != null) {
			f.cancel(true);
		}
		return isDeleted;
	}

	@Override
	public Collection<Schedule> listAll(VirtualHost vh) {

		return this.scheduleDao.readAll(vh);
	}

	@Override
	public Collection<Schedule> readAll() {
		
		return this.scheduleDao.readAll();
	}

	@Autowired
	@Required
	public void setScheduler(TaskScheduler scheduler) {
		this.scheduler = scheduler;
	}

	@Autowired
	public void setVirtualHostService(VirtualHostService virtualHostService) {
		this.virtualHostService = virtualHostService;
	}

	@Autowired
	public void setScheduleDao(ScheduleDao scheduleDao) {
		this.scheduleDao = scheduleDao;
	}

	/**
	 * Only schedules whose host still resolves are re-armed. The cluster flag is "yes" in any
	 * letter case. The refresh starts at once and runs again 30,000 ms after each run ends.
	 */
	@PostConstruct
	public void init() {
		log.debug("init called");
		if (virtualHostService == null) {
			throw new IllegalStateException("virtualHostService is not set.");
		}
		for (Schedule s : scheduleDao.readAll()) {
			VirtualHost vh = virtualHostService.getVirtualHost(s
					.getVirtualHost());
			if (vh != null) {
				doSchedule(s);
			}
		}
		
		isClusterInstall = false;
	    KeyValueStore kvStore = KeyValueStoreProvider.getStore();
	    String clusterInstall = kvStore.getValue("oracle.wcsites.sitecapture.iscluster").toString();
	    if (clusterInstall.equalsIgnoreCase("yes"))
	    	isClusterInstall = true;
		
		if (isClusterInstall){
			updaterExecutor = Executors.newSingleThreadScheduledExecutor();
			scheduleUpdater = new ConcurrentTaskScheduler(updaterExecutor);
			scheduleUpdater.scheduleWithFixedDelay(updateScheduleMap(),
					new Date(), 30 * 1000);
		}
	}

	@PreDestroy
	private void shutdownUpdater() {
		if (updaterExecutor != null) {
			updaterExecutor.shutdown();
		}
	}

	@Override
	public Schedule getSchedule(long scheduleId) {
		return this.scheduleDao.read(scheduleId);
	}

	/**
	 * Returns false when the id is unknown or the new cron cannot be scheduled. In both cases the
	 * DAO row stays unchanged; a refused cron arms the old schedule again.
	 */
	@Override
	public boolean update(long scheduleId, String cron, String comment) {
		Schedule schedule = null;
		Schedule oldSchedule = null;
		boolean doSchedule = false;
		schedule = getSchedule(scheduleId);
		if (null != schedule) {
			// oldSchedule comes from its own read, and its cron expression is what composeKey uses
			// to find the future to cancel.
			oldSchedule = getSchedule(scheduleId);
			schedule.setCronExpression(cron);
			schedule.setComment(comment);
			String key = composeKey(schedule);
			
			ScheduledFuture<?> fRemove = futures.remove(composeKey(oldSchedule));
			if (fRemove != null) {
				fRemove.cancel(false);
			}
			doSchedule = doSchedule(schedule);
			if (doSchedule) {
				scheduleDao.update(schedule);
			} else {
				doSchedule(oldSchedule);
			}
		}
		return doSchedule;
	}
	
}
