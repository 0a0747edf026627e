package com.ralbevex.services.dao;

import com.ralbevex.services.Service;
import com.ralbevex.services.beans.ServiceResponse;

import oracle.javatools.annotations.Exported;

/**
 * Data Access Object interface
 *
 */
@Exported
public interface DataAccessObject
{
    /**
     * Gets the service response
     * @return
     */
    public ServiceResponse getResponse();
    
    /**
     * Gets the service
     * @return
     */
    public Service getService();

    /**
     * Sets a service
     * @param service
     */
    public void setService(final Service service);
}
