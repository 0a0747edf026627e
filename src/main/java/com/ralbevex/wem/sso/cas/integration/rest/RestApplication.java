/*
 * Publishes the ticket REST endpoints by taking CAS collaborators from the Spring context,
 * injecting them into the two resource beans, and returning those beans' classes to the JAX-RS
 * runtime. Spring must call setApplicationContext before the runtime calls getClasses. Until then
 * the static context is null and no resource is registered.
 */
package com.ralbevex.wem.sso.cas.integration.rest;

import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.core.Application;

import org.jasig.cas.CentralAuthenticationService;
import org.jasig.cas.authentication.DefaultAuthenticationSystemSupport;
import org.jasig.cas.authentication.principal.ServiceFactory;
import org.jasig.cas.ticket.registry.DefaultTicketRegistrySupport;
import org.jasig.cas.util.http.HttpClient;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class RestApplication extends Application implements
        ApplicationContextAware {

    /**
     * Static so that the context given to the Spring-managed instance is also visible to whichever
     * instance the runtime asks for classes. It stays null until Spring calls the setter.
     */
    private static ApplicationContext springContext = null;

    @Override
    public Set<Class<?>> getClasses() {

        final Set<Class<?>> classes = new HashSet<Class<?>>();
        // With no context the method returns an empty set rather than failing, so the endpoints
        // are simply not published.
        if (springContext != null) {
            // Each lookup is by bean name, cast to the expected type. A missing name or a bean of
            // another type makes getBean or the cast throw, which ends registration.
            CentralAuthenticationService centralAuthenticationService = (CentralAuthenticationService) springContext
                    .getBean("centralAuthenticationService");
            HttpClient httpClient = (HttpClient) springContext
                    .getBean("httpClient");
            DefaultAuthenticationSystemSupport defaultAuthenticationSystemSupport = (DefaultAuthenticationSystemSupport) springContext
                    .getBean("defaultAuthenticationSystemSupport");
            TicketResource ticketResource = (TicketResource) springContext
                    .getBean("TicketResource");
            TicketGrantingTicketResource ticketGrantingTicketResource = (TicketGrantingTicketResource) springContext
                    .getBean("TicketGrantingTicketResource");
            DefaultTicketRegistrySupport defaultTicketRegistrySupport = (DefaultTicketRegistrySupport) springContext
                    .getBean("defaultTicketRegistrySupport");
            ServiceFactory serviceFactory = (ServiceFactory) springContext
                    .getBean("webApplicationServiceFactory");

            ticketResource
                    .setCentralAuthenticationService(centralAuthenticationService);
            ticketResource
                    .setAuthentiationSupprt(defaultAuthenticationSystemSupport);
            ticketGrantingTicketResource
                    .setCentralAuthenticationService(centralAuthenticationService);
            ticketGrantingTicketResource.setHttpClient(httpClient);
            ticketGrantingTicketResource
                    .setAuthentiationSupprt(defaultAuthenticationSystemSupport);
            ticketGrantingTicketResource
                    .setTicketRegistrySupport(defaultTicketRegistrySupport);
            ticketGrantingTicketResource
                    .setWebApplicationServiceFactory(serviceFactory);
            // Only the classes are returned, not these bean instances. Objects the runtime builds
            // from them still see the collaborators, because the setters above write the
            // resources' static fields.
            classes.add(ticketResource.getClass());
            classes.add(ticketGrantingTicketResource.getClass());

        }

        return classes;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext)
            throws BeansException {
        springContext = applicationContext;
    }
}
