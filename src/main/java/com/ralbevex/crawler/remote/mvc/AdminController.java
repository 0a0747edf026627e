/*
 * Backs the crawler admin pages with a Spring MVC controller. It lists, creates, edits and deletes
 * crawler hosts, starts and stops crawl jobs, and manages cron schedules. It also lists, previews,
 * downloads and deletes capture archives. Most handlers fill the shared ModelMap and return a view
 * name; the two download handlers can instead return an ArchiveView that reads an open stream from
 * the model. When a lookup fails, the handler puts "error" and "message" into the model and falls
 * through to another handler with the same model, so the message reaches that page. Each page gets
 * the session auth key, the logout flag, rows per page, the server path and a TranslatorUtil built
 * for the request, whose locale data and server connection are set up once in setServletContext.
 */
package com.ralbevex.crawler.remote.mvc;

import COM.FutureTense.Properties.KeyValueStore;
import COM.FutureTense.Properties.KeyValueStoreProvider;
import COM.FutureTense.Util.FBuild;
import COM.FutureTense.Util.Utils;

import com.ralbevex.crawler.ControllerMBean;
import com.ralbevex.crawler.remote.ArchiveService;
import com.ralbevex.crawler.remote.LinkService;
import com.ralbevex.crawler.remote.VirtualHostService;
import com.ralbevex.crawler.remote.archive.ArchiveEntry;
import com.ralbevex.crawler.remote.domain.Archive;
import com.ralbevex.crawler.remote.domain.Job;
import com.ralbevex.crawler.remote.domain.Schedule;
import com.ralbevex.crawler.remote.domain.VirtualHost;
import com.ralbevex.crawler.remote.mvc.views.ArchiveView;
import com.ralbevex.crawler.remote.resources.ArchiveResource;
import com.ralbevex.crawler.remote.resources.Breadcrum;
import com.ralbevex.crawler.remote.resources.JobResource;
import com.ralbevex.crawler.remote.resources.ScheduleResource;
import com.ralbevex.crawler.remote.resources.VirtualHostResource;
import com.ralbevex.crawler.remote.scheduler.SchedulerService;
import com.ralbevex.crawler.remote.security.SiteCaptureAuthorizationService;
import com.ralbevex.crawler.remote.support.CronUtils;
import com.ralbevex.crawler.remote.support.RestUtil;
import com.ralbevex.crawler.remote.support.SitesLocaleUtil;
import com.ralbevex.crawler.remote.support.TranslatorUtil;
import com.ralbevex.crawler.util.FileBuilder;
import com.ralbevex.security.common.SecurityBasis;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.fatwire.security.common.SecureUtility;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.lang3.time.FastDateFormat;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.impl.cookie.DateUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.propertyeditors.CustomDateEditor;
import org.springframework.context.support.ReloadableResourceBundleMessageSource;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.util.Assert;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.context.ServletContextAware;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

/**
 * Spring calls setServletContext once at startup, through ServletContextAware. Until then util and
 * contentServerPath are null and scInstalledLocales is empty, and getTranslatorUtil passes those
 * fields to SitesLocaleUtil on every request.
 */
@Controller
public class AdminController implements ServletContextAware {
	/**
	 * The logger uses a fixed category name rather than this class, so log settings must name that
	 * category to change its level.
	 */
	private final Log log = LogFactory
			.getLog("oracle.wcsites.sitecapture.remote.mvc.AdminController");
	/**
	 * Two uses: the exact client file name a new host's upload must carry, and the script file
	 * that createSimple reads from a host's app directory.
	 */
	private static final String CRAWLER_CONFIGURATOR_GROOVY = "CrawlerConfigurator.groovy";

	private VirtualHostService virtualHostService;
	private LinkService linkService;
	private SchedulerService schedulerService;
	private ArchiveService archiveService;
	private static final String RESOURCE_BUNDLE_NAME = "ui-messages";
	/**
	 * Base URL of the content server, built in setServletContext with no trailing slash. Every
	 * page receives it as "cspath".
	 */
	private String contentServerPath;
	/**
	 * Separator for id lists in a single path segment, as in deleteJob and deleteArchive; for
	 * example "3,7,9" names three ids.
	 */
	private static final String DELIMETER = ",";
	/**
	 * Locale suffixes found in the message bundle archive at startup, such as "fr_FR", with an
	 * empty string for the base bundle. SitesLocaleUtil gets the list together with util to choose
	 * the request locale.
	 */
	private List<String> scInstalledLocales = new ArrayList<String>();
	/**
	 * REST helper for the content server, created and installed in setServletContext.
	 */
	private RestUtil util;
	/**
	 * Consulted by canManageCrawlerConfigurator; while it is null, every mutating request is
	 * refused.
	 */
	private SiteCaptureAuthorizationService siteCaptureAuthorizationService;

	/**
	 * Injected message source; each TranslatorUtil resolves the "sc." message keys against it for
	 * the request locale.
	 */
	@Autowired
	private ReloadableResourceBundleMessageSource messageSource;

	/**
	 * Returns the layout view with an empty model; it reads no request data.
	 */
	@RequestMapping(value = "/layout", method = RequestMethod.GET)
	public String home(HttpServletRequest request,
			HttpServletResponse response, ModelMap mm) {

		return "layout";
	}

	/**
	 * Add-host form. Only this handler and renderVirtualHosts call manageLogoutStatus, which
	 * recomputes the logout flag from the Referer and stores it in the session. Every other
	 * handler only reads the flag through getLogoutStatus.
	 */
	@RequestMapping(value = "/addvirtualhost", method = RequestMethod.GET)
	public String addVirtualHost(HttpServletRequest request,
			HttpServletResponse response, ModelMap mm) {

		TranslatorUtil translatorUtil = getTranslatorUtil(request, response);
		mm.addAttribute("_authkey_", request.getSession()
				.getAttribute("_authkey_"));
		manageLogoutStatus(request);
		mm.addAttribute("_logout_", getLogoutStatus(request));
		mm.addAttribute("rowsPerPage", _readRowPerPageCookie(request, response));
		mm.addAttribute("cspath", this.contentServerPath);
		mm.addAttribute("translatorService", translatorUtil);
		return "addvirtualhost";
	}

	/**
	 * Starts a static crawl from the host list. The checks run in order: permission, host exists,
	 * no lock file. A refused permission returns null after a 403 has already been sent; the other
	 * failures show the host list with a message.
	 */
	@RequestMapping(value = "/{virtualhost}/startStaticCapture", method = RequestMethod.POST)
	public String startStaticCrawl(
			@PathVariable("virtualhost") String virtualhost,
			HttpServletRequest request, HttpServletResponse response,
			ModelMap mm) {
		Object[] args = new Object[] {};

		if (!canManageCrawlerConfigurator(request, response)) {
			return null;
		}

		TranslatorUtil translatorUtil = getTranslatorUtil(request, response);

		VirtualHost vh = virtualHostService.getVirtualHost(virtualhost);
		if (vh == null) {
			mm.addAttribute("error", "error");
			args = new Object[] { "" + virtualhost };

			String msg = translatorUtil.getFormattedMessage(
					"sc.virtualhosts.virtualhost.error.info", args);
			mm.addAttribute("message", msg);

			return renderVirtualHosts(request, response, mm);
		}
		// The lock file path is the crawler home system property, then the host name, then
		// logs/lock. While the file exists a crawl of that host is treated as running, so a second
		// start is refused.
		String file = System
				.getProperty("oracle.wcsites.sitecapture.crawler")
				+ "/" + virtualhost + "/logs/lock";
		File lockFile = new File(file);

		if (lockFile.exists()) {
			mm.addAttribute("error", "error");
			args = new Object[] { "" + virtualhost };

			String msg = translatorUtil.getFormattedMessage(
					"sc.virtualhosts.start.static.crawl.error.info", args);
			mm.addAttribute("message", msg);
			log.error(msg);
			return renderVirtualHosts(request, response, mm);

		}

		// The host list is rebuilt after the start, so the running flag that createSec reads
		// reflects the new crawl.
		virtualHostService.startStaticCrawl(virtualhost);
		Collection<VirtualHostResource> l = new LinkedList<VirtualHostResource>();
		for (VirtualHost e : virtualHostService.getAllVirtualHosts()) {
			l.add(createSec(e));
		}
		args = new Object[] { "" + virtualhost };
		String msg = translatorUtil.getFormattedMessage(
				"sc.virtualhosts.start.static.crawl.success.info", args);
		mm.addAttribute(
				"_authkey_",
				request.getSession().getAttribute("_authkey_"));
		mm.addAttribute("_logout_", getLogoutStatus(request));
		mm.addAttribute("message", msg);
		mm.addAttribute("rowsPerPage", _readRowPerPageCookie(request, response));
		mm.addAttribute("virtualhosts", l);
		mm.addAttribute("cspath", this.contentServerPath);
		mm.addAttribute("translatorService", translatorUtil);
		return "virtualhosts";
	}

	/**
	 * A GET on the start URL starts nothing and only renders the host list, so a reload or
	 * bookmark of this address has no side effect.
	 */
	@RequestMapping(value = "/{virtualhost}/startStaticCapture", method = RequestMethod.GET)
	public String startStaticCrawlGET(
			@PathVariable("virtualhost") String virtualhost,
			HttpServletRequest request, HttpServletResponse response,
			ModelMap mm) {
		mm.addAttribute("_logout_", getLogoutStatus(request));
		return renderVirtualHosts(request, response, mm);
	}

	/**
	 * Plain-result form of the static start. It runs the same permission, host and lock checks as
	 * the POST handler, but returns the bare "error" or "success" view with the error text under
	 * "error" instead of redrawing the host list.
	 */
	@RequestMapping(value = "/{virtualhost}/jobs/static", method = RequestMethod.GET)
	public String startStaticCapture(
			@PathVariable("virtualhost") String virtualhost,
			HttpServletRequest request, HttpServletResponse response,
			ModelMap mm) {
		Object[] args = new Object[] {};

		if (!canManageCrawlerConfigurator(request, response)) {
			return null;
		}

		TranslatorUtil translatorUtil = this.getTranslatorUtil(request, response);
		mm.addAttribute("_logout_", getLogoutStatus(request));

		VirtualHost vh = virtualHostService.getVirtualHost(virtualhost);
		if (vh == null) {
			args = new Object[] { "" + virtualhost };
			String error = translatorUtil
					.getFormattedMessage(
							"sc.virtualhosts.start.static.crawl.error.virtualhost.delete.info",
							args);
			mm.addAttribute("error", error);
			return "error";
		}

		String file = System
				.getProperty("oracle.wcsites.sitecapture.crawler")
				+ "/" + virtualhost + "/logs/lock";
		File lockFile = new File(file);

		if (lockFile.exists()) {
			args = new Object[] { "" + virtualhost };
			String error = translatorUtil.getFormattedMessage(
					"sc.virtualhosts.start.static.crawl.error.info", args);
			mm.addAttribute("error", error);
			return "error";
		}

		virtualHostService.startStaticCrawl(virtualhost);

		return "success";
	}

	/**
	 * Starts a capture right away by scheduling a job for the host with the fixed comment "Created
	 * From Publishing". No lock file is consulted, and null is passed as the second argument to
	 * scheduleJob.
	 */
	@RequestMapping(value = "/{virtualhost}/jobs/dynamic", method = RequestMethod.GET)
	public String startDynamicCapture(
			@PathVariable("virtualhost") String virtualhost,
			HttpServletRequest request, HttpServletResponse response,
			ModelMap mm) {
		Object[] args = new Object[] {};
		if (!canManageCrawlerConfigurator(request, response)) {
			return null;
		}
		TranslatorUtil translatorUtil = this.getTranslatorUtil(request, response);
		VirtualHost vh = virtualHostService.getVirtualHost(virtualhost);
		mm.addAttribute("_logout_", getLogoutStatus(request));
		if (vh == null) {
			args = new Object[] { "" + virtualhost };
			String error = translatorUtil
					.getFormattedMessage(
							"sc.virtualhosts.start.static.crawl.error.virtualhost.delete.info",
							args);
			mm.addAttribute("error", error);
			return "error";
		}

		// The comment is stored on the host object and also passed on its own to scheduleJob.
		vh.setComment("Created From Publishing");
		virtualHostService.scheduleJob(vh, null, vh.getComment());

		return "success";
	}

	/**
	 * Main host list. It resets the locale cookie through SitesLocaleUtil, recomputes the logout
	 * flag and builds one VirtualHostResource per host through createSec. Many handlers fall back
	 * here with "error" and "message" already in the model; this method only adds attributes, so
	 * those two survive into the page.
	 */
	@RequestMapping(value = "/__admin", method = RequestMethod.GET)
	public String renderVirtualHosts(HttpServletRequest request,
			HttpServletResponse response, ModelMap mm) {
		SitesLocaleUtil sitesLocaleUtil = new SitesLocaleUtil(request,
				response, util, scInstalledLocales);
		// Runs before getTranslatorUtil below, which builds its own SitesLocaleUtil to choose the
		// locale.
		sitesLocaleUtil.resetCookie();
		TranslatorUtil translatorUtil = this.getTranslatorUtil(request, response);

		Collection<VirtualHostResource> l = new LinkedList<VirtualHostResource>();
		for (VirtualHost e : virtualHostService.getAllVirtualHosts()) {
			l.add(createSec(e));
		}
		mm.addAttribute(
				"_authkey_",
				request.getSession().getAttribute("_authkey_"));
		manageLogoutStatus(request);
		// Reads the session value that manageLogoutStatus has just stored, so it is that call's
		// result.
		mm.addAttribute("_logout_",
				request.getSession().getAttribute("_logout_"));
		mm.addAttribute("virtualhosts", l);
		mm.addAttribute("cspath", this.contentServerPath);
		mm.addAttribute("rowsPerPage", _readRowPerPageCookie(request, response));
		mm.addAttribute("translatorService", translatorUtil);

		return "virtualhosts";
	}

	/**
	 * A GET on the create URL creates nothing. It shows the host list with the timeout error
	 * message.
	 */
	@RequestMapping(value = "/createvirtualhost/add", method = RequestMethod.GET)
	public String renderVirtualHostOnTimeOut(HttpServletRequest request,
			HttpServletResponse response, ModelMap mm) {
		Object[] args = new Object[] {};
		TranslatorUtil translatorUtil = this.getTranslatorUtil(request, response);

		mm.addAttribute(
				"_authkey_",
				request.getSession().getAttribute("_authkey_"));
		mm.addAttribute("_logout_", getLogoutStatus(request));
		Collection<VirtualHostResource> l = new LinkedList<VirtualHostResource>();
		for (VirtualHost e : virtualHostService.getAllVirtualHosts()) {
			l.add(createSec(e));
		}
		mm.addAttribute("error", "error");
		String msg = translatorUtil.getFormattedMessage(
				"sc.virtualhosts.timeout.error", args);
		mm.addAttribute("message", msg);
		mm.addAttribute("virtualhosts", l);

		mm.addAttribute("cspath", this.contentServerPath);
		mm.addAttribute("rowsPerPage", _readRowPerPageCookie(request, response));
		mm.addAttribute("translatorService", translatorUtil);
		return "virtualhosts";
	}

	/**
	 * Host detail page with the configuration editor. The ".+" pattern keeps the whole last
	 * segment, so a host named "my.site" reaches this method intact instead of losing ".site" to
	 * Spring's suffix matching.
	 */
	@RequestMapping(value = "/{virtualhost:.+}", method = RequestMethod.GET)
	public String renderVirtualHost(
			@PathVariable("virtualhost") String virtualhost,
			HttpServletRequest request, HttpServletResponse response,
			ModelMap mm) {
		Object[] args = new Object[] {};
		log.info("renderVirtualHost: '" + virtualhost + "'");
		TranslatorUtil translatorUtil = this.getTranslatorUtil(request, response);
		mm.addAttribute(
				"_authkey_",
				request.getSession().getAttribute("_authkey_"));
		mm.addAttribute("_logout_", getLogoutStatus(request));

		VirtualHost vh = virtualHostService.getVirtualHost(virtualhost);
		if (vh == null) {
			mm.addAttribute("error", "error");

			args = new Object[] { "" + virtualhost };
			String msg = translatorUtil.getFormattedMessage(
					"sc.virtualhosts.virtualhost.error.info", args);
			mm.addAttribute("message", msg);
			return renderVirtualHosts(request, response, mm);
		}
		String rowPerPage = _readRowPerPageCookie(request, response);

		// createSimple adds the text of the host's configuration script, when the file exists, to
		// the resource the form edits.
		VirtualHostResource r = createSimple(vh, request, response);
		Breadcrum l1 = new Breadcrum(translatorUtil.getFormattedMessage(
				"sc.breadcrum.crawlers", args), linkService.getAdminUrl());
		r.setBreadcrum(new Breadcrum[] { l1 });
		mm.addAttribute("virtualhost", r);
		mm.addAttribute("cspath", this.contentServerPath);
		mm.addAttribute("rowsPerPage", rowPerPage);
		mm.addAttribute("translatorService", translatorUtil);
		return "virtualhost";
	}

	/**
	 * Job list for one host. createForJobs wraps every job through create(Job, ...), so finished
	 * jobs carry archive links and running jobs carry statistics.
	 */
	@RequestMapping(value = "/{virtualhost}/jobs", method = RequestMethod.GET)
	public String listJobs(@PathVariable("virtualhost") String virtualhost,
			HttpServletRequest request, HttpServletResponse response,
			ModelMap mm) {
		Object[] args = new Object[] {};
		TranslatorUtil translatorUtil = this.getTranslatorUtil(request, response);

		mm.addAttribute(
				"_authkey_",
				request.getSession().getAttribute("_authkey_"));
		VirtualHost vh = virtualHostService.getVirtualHost(virtualhost);
		if (vh == null) {
			mm.addAttribute("error", "error");

			args = new Object[] { "" + virtualhost };
			String msg = translatorUtil.getFormattedMessage(
					"sc.virtualhosts.virtualhost.error.info", args);
			mm.addAttribute("message", msg);
			return renderVirtualHosts(request, response, mm);
		}
		mm.addAttribute("_logout_", this.getLogoutStatus(request));
		String rowPerPage = _readRowPerPageCookie(request, response);
		mm.addAttribute("virtualhost",
				createForJobs(vh, request, response));
		mm.addAttribute("cspath", this.contentServerPath);
		mm.addAttribute("rowsPerPage", rowPerPage);
		mm.addAttribute("translatorService", translatorUtil);
		return "jobs";
	}

	/**
	 * Starts a job now with the submitted comment, then shows that job through renderJob. The
	 * start message is already in the model by then.
	 */
	@RequestMapping(value = "/{virtualhost}/jobs", method = RequestMethod.POST)
	public String startJob(@PathVariable("virtualhost") String virtualhost,
			@RequestParam("comment") String comment,
			HttpServletRequest request, HttpServletResponse response,
			ModelMap mm) {
		Object[] args = new Object[] {};
		if (!canManageCrawlerConfigurator(request, response)) {
			return null;
		}
		TranslatorUtil translatorUtil = this.getTranslatorUtil(request, response);
		mm.addAttribute(
				"_authkey_",
				request.getSession().getAttribute("_authkey_"));
		mm.addAttribute("_logout_", getLogoutStatus(request));

		VirtualHost vh = virtualHostService.getVirtualHost(virtualhost);
		if (vh == null) {
			mm.addAttribute("error", "error");
			args = new Object[] { "" + virtualhost };
			String msg = translatorUtil.getFormattedMessage(
					"sc.virtualhosts.virtualhost.error.info", args);
			mm.addAttribute("message", msg);
			return renderVirtualHosts(request, response, mm);
		}
		vh.setComment(comment);
		String rowPerPage = _readRowPerPageCookie(request, response);

		// scheduleJob returns the new Job, and its id selects the page renderJob shows. renderJob
		// adds the job resource to the model, so the JobResource built here supplies only the
		// logged URL and the id.
		JobResource job = create(virtualHostService.scheduleJob(vh, null,
				comment), request, response);
		log.info("redirect to:" + job.getUrl());
		mm.addAttribute("cspath", this.contentServerPath);
		String msg = translatorUtil.getFormattedMessage(
				"sc.job.crawl.start.info", args);
		mm.addAttribute("message", msg);
		mm.addAttribute("rowsPerPage", rowPerPage);
		// renderJob adds the shared attributes again. If the job cannot be found, it falls back to
		// the job list with an error.
		return renderJob(virtualhost, job.getId(), request, response, mm);
	}

	/**
	 * Schedule form listing the host's existing schedules. addSchedule returns here on failure
	 * with "cron" holding the rejected expression, so the form can show it again.
	 */
	@RequestMapping(value = "/{virtualhost}/schedule", method = RequestMethod.GET)
	public String createScheduleForm(
			@PathVariable("virtualhost") String virtualhost,
			HttpServletRequest request, HttpServletResponse response,
			ModelMap mm) {
		Object[] args = new Object[] {};
		TranslatorUtil translatorUtil = this.getTranslatorUtil(request, response);

		mm.addAttribute(
				"_authkey_",
				request.getSession().getAttribute("_authkey_"));
		mm.addAttribute("_logout_", getLogoutStatus(request));

		VirtualHost vh = virtualHostService.getVirtualHost(virtualhost);
		if (vh == null) {
			mm.addAttribute("error", "error");
			args = new Object[] { "" + virtualhost };
			String msg = translatorUtil.getFormattedMessage(
					"sc.virtualhosts.virtualhost.error.info", args);
			mm.addAttribute("message", msg);
			return renderVirtualHosts(request, response, mm);
		}
		// createSec builds the base resource and addSchedulesToResource adds one ScheduleResource
		// per schedule. Each has readable cron text and its own breadcrumb.
		VirtualHostResource r = createSec(vh);
		addSchedulesToResource(vh, r, request, response);

		String rowPerPage = _readRowPerPageCookie(request, response);

		Breadcrum l1 = new Breadcrum(translatorUtil.getFormattedMessage(
				"sc.breadcrum.crawlers", args), linkService.getAdminUrl());
		r.setBreadcrum(new Breadcrum[] { l1 });
		mm.addAttribute("virtualhost", r);
		mm.addAttribute("cspath", this.contentServerPath);
		mm.addAttribute("rowsPerPage", rowPerPage);
		mm.addAttribute("translatorService", translatorUtil);
		return "schedule";
	}

	/**
	 * Same model as createScheduleForm, rendered with the "schedules" list view instead of the
	 * form.
	 */
	@RequestMapping(value = "/{virtualhost}/schedules", method = RequestMethod.GET)
	public String listSchedules(@PathVariable("virtualhost") String virtualhost,
			HttpServletRequest request, HttpServletResponse response,
			ModelMap mm) {
		Object[] args = new Object[] {};
		TranslatorUtil translatorUtil = this.getTranslatorUtil(request, response);

		mm.addAttribute(
				"_authkey_",
				request.getSession().getAttribute("_authkey_"));
		mm.addAttribute("_logout_", getLogoutStatus(request));

		VirtualHost vh = virtualHostService.getVirtualHost(virtualhost);
		if (vh == null) {
			mm.addAttribute("error", "error");
			args = new Object[] { "" + virtualhost };
			String msg = translatorUtil.getFormattedMessage(
					"sc.virtualhosts.virtualhost.error.info", args);
			mm.addAttribute("message", msg);
			return renderVirtualHosts(request, response, mm);
		}
		VirtualHostResource r = createSec(vh);
		addSchedulesToResource(vh, r, request, response);
		String rowPerPage = _readRowPerPageCookie(request, response);
		Breadcrum l1 = new Breadcrum(translatorUtil.getFormattedMessage(
				"sc.breadcrum.crawlers", args), linkService.getAdminUrl());
		r.setBreadcrum(new Breadcrum[] { l1 });
		mm.addAttribute("virtualhost", r);
		mm.addAttribute("cspath", this.contentServerPath);
		mm.addAttribute("rowsPerPage", rowPerPage);
		mm.addAttribute("translatorService", translatorUtil);
		return "schedules";
	}

	/**
	 * Creates a cron schedule for the host. schedulerService.schedule returns null on failure; the
	 * form is then shown again with the entered expression under "cron" and the error message.
	 */
	@RequestMapping(value = "/{virtualhost}/schedule", method = RequestMethod.POST)
	public String addSchedule(@PathVariable("virtualhost") String virtualhost,
			@RequestParam("time") String cron,
			@RequestParam("comment") String jobComment,
			HttpServletRequest request, HttpServletResponse response,
			ModelMap mm) {
		Object[] args = new Object[] {};
		if (!canManageCrawlerConfigurator(request, response)) {
			return null;
		}
		TranslatorUtil translatorUtil = this.getTranslatorUtil(request, response);
		mm.addAttribute(
				"_authkey_",
				request.getSession().getAttribute("_authkey_"));
		mm.addAttribute("_logout_", getLogoutStatus(request));

		VirtualHost vh = virtualHostService.getVirtualHost(virtualhost);
		if (vh == null) {
			mm.addAttribute("error", "error");
			args = new Object[] { "" + virtualhost };
			String msg = translatorUtil.getFormattedMessage(
					"sc.virtualhosts.virtualhost.error.info", args);
			mm.addAttribute("message", msg);
			return renderVirtualHosts(request, response, mm);
		}
		// The job comment travels on the host object that schedule receives; schedule takes no
		// separate comment argument here.
		vh.setComment(jobComment);
		Schedule s = schedulerService.schedule(vh, cron);
		if (s != null) {
			// args now holds the new schedule id. The breadcrumb label below is formatted with the
			// same array.
			args = new Object[] { "" + s.getId() };
			String msg = translatorUtil.getFormattedMessage(
					"sc.schedules.add.success.info", args);
			mm.addAttribute("message", msg);
			VirtualHostResource r = createSec(vh);
			addSchedulesToResource(vh, r, request, response);

			String rowPerPage = _readRowPerPageCookie(request, response);
			Breadcrum l1 = new Breadcrum(translatorUtil.getFormattedMessage(
					"sc.breadcrum.crawlers", args), linkService.getAdminUrl());
			r.setBreadcrum(new Breadcrum[] { l1 });
			mm.addAttribute("virtualhost", r);
			mm.addAttribute("cspath", this.contentServerPath);
			mm.addAttribute("rowsPerPage", rowPerPage);
			mm.addAttribute("translatorService", translatorUtil);
			return "schedules";

		} else {
			mm.addAttribute("error", "error");
			// Passing the entered expression back lets the form show what the user typed rather
			// than an empty field.
			mm.addAttribute("cron", cron);
			String msg = translatorUtil.getFormattedMessage(
					"sc.schedule.error.info", args);
			mm.addAttribute("message", msg);
			return createScheduleForm(virtualhost, request, response, mm);
		}
	}

	/**
	 * Replaces an existing schedule's cron expression and comment. If update returns false,
	 * renderSchedule shows that schedule again, with the submitted expression under "cron" and an
	 * error.
	 */
	@RequestMapping(value = "/{virtualhost}/schedule/{scheduleId}", method = RequestMethod.POST)
	public String updateSchedule(
			@PathVariable("virtualhost") String virtualhost,
			@PathVariable("scheduleId") long scheduleId,
			@RequestParam("time") String cron,
			@RequestParam("comment") String comment,
			HttpServletRequest request, HttpServletResponse response,
			ModelMap mm) {
		Object[] args = new Object[] {};
		if (!canManageCrawlerConfigurator(request, response)) {
			return null;
		}
		TranslatorUtil translatorUtil = this.getTranslatorUtil(request, response);

		mm.addAttribute(
				"_authkey_",
				request.getSession().getAttribute("_authkey_"));
		mm.addAttribute("_logout_", getLogoutStatus(request));

		VirtualHost vh = virtualHostService.getVirtualHost(virtualhost);
		if (vh == null) {
			mm.addAttribute("error", "error");
			args = new Object[] { "" + virtualhost };
			String msg = translatorUtil.getFormattedMessage(
					"sc.virtualhosts.virtualhost.error.info", args);
			mm.addAttribute("message", msg);
			return renderVirtualHosts(request, response, mm);
		}
		vh.setComment(comment);
		// The comment goes to the scheduler as its own argument; the setComment call above changes
		// only the host object.
		boolean isUpdated = schedulerService.update(scheduleId, cron, comment);
		if (!isUpdated) {
			mm.addAttribute("error", "error");
			mm.addAttribute("cron", cron);

			String msg = translatorUtil.getFormattedMessage(
					"sc.schedule.error.info", args);
			mm.addAttribute("message", msg);
			return renderSchedule(virtualhost, scheduleId, request, response,
					mm);
		}

		VirtualHostResource r = createSec(vh);
		addSchedulesToResource(vh, r, request, response);
		String rowPerPage = _readRowPerPageCookie(request, response);
		Breadcrum l1 = new Breadcrum(translatorUtil.getFormattedMessage(
				"sc.breadcrum.crawlers", args), linkService.getAdminUrl());
		r.setBreadcrum(new Breadcrum[] { l1 });
		args = new Object[] { "" + scheduleId };
		String msg = translatorUtil.getFormattedMessage(
				"sc.schedules.update.success.info", args);
		mm.addAttribute("message", msg);
		mm.addAttribute("virtualhost", r);
		mm.addAttribute("cspath", this.contentServerPath);
		mm.addAttribute("rowsPerPage", rowPerPage);
		mm.addAttribute("translatorService", translatorUtil);

		return "schedules";
	}

	/**
	 * A GET on the update URL changes nothing and only shows the schedule.
	 */
	@RequestMapping(value = "/{virtualhost}/schedule/{scheduleId}", method = RequestMethod.GET)
	public String updateScheduleGET(
			@PathVariable("virtualhost") String virtualhost,
			@PathVariable("scheduleId") long scheduleId,
			HttpServletRequest request, HttpServletResponse response,
			ModelMap mm) {
		return renderSchedule(virtualhost, scheduleId, request, response, mm);
	}

	/**
	 * Shows one schedule inside its host's schedule list. The schedule is looked up before the
	 * host: a missing schedule falls back to listSchedules, a missing host to renderVirtualHosts.
	 */
	@RequestMapping(value = "/{virtualhost}/schedules/{scheduleId}", method = RequestMethod.GET)
	public String renderSchedule(
			@PathVariable("virtualhost") String virtualhost,
			@PathVariable("scheduleId") long scheduleId,
			HttpServletRequest request, HttpServletResponse response,
			ModelMap mm) {
		Object[] args = new Object[] {};

		TranslatorUtil translatorUtil = this.getTranslatorUtil(request, response);
		mm.addAttribute(
				"_authkey_",
				request.getSession().getAttribute("_authkey_"));
		mm.addAttribute("_logout_", getLogoutStatus(request));
		Schedule s = schedulerService.getSchedule(scheduleId);
		if (s == null) {
			mm.addAttribute("error", "error");
			args = new Object[] { "" + scheduleId };
			String msg = translatorUtil.getFormattedMessage(
					"sc.schedules.schedule.error.info", args);

			mm.addAttribute("message", msg);
			return listSchedules(virtualhost, request, response, mm);
		}
		String rowPerPage = _readRowPerPageCookie(request, response);
		// create(Schedule, ...) adds the readable cron text and a three-level breadcrumb:
		// crawlers, the host, schedules.
		ScheduleResource r = create(s, request, response);
		VirtualHost vh = virtualHostService.getVirtualHost(virtualhost);
		if (vh == null) {
			mm.addAttribute("error", "error");
			args = new Object[] { "" + virtualhost };
			String msg = translatorUtil.getFormattedMessage(
					"sc.virtualhosts.virtualhost.error.info", args);
			mm.addAttribute("message", msg);
			return renderVirtualHosts(request, response, mm);
		}
		VirtualHostResource vhr = createSec(vh);
		addSchedulesToResource(vh, vhr, request, response);
		Breadcrum l1 = new Breadcrum(translatorUtil.getFormattedMessage(
				"sc.breadcrum.crawlers", args), linkService.getAdminUrl());
		vhr.setBreadcrum(new Breadcrum[] { l1 });
		mm.addAttribute("virtualhost", vhr);
		mm.addAttribute("schedule", r);
		mm.addAttribute("cspath", this.contentServerPath);
		mm.addAttribute("rowsPerPage", rowPerPage);
		mm.addAttribute("translatorService", translatorUtil);
		return "schedule";
	}

	/**
	 * A POST on a schedule's own URL deletes it, while a GET on the same URL renders it. Host,
	 * schedule and the unschedule result are checked in turn; any failure ends on the schedule
	 * list with an error message.
	 */
	@RequestMapping(value = "/{virtualhost}/schedules/{scheduleId}", method = RequestMethod.POST)
	public String deleteSchedule(
			@PathVariable("virtualhost") String virtualhost,
			@PathVariable("scheduleId") long scheduleId,
			HttpServletRequest request, HttpServletResponse response,
			ModelMap mm) {
		Object[] args = new Object[] {};

		if (!canManageCrawlerConfigurator(request, response)) {
			return null;
		}
		TranslatorUtil translatorUtil = this.getTranslatorUtil(request, response);
		mm.addAttribute(
				"_authkey_",
				request.getSession().getAttribute("_authkey_"));
		mm.addAttribute("_logout_", getLogoutStatus(request));

		VirtualHost vh = virtualHostService.getVirtualHost(virtualhost);
		if (vh == null) {
			mm.addAttribute("error", "error");
			args = new Object[] { "" + virtualhost };
			String msg = translatorUtil.getFormattedMessage(
					"sc.virtualhosts.virtualhost.error.info", args);
			mm.addAttribute("message", msg);
			return renderVirtualHosts(request, response, mm);
		}
		Schedule s = schedulerService.getSchedule(scheduleId);
		if (s == null) {
			mm.addAttribute("error", "error");
			args = new Object[] { "" + scheduleId };
			String msg = translatorUtil.getFormattedMessage(
					"sc.schedules.schedule.error.info", args);
			mm.addAttribute("message", msg);
			return listSchedules(virtualhost, request, response, mm);
		}
		// unschedule reports success as a boolean; false keeps the schedule and shows the delete
		// error.
		boolean isDeleted = schedulerService.unschedule(s);
		if (!isDeleted) {
			mm.addAttribute("error", "error");

			args = new Object[] { "" + scheduleId };
			String msg = translatorUtil.getFormattedMessage(
					"sc.schedules.delete.error.info", args);
			mm.addAttribute("message", msg);
			return listSchedules(virtualhost, request, response, mm);
		}
		VirtualHostResource r = createSec(vh);
		addSchedulesToResource(vh, r, request, response);
		String rowPerPage = _readRowPerPageCookie(request, response);
		Breadcrum l1 = new Breadcrum(translatorUtil.getFormattedMessage(
				"sc.breadcrum.crawlers", args), linkService.getAdminUrl());
		r.setBreadcrum(new Breadcrum[] { l1 });
		// args is reset to the schedule id after the breadcrumb has been built from the earlier
		// array, so the success message names the deleted schedule.
		args = new Object[] { "" + scheduleId };
		String msg = translatorUtil.getFormattedMessage(
				"sc.schedules.delete.success.info", args);
		mm.addAttribute("message", msg);
		mm.addAttribute("virtualhost", r);
		mm.addAttribute("cspath", this.contentServerPath);
		mm.addAttribute("rowsPerPage", rowPerPage);
		mm.addAttribute("translatorService", translatorUtil);

		return "schedules";
	}

	/**
	 * Job detail page. A missing id returns the job list with that id in the message.
	 */
	@RequestMapping(value = "/{virtualhost}/jobs/{jobid}", method = RequestMethod.GET)
	public String renderJob(@PathVariable("virtualhost") String virtualhost,
			@PathVariable("jobid") long jobid, HttpServletRequest request,
			HttpServletResponse response, ModelMap mm) {
		Object[] args = new Object[] {};
		TranslatorUtil translatorUtil = this.getTranslatorUtil(request, response);
		mm.addAttribute(
				"_authkey_",
				request.getSession().getAttribute("_authkey_"));
		mm.addAttribute("_logout_", getLogoutStatus(request));

		Job job = virtualHostService.getJob(jobid);
		if (job == null) {
			mm.addAttribute("error", "error");
			args = new Object[] { "" + jobid };
			String msg = translatorUtil.getFormattedMessage(
					"sc.jobs.error.info", args);

			mm.addAttribute("message", msg);
			return listJobs(virtualhost, request, response, mm);
		}
		mm.addAttribute("cspath", this.contentServerPath);
		String rowPerPage = _readRowPerPageCookie(request, response);
		// The job is wrapped by create(Job, ...), which adds statistics only while the job is
		// RUNNING and an archive link only once it is FINISHED.
		mm.addAttribute("job", create(job, request, response));
		mm.addAttribute("rowsPerPage", rowPerPage);
		mm.addAttribute("translatorService", translatorUtil);
		return "job";
	}

	/**
	 * A POST on a job's URL stops the job. Only a job in state RUNNING can be stopped; any other
	 * state gives the stop error on the job list.
	 */
	@RequestMapping(value = "/{virtualhost}/jobs/{jobid}", method = RequestMethod.POST)
	public String modifyJob(@PathVariable("virtualhost") String virtualhost,
			@PathVariable("jobid") long jobid, HttpServletRequest request,
			HttpServletResponse response, ModelMap mm) {
		Object[] args = new Object[] {};
		if (!canManageCrawlerConfigurator(request, response)) {
			return null;
		}
		TranslatorUtil translatorUtil = this.getTranslatorUtil(request, response);
		mm.addAttribute(
				"_authkey_",
				request.getSession().getAttribute("_authkey_"));
		mm.addAttribute("_logout_", getLogoutStatus(request));

		Job job = virtualHostService.getJob(jobid);
		if (job == null) {
			mm.addAttribute("error", "error");
			args = new Object[] { "" + jobid };
			String msg = translatorUtil.getFormattedMessage(
					"sc.jobs.error.info", args);
			mm.addAttribute("message", msg);
			return listJobs(virtualhost, request, response, mm);
		}
		if (job.getState() != Job.JobState.RUNNING) {
			mm.addAttribute("error", "error");

			args = new Object[] { "" + jobid };
			String msg = translatorUtil.getFormattedMessage(
					"sc.jobs.crawl.stop.error.info", args);

			mm.addAttribute("message", msg);
			return listJobs(virtualhost, request, response, mm);
		}
		// The resource below is built after stopJob, from the same Job object fetched above.
		this.virtualHostService.stopJob(job);

		String rowPerPage = _readRowPerPageCookie(request, response);
		mm.addAttribute("job", create(job, request, response));
		mm.addAttribute("cspath", this.contentServerPath);
		mm.addAttribute("rowsPerPage", rowPerPage);
		mm.addAttribute("translatorService", translatorUtil);
		return "job";
	}

	/**
	 * Deletes one job or several. The id segment is taken as a string so that it can hold a comma
	 * list.
	 */
	@RequestMapping(value = "/{virtualhost}/jobs/{jobid}/delete", method = RequestMethod.POST)
	public String deleteJob(@PathVariable("virtualhost") String virtualhost,
			@PathVariable("jobid") String jobid, HttpServletRequest request,
			HttpServletResponse response, ModelMap mm) {
		Object[] args = new Object[] {};
		if (!canManageCrawlerConfigurator(request, response)) {
			return null;
		}
		TranslatorUtil translatorUtil = this.getTranslatorUtil(request, response);
		mm.addAttribute(
				"_authkey_",
				request.getSession().getAttribute("_authkey_"));

		mm.addAttribute("_logout_", getLogoutStatus(request));
		// Only a comma after the first character selects the list path: "3,7" splits into 3 and 7,
		// and "42" stays a single id. Each id goes through Long.parseLong, which throws
		// NumberFormatException on text that is not a number.
		boolean isSingleDelete = jobid.indexOf(DELIMETER) > 0 ? false : true;

		Job job;
		String errorStr = "";
		boolean isDeleted = true;
		if (isSingleDelete) {
			job = virtualHostService.getJob(Long.parseLong(jobid));
			if (job == null) {
				mm.addAttribute("error", "error");
				args = new Object[] { "" + jobid };
				String msg = translatorUtil.getFormattedMessage(
						"sc.jobs.error.info", args);
				mm.addAttribute("message", msg);
				return listJobs(virtualhost, request, response, mm);
			}
			// A running job is stopped before its record is deleted.
			if (job.getState() == Job.JobState.RUNNING) {
				this.virtualHostService.stopJob(job);
			}
			isDeleted = virtualHostService.deleteJob(Long.parseLong(jobid));
			if (!isDeleted) {
				mm.addAttribute("error", "error");
				String msg = translatorUtil.getFormattedMessage(
						"sc.jobs.delete.error", args);
				mm.addAttribute("message", msg);
				return listJobs(virtualhost, request, response, mm);
			}

		} else {
			// In list mode, missing ids are gathered into errorStr; for example, absent ids 8 and
			// 9 give "8 9 ". The first failed delete leaves the loop and shows the job list, and
			// jobs removed before it stay removed.
			String jobIds[] = jobid.split(DELIMETER);
			for (String jobId : jobIds) {
				job = virtualHostService.getJob(Long.parseLong(jobId));
				if (job == null) {
					errorStr += jobId + " ";
				} else {
					if (job.getState() == Job.JobState.RUNNING) {
						this.virtualHostService.stopJob(job);
					}
					isDeleted = virtualHostService.deleteJob(Long
							.parseLong(jobId));
					if (!isDeleted) {
						mm.addAttribute("error", "error");
						String msg = translatorUtil
								.getFormattedMessage(
										"sc.jobs.delete.error", args);
						mm.addAttribute("message", msg);
						return listJobs(virtualhost, request, response, mm);
					}
				}
			}
		}

		// The host is looked up after the deletions. If it is missing, the host list is shown with
		// an error instead of the job list.
		VirtualHost vh = virtualHostService.getVirtualHost(virtualhost);
		if (vh == null) {
			mm.addAttribute("error", "error");
			args = new Object[] { "" + virtualhost };
			String msg = translatorUtil.getFormattedMessage(
					"sc.virtualhosts.virtualhost.error.info", args);
			mm.addAttribute("message", msg);
			return renderVirtualHosts(request, response, mm);
		}
		String msg;
		// The message depends on the mode: a single delete names its id, and a list delete names
		// the gathered missing ids or reports plain success.
		if (isSingleDelete) {
			args = new Object[] { "" + jobid };
			msg = translatorUtil.getFormattedMessage(
					"sc.jobs.delete.success.info", args);

			mm.addAttribute("message", msg);

		} else if (errorStr != null && errorStr.trim().length() > 0) {
			mm.addAttribute("error", "error");
			args = new Object[] { "" + errorStr };
			msg = translatorUtil.getFormattedMessage(
					"sc.jobs.jobs.multidelete.error.info", args);

			mm.addAttribute("message", msg);

		} else {
			msg = translatorUtil.getFormattedMessage(
					"sc.jobs.jobs.multidelete.success.info", args);

			mm.addAttribute("message", msg);
		}
		String rowPerPage = _readRowPerPageCookie(request, response);
		mm.addAttribute("virtualhost",
				createForJobs(vh, request, response));
		mm.addAttribute("cspath", this.contentServerPath);
		mm.addAttribute("rowsPerPage", rowPerPage);
		mm.addAttribute("translatorService", translatorUtil);

		return "jobs";
	}

	/**
	 * A GET on the delete URL removes nothing and shows the job list.
	 */
	@RequestMapping(value = "/{virtualhost}/jobs/{jobid}/delete", method = RequestMethod.GET)
	public String deleteJobGET(@PathVariable("virtualhost") String virtualhost,
			@PathVariable("jobid") String jobid, HttpServletRequest request,
			HttpServletResponse response, ModelMap mm) {
		return listJobs(virtualhost, request, response, mm);
	}

	/**
	 * Archive list for one host. createArchives wraps each archive with its links and adds a
	 * one-level breadcrumb.
	 */
	@RequestMapping(value = "/{virtualhost}/archives", method = RequestMethod.GET)
	public String listArchives(@PathVariable("virtualhost") String virtualhost,
			HttpServletRequest request, HttpServletResponse response,
			ModelMap mm) {
		Object[] args = new Object[] {};
		TranslatorUtil translatorUtil = this.getTranslatorUtil(request, response);
		mm.addAttribute(
				"_authkey_",
				request.getSession().getAttribute("_authkey_"));
		mm.addAttribute("_logout_", getLogoutStatus(request));

		VirtualHost vh = virtualHostService.getVirtualHost(virtualhost);
		if (vh == null) {
			mm.addAttribute("error", "error");

			args = new Object[] { "" + virtualhost };
			String msg = translatorUtil.getFormattedMessage(
					"sc.virtualhosts.virtualhost.error.info", args);
			mm.addAttribute("message", msg);
			return renderVirtualHosts(request, response, mm);
		}
		mm.addAttribute("virtualhost",
				createArchives(vh, request, response));
		mm.addAttribute("cspath", this.contentServerPath);
		mm.addAttribute("rowsPerPage",
				_readRowPerPageCookie(request, response));
		mm.addAttribute("translatorService", translatorUtil);
		return "archives";
	}

	/**
	 * Creates a host from a name, a description and an uploaded configuration script. The checks
	 * run in order: name not taken, name valid, upload named CrawlerConfigurator.groovy.
	 * createVirtualHost runs only after all three pass.
	 */
	@RequestMapping(value = "/createvirtualhost/add", method = RequestMethod.POST)
	public String createVirtualHost(@RequestParam("name") String virtualhost,
			@RequestParam("description") String description,
			MultipartHttpServletRequest request, HttpServletResponse response,
			ModelMap mm) throws IOException {
		Object[] args = new Object[] {};

		if (!canManageCrawlerConfigurator(request, response)) {
			return null;
		}

		TranslatorUtil translatorUtil = this.getTranslatorUtil(request, response);
		mm.addAttribute(
				"_authkey_",
				request.getSession().getAttribute("_authkey_"));
		mm.addAttribute("_logout_", getLogoutStatus(request));

		VirtualHost vh = virtualHostService.getVirtualHost(virtualhost);
		if (vh != null) {
			mm.addAttribute("error", "error");

			// TranslatorUtil HTML-encodes the name before it goes into the message, because the
			// name comes from the request.
			args = new Object[] { ""
					+ translatorUtil.encodeString(virtualhost) };
			String msg = translatorUtil.getFormattedMessage(
					"sc.virtualhosts.virtualhost.error.exists", args);
			mm.addAttribute("message", msg);
			return renderVirtualHosts(request, response, mm);
		}

		boolean validateCrawlerName = translatorUtil
				.validateCrawlerName(virtualhost);
		if (!validateCrawlerName) {
			mm.addAttribute("error", "error");

			String msg = translatorUtil.getFormattedMessage(
					"sc.addvirtualhost.groovy.error.invalid.name.message",
					args);

			mm.addAttribute("message", msg);
			return renderVirtualHosts(request, response, mm);
		}

		// Only the first multipart field is read. If no file part is found, vh stays null and the
		// handler ends with the "directory exists" error below.
		if (request != null) {
			Iterator<String> fileNames = request.getFileNames();
			String fileName = "";
			if (fileNames.hasNext()) {
				fileName = fileNames.next();
			}
			final MultipartFile file = request.getFile(fileName);

			if (file != null) {
				// The client file name must match exactly, including case; for example,
				// "crawlerconfigurator.groovy" is refused.
				if (!CRAWLER_CONFIGURATOR_GROOVY.equals(file
						.getOriginalFilename())) {
					mm.addAttribute("error", "error");

					String msg = translatorUtil.getFormattedMessage(
							"sc.addvirtualhost.groovy.error.message", args);
					mm.addAttribute("message", msg);
					return renderVirtualHosts(request, response, mm);
				}
				final InputStream fileContent = file.getInputStream();
				if (fileContent != null) {
					// file.getName() is the form field name, not the client file name. Both go to
					// createVirtualHost together with the upload stream and the description.
					vh = virtualHostService.createVirtualHost(virtualhost,
							file.getName(), fileContent, description);
				}
			}
		}
		// A null vh here means there was no usable upload or createVirtualHost returned null. Both
		// cases produce the "directory exists" message.
		if (vh != null) {
			Collection<VirtualHostResource> l = new LinkedList<VirtualHostResource>();
			for (VirtualHost e : virtualHostService.getAllVirtualHosts()) {
				l.add(createSec(e));
			}

			// For the message, the name passes through getUnescapeHtmlFormattedMessage, not
			// encodeString as in the "already exists" branch above.
			args = new Object[] { ""
					+ translatorUtil
							.getUnescapeHtmlFormattedMessage(virtualhost) };
			String msg = translatorUtil.getFormattedMessage(
					"sc.virtualhosts.add.success.info", args);
			mm.addAttribute("message", msg);
			mm.addAttribute("cspath", this.contentServerPath);
			mm.addAttribute("virtualhosts", l);
			mm.addAttribute("rowsPerPage",
					_readRowPerPageCookie(request, response));
			mm.addAttribute("translatorService", translatorUtil);
			return "virtualhosts";
		} else {
			mm.addAttribute("error", "error");

			args = new Object[] { ""
					+ translatorUtil
							.getUnescapeHtmlFormattedMessage(virtualhost) };
			String msg = translatorUtil.getFormattedMessage(
					"sc.virtualhosts.virtualhost.error.directory.exists", args);
			mm.addAttribute("message", msg);

			return renderVirtualHosts(request, response, mm);
		}
	}

	/**
	 * Deletes a host and what belongs to it, in this order: jobs, archives, schedules, then the
	 * host itself.
	 */
	@RequestMapping(value = "/{virtualhost}/delete", method = RequestMethod.POST)
	public String deleteVirtualHost(
			@PathVariable("virtualhost") String virtualhost,
			HttpServletRequest request, HttpServletResponse response,
			ModelMap mm) {
		Object[] args = new Object[] {};
		if (!canManageCrawlerConfigurator(request, response)) {
			return null;
		}
		TranslatorUtil translatorUtil = this.getTranslatorUtil(request, response);
		mm.addAttribute(
				"_authkey_",
				request.getSession().getAttribute("_authkey_"));
		mm.addAttribute("_logout_", getLogoutStatus(request));
		VirtualHost vh = virtualHostService.getVirtualHost(virtualhost);
		if (vh == null) {
			mm.addAttribute("error", "error");
			args = new Object[] { "" + virtualhost };
			String msg = translatorUtil.getFormattedMessage(
					"sc.virtualhosts.virtualhost.error.info", args);
			mm.addAttribute("message", msg);
			return renderVirtualHosts(request, response, mm);
		}

		String rowPerPage = _readRowPerPageCookie(request, response);

		// Checking for the Jobs associated with the virtual host.
		VirtualHostResource resourceJobs = createForJobs(vh, request,
				response);
		Collection<JobResource> jobResource = resourceJobs.getJobs();
		// Each listed job is fetched again by id. A running job stops the whole deletion with an
		// error and the host list; any other job is deleted on the spot.
		for (JobResource resource : jobResource) {
			Job job = virtualHostService.getJob(resource.getId());
			if (job != null) {
				if (job.getState() == Job.JobState.RUNNING) {
					mm.addAttribute("error", "error");

					args = new Object[] { "" + virtualhost };
					String msg = translatorUtil
							.getFormattedMessage(
									"sc.virtualhosts.virtualhost.deletion.error.info",
									args);
					mm.addAttribute("message", msg);
					return renderVirtualHosts(request, response, mm);
				} else {
					virtualHostService.deleteJob(job.getId());
				}
			}
		}

		// Checking for the Archives associated with the virtual host.
		Collection<Archive> archives = archiveService.findArchives(vh.getName());
		// Every archive recorded under the host name is deleted; the result of each call is not
		// checked.
		for (Archive archive : archives) {
			archiveService.deleteArchive(archive);
		}

		// Checking for the Schedules associated with the virtual host.
		VirtualHostResource resourcesSchedules = createSec(vh);
		addSchedulesToResource(vh, resourcesSchedules, request, response);
		Collection<ScheduleResource> schedulesResource = resourcesSchedules
				.getSchedules();

		// Schedules are gathered with the same resource builder the schedule pages use. Each one
		// is fetched again by id and unscheduled if it still exists.
		for (ScheduleResource scheduleResource : schedulesResource) {
			Schedule schedule = schedulerService.getSchedule(scheduleResource
					.getId());
			if (schedule != null) {
				schedulerService.unschedule(schedule);
			}
		}

		// Only the result of deleting the host decides between the success message and the
		// deletion error.
		boolean isDeleted = virtualHostService.deleteVirtualHost(vh);
		if (!isDeleted) {
			mm.addAttribute("error", "error");
			args = new Object[] { "" + virtualhost };
			String msg = translatorUtil.getFormattedMessage(
					"sc.virtualhosts.virtualhost.deletion.error.info", args);
			mm.addAttribute("message", msg);
			return renderVirtualHosts(request, response, mm);
		}
		Collection<VirtualHostResource> l = new LinkedList<VirtualHostResource>();
		for (VirtualHost e : virtualHostService.getAllVirtualHosts()) {
			l.add(createSec(e));
		}
		args = new Object[] { "" + virtualhost };
		String msg = translatorUtil.getFormattedMessage(
				"sc.virtualhosts.delete.success.info", args);
		mm.addAttribute("message", msg);
		mm.addAttribute("cspath", this.contentServerPath);
		mm.addAttribute("rowsPerPage", rowPerPage);
		mm.addAttribute("virtualhosts", l);
		mm.addAttribute("translatorService", translatorUtil);
		return "virtualhosts";
	}

	/**
	 * A GET on the delete URL removes nothing and shows the host list.
	 */
	@RequestMapping(value = "/{virtualhost}/delete", method = RequestMethod.GET)
	public String deleteVirtualHostGET(
			@PathVariable("virtualhost") String virtualhost,
			HttpServletRequest request, HttpServletResponse response,
			ModelMap mm) {
		return renderVirtualHosts(request, response, mm);
	}

	/**
	 * Saves the edited configuration text and description through modifyVirtualHost. For a host
	 * that exists, the success message follows the call without any check of its result.
	 */
	@RequestMapping(value = "/{virtualhost}/modify", method = RequestMethod.POST)
	public String modifyVirtualHost(
			@PathVariable("virtualhost") String virtualhost,
			@RequestParam("config") String configFileContent,
			@RequestParam("description") String description,
			HttpServletRequest request, HttpServletResponse response,
			ModelMap mm) {
		Object[] args = new Object[] {};

		if (!canManageCrawlerConfigurator(request, response)) {
			return null;
		}

		TranslatorUtil translatorUtil = this.getTranslatorUtil(request, response);
		mm.addAttribute(
				"_authkey_",
				request.getSession().getAttribute("_authkey_"));
		mm.addAttribute("_logout_", getLogoutStatus(request));

		VirtualHost vh = virtualHostService.getVirtualHost(virtualhost);
		if (vh == null) {
			mm.addAttribute("error", "error");
			args = new Object[] { "" + virtualhost };
			String msg = translatorUtil.getFormattedMessage(
					"sc.virtualhosts.virtualhost.error.info", args);

			mm.addAttribute("message", msg);
			return renderVirtualHosts(request, response, mm);
		}
		virtualHostService.modifyVirtualHost(vh, configFileContent,
				description);
		Collection<VirtualHostResource> l = new LinkedList<VirtualHostResource>();
		for (VirtualHost e : virtualHostService.getAllVirtualHosts()) {
			l.add(createSec(e));
		}
		args = new Object[] { "" + virtualhost };
		String msg = translatorUtil.getFormattedMessage(
				"sc.virtualhosts.update.success.info", args);
		mm.addAttribute("message", msg);
		mm.addAttribute("cspath", this.contentServerPath);
		mm.addAttribute("virtualhosts", l);
		mm.addAttribute("rowsPerPage",
				_readRowPerPageCookie(request, response));
		mm.addAttribute("translatorService", translatorUtil);
		return "virtualhosts";
	}

	/**
	 * A GET on the modify URL changes nothing and shows the host list.
	 */
	@RequestMapping(value = "/{virtualhost}/modify", method = RequestMethod.GET)
	public String modifyVirtualHostGET(
			@PathVariable("virtualhost") String virtualhost,
			HttpServletRequest request, HttpServletResponse response,
			ModelMap mm) {
		return renderVirtualHosts(request, response, mm);
	}

	/**
	 * Archive detail page. mountArchive must return a location before entries are read. A null
	 * from it or from getArchive shows the archive list with the archive error for that id.
	 */
	@RequestMapping(value = "/{virtualhost}/archives/{id}", method = RequestMethod.GET)
	public String renderArchive(@PathVariable("virtualhost") String virtualhost,
			@PathVariable("id") long id, HttpServletRequest request,
			HttpServletResponse response, ModelMap mm) throws IOException {
		Object[] args = new Object[] {};
		TranslatorUtil translatorUtil = this.getTranslatorUtil(request, response);
		mm.addAttribute(
				"_authkey_",
				request.getSession().getAttribute("_authkey_"));
		mm.addAttribute("_logout_", getLogoutStatus(request));
		VirtualHost vh = virtualHostService.getVirtualHost(virtualhost);
		if (vh == null) {
			mm.addAttribute("error", "error");
			args = new Object[] { "" + virtualhost };
			String msg = translatorUtil.getFormattedMessage(
					"sc.virtualhosts.virtualhost.error.info", args);

			mm.addAttribute("message", msg);
			return renderVirtualHosts(request, response, mm);
		}

		Archive archive = archiveService.getArchive(id);
		if (archive != null) {
			String location = archiveService.mountArchive(archive);
			if (location != null) {
				ArchiveResource r = create(archive);
				try {
					// A failure to read the entries is only logged, and the page still renders.
					r.setEntries(archiveService.retrieveEntries(archive));
				} catch (IOException e) {
					log.warn(e.getMessage());
				}

				String rowPerPage = _readRowPerPageCookie(request, response);

				Breadcrum l1 = new Breadcrum(translatorUtil
						.getFormattedMessage("sc.breadcrum.crawlers", args),
						linkService.getAdminUrl());
				// Two-level breadcrumb: crawlers, then the archive list of the archive's own host.
				Breadcrum l3 = new Breadcrum(translatorUtil
						.getFormattedMessage("sc.breadcrum.archives", args),
						linkService
								.getArchivesUrl(archive.getVirtualHost()));
				r.setBreadcrum(new Breadcrum[] { l1, l3 });
				mm.addAttribute("archive", r);
				// createStoreData limits how many entries the view receives.
				mm.addAttribute("storeData",
						createStoreData(r.getEntries()));
				mm.addAttribute("cspath", this.contentServerPath);
				mm.addAttribute("rowsPerPage", rowPerPage);
				mm.addAttribute("translatorService",
						translatorUtil);
				return "archive";
			} else {
				mm.addAttribute("error", "error");
				args = new Object[] { "" + id };
				String msg = translatorUtil.getFormattedMessage(
						"sc.archives.delete.error.info", args);
				mm.addAttribute("message", msg);
				return listArchives(virtualhost, request, response, mm);
			}
		} else {
			mm.addAttribute("error", "error");

			args = new Object[] { "" + id };
			String msg = translatorUtil.getFormattedMessage(
					"sc.archives.delete.error.info", args);
			mm.addAttribute("message", msg);
			return listArchives(virtualhost, request, response, mm);
		}
	}

	/**
	 * Deletes one archive or several, using the same comma rule as deleteJob. In list mode a
	 * failure does not stop the loop; every missing or undeleted id is added to errorStr and the
	 * loop goes on.
	 */
	@RequestMapping(value = "/{virtualhost}/archives/{id}/delete", method = RequestMethod.POST)
	public String deleteArchive(@PathVariable("virtualhost") String virtualhost,
			@PathVariable("id") String archiveid, HttpServletRequest request,
			HttpServletResponse response, ModelMap mm) {
		Object[] args = new Object[] {};
		if (!canManageCrawlerConfigurator(request, response)) {
			return null;
		}
		TranslatorUtil translatorUtil = this.getTranslatorUtil(request, response);
		boolean isSingleDelete = archiveid.indexOf(DELIMETER) > 0 ? false
				: true;
		mm.addAttribute(
				"_authkey_",
				request.getSession().getAttribute("_authkey_"));
		mm.addAttribute("_logout_", getLogoutStatus(request));

		Archive archive;
		boolean isDeleted = true;
		String errorStr = "";
		String msg = "";
		if (isSingleDelete) {
			// In single mode a missing archive or a failed delete only sets the message; the
			// archive list below is still shown.
			archive = archiveService.getArchive(Long.parseLong(archiveid));
			if (archive == null) {
				mm.addAttribute("error", "error");
				args = new Object[] { "" + archiveid };

				msg = translatorUtil.getFormattedMessage(
						"sc.archives.delete.error.info", args);
			} else {
				isDeleted = archiveService.deleteArchive(archive);
				if (!isDeleted) {
					mm.addAttribute("error", "error");

					msg = translatorUtil.getFormattedMessage(
							"sc.archives.delete.error", args);
				} else {
					args = new Object[] { "" + archiveid };
					msg = translatorUtil.getFormattedMessage(
							"sc.archives.delete.success.info", args);
				}

			}
		} else {
			String[] archiveIds = archiveid.split(DELIMETER);
			for (String archiveId : archiveIds) {
				archive = archiveService.getArchive(Long.parseLong(archiveId));
				if (archive == null) {
					errorStr += archiveId + " ";
					isDeleted = false;
				} else {
					isDeleted = archiveService.deleteArchive(archive);
					if (!isDeleted) {
						errorStr += archiveId + " ";
					}
				}
			}
			if (errorStr != null && errorStr.trim().length() > 0) {
				mm.addAttribute("error", "error");
				args = new Object[] { "" + errorStr };
				msg = translatorUtil.getFormattedMessage(
						"sc.jobs.jobs.multidelete.error.info", args);
			} else {
				msg = translatorUtil.getFormattedMessage(
						"sc.archives.multidelete.success.info", args);
			}

		}

		// The host is looked up after the deletions. The message built above is shown only when
		// the host exists.
		VirtualHost vh = virtualHostService.getVirtualHost(virtualhost);
		if (vh == null) {
			mm.addAttribute("error", "error");
			args = new Object[] { "" + virtualhost };
			msg = translatorUtil.getFormattedMessage(
					"sc.virtualhosts.virtualhost.error.info", args);
			mm.addAttribute("message", msg);
			return renderVirtualHosts(request, response, mm);
		}

		mm.addAttribute("message", msg);
		mm.addAttribute("virtualhost",
				createArchives(vh, request, response));
		mm.addAttribute("cspath", this.contentServerPath);
		mm.addAttribute("rowsPerPage",
				_readRowPerPageCookie(request, response));
		mm.addAttribute("translatorService", translatorUtil);

		return "archives";
	}

	/**
	 * A GET on the delete URL removes nothing and shows the archive list.
	 */
	@RequestMapping(value = "/{virtualhost}/archives/{id}/delete", method = RequestMethod.GET)
	public String deleteArchiveGET(
			@PathVariable("virtualhost") String virtualhost,
			@PathVariable("id") String archiveid, HttpServletRequest request,
			HttpServletResponse response, ModelMap mm) {
		return listArchives(virtualhost, request, response, mm);
	}

	/**
	 * Builds the host resource with all its archives, each wrapped by create(Archive), plus a
	 * one-level breadcrumb.
	 */
	private VirtualHostResource createArchives(VirtualHost vh,
			HttpServletRequest request, HttpServletResponse response) {
		Object[] args = new Object[] {};
		TranslatorUtil translatorUtil = this.getTranslatorUtil(request, response);
		VirtualHostResource r = createSec(vh);
		for (Archive archive : archiveService.findArchives(vh.getName())) {

			// A null comment is replaced by "" on the Archive object itself before it is wrapped,
			// so the view gets an empty string.
			if (archive.getArchiveComment() == null) {
				archive.setArchiveComment("");
			}
			r.addArchive(create(archive));
		}

		Breadcrum l1 = new Breadcrum(translatorUtil.getFormattedMessage(
				"sc.breadcrum.crawlers", args), linkService.getAdminUrl());
		r.setBreadcrum(new Breadcrum[] { l1 });
		return r;
	}

	/**
	 * Wraps an archive with its page, download and preview links, all built by linkService.
	 */
	private ArchiveResource create(Archive archive) {
		ArchiveResource r = new ArchiveResource(archive);
		r.setUrl(linkService.getArchiveLink(archive));
		r.setDownloadUrl(linkService.getDownloadUrl(archive));
		r.setPreviewUrl(linkService.getPreviewUrl(archive));
		return r;
	}

	/**
	 * Sends the archive file. After the archive is mounted, archiveService gives its file;
	 * ArchiveView then receives an open FileInputStream under "file" and the file name under
	 * "filename".
	 */
	@RequestMapping(value = "/{virtualhost}/archives/{id}/download", method = RequestMethod.POST)
	public Object downloadArchive(
			@PathVariable("virtualhost") String virtualhost,
			@PathVariable("id") long id, HttpServletRequest request,
			HttpServletResponse response, ModelMap mm) throws IOException {
		Object[] args = new Object[] {};
		TranslatorUtil translatorUtil = this.getTranslatorUtil(request, response);
		mm.addAttribute(
				"_authkey_",
				request.getSession().getAttribute("_authkey_"));
		mm.addAttribute("_logout_", getLogoutStatus(request));

		Archive archive = archiveService.getArchive(id);
		if (archive != null) {
			String location = archiveService.mountArchive(archive);
			if (location != null) {
				log.debug(archive);
				File file = archiveService.retrieveArchiveFile(archive);
				log.debug(file);
				// A path that is not a regular file throws ResourceNotFoundException instead of
				// showing an error page.
				if (!file.isFile()) {
					throw new ResourceNotFoundException("not found "
							+ file.getAbsolutePath() + "for archive "
							+ archive.getId());
				}
				FileInputStream input = new FileInputStream(file);
				mm.addAttribute("file", input);
				mm.addAttribute("filename", file.getName());
				mm.addAttribute("cspath", this.contentServerPath);
				return new ArchiveView();
			} else {
				mm.addAttribute("error", "error");

				args = new Object[] { "" + id };
				String msg = translatorUtil.getFormattedMessage(
						"sc.archives.delete.error.info", args);
				mm.addAttribute("message", msg);
				return listArchives(virtualhost, request, response, mm);
			}
		} else {
			mm.addAttribute("error", "error");
			args = new Object[] { "" + id };
			String msg = translatorUtil.getFormattedMessage(
					"sc.archives.delete.error.info", args);

			mm.addAttribute("message", msg);
			return listArchives(virtualhost, request, response, mm);
		}
	}

	/**
	 * A GET on the download URL sends nothing and shows the archive page.
	 */
	@RequestMapping(value = "/{virtualhost}/archives/{id}/download", method = RequestMethod.GET)
	public String downloadArchiveGet(
			@PathVariable("virtualhost") String virtualhost,
			@PathVariable("id") long id, HttpServletRequest request,
			HttpServletResponse response, ModelMap mm) throws IOException {
		return renderArchive(virtualhost, id, request, response, mm);
	}

	/**
	 * A GET on the log download URL sends nothing and shows the archive page.
	 */
	@RequestMapping(value = "/{virtualhost}/archives/{id}/downloadlogs", method = RequestMethod.GET)
	public String downloadArchiveURLsGet(
			@PathVariable("virtualhost") String virtualhost,
			@PathVariable("id") long id, HttpServletRequest request,
			HttpServletResponse response, ModelMap mm) throws IOException {
		return renderArchive(virtualhost, id, request, response, mm);
	}

	/**
	 * Sends only the "__inventory.db" entry of the archive's site zip. The zip path is built here
	 * rather than asked from archiveService; it must match where the crawler writes the file.
	 */
	@RequestMapping(value = "/{virtualhost}/archives/{id}/downloadlogs", method = RequestMethod.POST)
	public Object downloadArchiveURLs(
			@PathVariable("virtualhost") String virtualhost,
			@PathVariable("id") long id, HttpServletRequest request,
			HttpServletResponse response, ModelMap mm) {
		Object[] args = new Object[] {};

		boolean status = false;
		InputStream input = null;
		TranslatorUtil translatorUtil = this.getTranslatorUtil(request, response);
		mm.addAttribute(
				"_authkey_",
				request.getSession().getAttribute("_authkey_"));
		mm.addAttribute("_logout_", getLogoutStatus(request));

		Archive archive = archiveService.getArchive(id);
		if (archive != null) {
			String location = archiveService.mountArchive(archive);
			if (location != null) {
				log.debug(archive);
				// With this pattern the creation time gives three directory levels and a file
				// stem, so the path reads: crawler home, host, archive, year, month, day, then the
				// full timestamp plus "-site.zip".
				FastDateFormat df = FastDateFormat
						.getInstance("yyyy/MM/dd/yyyy-MM-dd_HH-mm-ss");
				File file = FileBuilder
						.toFile(
								new File(
										System
												.getProperty("oracle.wcsites.sitecapture.crawler")),
								new String[] {
										virtualhost,
										"archive",
										df.format(archive.getCreatedDate())
												+ "-site.zip" });
				if (null != file) {
					ZipFile zipFile = null;
					try {
						zipFile = new ZipFile(file);
						ZipEntry entry = zipFile
								.getEntry("__inventory.db");
						log.debug(file);
						if (null != entry) {
							// The entry is read fully into a String and opened again as a new
							// stream, because the finally block closes the zip before the view
							// reads "file".
							String inputString = IOUtils.toString(zipFile
									.getInputStream(entry));
							input = IOUtils.toInputStream(inputString);
							status = true;
						}
					} catch (IOException ie) {
						// An I/O error leaves status false, which leads to the archive list with
						// an error, the same as a missing entry or a null mount location.
						log.error("[AdminController:downloadArchiveURLs]: "
								+ ie);
					} finally {
						if (zipFile != null) {
							try {
								zipFile.close();
							} catch (IOException e) {
								log
										.error("[AdminController:downloadArchiveURLs]: "
												+ e);
							}
						}
					}

				}
			}
		}

		if (status) {
			mm.addAttribute("file", input);
			mm.addAttribute("filename",
					"__inventory.db");
			mm.addAttribute("cspath", this.contentServerPath);
			return new ArchiveView();

		} else {
			mm.addAttribute("error", "error");
			args = new Object[] { "" + id };
			String msg = translatorUtil.getFormattedMessage(
					"sc.archives.delete.error.info", args);

			mm.addAttribute("message", msg);
			return listArchives(virtualhost, request, response, mm);
		}
	}

	/**
	 * initialize the date format properly
	 * 
	 * @param binder
	 */
	@InitBinder
	public void initBinder(WebDataBinder binder) {
		// Strict parsing for Date request values such as timepoint: the text must match
		// yyyy-MM-dd-HH:mm:ss. Because lenient is off, field values out of range are refused
		// rather than rolled over, and an empty value is refused too.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd-HH:mm:ss");
		dateFormat.setLenient(false);
		binder.registerCustomEditor(Date.class, new CustomDateEditor(
				dateFormat, false));
	}

	/**
	 * Preview page for the archive a host has at a given time. It sets a "preview" cookie naming
	 * the host, the origin of the start URL and the time, then renders the start path inside the
	 * archive breadcrumb.
	 */
	@RequestMapping(value = "/{virtualhost}/preview/{timepoint}", method = RequestMethod.GET)
	public String previewArchive(
			@PathVariable("virtualhost") String virtualhost,
			@PathVariable("timepoint") Date timepoint,
			@RequestParam("startUrl") String startUrl,
			HttpServletResponse response, HttpServletRequest request,
			ModelMap mm) throws IOException {
		Object[] args = new Object[] {};
		TranslatorUtil translatorUtil = this.getTranslatorUtil(request, response);
		mm.addAttribute(
				"_authkey_",
				request.getSession().getAttribute("_authkey_"));
		mm.addAttribute("_logout_", getLogoutStatus(request));

		Archive archive = archiveService.getArchive(virtualhost, timepoint);
		if (archive != null) {
			String location = archiveService.mountArchive(archive);
			if (location != null) {
				FastDateFormat df = FastDateFormat
						.getInstance("yyyy/MM/dd/yyyy-MM-dd_HH-mm-ss");
				File file = FileBuilder
						.toFile(
								new File(
										System
												.getProperty("oracle.wcsites.sitecapture.crawler")),
								new String[] {
										virtualhost,
										"archive",
										df.format(archive.getCreatedDate())
												+ "-site.zip" });

				// The zip is checked on disk as well as in the service; if it is missing, the
				// archive list is shown with that archive's id.
				if (!file.exists()) {
					mm.addAttribute("error", "error");
					args = new Object[] { "" + archive.getId() };

					String msg = translatorUtil.getFormattedMessage(
							"sc.archives.delete.error.info", args);
					mm.addAttribute("message", msg);
					return listArchives(virtualhost, request, response, mm);
				}

				try {
					URI startUri = new URI(startUrl);
					String cookieUri = new URI(startUri.getScheme(), null,
							startUri.getHost(), startUri.getPort(), null, null,
							null).toASCIIString();

					// The cookie value has the form host$origin$date. The date is written by
					// DateUtils.formatDate in an HTTP date format, and "$" separates the three
					// parts.
					Cookie cookie = new Cookie(
							"preview",
							virtualhost + "$" + cookieUri
									+ "$"
									+ DateUtils.formatDate(timepoint));
					cookie.setPath("/");
					// Sent as a hand-built HttpOnly header with path "/" rather than through
					// addCookie.
					_addHttpOnlyCookie(request, response, cookie);
					String home = startUri.getPath();

					VirtualHost vh = virtualHostService
							.getVirtualHost(virtualhost);
					String rowPerPage = _readRowPerPageCookie(request, response);
					VirtualHostResource res = createArchives(vh, request,
							response);

					Breadcrum l1 = new Breadcrum(
							translatorUtil.getFormattedMessage(
									"sc.breadcrum.crawlers", args), linkService
									.getAdminUrl());
					Breadcrum l3 = new Breadcrum(
							translatorUtil.getFormattedMessage(
									"sc.breadcrum.archives", args),
							linkService.getArchivesUrl(archive
									.getVirtualHost()));
					res.setBreadcrum(new Breadcrum[] { l1, l3 });
					mm.addAttribute("virtualhost", res);
					mm.addAttribute("starturi", home);
					mm.addAttribute("timepoint", timepoint);
					mm.addAttribute("cspath", this.contentServerPath);
					mm.addAttribute("rowsPerPage", rowPerPage);
					mm.addAttribute("translatorService",
							translatorUtil);
					return "preview";
				} catch (URISyntaxException e) {
					log.error(e.getMessage());
					// A malformed startUrl is logged and thrown on as an unchecked exception
					// rather than shown as a page message.
					throw new RuntimeException(e);
				}
			} else {
				mm.addAttribute("error", "error");
				args = new Object[] { "" + archive.getId() };

				String msg = translatorUtil.getFormattedMessage(
						"sc.archives.delete.error.info", args);
				mm.addAttribute("message", msg);
				return listArchives(virtualhost, request, response, mm);
			}
		}
		// Reached when getArchive finds no archive for this host and time; the message names the
		// time point.
		log.warn("not found " + virtualhost + " " + timepoint);
		mm.addAttribute("error", "error");
		args = new Object[] { "" + timepoint };
		String msg = translatorUtil.getFormattedMessage(
				"sc.archives.delete.timepoint.error.info", args);
		mm.addAttribute("message", msg);
		return listArchives(virtualhost, request, response, mm);
	}

	/**
	 * Preview by archive id. It picks the start URL, builds the list of alternatives for the view,
	 * then hands the archive's creation time to previewArchive as the time point.
	 */
	@RequestMapping(value = "/{virtualhost}/previewById/{id}", method = RequestMethod.GET)
	public String previewArchiveById(
			@PathVariable("virtualhost") String virtualhost,
			@PathVariable("id") long id, HttpServletResponse response,
			HttpServletRequest request, ModelMap mm) throws IOException {
		Object[] args = new Object[] {};
		TranslatorUtil translatorUtil = this.getTranslatorUtil(request, response);
		mm.addAttribute(
				"_authkey_",
				request.getSession().getAttribute("_authkey_"));
		mm.addAttribute("_logout_", getLogoutStatus(request));

		Archive archive = archiveService.getArchive(id);
		String startUrl;
		if (archive == null) {
			log.error("Archive " + id
					+ " not found on the disk. It may have been deleted");
			mm.addAttribute("error", "error");
			args = new Object[] { "" + id };
			String msg = translatorUtil.getFormattedMessage(
					"sc.archives.delete.error.info", args);
			mm.addAttribute("message", msg);
			return listArchives(virtualhost, request, response, mm);
		} else {
			startUrl = request
					.getParameter("startUrl");

			ArrayList<String> startUriList = new ArrayList<String>();
			// if no start uri is requested, use the first of the archive's
			// start uris
			if (archive.getStartUrl().indexOf("@") > 0) {
				String[] startUris = archive.getStartUrl().split("@");
				if (startUrl == null || startUrl.trim().length() <= 0) {
					startUrl = startUris[0];
				}
				startUriList.add(startUrl);
				for (String uri : startUris) {
					if (!uri.trim().equalsIgnoreCase(startUrl))
						startUriList.add(uri);
				}
			} else {
				// With a single stored URL, any startUrl request parameter is ignored.
				startUrl = archive.getStartUrl();
				startUriList.add(startUrl);
			}
			mm.addAttribute("urisList", startUriList);
			mm.addAttribute("previewId", id);
			// The creation date is the key previewArchive passes to getArchive, so the same
			// archive is found again by host and time.
			return previewArchive(virtualhost, archive.getCreatedDate(),
					startUrl, response, request, mm);
		}
	}

	public VirtualHostService getVirtualHostService() {
		return virtualHostService;
	}

	@Autowired(required = true)
	public void setVirtualHostService(VirtualHostService virtualHostService) {
		this.virtualHostService = virtualHostService;
	}

	@Autowired(required = true)
	public void setSiteCaptureAuthorizationService(
			SiteCaptureAuthorizationService siteCaptureAuthorizationService) {
		this.siteCaptureAuthorizationService = siteCaptureAuthorizationService;
	}

	/**
	 * Permission gate run first by every mutating handler. On refusal it sends the 403 itself, and
	 * the handler returns null.
	 */
	private boolean canManageCrawlerConfigurator(HttpServletRequest request,
			HttpServletResponse response) {
		// A missing authorization service counts as refusal.
		if (siteCaptureAuthorizationService != null
				&& siteCaptureAuthorizationService
						.canManageCrawlerConfigurator(request)) {
			return true;
		}

		try {
			// If sending the 403 fails, the failure is logged and the method still returns false.
			response.sendError(HttpServletResponse.SC_FORBIDDEN);
		} catch (IOException e) {
			log.warn("Unable to send authorization failure response", e);
		}

		return false;
	}

	/**
	 * Builds a JobResource. A FINISHED job gets an archive link, found by host and job start time.
	 * A RUNNING job gets live controller statistics, which may be null; that case is logged. Every
	 * job gets its URL and a two-level breadcrumb.
	 */
	JobResource create(Job job, HttpServletRequest request,
			HttpServletResponse response) {
		Object[] args = new Object[] {};
		TranslatorUtil translatorUtil = this.getTranslatorUtil(request, response);
		JobResource r = new JobResource(job);
		if (job.getState() == Job.JobState.FINISHED) {
			Archive archive = archiveService.getArchive(job.getVirtualHost(),
					job.getStartedDate());
			if (archive != null) {
				r.setArchiveUrl(linkService.getArchiveLink(archive));
			}
		}
		r.setUrl(linkService.getJobUrl(job));
		if (job.getState() == Job.JobState.RUNNING) {
			ControllerMBean stat = virtualHostService.getControllerStats(job);
			if (stat == null) {
				log.warn("controller stats are null for a running job.");
			}
			r.setStatistics(stat);
		}
		Breadcrum l1 = new Breadcrum(translatorUtil.getFormattedMessage(
				"sc.breadcrum.crawlers", args), linkService.getAdminUrl());
		Breadcrum l3 = new Breadcrum(translatorUtil.getFormattedMessage(
				"sc.breadcrum.jobs", args), linkService.getJobsUrl(job
				.getVirtualHost()));
		r.setBreadcrum(new Breadcrum[] { l1, l3 });
		return r;
	}

	/**
	 * CronUtils turns a cron expression into readable text, using the TranslatorUtil for the
	 * request locale.
	 */
	private String createCronExpressionString(TranslatorUtil transUtil,
			String cronExpression) {
		CronUtils cron = new CronUtils(transUtil);
		String retStr = cron.getReadableCron(cronExpression);
		return retStr;
	}

	/**
	 * Builds a ScheduleResource with its URL, readable cron text and a three-level breadcrumb. The
	 * middle crumb is labelled with the host name itself.
	 */
	private ScheduleResource create(Schedule schedule,
			HttpServletRequest request, HttpServletResponse response) {
		Object[] args = new Object[] {};
		TranslatorUtil translatorUtil = this.getTranslatorUtil(request, response);
		ScheduleResource r = new ScheduleResource(schedule);
		r.setUrl(linkService.getScheduleUrl(schedule));
		r.setCronText(this.createCronExpressionString(translatorUtil,
				r.getCronExpression()));
		Breadcrum l1 = new Breadcrum(translatorUtil.getFormattedMessage(
				"sc.breadcrum.crawlers", args), linkService.getAdminUrl());
		Breadcrum l2 = new Breadcrum(schedule.getVirtualHost(), linkService
				.getVirtualHostUrl(schedule.getVirtualHost()));
		Breadcrum l3 = new Breadcrum(translatorUtil.getFormattedMessage(
				"sc.breadcrum.schedules", args), linkService
				.getSchedulesUrl(schedule.getVirtualHost()));
		r.setBreadcrum(new Breadcrum[] { l1, l2, l3 });
		return r;
	}

	/**
	 * Base resource behind almost every page: links for detail, jobs, schedules, archives and
	 * admin, plus the running and more-scheduled flags. Assert.notNull throws
	 * IllegalArgumentException if linkService was never injected.
	 */
	VirtualHostResource createSec(VirtualHost vh) {
		VirtualHostResource r = new VirtualHostResource(vh);
		Assert.notNull(this.linkService);
		r.setUrl(linkService.getVirtualHostUrl(vh.getName()));
		r.setJobsUrl(linkService.getJobsUrl(vh.getName()));
		r.setSchedulesUrl(linkService.getSchedulesUrl(vh.getName()));
		r.setArchivesUrl(linkService.getArchivesUrl(vh.getName()));
		r.setAdminUrl(linkService.getAdminUrl());
		r.setRunning(virtualHostService.isJobRunning(vh));
		r.setMoreScheduled(virtualHostService.isMoreScheduled(vh));
		return r;
	}

	/**
	 * Host resource with all its jobs added and a one-level breadcrumb. deleteVirtualHost also
	 * uses it to list the jobs it must delete.
	 */
	private VirtualHostResource createForJobs(VirtualHost vh,
			HttpServletRequest request, HttpServletResponse response) {
		Object[] args = new Object[] {};
		TranslatorUtil translatorUtil = this.getTranslatorUtil(request, response);
		VirtualHostResource r = createSec(vh);
		addJobsToResource(vh, r, request, response);
		Breadcrum l1 = new Breadcrum(translatorUtil.getFormattedMessage(
				"sc.breadcrum.crawlers", args), linkService.getAdminUrl());
		r.setBreadcrum(new Breadcrum[] { l1 });
		return r;
	}

	/**
	 * Adds one JobResource per job that virtualHostService lists for the host, in the order the
	 * service returns them.
	 */
	protected void addJobsToResource(VirtualHost vh, VirtualHostResource r,
			HttpServletRequest request, HttpServletResponse response) {
		for (Job job : virtualHostService.listJobs(vh)) {
			r.addJob(create(job, request, response));
		}
	}

	/**
	 * Host resource for the detail page, carrying the configuration script text when the file
	 * exists.
	 */
	VirtualHostResource createSimple(VirtualHost vh,
			HttpServletRequest request, HttpServletResponse response) {
		Object[] args = new Object[] {};
		TranslatorUtil translatorUtil = this.getTranslatorUtil(request, response);
		VirtualHostResource r = createSec(vh);
		// The script path is the host home directory, then app/CrawlerConfigurator.groovy. It is
		// read only when it is a regular file; a read error is logged and the configuration stays
		// unset.
		File groovy = FileBuilder.toFile(vh.getHomeDir(), new String[] { "app",
				CRAWLER_CONFIGURATOR_GROOVY });
		if (groovy.isFile()) {
			try {
				r.setConfiguration(FileUtils.readFileToString(groovy));
			} catch (IOException e) {
				log.warn(e.getMessage());
			}
		}
		Breadcrum l1 = new Breadcrum(translatorUtil.getFormattedMessage(
				"sc.breadcrum.crawlers", args), linkService.getAdminUrl());
		r.setBreadcrum(new Breadcrum[] { l1 });
		return r;
	}

	/**
	 * Adds one ScheduleResource per schedule that schedulerService lists for the host.
	 */
	protected void addSchedulesToResource(VirtualHost vh,
			VirtualHostResource r, HttpServletRequest request,
			HttpServletResponse response) {
		for (Schedule schedule : schedulerService.listAll(vh)) {
			r.addSchedule(create(schedule, request, response));
		}
	}

	public LinkService getLinkService() {
		return linkService;
	}

	@Autowired(required = true)
	public void setLinkService(LinkService linkService) {
		this.linkService = linkService;
	}

	public SchedulerService getSchedulerService() {
		return schedulerService;
	}

	@Autowired(required = true)
	public void setSchedulerService(SchedulerService schedulerService) {
		this.schedulerService = schedulerService;
	}

	public ArchiveService getArchiveService() {
		return archiveService;
	}

	@Autowired(required = true)
	public void setArchiveService(ArchiveService archiveService) {
		this.archiveService = archiveService;
	}

	private Properties getResourceAsProperties(final String name) {
		Properties result = null;
		InputStream is = (InputStream) AccessController
				.doPrivileged(new PrivilegedAction() {

					public Object run() {
						ClassLoader threadCL = Thread.currentThread()
								.getContextClassLoader();
						return threadCL.getResourceAsStream(name);
					}
				});

		if (is != null) {
			try {
				result = new Properties();
				result.load(is);

			} catch (IOException e) {
				result = null;
			}
			try {
				is.close();
			} catch (IOException e) {
				try {
					is.close();
				} catch (IOException e2) {
					log
							.error("Failure closing InputStream on property file '"
									+ name + "': " + e.toString());
				}

			}
		}

		return result;
	}

	/**
	 * Startup wiring. Connection settings are read from the key-value store, contentServerPath is
	 * built, and a RestUtil is created and installed with the capture host and port. Then the
	 * installed locales are loaded and build information is printed.
	 */
	public void setServletContext(ServletContext servletContext) {

		KeyValueStore kvStore = KeyValueStoreProvider.getStore();

		if (null != kvStore) {
			String sitesProtocol = kvStore
					.getValue("oracle.wcsites.protocol").toString();
			String siteHostname = kvStore
					.getValue("oracle.wcsites.hostname").toString();
			String sitesPort = kvStore
					.getValue("oracle.wcsites.portnumber").toString();
			String sitesContextPath = kvStore
					.getValue("oracle.wcsites.contextpath").toString();
			String sitesUserName = kvStore
					.getValue("oracle.wcsites.username").toString();
			// The password for the configured user comes from the secure credential store and is
			// decrypted before it reaches RestUtil; the value itself is never logged.
			Map iniCredentialValues = SecureUtility.INSTANCE
					.getPasswordInfoOfUserKey("oracle.wcsites.username");

			String sitesPassword = SecurityBasis.getInstance()
					.decryptAuthpassword(
							new String((char[]) iniCredentialValues
									.get("password")));

			String scProtocol = kvStore
					.getValue("oracle.wcsites.sitecapture.protocol").toString();
			String scHost = kvStore
					.getValue("oracle.wcsites.sitecapture.hostname").toString();
			String scPort = kvStore
					.getValue("oracle.wcsites.sitecapture.portnumber").toString();

			if (sitesContextPath.startsWith("/")) {
				sitesContextPath = sitesContextPath.replaceFirst("/", "");
			}
			if (!sitesContextPath.endsWith("/")) {
				sitesContextPath += "/";
			}
			this.contentServerPath = sitesProtocol.trim() + "://" + siteHostname
					+ ":" + sitesPort + "/" + sitesContextPath;
			if (this.contentServerPath.endsWith("/")) {
				this.contentServerPath = this.contentServerPath.substring(0,
						this.contentServerPath.length() - 1);
			}

			this.util = new RestUtil(siteHostname, sitesPort, sitesUserName,
					sitesPassword, sitesContextPath, sitesProtocol, scProtocol);

			// install runs before the locales are loaded, so every later request finds util set.
			util.install(scHost, scPort);

			loadAvailableBundleLanguages();
			_displayBuildInfo(servletContext);
			log.info("SiteCapture: Servlet context initialized.");
		} else {
			log
					.error("Unable to load servlet context as KeyValueStore is not initialized: ");
			// Without the store, startup fails with ResourceNotFoundException instead of running
			// without a server connection.
			throw new ResourceNotFoundException(
					"Unable to load servlet context, Registration to content server failed");
		}
	}

	// caps the number of entries handed to the view at about 3000
	private List<ArchiveEntry> createStoreData(
			Collection<ArchiveEntry> entries) {
		// The check comes after the add and before the increment, so once the k-th entry is added
		// count is k-1. The loop breaks after entry 3002, so at most 3002 entries are returned.
		ArrayList<ArchiveEntry> urlLogList = new ArrayList<ArchiveEntry>();
		int count = 0;
		for (ArchiveEntry entry : entries) {
			urlLogList.add(entry);
			if (count > 3000) {
				break;
			}
			count++;
		}
		return urlLogList;
	}

	/**
	 * Reads MANIFEST.MF and prints the build timestamp and revision no to
	 * standard output
	 * 
	 * @param ctx
	 *            ServletContext
	 */
	private void _displayBuildInfo(ServletContext ctx) {

		// Manifest lines of the form "key: value" load as Properties, because ":" is a key
		// separator. timestamp and revision stay empty strings if the manifest is not found.
		InputStream resourceAsStream = ctx
				.getResourceAsStream("/META-INF/MANIFEST.MF");
		String timestamp = "";
		String revision = "";
		if (null != resourceAsStream) {
			try {
				Properties p = new Properties();
				p.load(resourceAsStream);
				timestamp = (String) p
						.get("timestamp");
				revision = (String) p
						.get("revision");
			} catch (IOException io) {
				log.error("[AdminController._displayBuildInfo] : " + io);
			} finally {
				IOUtils.closeQuietly(resourceAsStream);
			}
		}

		// The version text gets a capture label added after the product name, and its _revision
		// and _buildDate markers are replaced. replaceAll reads its first argument as a regular
		// expression.
		String build = FBuild.getVersion(null);
		build = build.replaceAll("Oracle WebCenter Sites", "Oracle WebCenter Sites  | Site Capture ");
		build = build.replaceAll("_revision", revision);
		build = build.replaceAll("_buildDate", timestamp);
		System.out.println("\n\n" + build + "\n\n");
		return;

	}

	/**
	 * Stores rows per page in the "sitecapture_rowperpage" cookie, scoped to the path /__admin.
	 */
	private void _setRowPerPageCookie(HttpServletRequest request,
			HttpServletResponse response, String rowPerPage) {
		Cookie cookie = new Cookie(
				"sitecapture_rowperpage", rowPerPage);
		cookie.setPath("/__admin");
		_addCookie(request, response, cookie);
		return;

	}

	/**
	 * Marks the cookie Secure on HTTPS requests. Name and value are passed to Utils.evaluateRegex
	 * with the given property keys and numbers; if any exception is thrown, the cookie is not
	 * added and only an error is logged.
	 */
	private void _addCookie(HttpServletRequest request,
			HttpServletResponse response, Cookie cookie) {
		if (request.isSecure())
			cookie.setSecure(true);

		try {
			Utils.evaluateRegex(cookie.getName(),
					"wcsites.HTTPCookieName",
					50);
			Utils.evaluateRegex(cookie.getValue(),
					"wcsites.HTTPCookieValue",
					5000);
			response.addCookie(cookie);
		} catch (Exception e) {
			log.error("Exception while Adding the cookie to the response object : "
					+ e);
		}
		return;
	}

	/**
	 * Same checks as _addCookie, but the Set-Cookie header is written by hand with ";HttpOnly"
	 * appended. For the preview cookie it reads "preview=<value>;path=/;Secure;HttpOnly" on HTTPS.
	 * No expiry is written, so it is a session cookie.
	 */
	private void _addHttpOnlyCookie(HttpServletRequest request,
			HttpServletResponse response, Cookie cookie) {
		if (request.isSecure())
			cookie.setSecure(true);

		try {

			Utils.evaluateRegex(cookie.getName(),
					"wcsites.HTTPCookieName",
					50);
			Utils.evaluateRegex(cookie.getValue(),
					"wcsites.HTTPCookieValue",
					5000);
			StringBuilder header = new StringBuilder(cookie.getName());
			header.append("=").append(cookie.getValue());
			header.append(";path=").append(cookie.getPath());
			if (cookie.getSecure())
				header.append(";Secure");
			header.append(";HttpOnly");
			response.addHeader("SET-COOKIE", header
					.toString());
		} catch (Exception e) {
			log.error("Exception while Adding the HttpOnly cookie to the response object : "
					+ e);
		}
		return;
	}

	/**
	 * Gives the rows-per-page value for a page and keeps the cookie in step. A parameter that is
	 * not all digits counts as missing. With parameter "20" and cookie "10", the cookie is reset
	 * to 20 and "20" is returned. With no parameter and cookie "10", "10" is returned. With no
	 * cookie and no parameter, the cookie is set to "5" and the null parameter is returned.
	 */
	private String _readRowPerPageCookie(HttpServletRequest request,
			HttpServletResponse response) {

		String rowPerPage = request
				.getParameter("rowsPerPage");
		// Validates the string for null and Set to null if invalid value
		rowPerPage = NumberUtils.isDigits(rowPerPage) ? rowPerPage
				: null;

		boolean isCookieFound = false;
		String cookieValue = "";
		Cookie[] cookies = request.getCookies();
		if (cookies != null) {
			for (Cookie cookie : cookies) {
				// The first cookie whose name matches, ignoring case, wins. A value that is not
				// all digits becomes "", which later maps to "5".
				if (cookie.getName().equalsIgnoreCase(
						"sitecapture_rowperpage")) {
					isCookieFound = true;
					cookieValue = NumberUtils.isDigits(cookie.getValue()) ? cookie
							.getValue()
							: "";
					break;
				}
			}
		}
		if (!isCookieFound) {
			if (rowPerPage != null && rowPerPage.trim().length() > 0) {
				_setRowPerPageCookie(request, response, rowPerPage);
			} else {
				// Default value
				_setRowPerPageCookie(request, response, "5");
			}
		} else {

			// COOKIE Found
			if (rowPerPage != null && rowPerPage.trim().length() > 0) {
				if (!rowPerPage.equalsIgnoreCase(cookieValue)) {
					_setRowPerPageCookie(request, response, rowPerPage);
				}
			} else {
				if (cookieValue.trim().length() > 0)
					rowPerPage = cookieValue;
				else
					rowPerPage = "5";
			}
		}
		return rowPerPage;
	}

	/**
	 * Builds a new TranslatorUtil on every call, for the locale SitesLocaleUtil picks from the
	 * request, util and the installed locales.
	 */
	private TranslatorUtil getTranslatorUtil(HttpServletRequest request,
			HttpServletResponse response) {
		SitesLocaleUtil sitesLocaleUtil = new SitesLocaleUtil(request,
				response, util, scInstalledLocales);
		String user_Locale = sitesLocaleUtil.getSitesLocale();
		TranslatorUtil translatorUtil = new TranslatorUtil(user_Locale,
				messageSource);
		return translatorUtil;
	}

	/**
	 * Works out the logout flag from the Referer path and stores it in the session. A path ending
	 * in the fixed home path gives "false", and one containing "cas/login" gives "true". Any other
	 * referer gives "true" only when the session has no flag yet. No referer or a malformed URL
	 * gives "false".
	 */
	private String manageLogoutStatus(HttpServletRequest request) {
		String _ret = "false";
		String referer = request.getHeader("Referer");
		if (referer == null) {
			referer = request.getHeader("referer");
			if (referer == null) {
				referer = request
						.getHeader("REFERER");
			}
		}

		try {
			if (referer != null) {
				URL url = new URL(referer);
				String path = url.getPath();
				if (path != null && path.endsWith("wem/ralbevex/home")) {
					_ret = "false";
				} else if (path != null && path.contains("cas/login")) {
					_ret = "true";
				} else {
					if (request.getSession().getAttribute("_logout_") == null) {
						// no logout state in the session yet
						_ret = "true";
					} else {
						_ret = "false";

					}
				}
			}
		} catch (Exception ex) {
			// Any parse error counts as "false", and that value is still stored below.
			_ret = "false";
		}
		request.getSession().setAttribute("_logout_", _ret);
		return _ret;
	}

	/**
	 * Reads the stored logout flag, with "false" when the session has none yet.
	 */
	private String getLogoutStatus(HttpServletRequest request) {
		if (request.getSession().getAttribute("_logout_") == null) {
			return "false";
		} else {
			return (String) request.getSession().getAttribute("_logout_");
		}

	}

	/**
	 * Finds the archive that holds the English bundle and records the locale suffix of every
	 * bundle file in it. Both failure kinds are logged and leave the list as it stands.
	 */
	private void loadAvailableBundleLanguages() {

		String resoruceFileName = RESOURCE_BUNDLE_NAME
				+ "_en_US" + ".properties";
		String propertiesFilePath = Thread.currentThread()
				.getContextClassLoader().getResource(resoruceFileName)
				.getPath();
		// The resource path has the form "file:/x/app.jar!/ui-messages_en_US.properties". Cutting
		// the file name length plus 2 also drops the "!/" and leaves "file:/x/app.jar".
		propertiesFilePath = propertiesFilePath.substring(0,
				propertiesFilePath.length() - (resoruceFileName.length() + 2));
		if (propertiesFilePath != null) {
			if (!propertiesFilePath.startsWith("file:")) {
				propertiesFilePath = "file:" + propertiesFilePath;
			}
			try {
				URL jar = new URL(propertiesFilePath);
				ZipInputStream zip = new ZipInputStream(jar.openStream());
				try {
					ZipEntry ze = null;
					while ((ze = zip.getNextEntry()) != null) {
						String fileName = ze.getName();
						// The pattern strips the bundle prefix with its optional underscore and
						// the ".properties" suffix: "ui-messages_fr_FR.properties" gives "fr_FR",
						// and "ui-messages.properties" gives "".
						if (fileName.contains(RESOURCE_BUNDLE_NAME)) {
							scInstalledLocales.add(fileName.replaceAll(
									"^" + RESOURCE_BUNDLE_NAME + "(_)?|\\.properties$",
									""));
						}
					}
				} finally {
					zip.close();
				}
			} catch (MalformedURLException e) {
				log.error("AdminController_loadAvailableBundleLanguages: "
						+ e.getMessage(), e);
				e.printStackTrace();
			} catch (IOException e) {
				log.error("AdminController_loadAvailableBundleLanguages: "
						+ e.getMessage(), e);
				e.printStackTrace();
			}
		}
	}

}
