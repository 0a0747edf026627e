/*
 * Serves archived pages for preview to signed-in users. A GET request with an SSO session is
 * matched to an archive by the Preview cookie, and archiveService writes the archived page for the
 * canonicalized request URL into the response. Requests without the cookie are redirected to the
 * admin URL, and failures become HTTP error statuses.
 */
package com.ralbevex.crawler.remote.preview.servlet;

import com.ralbevex.crawler.remote.ArchiveService;
import com.ralbevex.crawler.remote.LinkService;
import com.ralbevex.crawler.remote.mvc.ResourceNotFoundException;
import com.ralbevex.crawler.url.URLCanonicalizer;
import com.ralbevex.wem.sso.SSOAssertion;

import java.net.URI;
import java.util.Date;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.impl.cookie.DateUtils;
import org.springframework.context.ApplicationContext;
import org.springframework.web.servlet.FrameworkServlet;

/**
 * Serves archived pages for preview, selected by the "Preview" cookie
 * (virtual host, host and archive date separated by '$').
 */
public class PreviewServlet extends FrameworkServlet {
	/**
	 * Serial UID
	 */
	private static final long serialVersionUID = 1L;
	private final Log log = LogFactory
	        .getLog("oracle.wcsites.sitecapture.remote.preview.servlet.PreviewServlet");
	/**
	 * The archive service
	 */
	private ArchiveService archiveService;
	/**
	 * The link service
	 */
	private LinkService linkService;

	/**
	 * FrameworkServlet calls this when its context is refreshed; it looks up both services by bean
	 * name and replaces any values given through the setters.
	 */
	protected void onRefresh(ApplicationContext context) {
		this.archiveService = context.getBean("archiveService", ArchiveService.class);
		this.linkService = context.getBean("linkService", LinkService.class);

	}

	@Override
	protected void doService(HttpServletRequest req, HttpServletResponse resp) throws Exception {
		if (!req.getMethod().equalsIgnoreCase("GET")) {
			resp.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
			return;
		}
		
		//Verify if the user is logged
		
		if (!hasAuthenticatedSession(req)){
			resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
			return;
		}
		
		//Now check if Preview Cookie exists and then serve the request 
		
		final Cookie[] cookies = req.getCookies();
		// getCookies returns null when the request carries no cookies, and that case falls through
		// to the redirect.
		if (null != cookies) {
			for (Cookie c : cookies) {
				if (c.getName().equalsIgnoreCase("Preview")) {
					final String val = c.getValue();
					// splitPreserveAllTokens keeps empty tokens, so "a$$b" yields three parts with
					// a blank middle one, which the check below rejects with 400 just as it
					// rejects two or four parts.
					String[] parts = StringUtils.splitPreserveAllTokens(val, '$');
					if (parts == null || parts.length != 3 || StringUtils.isAnyBlank(parts)) {
						resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
						return;
					} else {
						final String vh = parts[0];
						final String host = parts[1];
						final String date = parts[2];
						try {
							// An unparseable date throws here and reaches the generic catch,
							// giving 500.
							final Date archiveDate = DateUtils.parseDate(date);
							if (log.isTraceEnabled())
								log.trace(archiveDate);
							final URI h = new URI(host);
							// The path plus the query string, so /site/page with query x=1 gives
							// /site/page?x=1, which is then canonicalized against the cookie's
							// host h.
							String u = req.getRequestURI() + (req.getQueryString() != null ? "?" + req.getQueryString() : "");
							u = URLCanonicalizer.getCanonicalURL(u, h).toASCIIString();
							final URI reqUri = URI.create(req.getRequestURL().toString());
							// The third argument comes from this request's own URL, not from the
							// cookie host.
							archiveService.serve(vh, archiveDate, URLCanonicalizer.toHostUri(reqUri).toASCIIString(), u, resp);
						} catch (ResourceNotFoundException e) {
							resp.sendError(HttpServletResponse.SC_NOT_FOUND);
						} catch (Exception e) {
							log.error(e);
							resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
						}

						// Only the first cookie named Preview, in any letter case, is used,
						// whether serving it succeeded or not.
						return;
					}
				}
			}

		}
		// redirect
		resp.sendRedirect(linkService.getAdminUrl());

	}

	/**
	 * getSession(false) creates no session for anonymous callers; a null assertion attribute fails
	 * instanceof, so the result is false.
	 */
	private boolean hasAuthenticatedSession(HttpServletRequest request){
		HttpSession session = request.getSession(false);
		return session != null && (session.getAttribute("assertion") instanceof SSOAssertion) ? true : false;
	}
	
	public ArchiveService getArchiveService() {
		return archiveService;
	}

	public void setArchiveService(ArchiveService archiveService) {
		this.archiveService = archiveService;
	}

	public LinkService getLinkService() {
		return linkService;
	}

	public void setLinkService(LinkService linkService) {
		this.linkService = linkService;
	}

}
