/*
 * Counts crawled resources per HTTP status code in a concurrent map of atomic counters, so worker
 * threads can call increment together while getCounts and getCount read current totals.
 */
package com.ralbevex.crawler;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class HttpStatusCounter
{
    private final ConcurrentHashMap<Integer, AtomicLong> statusCodes = new ConcurrentHashMap<Integer, AtomicLong>();

    public void increment(WebResource resource)
    {
        // When two threads meet a new code at once, putIfAbsent lets only one counter in and both
        // re-read that same one, so no count is lost.
        AtomicLong l = statusCodes.get(resource.getStatusCode());
        if(l == null)
        {
            statusCodes.putIfAbsent(resource.getStatusCode(), new AtomicLong());
            l = statusCodes.get(resource.getStatusCode());
        }
        l.incrementAndGet();
    }

    public Map<Integer, Long> getCounts()
    {
        Map<Integer, Long> m = new HashMap<Integer, Long>();

        for(Map.Entry<Integer, AtomicLong> e : this.statusCodes.entrySet())
            m.put(e.getKey(), e.getValue().get());

        return m;
    }

    public long getCount(int status)
    {
        AtomicLong l = this.statusCodes.get(status);
        return l != null ? l.get() : 0;
    }
}
