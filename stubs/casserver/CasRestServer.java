/*
 * Example host for the CAS REST ticket resources: stands in for the CAS server web application
 * (not here). Its Spring context wires CAS 4.2's own in-memory classes under the bean names CAS and
 * RestApplication look up, and the Jersey servlet publishes RestApplication at /cas/v1/ on an
 * embedded Jetty on 127.0.0.1. The accepted users come from CAS's setting accept.authn.users
 * ("name::password,..."; a system property); every http(s) service is registered.
 */
package casserver;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.glassfish.jersey.servlet.ServletContainer;
import org.jasig.cas.CentralAuthenticationServiceImpl;
import org.jasig.cas.authentication.AcceptAnyAuthenticationPolicyFactory;
import org.jasig.cas.authentication.AcceptUsersAuthenticationHandler;
import org.jasig.cas.authentication.AnyAuthenticationPolicy;
import org.jasig.cas.authentication.AuthenticationHandler;
import org.jasig.cas.authentication.DefaultAuthenticationSystemSupport;
import org.jasig.cas.authentication.DefaultAuthenticationTransactionManager;
import org.jasig.cas.authentication.DefaultPrincipalElectionStrategy;
import org.jasig.cas.authentication.PolicyBasedAuthenticationManager;
import org.jasig.cas.authentication.principal.BasicPrincipalResolver;
import org.jasig.cas.authentication.principal.DefaultPrincipalFactory;
import org.jasig.cas.authentication.principal.PrincipalResolver;
import org.jasig.cas.authentication.principal.WebApplicationServiceFactory;
import org.jasig.cas.logout.LogoutManagerImpl;
import org.jasig.cas.logout.SamlCompliantLogoutMessageCreator;
import org.jasig.cas.services.DefaultServicesManagerImpl;
import org.jasig.cas.services.InMemoryServiceRegistryDaoImpl;
import org.jasig.cas.services.RegexRegisteredService;
import org.jasig.cas.ticket.DefaultProxyGrantingTicketFactory;
import org.jasig.cas.ticket.DefaultProxyTicketFactory;
import org.jasig.cas.ticket.DefaultServiceTicketFactory;
import org.jasig.cas.ticket.DefaultTicketFactory;
import org.jasig.cas.ticket.DefaultTicketGrantingTicketFactory;
import org.jasig.cas.ticket.registry.DefaultTicketRegistry;
import org.jasig.cas.ticket.registry.DefaultTicketRegistrySupport;
import org.jasig.cas.ticket.support.MultiTimeUseOrTimeoutExpirationPolicy;
import org.jasig.cas.ticket.support.TimeoutExpirationPolicy;
import org.jasig.cas.util.DefaultUniqueTicketIdGenerator;
import org.jasig.cas.util.http.HttpClient;
import org.jasig.cas.util.http.SimpleHttpClientFactoryBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;

import com.ralbevex.wem.sso.cas.integration.rest.RestApplication;
import com.ralbevex.wem.sso.cas.integration.rest.TicketGrantingTicketResource;
import com.ralbevex.wem.sso.cas.integration.rest.TicketResource;

/**
 * Unlike a deployed CAS server, this host serves only the REST ticket endpoints under /cas/v1,
 * with no login pages or other CAS web flows. Its tickets, registered services and accepted users
 * live only in memory for the life of the process.
 */
public class CasRestServer {

	/** Starts the server on 127.0.0.1:port (0 takes a free port) and returns it started. */
	public static Server start(int port) throws Exception {
		AnnotationConfigWebApplicationContext spring = new AnnotationConfigWebApplicationContext();
		spring.register(Context.class);
		ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.SESSIONS);
		handler.setContextPath("/cas");
		handler.addEventListener(new ContextLoaderListener(spring));
		ServletHolder jersey = handler.addServlet(ServletContainer.class, "/v1/*");
		jersey.setInitParameter("javax.ws.rs.Application", RestApplication.class.getName());
		jersey.setInitOrder(1);
		Server server = new Server(new InetSocketAddress("127.0.0.1", port));
		server.setHandler(handler);
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		Server server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
		System.out.println("CAS REST resources at http://127.0.0.1:" + server.getURI().getPort() + "/cas/v1/tickets");
		server.join();
	}

	/** The CAS server's context: CAS classes under the names their annotations ask for. */
	@Configuration
	public static class Context {

		@Bean public RestApplication restApplication() { return new RestApplication(); }
		@Bean(name = "TicketResource") public TicketResource ticketResource() { return new TicketResource(); }
		@Bean(name = "TicketGrantingTicketResource") public TicketGrantingTicketResource ticketGrantingTicketResource() { return new TicketGrantingTicketResource(); }

		@Bean public CentralAuthenticationServiceImpl centralAuthenticationService() { return new CentralAuthenticationServiceImpl(); }
		@Bean public DefaultTicketRegistry ticketRegistry() { return new DefaultTicketRegistry(); }
		@Bean public DefaultTicketRegistrySupport defaultTicketRegistrySupport() { return new DefaultTicketRegistrySupport(); }
		@Bean public WebApplicationServiceFactory webApplicationServiceFactory() { return new WebApplicationServiceFactory(); }
		@Bean(name = {"httpClient", "noRedirectHttpClient"}) public SimpleHttpClientFactoryBean httpClient() { return new SimpleHttpClientFactoryBean(); }

		@Bean public InMemoryServiceRegistryDaoImpl serviceRegistryDao() {
			RegexRegisteredService service = new RegexRegisteredService();
			service.setId(1);
			service.setName("services");
			service.setServiceId("^https?://.*");
			InMemoryServiceRegistryDaoImpl dao = new InMemoryServiceRegistryDaoImpl();
			dao.setRegisteredServices(Collections.singletonList(service));
			return dao;
		}
		@Bean public DefaultServicesManagerImpl servicesManager(InMemoryServiceRegistryDaoImpl dao) { return new DefaultServicesManagerImpl(dao); }
		@Bean public LogoutManagerImpl logoutManager(DefaultServicesManagerImpl servicesManager, HttpClient httpClient) {
			return new LogoutManagerImpl(servicesManager, httpClient, logoutBuilder());
		}
		@Bean public SamlCompliantLogoutMessageCreator logoutBuilder() { return new SamlCompliantLogoutMessageCreator(); }

		@Bean public DefaultTicketFactory defaultTicketFactory() { return new DefaultTicketFactory(); }
		@Bean public DefaultTicketGrantingTicketFactory defaultTicketGrantingTicketFactory() { return new DefaultTicketGrantingTicketFactory(); }
		@Bean public DefaultServiceTicketFactory defaultServiceTicketFactory() { return new DefaultServiceTicketFactory(); }
		@Bean public DefaultProxyGrantingTicketFactory defaultProxyGrantingTicketFactory() { return new DefaultProxyGrantingTicketFactory(); }
		@Bean public DefaultProxyTicketFactory defaultProxyTicketFactory() { return new DefaultProxyTicketFactory(); }
		@Bean public DefaultUniqueTicketIdGenerator ticketGrantingTicketUniqueIdGenerator() { return new DefaultUniqueTicketIdGenerator(); }
		@Bean public Map<String, Object> uniqueIdGeneratorsMap() { return Collections.emptyMap(); }
		@Bean public TimeoutExpirationPolicy grantingTicketExpirationPolicy() { return new TimeoutExpirationPolicy(7200000); }
		@Bean public MultiTimeUseOrTimeoutExpirationPolicy serviceTicketExpirationPolicy() { return new MultiTimeUseOrTimeoutExpirationPolicy(1, 10000); }

		@Bean public DefaultAuthenticationSystemSupport defaultAuthenticationSystemSupport() { return new DefaultAuthenticationSystemSupport(); }
		@Bean public DefaultAuthenticationTransactionManager defaultAuthenticationTransactionManager() { return new DefaultAuthenticationTransactionManager(); }
		@Bean public DefaultPrincipalElectionStrategy principalElectionStrategy() { return new DefaultPrincipalElectionStrategy(); }
		@Bean public DefaultPrincipalFactory principalFactory() { return new DefaultPrincipalFactory(); }
		@Bean public AcceptAnyAuthenticationPolicyFactory authenticationPolicyFactory() { return new AcceptAnyAuthenticationPolicyFactory(); }
		@Bean public AcceptUsersAuthenticationHandler acceptUsersAuthenticationHandler() { return new AcceptUsersAuthenticationHandler(); }
		@Bean public PolicyBasedAuthenticationManager authenticationManager() { return new PolicyBasedAuthenticationManager(authenticationHandlersResolvers()); }
		@Bean public Map<AuthenticationHandler, PrincipalResolver> authenticationHandlersResolvers() {
			return Collections.singletonMap(acceptUsersAuthenticationHandler(), new BasicPrincipalResolver());
		}
		@Bean public List<Object> authenticationMetadataPopulators() { return Collections.emptyList(); }
		@Bean public AnyAuthenticationPolicy authenticationPolicy() { return new AnyAuthenticationPolicy(); }
	}
}
