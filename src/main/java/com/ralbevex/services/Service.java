package com.ralbevex.services;

import com.ralbevex.services.beans.ServiceResponse;

import oracle.javatools.annotations.Exported;

/**
 * Service provides a bunch of operations related to a specific part of the system.
 */
@Exported
public interface Service {
    /**
     * Sets the ServiceManager instance for this service
     *
     * @param servicesManager The ServicesManager instance.
     */
    void setManager(ServicesManager servicesManager);

    /**
     * Returns a ServiceManager instance for this service
     *
     * @return Returns a ServicesManager instance for this service
     */
    ServicesManager getManager();

    /**
     * Returns a ServiceResponse instance that was generated during the calling of actual methods.
     *
     * @return The ServiceResponse instance.
     */
    ServiceResponse getResponse();
}
