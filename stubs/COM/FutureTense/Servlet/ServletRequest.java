/*
 * Stand-in for the host content server's wrapper of a servlet request (the host is not here): the
 * request and response a page context is made for.
 */
package COM.FutureTense.Servlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import COM.FutureTense.Interfaces.IServlet;

public class ServletRequest implements IServlet {

	private final HttpServletRequest request;

	public ServletRequest(Object servlet, HttpServletRequest request, HttpServletResponse response) {
		this.request = request;
	}

	public HttpServletRequest getServletRequest() {
		return request;
	}
}
