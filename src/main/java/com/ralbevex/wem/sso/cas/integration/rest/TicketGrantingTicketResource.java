/*
 * Serves one ticket-granting ticket, addressed by the id in the URL. DELETE destroys it; POST with
 * a service form field issues a service ticket for that service, using the authentication the
 * ticket already holds. Its collaborators are static fields filled by RestApplication through the
 * setters, so every instance the runtime creates shares them, and the setters must run before
 * requests arrive. Failures in POST become HTTP status codes instead of propagating.
 */
package com.ralbevex.wem.sso.cas.integration.rest;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jasig.cas.CentralAuthenticationService;
import org.jasig.cas.authentication.AuthenticationContext;
import org.jasig.cas.authentication.AuthenticationContextBuilder;
import org.jasig.cas.authentication.AuthenticationSystemSupport;
import org.jasig.cas.authentication.DefaultAuthenticationContextBuilder;
import org.jasig.cas.authentication.principal.Service;
import org.jasig.cas.authentication.principal.ServiceFactory;
import org.jasig.cas.ticket.InvalidTicketException;
import org.jasig.cas.ticket.ServiceTicket;
import org.jasig.cas.ticket.registry.TicketRegistrySupport;
import org.jasig.cas.util.http.HttpClient;
import org.springframework.webflow.execution.RequestContextHolder;

@Path("/tickets/{ticketGrantingTicketId}")
public class TicketGrantingTicketResource {

    private static final Log log = LogFactory.getLog("oracle.wcsites.wem.sso.rest");

    /**
     * Static, like the fields below, so values written through the instance setters stay available
     * to the separate instances the runtime creates per request.
     */
    private static HttpClient httpClient;

    private static CentralAuthenticationService centralAuthenticationService;

    private static AuthenticationSystemSupport authenticationSystemSupport;

    private static TicketRegistrySupport ticketRegistrySupport;

    private static ServiceFactory webApplicationServiceFactory;

    public void setAuthentiationSupprt(
            AuthenticationSystemSupport defaultAuthenticationSystemSupport) {
        authenticationSystemSupport = defaultAuthenticationSystemSupport;

    }

    public HttpClient getHttpClient() {
        return httpClient;
    }

    public void setHttpClient(final HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    public CentralAuthenticationService getCentralAuthenticationService() {
        return centralAuthenticationService;
    }

    public void setCentralAuthenticationService(
            final CentralAuthenticationService centralAuthenticationService) {
        this.centralAuthenticationService = centralAuthenticationService;
    }

    public void setTicketRegistrySupport(
            TicketRegistrySupport ticketRegistrySupport) {
        this.ticketRegistrySupport = ticketRegistrySupport;

    }

    public void setWebApplicationServiceFactory(
            ServiceFactory webApplicationServiceFactory) {
        this.webApplicationServiceFactory = webApplicationServiceFactory;

    }

    /**
     * Returns 200 with an empty body once the destroy call returns. Any exception that call throws
     * is not caught here and is left to the runtime.
     */
    @DELETE
    @Produces("text/plain")
    @Consumes("application/x-www-form-urlencoded")
    public Response deleteTickets(
            @PathParam("ticketGrantingTicketId") final String ticketGrantingTicketId) {

        centralAuthenticationService
                .destroyTicketGrantingTicket(ticketGrantingTicketId);
        return Response.ok().build();
    }

    /**
     * Takes the ticket-granting ticket id from the path and the service URL from the form body.
     * Answers with the new service ticket's id as plain text.
     */
    @POST
    @Produces("text/plain")
    @Consumes("application/x-www-form-urlencoded")
    public Response tickets(
            @FormParam("service") final String serviceUrl,
            @PathParam("ticketGrantingTicketId") final String ticketGrantingTicketId) {

        try {
            final String serviceId = serviceUrl;
            // The builder combines the authentications it collects into one context, using the
            // configured principal election strategy.
            final AuthenticationContextBuilder builder = new DefaultAuthenticationContextBuilder(
                    authenticationSystemSupport.getPrincipalElectionStrategy());

            RequestContextHolder.getRequestContext();
            final Service service = webApplicationServiceFactory
                    .createService(serviceId);

            // The authentication is looked up in the registry by the ticket id, so no credentials
            // are sent with this request. build then attaches the requested service to the
            // context.
            final AuthenticationContext authenticationContext = builder
                    .collect(
                            ticketRegistrySupport
                                    .getAuthenticationFrom(ticketGrantingTicketId))
                    .build(service);

            final ServiceTicket serviceTicketId = centralAuthenticationService
                    .grantServiceTicket(ticketGrantingTicketId, service,
                            authenticationContext);
            // The body is only the ticket's id string, not the ticket object.
            return Response.ok().entity(serviceTicketId.getId()).build();
        } catch (final InvalidTicketException e) {
            // An InvalidTicketException raised anywhere in the try becomes 404 with a fixed
            // message. This clause must stay ahead of the generic one, which would otherwise catch
            // it first.
            log.error(e, e);
            return Response.status(404)
                    .entity("TicketGrantingTicket could not be found.").build();
        } catch (final Exception e) {
            // Every other failure becomes 400, with the exception's message as the body, after the
            // full stack trace is logged.
            log.error(e, e);
            return Response.status(400).entity(e.getMessage()).build();
        }
    }

}
