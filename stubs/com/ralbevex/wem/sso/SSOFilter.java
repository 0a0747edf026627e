/*
 * Stand-in for the host's sign-in filter (the sign-in service is not here): puts an SSOAssertion
 * for the user of the setting "signin.user", with the roles of "signin.roles" (comma-separated)
 * as attribute "roles", read at start, into each new session under "assertion". Without "signin.user" nobody
 * is signed in.
 */
package com.ralbevex.wem.sso;

import COM.FutureTense.Properties.KeyValueStore;
import COM.FutureTense.Properties.KeyValueStoreProvider;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SSOFilter implements Filter {

	private Object user;

	private Map<String, Object> attributes;

	public void init(FilterConfig filterConfig) {
		KeyValueStore settings = KeyValueStoreProvider.getStore();
		user = settings.getValue("signin.user");
		attributes = Collections.singletonMap("roles", settings.getValue("signin.roles", ""));
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		if (user != null && request instanceof HttpServletRequest) {
			HttpSession session = ((HttpServletRequest) request).getSession();
			if (session.getAttribute("assertion") == null) {
				session.setAttribute("assertion", new SSOAssertion(new SSOPrincipal(user.toString(), attributes)));
			}
		}
		chain.doFilter(request, response);
	}

	public void destroy() {
	}
}
