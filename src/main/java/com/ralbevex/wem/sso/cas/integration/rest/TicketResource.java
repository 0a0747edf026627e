/*
 * Exchanges a username and password posted as a form for a new ticket-granting ticket. It answers
 * 201 Created, with the ticket's URL as the location and a small HTML form that posts a service
 * back to that URL. That URL falls under the path served by TicketGrantingTicketResource, which
 * turns the ticket into service tickets. The credential goes through the configured authentication
 * transaction manager, whose result feeds the central authentication service. Both collaborators
 * are static fields set by RestApplication before requests are served.
 */
package com.ralbevex.wem.sso.cas.integration.rest;

import java.net.URI;

import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jasig.cas.CentralAuthenticationService;
import org.jasig.cas.authentication.AuthenticationContext;
import org.jasig.cas.authentication.AuthenticationContextBuilder;
import org.jasig.cas.authentication.AuthenticationException;
import org.jasig.cas.authentication.AuthenticationSystemSupport;
import org.jasig.cas.authentication.AuthenticationTransaction;
import org.jasig.cas.authentication.Credential;
import org.jasig.cas.authentication.DefaultAuthenticationContextBuilder;
import org.jasig.cas.authentication.UsernamePasswordCredential;
import org.jasig.cas.authentication.principal.Service;
import org.jasig.cas.ticket.AbstractTicketException;
import org.jasig.cas.ticket.TicketGrantingTicket;
import org.jasig.cas.ticket.registry.DefaultTicketRegistrySupport;
import org.jasig.cas.ticket.registry.TicketRegistrySupport;

@Path("/tickets")
public class TicketResource {

    private static final Log log = LogFactory.getLog("oracle.wcsites.wem.sso.rest");

    /**
     * Injected by the JAX-RS runtime for each request. Used to build the new ticket's URL from the
     * request's own absolute path.
     */
    @Context
    UriInfo uriInfo;

    /**
     * Static so that the value set on the Spring bean reaches instances the runtime creates. The
     * authentication support field below works the same way.
     */
    private static CentralAuthenticationService centralAuthenticationService;

    private static AuthenticationSystemSupport authenticationSystemSupport;

    public CentralAuthenticationService getCentralAuthenticationService() {
        return centralAuthenticationService;
    }

    public void setCentralAuthenticationService(
            final CentralAuthenticationService centralAuthenticationService) {
        this.centralAuthenticationService = centralAuthenticationService;
    }

    public static Service getService(String id) {
        return null;
    }

    public static Service getService() {
        return getService(null);
    }

    public void setAuthentiationSupprt(
            AuthenticationSystemSupport defaultAuthenticationSystemSupport) {
        authenticationSystemSupport = defaultAuthenticationSystemSupport;

    }

    private TicketRegistrySupport ticketRegistrySupport = new DefaultTicketRegistrySupport();

    public static AuthenticationContext getAuthenticationContext(
            AuthenticationSystemSupport support, Service service,
            Credential credential) throws AuthenticationException {
        final AuthenticationContextBuilder builder = new DefaultAuthenticationContextBuilder(
                support.getPrincipalElectionStrategy());
        support.getAuthenticationTransactionManager()
                .handle(AuthenticationTransaction.wrap(credential), builder);
        return builder.build();

    }

    /**
     * The username and password come from the urlencoded form body. The response is an HTML page
     * rather than plain text.
     */
    @POST
    @Produces("text/html")
    @Consumes("application/x-www-form-urlencoded")
    public Response tickets(@FormParam("username") String username,
            @FormParam("password") String password) {

        URI userUri = null;
        // Only the username is logged, and only at debug level. The password is never written to
        // the log.
        if (log.isDebugEnabled()) {
            log.debug("Obtaining credentials...");
            log.debug("Username from request: " + username);
        }
        // Without the injected service no ticket can be issued, so the request fails with 500
        // before any authentication is tried.
        if (centralAuthenticationService == null) {
            return Response.serverError().build();
        }
        try {
            final Credential USERNAME_PASSWORD_CREDENTIAL = createUserNamePasswordCredentials(
                    username, password);

            final AuthenticationContextBuilder builder = new DefaultAuthenticationContextBuilder(
                    authenticationSystemSupport.getPrincipalElectionStrategy());
            final AuthenticationTransaction transaction = AuthenticationTransaction
                    .wrap(USERNAME_PASSWORD_CREDENTIAL);
            // handle authenticates the wrapped credential and records the outcome in the builder.
            // A rejected credential throws here, so build and ticket creation run only for
            // accepted credentials.
            authenticationSystemSupport.getAuthenticationTransactionManager()
                    .handle(transaction, builder);
            final AuthenticationContext authenticationContext = builder.build();
            final TicketGrantingTicket ticketGrantingTicket = centralAuthenticationService
                    .createTicketGrantingTicket(authenticationContext);
            final String ticketGrantingTicketId = ticketGrantingTicket.getId();
            // URI of the new ticket granting ticket
            UriBuilder uriBuilder = uriInfo.getAbsolutePathBuilder();
            // A request to …/tickets yields …/tickets/{id}, which is the path matched by
            // TicketGrantingTicketResource.
            userUri = uriBuilder.path(ticketGrantingTicketId).build();

        } catch (final org.jasig.cas.authentication.AuthenticationException e) {

            // Both catch clauses log the full trace and answer 400 with the exception's message.
            // So userUri below is reached non-null only when the try completed; other runtime
            // exceptions are not caught here and propagate.
            log.error(e, e);

            return Response.status(400).entity(e.getMessage()).build();
        } catch (final org.jasig.cas.ticket.AbstractTicketException e) {
            log.error(e, e);
            return Response.status(400).entity(e.getMessage()).build();
        }
        // created sets status 201 and puts the new ticket's URI in the Location header.
        Response.ResponseBuilder respBuilder = Response.created(userUri);

        StringBuilder response = new StringBuilder(
                "<!DOCTYPE HTML PUBLIC \"-//IETF//DTD HTML 2.0//EN\"><html><head><title>");
        response.append("201  The request has been fulfilled and resulted in a new resource being created");
        response.append("</title></head><body><h1>");
        response.append("TGT Created");
        // The form posts to the ticket's own URI with a service field, so a browser can submit it
        // straight to the service-ticket endpoint.
        response.append("</h1><form action=\"");
        response.append(userUri.toString());
        response.append("\" method=\"POST\">Service:<input type=\"text\" name=\"service\" value=\"");
        response.append("");
        response.append("\"><br><input type=\"submit\" value=\"Submit\"></form></body></html>");
        respBuilder.entity(response.toString());

        return respBuilder.build();

    }

    public AuthenticationSystemSupport getAuthenticationSystemSupport() {
        return authenticationSystemSupport;
    }

    /**
     * Copies the raw form values into a fresh credential as given, with no checks at this point.
     */
    private Credential createUserNamePasswordCredentials(String username,
            String password) {

        final UsernamePasswordCredential USERNAME_PASSWORD_CREDENTIAL = new UsernamePasswordCredential();

        USERNAME_PASSWORD_CREDENTIAL.setUsername(username);
        USERNAME_PASSWORD_CREDENTIAL.setPassword(password);

        return USERNAME_PASSWORD_CREDENTIAL;

    }

}
