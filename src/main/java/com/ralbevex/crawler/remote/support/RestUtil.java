/*
 * Registers a SiteCapture view and a SiteCapture application as assets on a content server through
 * its REST API, enables that application on AdminSite, and looks up a user's locale. Every request
 * URL starts from csUrl, which the constructor builds. getTarget opens a fresh JAX-RS client and
 * appends a multiticket from the SSO session at config_URL, and each request method then closes
 * that client, which is kept per thread, so calls on one instance may overlap. install must run
 * the view step before the application step, because the application asset links the view through
 * viewId.
 */
package com.ralbevex.crawler.remote.support;

import com.ralbevex.rest.beans.ApplicationRoles;
import com.ralbevex.rest.beans.AssetBean;
import com.ralbevex.rest.beans.AssetInfo;
import com.ralbevex.rest.beans.AssetsBean;
import com.ralbevex.rest.beans.Association;
import com.ralbevex.rest.beans.Associations;
import com.ralbevex.rest.beans.Attribute;
import com.ralbevex.rest.beans.UserBean;
import com.ralbevex.rest.beans.WemSiteBean;
import com.ralbevex.wem.sso.SSO;
import com.ralbevex.wem.sso.SSOException;
import com.ralbevex.wem.sso.SSOSession;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RestUtil {

	/**
	 * Replaced on every getTarget call and closed by closeClient, so for each thread it only ever
	 * holds the client of the request that thread is building.
	 */
	private final ThreadLocal<Client> client = new ThreadLocal<Client>();
	private String csUrl;
	private String csUser;
	private String csPassword;
	/**
	 * Set either from the first search hit in _isViewAlreadyInstalled or from the id returned by
	 * _installFWView, and read by _installFWApplication for its views association.
	 */
	private String viewId;
	private String SC_PROTOCOL;
	/**
	 * csUrl without its last character, used only to look up the SSO session.
	 */
	private String config_URL;
	private static final String COLON_SEPARATOR = ":";
	private static final String SLASH_SEPARATOR = "/";
	private static final String REST_CONTEXT = "REST";
	private static final String FWVIEW_SEARCH_URL = "types/FW_View/search";
	private static final String FWAPPLICATION_SEARCH_URL = "types/FW_Application/search";
	private static final String FWVIEW_REGISTERATION_URL = "sites/AdminSite/types/FW_View/assets/0";
	private static final String FWAPPLICATION_REGISTRATION_URL = "sites/AdminSite/types/FW_Application/assets/0";
	private static final String SC_APPLICATION_ENABLED_URL = "wem/sites/AdminSite";
	private static final String USER_RESOURCE = "users";
	private final Log log = LogFactory.getLog(
			"oracle.wcsites.sitecapture.remote.support.RestUtil");
	
	/**
	 * csContext must end with a slash, because both csUrl and config_URL depend on it.
	 */
	public  RestUtil(String csHost, String csPort, String csUser, String csPassword, String csContext, String csProtocol, String scProtocol) {
		this.csUser = csUser;
		this.csPassword = csPassword;
		this.SC_PROTOCOL = scProtocol;
		_setCSURL(csProtocol,csHost,csPort,csContext);
	}
	
	private void _setCSURL(String csProtocol, String csHost, String csPort, String csContext) {
		this.csUrl = (new StringBuilder()).append(csProtocol).append(
				COLON_SEPARATOR).append(SLASH_SEPARATOR).append(
				SLASH_SEPARATOR).append(csHost).append(COLON_SEPARATOR).append(
				csPort).append(SLASH_SEPARATOR).append(csContext).toString();
		// the context is expected to end with a slash; the SSO config URL drops it
		this.config_URL = this.csUrl.substring(0, this.csUrl.length() - 1);
	}
	
	/**
	 * Asks the SSO session for a multiticket using the stored user and password. On SSOException
	 * it logs and returns null, and getTarget then refuses to build the request.
	 */
	public String _getMultiTicket() {
		String multiticket = null;
		try {
			SSOSession ssoSession = SSO.getSSOSession(this.config_URL);
			multiticket = ssoSession.getMultiTicket(this.csUser,this.csPassword);		
		} catch (SSOException e) {
			log.error("RestUtil:_getMultiTicket : " + e.getMessage());
		}
	    return multiticket;
	}

	/**
	 * The view and the application are each created only if a search finds no asset whose name
	 * contains SiteCapture. Enabling always runs and does its own check, so repeated installs add
	 * nothing twice. viewId is set on both view paths before the application is created.
	 */
	public void install(String scHost, String scport) {
		if(!_isViewAlreadyInstalled()) {
			this.viewId = _installFWView(scHost, scport);
		}
		if(!_isApplicationAlreadyInstalled()) {
			_installFWApplication(scHost, scport);
		}
		_enableSiteCaptureApplication();
	}

	/**
	 * Runs a dbbasic search on FW_View for names containing SiteCapture. A count above zero means
	 * installed, and the first hit's id is cached in viewId for the later association.
	 */
	private boolean _isViewAlreadyInstalled() {
		String url = (new StringBuilder()).append(this.csUrl).append(
				REST_CONTEXT).append(SLASH_SEPARATOR)
				.append(FWVIEW_SEARCH_URL).toString();
		WebTarget target = getTarget(url);
		try {
			target = target.queryParam("searchengine", "dbbasic");
			target = target.queryParam("field:name:contains", "SiteCapture");
			Invocation.Builder builder = target
					.request(MediaType.APPLICATION_XML);
			builder = builder.header("_AUTH_HEADER_", "_AUTH_HEADER_");
			AssetsBean bean = builder.get(AssetsBean.class);
			int count = bean.getCount().intValue();
			if (count > 0) {
				this.viewId = bean.getAssetinfos().get(0).getId();
			}
			boolean isViewAlreadyInstalled = (count > 0);
			return isViewAlreadyInstalled;
		} finally {
			closeClient();
		}
	}

	/**
	 * Runs the same search as the view check, against FW_Application. It only reports presence and
	 * leaves viewId alone.
	 */
	private boolean _isApplicationAlreadyInstalled() {
		String url = (new StringBuilder()).append(this.csUrl).append(
				REST_CONTEXT).append(SLASH_SEPARATOR)
				.append(FWAPPLICATION_SEARCH_URL).toString();
		WebTarget target = getTarget(url);
		target = target.queryParam("searchengine", "dbbasic");
		target = target.queryParam("field:name:contains", "SiteCapture");
		Invocation.Builder builder = target
				.request(MediaType.APPLICATION_XML);
		builder = builder.header("_AUTH_HEADER_", "_AUTH_HEADER_");
		AssetsBean bean = builder.get(AssetsBean.class);
		int count = bean.getCount().intValue();

		boolean isApplicationAlreadyInstalled = (count > 0);
		closeClient();
		return isApplicationAlreadyInstalled;
	}

	/**
	 * Sends a PUT with a new FW_View asset to the assets/0 path under AdminSite and returns the id
	 * from the response body. The view renders SiteCapture's admin page in an iframe under frame1.
	 */
	private String _installFWView(String scHost, String scPort) {
		String url = (new StringBuilder()).append(this.csUrl).append(
				REST_CONTEXT).append(SLASH_SEPARATOR)
				.append(FWVIEW_REGISTERATION_URL).toString();
		WebTarget target = getTarget(url);
		Invocation.Builder builder = target
				.request(MediaType.APPLICATION_XML);
		builder = builder.header("_AUTH_HEADER_", "_AUTH_HEADER_");

		// XML data to be sent
		AssetBean asset = new AssetBean();
		asset.setName("SiteCapture");
		asset.setDescription("Site Capture");

		// Attribute - parentnode
		Attribute parentNode = new Attribute();
		Attribute.Data parentNode_data = new Attribute.Data();
		parentNode_data.setStringValue("frame1");
		parentNode.setData(parentNode_data);
		parentNode.setName("parentnode");
		asset.getAttributes().add(parentNode);

		// Attribute - view type
		Attribute viewType = new Attribute();
		Attribute.Data viewType_data = new Attribute.Data();
		viewType_data.setStringValue("fw.wem.framework.IframeRenderer");
		viewType.setData(viewType_data);
		viewType.setName("viewtype");
		asset.getAttributes().add(viewType);

		// Attribute - source url
		Attribute sourceUrl = new Attribute();
		Attribute.Data sourceUrl_data = new Attribute.Data();
		sourceUrl_data.setStringValue(this.SC_PROTOCOL + "://" + scHost + ":"
				+ scPort + "/" + "__admin");
		sourceUrl.setData(sourceUrl_data);
		sourceUrl.setName("srcurl");
		asset.getAttributes().add(sourceUrl);

		// Publist
		asset.getPublists().add("AdminSite");

		AssetBean bean = builder.put(Entity.xml(asset)).readEntity(
				AssetBean.class);
		String beanId = bean.getId();
		closeClient();
		return beanId;
	}

	/**
	 * Sends a PUT with a new FW_Application asset whose icon and layout URLs all hang off scUrl,
	 * the same admin base as the view. It associates the asset with viewId under "views", so
	 * viewId must already be set.
	 */
	private void _installFWApplication(String scHost, String scPort) {
		String url = (new StringBuilder()).append(this.csUrl).append(
				REST_CONTEXT).append(SLASH_SEPARATOR).append(
				FWAPPLICATION_REGISTRATION_URL).toString();
		String scUrl = (new StringBuilder()).append(this.SC_PROTOCOL).append(
				"://").append(scHost).append(":").append(scPort).append("/")
				.append("__admin").toString();
		WebTarget target = getTarget(url);
		Invocation.Builder builder = target
				.request(MediaType.APPLICATION_XML);
		builder = builder.header("_AUTH_HEADER_", "_AUTH_HEADER_");

		// XML data to be sent
		AssetBean asset = new AssetBean();
		asset.setName("SiteCapture");
		asset.setDescription("Site Capture");

		// Attribute - short description
		Attribute shortDesc = new Attribute();
		Attribute.Data shortDesc_data = new Attribute.Data();
		shortDesc_data.setStringValue("Site Capture");
		shortDesc.setData(shortDesc_data);
		shortDesc.setName("shortdescription");
		asset.getAttributes().add(shortDesc);

		// Attribute - tooltip
		Attribute tooltip = new Attribute();
		Attribute.Data tooltip_data = new Attribute.Data();
		tooltip_data.setStringValue("Site Capture");
		tooltip.setData(tooltip_data);
		tooltip.setName("tooltip");
		asset.getAttributes().add(tooltip);

		// Attribute - iconurl
		Attribute iconurl = new Attribute();
		Attribute.Data iconurl_data = new Attribute.Data();
		iconurl_data
				.setStringValue(scUrl + "/" + "resources/images/ui/common/en_US/appSiteCapture.png");
		iconurl.setData(iconurl_data);
		iconurl.setName("iconurl");
		asset.getAttributes().add(iconurl);

		// Attribute - iconurlhover
		Attribute iconurlhover = new Attribute();
		Attribute.Data iconurlhover_data = new Attribute.Data();
		iconurlhover_data
				.setStringValue(scUrl + "/" + "resources/images/ui/common/en_US/appSiteCapture.png");
		iconurlhover.setData(iconurlhover_data);
		iconurlhover.setName("iconurlhover");
		asset.getAttributes().add(iconurlhover);

		// Attribute - iconurlclick
		Attribute iconurlclick = new Attribute();
		Attribute.Data iconurlclick_data = new Attribute.Data();
		iconurlclick_data
				.setStringValue(scUrl + "/" + "resources/images/ui/common/en_US/appSiteCapture.png");
		iconurlclick.setData(iconurlclick_data);
		iconurlclick.setName("iconurlclick");
		asset.getAttributes().add(iconurlclick);

		// Attribute - iconurlactive
		Attribute iconurlactive = new Attribute();
		Attribute.Data iconurlactive_data = new Attribute.Data();
		iconurlactive_data.setStringValue(scUrl + "/"
				+ "resources/images/ui/common/en_US/appSiteCaptureActive.png");
		iconurlactive.setData(iconurlactive_data);
		iconurlactive.setName("iconurlactive");
		asset.getAttributes().add(iconurlactive);

		// Attribute - layout type
		Attribute layouttype = new Attribute();
		Attribute.Data layouttype_data = new Attribute.Data();
		layouttype_data.setStringValue("fw.wem.framework.LayoutRenderer");
		layouttype.setData(layouttype_data);
		layouttype.setName("layouttype");
		asset.getAttributes().add(layouttype);

		// Attribute - Layout URL
		Attribute layouturl = new Attribute();
		Attribute.Data layouturl_data = new Attribute.Data();
		layouturl_data.setStringValue(scUrl + "/" + "layout");
		layouturl.setData(layouturl_data);
		layouturl.setName("layouturl");
		asset.getAttributes().add(layouturl);

		// Association - FW_view registered
		Association association = new Association();
		association.setName("views");
		association.getAssociatedAssets().add(this.viewId);
		Associations associations = new Associations();
		associations.getAssociations().add(association);
		asset.setAssociations(associations);

		// Publist
		asset.getPublists().add("AdminSite");

		// The response is not read, so a failed PUT goes unnoticed here before the client is
		// closed.
		builder.put(Entity.xml(asset));
		closeClient();
	}

	/**
	 * Sends a GET for the AdminSite WEM bean and looks for an application named SiteCapture,
	 * ignoring case. If there is none, it appends one with the GeneralAdmin and SiteAdmin roles
	 * and sends a POST with the whole bean back. The auth header is added to the builder only
	 * before the POST, not for the GET.
	 */
	private void _enableSiteCaptureApplication() {
		boolean isAlreadyEnabled = false;
		String url = (new StringBuilder()).append(this.csUrl).append(
				REST_CONTEXT).append(SLASH_SEPARATOR)
				.append(SC_APPLICATION_ENABLED_URL).toString();
		WebTarget target = getTarget(url);
		Invocation.Builder builder = target
				.request(MediaType.APPLICATION_XML);

		WemSiteBean wemSiteBean = builder.get(WemSiteBean.class);
		if (null != wemSiteBean && wemSiteBean.getApplications() != null
				&& wemSiteBean.getApplications().size() > 0) {
			for (ApplicationRoles appRoles : wemSiteBean.getApplications()) {
				// The loop does not break, but once the flag is true nothing sets it back.
				if (appRoles.getApplication().equalsIgnoreCase("SiteCapture")) {
					isAlreadyEnabled = true;
				}
			}
		}
		if (!isAlreadyEnabled) {
			ApplicationRoles appRoles = new ApplicationRoles();
			appRoles.setApplication("SiteCapture");
			appRoles.getRoles().add("GeneralAdmin");
			appRoles.getRoles().add("SiteAdmin");
			wemSiteBean.getApplications().add(appRoles);
			builder = builder
					.header("_AUTH_HEADER_", "_AUTH_HEADER_");
			builder.post(Entity.xml(wemSiteBean));
		}
		closeClient();
	}

	/**
	 * Returns null without any request for a null or blank name. Otherwise it sends a GET to
	 * users/{userName} and returns the bean's locale, or null if the bean or the locale is
	 * missing.
	 */
	public String getRestUserLocale(String userName) {
		String userLocale = null;
		if (null != userName && userName.trim().length() > 0) {
			String url = (new StringBuilder()).append(this.csUrl).append(
					REST_CONTEXT).append(SLASH_SEPARATOR).append(USER_RESOURCE)
					.toString();
			WebTarget target = getTarget(url);
			target = target.path("{userName}").resolveTemplate("userName", userName);
			Invocation.Builder builder = target
					.request(MediaType.APPLICATION_XML);

			builder = builder.header("_AUTH_HEADER_", "_AUTH_HEADER_");
			UserBean bean;
			try {
				bean = builder.get(UserBean.class);
			} finally {
				closeClient();
			}
			if (null != bean && bean.getLocale() != null) {
				userLocale = bean.getLocale();
			}
			return userLocale;
		}
		return userLocale;
	}

	/**
	 * Every call creates a new client, replacing the calling thread's one, and fetches a new
	 * multiticket, so each request costs one SSO round trip.
	 */
	private WebTarget getTarget(String url) {
		WebTarget target = null;
		this.client.set(ClientBuilder.newClient());
		target = this.client.get().target(url);
		String multiticket = _getMultiTicket();
		if (multiticket == null) {
			this.client.get().close();
			throw new IllegalStateException("RestUtil:getTarget : no multiticket could be obtained");
		}
		target = target.queryParam("multiticket", multiticket);
		return target;
	}

	/**
	 * Closes only the client from this thread's most recent getTarget, so it must follow the request
	 * that used that client.
	 */
	private void closeClient() {
		this.client.get().close();
	}
}
