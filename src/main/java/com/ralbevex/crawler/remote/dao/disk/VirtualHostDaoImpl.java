/*
 * Tracks virtual hosts as subdirectories of a base directory, cached in a concurrent map keyed by
 * host name. scan refreshes the cache from disk at most once every five seconds, and read and
 * readAll call it first. create and delete change both the directory tree and the map, and every
 * path they touch must resolve, after canonicalisation, strictly inside the base directory.
 */
package com.ralbevex.crawler.remote.dao.disk;

import com.ralbevex.crawler.remote.dao.VirtualHostDao;
import com.ralbevex.crawler.remote.domain.VirtualHost;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VirtualHostDaoImpl implements VirtualHostDao {
    private static final int RESCAN_WAIT = 5000;

    private final Log log = LogFactory.getLog("oracle.wcsites.sitecapture.remote.dao.disk.VirtualHostDaoImpl");

    private final File base;

    private final Map<String, VirtualHost> hosts = new ConcurrentHashMap<String, VirtualHost>();

    private Date lastScan = new Date(0L);

    // Resolves a virtual host name to a directory that must lie inside the base directory.
    private File resolveVirtualHost(String name) throws IOException {
        // A name must start with a letter or digit and have at most 254 characters, all letters,
        // digits, dots or hyphens. So ../x and a/b are rejected before any path is built.
        if (name == null || !name.matches("[A-Za-z0-9][A-Za-z0-9.-]{0,253}"))
            throw new IllegalArgumentException("Invalid virtual host name");
        final File canonicalBase = base.getCanonicalFile();
        final File target = new File(canonicalBase, name).getCanonicalFile();
        // Appending the separator makes both the base itself and a sibling such as base2 fail the
        // prefix test.
        if (!target.getPath().startsWith(canonicalBase.getPath() + File.separator))
            throw new SecurityException("Virtual host path escapes crawler home");
        return target;
    }

    /**
     * Applies the same containment rule to existing directories. A path that cannot be resolved
     * counts as outside.
     */
    private boolean isContainedVirtualHost(File target) {
        try {
            File canonicalBase = base.getCanonicalFile();
            File canonicalTarget = target.getCanonicalFile();
            return canonicalTarget.getPath().startsWith(canonicalBase.getPath() + File.separator);
        } catch (IOException e) {
            log.warn("Unable to resolve virtual host path", e);
            return false;
        }
    }

    public VirtualHostDaoImpl(File base) {
        this.base = base;
        scan();
    }

    protected synchronized void scan() {
        Calendar now = Calendar.getInstance();
        // With lastScan at 1000 ms, a call at 5500 returns early because 1000 > 500, while a call
        // at 6001 rescans. The initial epoch value means the first call always scans.
        if (lastScan != null && lastScan.getTime() > now.getTime().getTime() - RESCAN_WAIT)
            return;
        // Entries whose home directory has vanished are dropped before new ones are added.
        for (final Iterator<Map.Entry<String, VirtualHost>> i = hosts.entrySet().iterator(); i.hasNext();) {
            final Map.Entry<String, VirtualHost> e = i.next();
            if (!e.getValue().getHomeDir().isDirectory()) {
                i.remove();
            }
        }

        final File[] directories = base.listFiles();
        // If the base cannot be listed, lastScan is not updated, so the next call tries again.
        if (directories == null)
            return;

        for (final File dir : directories) {
            log.debug(dir.getAbsolutePath());

            // Underscore-prefixed directories and those without an app subdirectory are skipped. A
            // name already cached keeps its existing entry and description.
            if (dir.isDirectory() && isContainedVirtualHost(dir) && !dir.getName().startsWith("_")) {
                final File app = new File(dir, "app");
                if (app.isDirectory()) {
                    log.debug("adding config " + dir.getAbsolutePath());
                    final VirtualHost vh = new VirtualHost(dir);
                    if (!hosts.containsKey(vh.getName())) {
                        hosts.put(vh.getName(), vh);
                    }
                }
            }
        }
        lastScan = now.getTime();
    }

    @Override
    public VirtualHost create(String name, String description) {
        // Any failure, including an invalid name or an existing directory, is logged and turned
        // into a null result.
        VirtualHost vh = null;
        try {
            File x = resolveVirtualHost(name);
            if (x.exists()) {
                throw new RuntimeException(name + " already exists");
            }
            vh = new VirtualHost(x);
            vh.setDescription(description);
            x.mkdirs();
            final File appDir = new File(x, "app");
            appDir.mkdirs();
            hosts.put(vh.getName(), vh);
        } catch (Exception e) {
            log.error("Problem while adding the virtual host : " + name + ". Message : " + e.getMessage());
            vh = null;
        }
        return vh;
    }

    @Override
    public VirtualHost read(String id) {
        scan();
        return hosts.get(id);
    }

    @Override
    public VirtualHost update(VirtualHost vh) {
        hosts.remove(vh.getName());
        hosts.put(vh.getName(), vh);
        return vh;
    }

    @Override
    public boolean delete(VirtualHost vh) {
        boolean isDeleted = true;
        try {
            // A null or uncontained host raises SecurityException, which the IOException handler
            // does not catch, so it reaches the caller. deleteById passes null for an unknown id.
            if (vh == null || !isContainedVirtualHost(vh.getHomeDir()))
                throw new SecurityException("Virtual host path escapes crawler home");
            FileUtils.deleteDirectory(vh.getHomeDir());
            hosts.remove(vh.getName());
        } catch (IOException e) {
            log.error("Problem while deleting the virtual host : " + vh.getName() + ". Message : " + e.getMessage());
            isDeleted = false;
        }
        return isDeleted;
    }

    @Override
    public Collection<VirtualHost> readAll() {
        scan();
        return hosts.values();
    }

	@Override
	public VirtualHost create(VirtualHost vh) {
		return create(vh.getName(), vh.getDescription());
	}

	@Override
	public boolean deleteById(String id) {
		return delete(hosts.get(id));
	}
}
