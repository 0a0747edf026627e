/*
 * Job persistence keyed by Long, with creation of a new job for a host and listings of all jobs,
 * of one host's jobs and of one host's jobs in a given state.
 */
package com.ralbevex.crawler.remote.dao;

import com.ralbevex.crawler.remote.domain.Job;
import com.ralbevex.crawler.remote.domain.VirtualHost;

import java.util.Collection;

public interface JobDao extends BaseDao<Job, Long> {
    Job create(VirtualHost vh);

    Collection<Job> listAll();

    Collection<Job> listAll(VirtualHost vh);

    Collection<Job> listAll(VirtualHost vh, Job.JobState state);
}
