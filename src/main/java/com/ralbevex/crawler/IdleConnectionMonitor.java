/*
 * Closes expired and idle connections of a connection pool every few seconds until shutdown is
 * called.
 */
package com.ralbevex.crawler;

import java.util.concurrent.TimeUnit;

import org.apache.http.conn.ClientConnectionManager;

public class IdleConnectionMonitor implements Runnable {

	private static final long INTERVAL_MILLIS = 5000;

	private static final long IDLE_SECONDS = 30;

	private final ClientConnectionManager connectionManager;

	private volatile boolean shutdown;

	public IdleConnectionMonitor(ClientConnectionManager connectionManager) {
		this.connectionManager = connectionManager;
	}

	@Override
	public void run() {
		try {
			synchronized (this) {
				while (!shutdown) {
					// Waiting releases this object's lock, so shutdown() can take it and its
					// notifyAll() ends the wait before the 5 seconds pass.
					wait(INTERVAL_MILLIS);
					// Checked again so that a wake-up by shutdown() closes no more connections.
					if (!shutdown) {
						connectionManager.closeExpiredConnections();
						// A connection left unused can live about 35 seconds: 30 idle plus up to
						// one interval.
						connectionManager.closeIdleConnections(IDLE_SECONDS, TimeUnit.SECONDS);
					}
				}
			}
		} catch (InterruptedException e) {
			// Restores the interrupt status; the loop is left and the monitor stops for good.
			Thread.currentThread().interrupt();
		}
	}

	public void shutdown() {
		shutdown = true;
		synchronized (this) {
			notifyAll();
		}
	}
}
