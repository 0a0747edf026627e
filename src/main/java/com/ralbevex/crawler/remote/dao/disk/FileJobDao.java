/*
 * Keeps jobs in a ConcurrentHashMap and persists them to one binary file through a
 * RandomAccessFile that is opened on demand and closed after each bulk read or write. The
 * constructor loads the file into the map, and create appends one record. update and delete change
 * only the map, so their effects reach disk only through saveAll, which writes every job and then
 * empties the map. Each record holds the id, the state name, four dates in epoch milliseconds with
 * 0 meaning none, and the report, where an empty string means none.
 */
package com.ralbevex.crawler.remote.dao.disk;

import com.ralbevex.crawler.remote.dao.JobDao;
import com.ralbevex.crawler.remote.domain.Job;
import com.ralbevex.crawler.remote.domain.VirtualHost;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang3.StringUtils;

public class FileJobDao implements JobDao {
    private final File jobsFile;

    private final Map<Long, Job> jobmap = new ConcurrentHashMap<Long, Job>();

    private RandomAccessFile raf;

    private final AtomicLong counter;

    /**
     * start seeds the counter, so the first job created gets number start + 1. The parent
     * directories are made first because RandomAccessFile cannot create missing directories.
     */
    public FileJobDao(final File jobsFile, final long start) {
        super();
        this.jobsFile = jobsFile.getAbsoluteFile();
        this.counter = new AtomicLong(start);
        this.jobsFile.getParentFile().mkdirs();
        ensureOpen();
        readAll();
    }

    /**
     * The file is opened read-write, and created if absent, only when no handle is held. close
     * resets the field to null, so the next call reopens the file.
     */
    void ensureOpen() {
        try {
            if (raf == null) {
                this.raf = new RandomAccessFile(jobsFile, "rw");
            }
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public Job create(final VirtualHost virtualHost) {
        Job job = new Job();
        // The id is the host name, a colon and the next counter value, for example site1:42.
        // readAll splits the id on its first colon.
        job.setLongId(virtualHost.getName() + ":" + counter.incrementAndGet());
        jobmap.put(job.getId(), job);
        try {
            save(job);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return job;
    }

    private synchronized void save(final Job job) throws IOException {
        ensureOpen();
        raf.seek(raf.length());
        raf.writeUTF(job.getVirtualHost() + ":" + job.getId());
        raf.writeUTF(job.getState().toString());
        raf.writeLong(job.getCreatedDate().getTime());
        raf.writeLong(job.getStartedDate() == null ? 0 : job.getStartedDate()
                .getTime());
        raf.writeLong(job.getStoppedDate() == null ? 0 : job.getStoppedDate()
                .getTime());
        raf.writeLong(job.getFinishedDate() == null ? 0 : job.getFinishedDate()
                .getTime());
        raf.writeUTF(job.getReport() == null ? "" : job.getReport());
    }

    public synchronized void saveAll() {
        ensureOpen();
        try {
            raf.setLength(0L);
            for (Job job : jobmap.values()) {
                save(job);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            // Closing the file and clearing the map in finally, even on failure, leaves the DAO
            // empty until readAll runs again.
            this.close();
            jobmap.clear();
        }
    }

    @Override
    public Job read(final Long id) {
        return jobmap.get(id);
    }

    @Override
    public Job update(final Job job) {
        jobmap.put(job.getId(), job);
        return job;
    }

    @Override
    public boolean delete(Job job) {
        boolean isDeleted = true;
        try {
            jobmap.remove(job.getId());
        } catch (Exception e) {
            isDeleted = false;
        }
        return isDeleted;
    }

    public void readAll() {
        ensureOpen();
        jobmap.clear();
        try {
            // Records are read in the order they were written, until the file pointer reaches the
            // length taken before the loop.
            raf.seek(0);
            long pos = raf.getFilePointer();
            long len = raf.length();
            while (pos < len) {
                final String id = raf.readUTF();
                final Job.JobState state = Job.JobState.valueOf(raf.readUTF());
                long l = raf.readLong();
                // A stored 0 becomes null, mirroring how save writes a missing date.
                final Date createdDate = l == 0L ? null : new Date(l);
                l = raf.readLong();
                final Date startedDate = l == 0L ? null : new Date(l);
                l = raf.readLong();
                final Date stoppedDate = l == 0L ? null : new Date(l);
                l = raf.readLong();
                final Date finishedDate = l == 0L ? null : new Date(l);
                final String report = raf.readUTF();
                // The number after the first colon and the host name before it come from the
                // stored id. An id without a colon gives parseLong an empty string, which makes it
                // throw.
                Job j = new Job(Long.parseLong(StringUtils.substringAfter(id,
                        ":")), StringUtils.substringBefore(id, ":"),
                        createdDate);
                j.setState(state);
                j.setLongId(id);
                j.setFinishedDate(finishedDate);
                j.setReport(report.length() == 0 ? null : report);
                j.setStartedDate(startedDate);
                j.setStoppedDate(stoppedDate);
                jobmap.put(j.getId(), j);
                pos = raf.getFilePointer();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            // The file is closed even after a read error, and that error surfaces as a
            // RuntimeException.
            this.close();
        }
    }

    @Override
    public Collection<Job> listAll() {
        // This returns the map's live view, so later creates and deletes show through it.
        return jobmap.values();
    }

    public void close() {
        if (raf != null) {
            try {
                raf.close();
            } catch (IOException e) {
            }
        }
        this.raf = null;
    }

    @Override
    public Collection<Job> listAll(final VirtualHost virtualHost) {
        // A new list is built on every call by comparing each job's host with the given host's
        // name. The variant below also requires the state to match.
        final Collection<Job> filter = new LinkedList<Job>();
        for (Job job : jobmap.values()) {
            if (job.getVirtualHost().equals(virtualHost.getName()))
                filter.add(job);
        }
        return filter;
    }

    @Override
    public Collection<Job> listAll(final VirtualHost virtualHost, final Job.JobState state) {
        final Collection<Job> filter = new LinkedList<Job>();
        for (Job job : jobmap.values()) {
            if (job.getVirtualHost().equals(virtualHost.getName()) && job.getState() == state)
                filter.add(job);
        }
        return filter;
    }

	@Override
	public Job create(Job t) {
		return null;
	}

	@Override
	public boolean deleteById(Long id) {
        boolean isDeleted = true;
        try {
            jobmap.remove(id);
        } catch (Exception e) {
            isDeleted = false;
        }
        return isDeleted;
	}
}
