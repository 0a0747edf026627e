/*
 * A crawl that can be run for a result and stopped, and that also exposes controller statistics.
 */
package com.ralbevex.crawler.remote;

import com.ralbevex.crawler.ControllerMBean;

public interface Stoppable<T> extends ControllerMBean {

	T run() throws Exception;

	void stop();

}
