/*
 * The services manager of one session's ICS. It makes each service once, on first request, hands
 * it this manager and gives it its data access object through the service's setter. Authorization
 * handlers are made with the manager and kept by the function name the authorization service and
 * the handlers look them up by, which every Function constant spells as its handler's class name in
 * lower case (AccessCheck is accesscheck, SAFE is safe); SetState, ShowPromote and ShowReport, which
 * have no constant, follow the same rule (hasAccess with setstate, showpromote or showreport). The
 * class argument of the typed lookup does not narrow the search.
 */
package com.ralbevex.services;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.services.authorization.AccessCheck;
import com.ralbevex.services.authorization.Approve;
import com.ralbevex.services.authorization.AuthorizationHandler;
import com.ralbevex.services.authorization.Checkin;
import com.ralbevex.services.authorization.Checkout;
import com.ralbevex.services.authorization.Copy;
import com.ralbevex.services.authorization.Delete;
import com.ralbevex.services.authorization.Edit;
import com.ralbevex.services.authorization.Inspect;
import com.ralbevex.services.authorization.PlacePage;
import com.ralbevex.services.authorization.Preview;
import com.ralbevex.services.authorization.Rollback;
import com.ralbevex.services.authorization.SAFE;
import com.ralbevex.services.authorization.SetState;
import com.ralbevex.services.authorization.Share;
import com.ralbevex.services.authorization.ShowPromote;
import com.ralbevex.services.authorization.ShowReport;
import com.ralbevex.services.authorization.ShowStatus;
import com.ralbevex.services.authorization.ShowVersion;
import com.ralbevex.services.authorization.Translate;
import com.ralbevex.services.authorization.UndoCheckout;
import com.ralbevex.services.dao.AssetDaoImpl;
import com.ralbevex.services.dao.SiteDaoImpl;
import com.ralbevex.services.dao.TemplateDaoImpl;
import com.ralbevex.services.dao.TreeDaoImpl;
import com.ralbevex.services.dao.VersioningDaoImpl;

public class ServicesManagerImpl implements ServicesManager {

	private final ICS ics;

	private final Map<Class<?>, Service> services = new HashMap<Class<?>, Service>();

	private final Map<String, AuthorizationHandler<?>> handlers = new HashMap<String, AuthorizationHandler<?>>();

	public ServicesManagerImpl(ICS ics) {
		this.ics = ics;
		for (AuthorizationHandler<?> handler : new AuthorizationHandler<?>[] { new AccessCheck(), new Approve(),
				new Checkin(), new Checkout(), new Copy(), new Delete(), new Edit(), new Inspect(), new PlacePage(),
				new Preview(), new Rollback(), new Share(), new ShowStatus(), new ShowVersion(), new Translate(),
				new UndoCheckout(), new SAFE(), new SetState(), new ShowPromote(), new ShowReport() })
			register(handler.getClass().getSimpleName().toLowerCase(Locale.ROOT), handler);
	}

	private void register(String name, AuthorizationHandler<?> handler) {
		handler.setManager(this);
		handlers.put(name, handler);
	}

	public ICS getICS() {
		return ics;
	}

	/** The service of that class, made and wired on first request. */
	private synchronized <S extends Service> S service(Class<S> type) {
		Service s = services.get(type);
		if (s == null) {
			try {
				s = type.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			s.setManager(this);
			if (s instanceof AssetServiceImpl)
				((AssetServiceImpl) s).setAssetDao(new AssetDaoImpl());
			else if (s instanceof SiteServiceImpl)
				((SiteServiceImpl) s).setSiteDao(new SiteDaoImpl());
			else if (s instanceof TreeServiceImpl)
				((TreeServiceImpl) s).setTreeDao(new TreeDaoImpl());
			else if (s instanceof TemplateServiceImpl)
				((TemplateServiceImpl) s).setTemplateDataDao(new TemplateDaoImpl());
			else if (s instanceof VersioningServiceImpl)
				((VersioningServiceImpl) s).setVersioningDao(new VersioningDaoImpl());
			services.put(type, s);
		}
		return type.cast(s);
	}

	public AssetService getAssetService() {
		return service(AssetServiceImpl.class);
	}

	public SiteService getSiteService() {
		return service(SiteServiceImpl.class);
	}

	public SearchService getSearchService() {
		return service(SearchServiceImpl.class);
	}

	public VersioningService getVersioningService() {
		return service(VersioningServiceImpl.class);
	}

	public ApprovalService getApprovalService() {
		return service(ApprovalServiceImpl.class);
	}

	public AuthorizationService getAuthorizationService() {
		return service(AuthorizationServiceImpl.class);
	}

	public TreeService getTreeService() {
		return service(TreeServiceImpl.class);
	}

	public TemplateService getTemplateService() {
		return service(TemplateServiceImpl.class);
	}

	public WorkflowService getWorkflowService() {
		return service(WorkflowServiceImpl.class);
	}

	@SuppressWarnings("unchecked")
	public <T> AuthorizationHandler<T> getAuthorizationHandler(Class<T> type, String name) {
		return (AuthorizationHandler<T>) handlers.get(name);
	}

	public AuthorizationHandler<Object> getAuthorizationHandler(String name) {
		return getAuthorizationHandler(Object.class, name);
	}
}
