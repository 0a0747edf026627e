/*
 * Stand-in for the host content server's view of the servlet request behind a page context (the
 * host is not here).
 */
package COM.FutureTense.Interfaces;

import javax.servlet.http.HttpServletRequest;

public interface IServlet {

	HttpServletRequest getServletRequest();
}
