/*
 * The three ticket jobs through RestApplication and its resources, on the example CAS host
 * (stubs/casserver) started on a free port of 127.0.0.1.
 */
package com.ralbevex.wem.sso.cas.integration.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import casserver.CasRestServer;

class TicketResourcesTest {

    /**
     * The server is shared by every test in the class, started once before them and stopped after.
     */
    private static Server server;
    private static String tickets;
    /**
     * A single client serves every request, and each send blocks until the whole body has been
     * read as a string.
     */
    private static final HttpClient client = HttpClient.newHttpClient();

    @BeforeAll
    static void start() throws Exception {
        // This is set before the server starts. The forms below log in as alice with password
        // secret, and the wrong password is expected to be refused.
        System.setProperty("accept.authn.users", "alice::secret");
        // Port 0 lets the system choose a free port, and the port actually bound is read back from
        // the server URI to build the tickets URL.
        server = CasRestServer.start(0);
        tickets = "http://127.0.0.1:" + server.getURI().getPort() + "/cas/v1/tickets";
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
        System.clearProperty("accept.authn.users");
    }

    /**
     * Any method carries the form as a URL-encoded body, including DELETE with an empty form.
     */
    private static HttpResponse<String> send(String method, String url, String form) throws Exception {
        return client.send(HttpRequest.newBuilder(URI.create(url))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .method(method, HttpRequest.BodyPublishers.ofString(form)).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Logs in with the good credentials and returns the new ticket's URL, which later requests
     * post to. Any status other than 201 fails the test, with the response body as the message.
     */
    private static String createTicketGrantingTicket() throws Exception {
        HttpResponse<String> created = send("POST", tickets, "username=alice&password=secret");
        assertEquals(201, created.statusCode(), created.body());
        // get() throws if the response has no Location header.
        return created.headers().firstValue("Location").get();
    }

    @Test
    void createsTicketGrantingTicketForGoodCredentialsOnly() throws Exception {
        String tgt = createTicketGrantingTicket();
        assertTrue(tgt.startsWith(tickets + "/TGT-"), tgt);
        // A second login's body is expected to hold an HTML form whose action is a new ticket URL
        // under the same tickets path.
        assertTrue(send("POST", tickets, "username=alice&password=secret").body()
                .contains("<form action=\"" + tickets + "/TGT-"));

        // Bad credentials are expected to return 400, with a body that counts the errors.
        HttpResponse<String> refused = send("POST", tickets, "username=alice&password=wrong");
        assertEquals(400, refused.statusCode());
        assertTrue(refused.body().contains("1 errors"), refused.body());
    }

    @Test
    void issuesServiceTicketForRegisteredServiceOfKnownTicket() throws Exception {
        String tgt = createTicketGrantingTicket();
        // Posting a service to the ticket URL returns the service ticket itself as the whole body,
        // starting with ST-.
        HttpResponse<String> st = send("POST", tgt, "service=https://app.example.org/");
        assertEquals(200, st.statusCode(), st.body());
        assertTrue(st.body().startsWith("ST-"), st.body());

        // Only the scheme differs from the accepted service, yet the request is refused as not
        // registered.
        HttpResponse<String> unregistered = send("POST", tgt, "service=ftp://app.example.org/");
        assertEquals(400, unregistered.statusCode());
        assertTrue(unregistered.body().contains("not found in service registry"), unregistered.body());

        // A ticket id the server never issued also gets 400.
        assertEquals(400, send("POST", tickets + "/TGT-1-unknown", "service=https://app.example.org/").statusCode());
    }

    @Test
    void destroysTicketGrantingTicket() throws Exception {
        String tgt = createTicketGrantingTicket();
        // After the DELETE, the same ticket URL no longer issues service tickets.
        assertEquals(200, send("DELETE", tgt, "").statusCode());
        assertEquals(400, send("POST", tgt, "service=https://app.example.org/").statusCode());
    }
}
