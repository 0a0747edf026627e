/*
 * Base for every service. It holds the manager that registered the service, the ICS taken from
 * that manager, two shared loggers and one response object per instance. setManager must run
 * before any service method, because subclasses reach the ICS through getICS and it stays null
 * until then.
 */
package com.ralbevex.services;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.services.beans.ServiceResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Abstract Service class that needs to be extended by every Service
 * 
 */
public abstract class AbstractService implements Service {

	@SuppressWarnings("deprecation")
	protected AbstractService() {
	}

	/**
	 * Service Manager that registered the service
	 */
	private ServicesManager manager;

	public ServicesManager getManager() {
		return manager;
	}

	public void setManager(ServicesManager manager) {
		// The manager must be a ServicesManagerImpl or the cast fails. A null ICS throws before
		// the manager is stored, which leaves getManager returning its earlier value.
		final ServicesManagerImpl mgr = (ServicesManagerImpl) manager;
		setICS(mgr.getICS());
		if (getICS() == null)
			throw new NullPointerException();
		this.manager = manager;
	}

	/**
	 * ICS object to get access to the tags
	 */

	private ICS ics;

	@Deprecated
	public ICS getICS() {
		return ics;
	}

	@Deprecated
	private void setICS(ICS ics) {
		this.ics = ics;
	}

	/**
	 * Logger object that can be used in services for logger messages
	 */
	protected static final Log logger = LogFactory.getLog("oracle.wcsites.services");

	
	/**
	 * Time logger that logs service timing data to help identify performance bottlenecks
	 */
	protected static final Log timeLogger = LogFactory.getLog("oracle.wcsites.services.time");

	/**
	 * Returns the response object that is generated after every service invocation.
	 */
	private ServiceResponse response = new ServiceResponse();

	/**
	 * @return {@link ServiceResponse}
	 */
	public final ServiceResponse getResponse() {
		// Always the instance created with the service, since no setter exists.
		return response;
	}
}
