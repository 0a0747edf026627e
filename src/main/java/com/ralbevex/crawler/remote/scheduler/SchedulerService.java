/*
 * Declares the scheduling operations for a virtual host: creating a schedule from a cron
 * expression, removing it, looking schedules up by host, by id or all at once, and changing a
 * schedule's cron and name.
 */
package com.ralbevex.crawler.remote.scheduler;

import com.ralbevex.crawler.remote.domain.Schedule;
import com.ralbevex.crawler.remote.domain.VirtualHost;

import java.util.Collection;

public interface SchedulerService {

    public Schedule schedule(VirtualHost virtualHost, String cron);


    public boolean unschedule(Schedule schedule);

    public Collection<Schedule> listAll(VirtualHost virtualHost);

    public Collection<Schedule> readAll();

    Schedule getSchedule(long id);

    boolean update(long id, String cron, String name);
}
