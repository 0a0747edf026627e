/*
 * Base for data access objects that keeps an optional ICS from the constructor and the owning
 * service, and lends both to subclasses.
 */
package com.ralbevex.services.dao;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.services.AbstractService;
import com.ralbevex.services.Service;
import com.ralbevex.services.beans.ServiceResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractDataAccessObject implements DataAccessObject {
	private ICS ics;
	protected static final Log dataLogger = LogFactory.getLog("oracle.wcsites.services.dao");
    protected static final Log timeLogger = LogFactory.getLog("oracle.wcsites.services.time");

	protected AbstractDataAccessObject() {

	}

	protected AbstractDataAccessObject(ICS _ics) {
		ics = _ics;
	}

	private AbstractService service;

	/**
	 * The argument must be an AbstractService; any other Service fails this cast.
	 */
	public void setService(Service service) {
		this.service = (AbstractService) service;
	}

	@Override
	public AbstractService getService() {
		return this.service;
	}

	@Deprecated
	public ICS getICS() {
		// An ICS given to the constructor wins; otherwise the service's ICS is used, so setService
		// must come first after the no-argument constructor.
		return ics != null ? ics : getService().getICS();
	}

	public final ServiceResponse getResponse() {
		return this.getService().getResponse();
	}

}
