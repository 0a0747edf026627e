/*
 * Archive persistence keyed by Long, with lookup by virtual host and start timestamp and a
 * per-host listing.
 */
package com.ralbevex.crawler.remote.dao;

import com.ralbevex.crawler.remote.domain.Archive;

import java.util.Collection;
import java.util.Date;

public interface ArchiveDao extends BaseDao<Archive, Long> {
    Archive find(String virtualHostId, Date startTimestamp);

    Collection<Archive> readAll(String virtualHostId);
}
