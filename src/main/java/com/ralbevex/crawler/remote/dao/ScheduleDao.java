/*
 * Schedule persistence keyed by Long, with listing of all schedules or one host's schedules, and
 * creation from a host and period.
 */
package com.ralbevex.crawler.remote.dao;

import com.ralbevex.crawler.remote.domain.Schedule;
import com.ralbevex.crawler.remote.domain.VirtualHost;

import java.util.Collection;

public interface ScheduleDao extends BaseDao<Schedule, Long> {
    Collection<Schedule> readAll();

    Collection<Schedule> readAll(VirtualHost vh);

    Schedule create(VirtualHost vh, String period);
}
