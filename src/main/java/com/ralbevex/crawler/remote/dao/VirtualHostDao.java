/*
 * VirtualHost persistence keyed by a String id, with creation from url and description values and
 * listing of all hosts.
 */
package com.ralbevex.crawler.remote.dao;

import com.ralbevex.crawler.remote.domain.VirtualHost;

import java.util.Collection;

public interface VirtualHostDao extends BaseDao<VirtualHost, String> {
    public VirtualHost create(String url, String description);

    public Collection<VirtualHost> readAll();
}
