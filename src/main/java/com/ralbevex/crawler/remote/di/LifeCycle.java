/*
 * Start and stop contract; Injector.shutdown calls shutdown on any storage that implements it.
 */
package com.ralbevex.crawler.remote.di;

public interface LifeCycle {

    public void start();

    public void shutdown();
}
