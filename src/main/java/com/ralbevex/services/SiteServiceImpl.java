/*
 * Exposes site-level operations for the UI. Most methods delegate to SiteDao and rethrow
 * DataAccessException as ServiceException. Page placement and unplacement run inside a
 * ServiceWrapper in a fixed order: check out the affected pages, validate node versions, rewrite
 * site-plan ranks through Tags calls, save the parent node, touch the changed assets, check the
 * pages back in, and finally bump node oversions. The Tags helpers pass objects and values to each
 * other through the shared ICS under fixed names such as "parentNode", "parentNodeId",
 * "childNodeId", "outrank" and "outcode", so their call order matters. User preferences are read
 * and written through UserPreferencesTable, and its failures become empty or false results instead
 * of exceptions.
 */
package com.ralbevex.services;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.ui.framework.LocalizedMessages;
import com.ralbevex.services.beans.asset.PermissionBean;
import com.ralbevex.services.beans.asset.VersionBean;
import com.ralbevex.services.beans.asset.authorization.VersioningAuthorizationBean;
import com.ralbevex.services.beans.entity.RoleBean;
import com.ralbevex.services.beans.entity.SitePlanNodeBean;
import com.ralbevex.services.beans.entity.StartMenuBean;
import com.ralbevex.services.beans.entity.UserBean;
import com.ralbevex.services.beans.response.MessageCollectors;
import com.ralbevex.services.dao.SiteDao;
import com.ralbevex.services.dao.helper.Tags;
import com.ralbevex.services.exception.DataAccessException;
import com.ralbevex.services.exception.ServiceException;
import com.ralbevex.services.exception.TagsException;
import com.ralbevex.services.helper.ServiceWrapper;
import com.ralbevex.services.helper.WrapperService;
import com.ralbevex.services.util.SitePlanUtil;
import com.ralbevex.ui.util.GenericUtil;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.site.SitePlanNode;
import com.zalralix.xcelerate.site.UserPreferencesTable;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class SiteServiceImpl extends AbstractService implements SiteService  {
	/**
	 * Injected through setSiteDao. The delegating methods use it, and the authorization and
	 * versioning lookups reach their services through its getService() back-reference.
	 */
	private SiteDao siteDao;
	/**
	 * Prefixed to a start menu's type to build the category argument for its localized
	 * description.
	 */
	public static final String SLS_PREFIX = "StartMenu-";

	/**
	 * Registers this service on the DAO as well. getAuthorizationService and getVersioningService
	 * depend on that back-reference, so this setter must run before they are called.
	 */
	public void setSiteDao(SiteDao siteDao) {
		this.siteDao = siteDao;
		this.siteDao.setService(this);
		
	}
	public SiteDao getSiteDao() {
		return this.siteDao;
	}
	
	/**
	 * Like the other one-line DAO delegates in this class, any DataAccessException is wrapped in a
	 * ServiceException and other results pass through unchanged.
	 */
	public boolean isPreviewEnabled(long siteId) throws ServiceException{
		try {
			return siteDao.isPreviewEnabled(siteId);
		} catch (DataAccessException e) {
			throw new ServiceException(e);
		}
	}
	
	public String getDefaultWebroot(long siteId) throws ServiceException{
		try {
			return siteDao.getDefaultWebroot(siteId);
		} catch (DataAccessException e) {
			throw new ServiceException(e);
		}
	}
	
	public List<UserBean> getSiteUsers(long siteId) throws ServiceException{
		try {
			return siteDao.getSiteUsers(siteId);
		} catch (DataAccessException e) {
			throw new ServiceException(e);
		}
	}
	
	public List<RoleBean> getAllRoles() throws ServiceException{
		try {
			return siteDao.getAllRoles();
		} catch (DataAccessException e) {
			throw new ServiceException(e);
		}
	}
	
	@Override
	public List<RoleBean> getUserRoles(long siteId) throws ServiceException{
		try {
			return siteDao.getUserRoles(siteId);
		} catch (DataAccessException e) {
			throw new ServiceException(e);
		}
	}
	
	@Override
	public List<StartMenuBean> getStartMenus(List<StartMenuBean.Type> types, long site) throws ServiceException{
		// Passes null for otypes, leaving any filtering on otypes to the DAO.
		return getStartMenus(types, null, site);
	}

	public List<StartMenuBean> getStartMenus(List<StartMenuBean.Type> types, List<String> otypes, long site) throws ServiceException {
		try {
			List<StartMenuBean> startMenus = siteDao.getStartMenus(types, otypes, site);
			// A null list from the DAO is returned as null. Menus whose description is blank keep
			// it as it is.
			if (null != startMenus) {
				for (StartMenuBean startMenu : startMenus) {
					String description = startMenu.getDescription();
					if (StringUtils.isNotBlank(description)) {
						// A menu of type T gets the category "StartMenu-T". Its name and current
						// description are passed along with it, and the result replaces the
						// description on the bean in place.
						String type = SLS_PREFIX + startMenu.getType();
						startMenu.setDescription(LocalizedMessages.getLocalizedString(getICS(), startMenu.getName(), type, startMenu.getDescription()));
					}					
				}
			}
			return startMenus;
		} catch (DataAccessException e) {
			throw new ServiceException(e);
		}
	}

	public List<String> getLocales(long siteId) throws ServiceException{
		try {
			return siteDao.getLocales(siteId);
		} catch (DataAccessException e) {
			throw new ServiceException(e);
		}
	}
	/**
	 * Grants placement when any of the user's roles for the site appears in the grant property.
	 * When the grant property yields no roles, it grants placement only if none of the user's
	 * roles appears in the deny property.
	 */
	public boolean canPlacePage(long siteId) throws ServiceException {	
		final List<RoleBean> grantRoles = GenericUtil.parseRoles(XcelProperties.getProperty(getICS(), "xcelerate.grant.placepage"));
		final List<RoleBean> denyRoles = GenericUtil.parseRoles(XcelProperties.getProperty(getICS(), "xcelerate.deny.placepage"));
		final List<RoleBean> userRoles = this.getUserRoles(siteId);
		boolean isInGrantRoles = GenericUtil.some(userRoles, new GenericUtil.Predicate<RoleBean>() {
			@Override
			public boolean evaluate(RoleBean role) {
				return grantRoles.contains(role);
			}
		});		
		boolean isInDenyRoles = GenericUtil.some(userRoles, new GenericUtil.Predicate<RoleBean>() {
			@Override
			public boolean evaluate(RoleBean role) {
				return denyRoles.contains(role);
			}
		});
		// The deny list only matters when the grant list is empty, because a grant match wins
		// outright. Example: with grant {Designer}, deny {Editor} and user roles {Designer,
		// Editor}, the result is true. With an empty grant list and the same deny list and roles,
		// the result is false.
		boolean grantedByRole =  isInGrantRoles  || (grantRoles.size() == 0 && true != isInDenyRoles);
		return grantedByRole;
	}
	/**
	 * Updates the oversion of each non-null node through SitePlanUtil and always returns true.
	 */
	private boolean _updateSPNOversions(ICS ics, SitePlanNodeBean child,SitePlanNodeBean parent,SitePlanNodeBean previous){
		if(null != child){
			SitePlanUtil.updateNodeOversion(ics ,child);
		}
		if(null != parent){
			SitePlanUtil.updateNodeOversion(ics,parent);
		}
		if(null != previous){
			SitePlanUtil.updateNodeOversion(ics,previous);
		}
		return true;
	}
	/**
	 * Returns only the pages this call actually checked out, which is the list later handed to
	 * _doSAFECheckIn. Nothing is checked out when the Page type is not revision tracked. Non-Page
	 * ids are skipped, and a checkout that returns no VersionBean is simply left out of the
	 * result.
	 */
	List<AssetId> _doSAFECheckOut(ICS ics, List<AssetId> assets) throws ServiceException,
			TagsException {
		AuthorizationService authService = this.getAuthorizationService();
		VersioningService vSvc = this.getVersioningService();
		List<AssetId> checkedOutPages = new ArrayList<AssetId>();
		boolean isRevisionTracked = vSvc.isTracked("Page");
		if (isRevisionTracked) {
			UserBean loggedInUser = null;
			try {
				loggedInUser = this.getLoggedInUser(ics);
			} catch (ServiceException e) {
				throw new ServiceException(e);
			}
			for (AssetId page : assets) {
				MessageCollectors.VersioningMessageCollector vc = new MessageCollectors.VersioningMessageCollector();
				if (page.getType().equals("Page")) {
					// get page permissions
					PermissionBean<VersioningAuthorizationBean> assetPermission = authService.canEdit(page);
					if (assetPermission.isPermitted()) {
						VersioningAuthorizationBean va = assetPermission.getEntity();
						if(null != va && va.isTracked()){
							PermissionBean<VersioningAuthorizationBean> checkoutPermission = authService.canCheckout(page);
							va = checkoutPermission.getEntity();
							// Pages already checked out by the logged-in user are not checked out
							// again. Because of that they are also kept out of the returned list,
							// so this operation does not check them back in.
							if (null != va && !ObjectUtils.equals(va.getCheckedOutBy(),loggedInUser)) {
								// check out page
								VersionBean vb = vSvc.checkout(page, vc);
								if (null != vb) {
									checkedOutPages.add(page);
								}
							}
						}
					}
				}
			}
		}
		return checkedOutPages;
	}

	AuthorizationService getAuthorizationService() {
		// Reaches the manager through the service that setSiteDao registered on the DAO.
		AuthorizationService authService = this.getSiteDao().getService()
				.getManager().getAuthorizationService();
		return authService;
	}

	VersioningService getVersioningService(){
		VersioningService vSvc = this.getSiteDao().getService()
				.getManager().getVersioningService();
		return vSvc;
	}
	UserBean getLoggedInUser(ICS ics) throws ServiceException {
		try {
			return GenericUtil.getLoggedInUser(ics);
		} catch (AssetException e) {
			throw new ServiceException(e);
		}
	}
	/**
	 * Checks in each Page id in the list, using the localized place-page text as the version
	 * comment. The first null result stops the loop by throwing a ServiceException built from the
	 * collector's message, so later pages stay checked out. Does nothing when Page is not revision
	 * tracked.
	 */
	private boolean _doSAFECheckIn(ICS ics, List<AssetId> assets) throws ServiceException,
			TagsException {
		AuthorizationService authService = this.getSiteDao().getService()
				.getManager().getAuthorizationService();
		VersioningService vSvc = this.getSiteDao().getService()
				.getManager().getVersioningService();
		boolean isRevisionTracked = vSvc.isTracked("Page");
		if (isRevisionTracked) {
			for (AssetId page : assets) {
				MessageCollectors.VersioningMessageCollector vc = new MessageCollectors.VersioningMessageCollector();
				if (page.getType().equals("Page")) {
					// check in page
					VersionBean vb = vSvc.checkin(page, LocalizedMessages.versionbyPlacePage.getLocalizedValue(ics),false, vc);
					if (null == vb) {
						throw new ServiceException(vc.getMessage());
					}
				}
			}
		}
		return true;
	}
	private boolean _doSPNVersionSync(ICS ics, SitePlanNodeBean child,
			SitePlanNodeBean target, SitePlanNodeBean previous) {
		// The child is always added, even when null. Target and previous are added only when
		// present, in the order child, target, previous, and SitePlanUtil.isValidDNDPlaced decides
		// whether the drop may proceed.
		List<SitePlanNodeBean> nodes = new ArrayList<SitePlanNodeBean>();
		nodes.add(child);
		if(null != target){
			nodes.add(target);
		}
		if(null != previous){
			nodes.add(previous);
		}
		boolean status = SitePlanUtil.isValidDNDPlaced(ics, nodes);
		return status;
	}
	private void _traceSPNVersionSync(ICS ics, SitePlanNodeBean child,
			SitePlanNodeBean target, SitePlanNodeBean previous) {
		// Builds the same child, target, previous list as _doSPNVersionSync but passes it to
		// SitePlanUtil.traceDNDPlaced.
		List<SitePlanNodeBean> nodes = new ArrayList<SitePlanNodeBean>();
		nodes.add(child);
		if(null != target){
			nodes.add(target);
		}
		if(null != previous){
			nodes.add(previous);
		}
		SitePlanUtil.traceDNDPlaced(ics, nodes);
	}
	/**
	 * Increments the node version, or starts it at 1 when unset. For example, null becomes 1 and 4
	 * becomes 5. A null node is ignored.
	 */
	private void _SPNVersionUpdate(SitePlanNode cnode){
		if(null != cnode){
			if (null != cnode.GetNodeVersion()) {
				cnode.SetNodeVersion(cnode.GetNodeVersion() + 1);
			} else {
				cnode.SetNodeVersion(Integer.valueOf(1));
			}
		}
	}
	private void _updateSPNVersions(ICS ics, SitePlanNodeBean parent, SitePlanNodeBean child, SitePlanNodeBean previous) {
		SitePlanNode cnode = null;
		boolean found = false;
		// Requires a SitePlanNode already stored in the ICS under "parentNode" by an earlier
		// siteplanLoad.
		SitePlanNode spnParent = (SitePlanNode) ics.GetObj("parentNode");
		Vector pCList = (Vector) spnParent.getPendingNodeList();
		Iterator itr = pCList.iterator();
        // Stops at the first pending node whose object id equals the child's oid.
        while ((itr.hasNext()) && (!found)) {
            cnode = (SitePlanNode)itr.next();
            if (child.getOid().longValue() == cnode.GetObjectId().longValue()) {
                found = true;
            }
        }
        _SPNVersionUpdate(spnParent);
        _SPNVersionUpdate(cnode);
		if (null != previous) {
			SitePlanNode pPrnt = (SitePlanNode) SitePlanNode.Load(ics,
					previous.getNid());
			this._SPNVersionUpdate(pPrnt);
			// The previous node is loaded by its nid, bumped, and queued on the parent's pending
			// list.
			spnParent.AddToPendingList(pPrnt);
		}
	}
	/**
	 * Performs the drag-and-drop placement of a page under target, or under the publication root
	 * when target is null. The child must be non-null because its type and id are read straight
	 * away. Returns false when version validation or placement does not succeed.
	 */
	public boolean placePagesSPN(final SitePlanNodeBean child, final SitePlanNodeBean target,
			final List<AssetId> children, final SitePlanNodeBean previous) throws ServiceException {
		ServiceWrapper<Boolean> wrapper = new ServiceWrapper<Boolean>(new WrapperService<Boolean>(){
			@Override
			public Boolean run(ICS ics) throws ServiceException{
				try{
					List<AssetId> pages = new ArrayList<AssetId>();
					pages.add(new AssetIdImpl(child.getOtype(), child.getOid()));
					if(null != target){
						pages.add(new AssetIdImpl(target.getOtype(), target.getOid()));
					}if(null!=previous){
						pages.add(new AssetIdImpl(previous.getOtype(), previous.getOid()));
					}
					// Checkout happens before validation. The check-in runs inside the placement
					// helpers, after the parent node has been saved, or below when validation
					// fails.
					List<AssetId> checkOutpages = _doSAFECheckOut(ics,pages);
					boolean doPlaceNode = _doSPNVersionSync(ics, child, target, previous);
					if(doPlaceNode){
						// A single entry means one page is dropped: it takes rank 1 and the
						// existing placed children follow it. Otherwise the children list gives
						// the complete new order.
						if(children.size() == 1){
							doPlaceNode = SiteServiceImpl.this._placeChildPageSPN(ics, child, target, previous, checkOutpages);
						}else{
							doPlaceNode = SiteServiceImpl.this._placePagesSPN(ics, child, target, children,previous, checkOutpages);
						}
						if(doPlaceNode){
							SiteServiceImpl.this._updateSPNOversions(ics, child, target, previous);
						}
					}else{
						// Collects the node details for the error log. child.toString() runs only
						// when child is non-null.
						StringBuffer msg = new StringBuffer();
						if(null != child){
							msg.append("\nchild -> " + child.toString());
						}
						if(null != target){
							msg.append("\ntarget -> " + target.toString());
						}else{
							msg.append("\ntarget -> NULL");
						}
						if(null != previous){
							msg.append("\nprevious -> " + previous.toString());
						}else{
							msg.append("\nprevious -> NULL");
						}
						logger.error("PlacePage Failed ON Pages " + msg);
						_doSAFECheckIn(ics, checkOutpages);
					}
					return doPlaceNode;
				}catch(TagsException e){
					throw new ServiceException(e);
				}
			}
		}, this.getICS());
		Boolean bReturn = false;
		try {
			// A TagsException raised inside the wrapper arrives here as a ServiceException. It is
			// logged and rethrown, so false is returned only for a validation or placement result,
			// not for an error.
			bReturn = wrapper.run();
		} catch (ServiceException e) {
			String exceptionMessage = "Exception occurred when trying to execute the placePage method in TreeDataServiceImpl";
			logger.error(exceptionMessage, e);
			throw e;
		}	
		return bReturn;
	}
	/**
	 * Each name must refer to an asset that _placeRankChildPage loaded into the ICS under that
	 * name.
	 */
	private void _touchRankedPages(ICS ics, List<String> children)throws ServiceException,
	TagsException {
		for (String name : children) {
			Tags.assetTouch(ics, name, true);
		}
	}
	/**
	 * Loads the asset under the given name and loads its site-plan node as "pageNode". It then
	 * reads the node's rank, code and parent id into "outrank", "outcode" and "parentID". The page
	 * is re-placed under "parentNode" at nrank when the rank differs, when the node is unplaced,
	 * or when its parent differs from "parentNodeId". Returns true when a place was issued, so the
	 * caller knows to touch the asset.
	 */
	private boolean _placeRankChildPage(ICS ics, String name, int nrank, String type, String id)throws ServiceException,
			TagsException {
		boolean doTouch = false;
		int existed = 0;
		Tags.assetLoad(ics, name, type, id, true);
		Tags.assetGetSiteNode(ics, name, "childNodeId");
		Tags.siteplanLoad(ics, "pageNode", ics.GetVar("childNodeId"));
		Tags.siteplanGet(ics, "pageNode", "nrank", "outrank");
		Tags.siteplanGet(ics, "pageNode", "ncode", "outcode");
		Tags.siteplanGet(ics, "pageNode", "nparentid", "parentID");
		if(null != ics.GetVar("outrank")){
			// A missing rank leaves existed at 0. Callers rank from 1, so such a page is always
			// re-placed.
			existed = Integer.parseInt(ics.GetVar("outrank"));
		}
		String parentId = ics.GetVar("parentID");
		// parentChange is false when "parentNodeId" is unset. The ids are compared as strings,
		// ignoring case.
		boolean parentChange = null != ics.GetVar("parentNodeId") && !ics.GetVar("parentID").equalsIgnoreCase(ics.GetVar("parentNodeId"));
		if (existed != nrank || "Unplaced".equalsIgnoreCase(ics.GetVar("outcode")) || parentChange) {
			// Example: a page at rank 3 under the same parent with nrank 2 is placed at 2 and
			// returns true. A placed page already at rank 2 under that parent is left alone and
			// returns false.
			Tags.siteplanPlace(ics, "parentNode",ics.GetVar("childNodeId"), String.valueOf(nrank));
			doTouch =  true;
		}
		if(parentChange){
			// On a parent change, the old parent node is loaded as "sourceParentNode", and its
			// asset is loaded as "sourceAssetParent" unless that node is the publication.
			Tags.siteplanLoad(ics, "sourceParentNode", parentId);
			Tags.siteplanGet(ics, "sourceParentNode", "otype", "objectName");
			Tags.siteplanGet(ics, "sourceParentNode", "oid", "objectId");
			if(!"Publication".equalsIgnoreCase(ics.GetVar("objectName"))){
				Tags.assetLoad(ics, "sourceAssetParent", ics.GetVar("objectName"), ics.GetVar("objectId"), true);
			}
		}
		
		return doTouch;
	}
	private boolean _placePagesSPN(ICS ics, SitePlanNodeBean child, SitePlanNodeBean parent, List<AssetId> children, SitePlanNodeBean previous, List<AssetId>checkOutpages) throws ServiceException,
			TagsException {
		// The parent node comes from the target asset's site node. Without a target, the
		// publication named by the "pubid" session variable supplies its root node instead.
		if (null != parent) {
			Tags.assetLoad(ics, "parentAsset", parent.getOtype(),
					String.valueOf(parent.getOid()), true);
			Tags.assetGetsitenode(ics, "parentAsset", "parentNodeId");
			Tags.siteplanLoad(ics, "parentNode", ics.GetVar("parentNodeId"));
		} else {
			Tags.publicationLoad(ics, "parentAsset", ics.GetSSVar("pubid"));
			Tags.siteplanRoot(ics, "PubRoot", ics.GetSSVar("pubid"));
			try {
				Tags.siteplanLoad(ics, "parentNode",
						ics.GetList("PubRoot").getValue("nid"));
				ics.SetVar("parentNodeId", ics.GetList("PubRoot").getValue("nid"));
			} catch (NoSuchFieldException e) {
				logger.error(e);
				this.getResponse().getMessages().add(
						LocalizedMessages.genericException
								.getLocalizedValue(ics));
				throw new ServiceException(e);
			}
		}
		// Touches every non-publication ancestor of the child's current node before any rank
		// changes.
		this.touchAllParentsNode(ics, child.getNid());
		Tags.assetTouch(ics, "parentAsset", false);
		List<String> cTouchList = new ArrayList<String>();
		int nrank = 1;
		for (AssetId childS : children) {
			// Each child gets its own ICS name, cPlaceChild-1, cPlaceChild-2 and so on, so the
			// asset stays loaded until it is touched after the save. For example, three children
			// are ranked 1, 2 and 3 in list order.
			String name = "cPlaceChild-" + nrank;
			if(_placeRankChildPage(ics, name, nrank, childS.getType(), String.valueOf(childS.getId()))){
				cTouchList.add(name);
			}
			++nrank;
		}
		// The parent node is saved before the re-ranked children are touched and the pages are
		// checked in.
		Tags.siteplanSave(ics, "parentNode");
		_touchRankedPages(ics, cTouchList);
		_doSAFECheckIn(ics, checkOutpages);
		return true;
	}
	/**
	 * Places one page at rank 1 under the parent and shifts the parent's currently placed Page
	 * children down by one. It resolves the parent the same way _placePagesSPN does. In the root
	 * branch it also sets "parentNodeId", which _placeRankChildPage compares against to detect a
	 * parent change.
	 */
	private boolean _placeChildPageSPN(ICS ics, SitePlanNodeBean child, SitePlanNodeBean parent, SitePlanNodeBean previous,  List<AssetId>checkOutpages) throws ServiceException,
			TagsException {
		String name = "cPlaceChild-1";
		if (null != parent) {
			Tags.assetLoad(ics, "parentAsset", parent.getOtype(),
					String.valueOf(parent.getOid()), true);
			Tags.assetGetsitenode(ics, "parentAsset", "parentNodeId");
			Tags.siteplanLoad(ics, "parentNode", ics.GetVar("parentNodeId"));
		} else {
			Tags.publicationLoad(ics, "parentAsset", ics.GetSSVar("pubid"));
			Tags.siteplanRoot(ics, "PubRoot", ics.GetSSVar("pubid"));
			try {
				Tags.siteplanLoad(ics, "parentNode",ics.GetList("PubRoot").getValue("nid"));
				ics.SetVar("parentNodeId", ics.GetList("PubRoot").getValue("nid"));
			} catch (NoSuchFieldException e) {
				logger.error(e);
				this.getResponse().getMessages().add(
						LocalizedMessages.genericException
								.getLocalizedValue(ics));
				throw new ServiceException(e);
			}
		}
		this.touchAllParentsNode(ics, child.getNid());
		List<String> cTouchList = new ArrayList<String>();
		try {
			// Lists the parent's placed Page children ordered by nrank into "children", before the
			// dropped page is placed.
			Tags.siteplanChildren(ics, "parentNode", "children",	"Page", "Placed", "nrank");
			// the placed page takes rank 1, the existing children follow it
			if(_placeRankChildPage(ics, name, 1, "Page", String.valueOf(child.getOid()))){
				cTouchList.add(name);
			}
			IList list = ics.GetList("children");
			int nrank = 1;
			int rank = 2;
			if (null != list) {
				// The rows other than the dropped page take ranks 2, 3, ... in order, and the loop
				// ends when moveTo finds no such row. For example, existing children A and B become
				// ranks 2 and 3 behind the dropped page.
				while (list.moveTo(nrank)) {
					if (!String.valueOf(child.getOid()).equals(list.getValue("id"))) {
						name = "cPlaceChild-"+rank;
						if(_placeRankChildPage(ics, name, rank, "Page", list.getValue("id"))){
							cTouchList.add(name);
						}
						++rank;
					}
					++nrank;
				}
			}
		} catch (NoSuchFieldException e) {
			logger.error(e);
			this.getResponse().getMessages().add(
					LocalizedMessages.genericException.getLocalizedValue(ics));
			throw new ServiceException(e);
		}
		// Here the parent asset is touched after the save, whereas _placePagesSPN touches it
		// before ranking.
		Tags.siteplanSave(ics, "parentNode");
		Tags.assetTouch(ics, "parentAsset", false);
		_touchRankedPages(ics, cTouchList);
		_doSAFECheckIn(ics, checkOutpages);
		return true;
	}
	/**
	 * Its parameter order (child, previous, target, children) differs from placePagesSPN's.
	 * Otherwise it follows the same checkout, validate, act, update-oversions sequence, with the
	 * act step being removal from the publication root.
	 */
	public Boolean unPlacePagesSPN(final SitePlanNodeBean child, final SitePlanNodeBean previous,
			final SitePlanNodeBean target, final List<AssetId> children)
			throws ServiceException {
		ServiceWrapper<Boolean> wrapper = new ServiceWrapper<Boolean>(new WrapperService<Boolean>(){
			@Override
			public Boolean run(ICS ics) throws ServiceException{
				try{
					List<AssetId> pages = new ArrayList<AssetId>();
					pages.add(new AssetIdImpl(child.getOtype(), child.getOid()));
					if(null != target){
						pages.add(new AssetIdImpl(target.getOtype(), target.getOid()));
					}if(null!=previous){
						pages.add(new AssetIdImpl(previous.getOtype(), previous.getOid()));
					}
					List<AssetId> checkOutpages = _doSAFECheckOut(ics,pages);
					boolean doUnPlacePage = _doSPNVersionSync(ics, child, target, previous);
					if(doUnPlacePage){
						doUnPlacePage = SiteServiceImpl.this._unplacePagesSPN(ics, child, previous, target, children, checkOutpages);
						}else{
						_doSAFECheckIn(ics, checkOutpages);
						}
					if(doUnPlacePage){
						SiteServiceImpl.this._updateSPNOversions(ics, child, target, previous);
					}
					return doUnPlacePage;
				}catch(TagsException e){
					throw new ServiceException(e);
				}
			}
		}, this.getICS());
		Boolean bReturn = false;
		try {
			bReturn = wrapper.run();
		} catch (ServiceException e) {
			String exceptionMessage = "Exception occurred when trying to execute the placePage method in TreeDataServiceImpl";
			logger.error(exceptionMessage, e);
			throw e;
		}	
	return bReturn;
	}
	/**
	 * Loads the publication root as "parentNode" and touches the ancestors of unchild. For each
	 * child, it loads the asset and its node, loads the current parent node and its asset when
	 * that parent is not the root, and then unplaces the node from "parentNode". The root is saved
	 * once, after the loop.
	 */
	private boolean _unplacePagesSPN(ICS ics, SitePlanNodeBean unchild,
			SitePlanNodeBean previous, SitePlanNodeBean target, List<AssetId> children, List<AssetId>checkOutpages) throws ServiceException,
			TagsException {
		SitePlanNode parent = null;
		Tags.publicationLoad(ics, "parentAsset", ics.GetSSVar("pubid"));
		Tags.siteplanRoot(ics, "PubRoot", ics.GetSSVar("pubid"));
		String pubRootNodeId = null;
		try {
			pubRootNodeId = ics.GetList("PubRoot").getValue("nid"); 
			Tags.siteplanLoad(ics, "parentNode",pubRootNodeId);
			parent = (SitePlanNode) ics.GetObj("parentNode");
		} catch (NoSuchFieldException e) {
			logger.error(e);
			this.getResponse().getMessages().add(
					LocalizedMessages.genericException.getLocalizedValue(ics));
			throw new ServiceException(e);
		}
		this.touchAllParentsNode(ics, unchild.getNid());
		for (AssetId child : children) {
			Tags.assetLoad(ics, "childAsset", child.getType(),
			          String.valueOf(child.getId()), true);
			Tags.assetGetSiteNode(ics, "childAsset", "childNodeId");
			Tags.siteplanLoad(ics, "pageNode", ics.GetVar("childNodeId"));
			SitePlanNode spnChild = (SitePlanNode) ics.GetObj("pageNode");
			Tags.siteplanGet(ics, "pageNode", "ncode", "outcode");
			Tags.siteplanGet(ics, "pageNode", "nparentid", "parentID");
			String parentId = ics.GetVar("parentID");
			// parentChange is true whenever the child's current parent id differs from the root's
			// id, compared ignoring case.
			boolean parentChange = null != pubRootNodeId && !ics.GetVar("parentID").equalsIgnoreCase(pubRootNodeId);
			if(parentChange){
				Tags.siteplanLoad(ics, "sourceParentNode", parentId);
				SitePlanNode prevParent = (SitePlanNode) ics.GetObj("sourceParentNode");
				Tags.siteplanGet(ics, "sourceParentNode", "otype", "objectName");
				Tags.siteplanGet(ics, "sourceParentNode", "oid", "objectId");
				if(!"Publication".equalsIgnoreCase(ics.GetVar("objectName"))){
					Tags.assetLoad(ics, "sourceAssetParent", ics.GetVar("objectName"), ics.GetVar("objectId"), true);
				}
			}
			Tags.siteplanUnplace(ics, "parentNode",ics.GetVar("childNodeId"));
		}
		Tags.siteplanSave(ics, "parentNode");
		// "outcode" and "childAsset" hold the values from the final iteration, so this test and
		// the touch apply only to the last child in the list.
		if("Placed".equalsIgnoreCase(ics.GetVar("outcode"))){
			Tags.assetTouch(ics, "childAsset", false);
		}
		_doSAFECheckIn(ics, checkOutpages);
		return true;
	}
	public List<String> getEnabledTypes(long siteId) throws ServiceException {
		try {
			return siteDao.getEnabledTypes(siteId);
		} catch (DataAccessException e) {
			throw new ServiceException(e);
		}
	}
    /**
     *  Get a List of User preferences
     *
     * @param userid  name of user
     * @param siteid  site id
     * @return Map of preferences in name-value pairs
     * @exception ServiceException 
     */
  public Map<String, String> getUserPreferences( String userid,  String siteid) throws ServiceException
   {

       // Starts as an empty map, which is what the method returns when the table raises an
       // AssetException. The error is logged rather than rethrown.
       Map<String, String>prefs = new HashMap<String, String>();
       

       UserPreferencesTable recs = new UserPreferencesTable( getICS());

       try 
       {
           prefs = recs.getAllUserPreferences( userid, siteid);
       }
       catch( AssetException ex )
       {
			String exceptionMessage = "Exception occurred when trying to execute the method getUserPreferences in the class SiteServiceImpl.java";
			logger.error( exceptionMessage,ex);
       }
       return prefs;
   }
  
    /**
     *  Add a  User preference
     *
     * @param userid  name of user
     * @param siteid  site id
     * @param name of prefernce
     * @param value of prefernce     
     * @return boolean success
     * @exception ServiceException 
     */
  public boolean addUserPreference( String userid,  String siteid,  String name,  String value) throws ServiceException
   {

       // Returns false on an AssetException and logs it at debug level.
       UserPreferencesTable recs = new UserPreferencesTable( getICS());

       try 
       {
          recs.addUserPreference( userid, siteid, name,value);
          return true;
       }
       catch( AssetException ex )
       {

			String exceptionMessage = "Exception occurred when trying to execute the method getUserPreferences in the class SiteServiceImpl.java";

			 logger.debug( exceptionMessage,ex );
          return false;
       }
   }
  
    /**
     * Get a user preference
     *
     * @param userid  name of user
     * @param siteid  site id
     * @param name  name of preference
     *
     * @return value of preference
     * @exception ServiceException 
     */
  public String getUserPreference( String userid,  String siteid,  String name) throws ServiceException
   {

       // Returns null when the table raises an AssetException.
       UserPreferencesTable recs = new UserPreferencesTable( getICS());


       try 
       {
        return  recs.getUserPreference( userid, siteid, name);

       }
       catch( AssetException ex )
       {

			String exceptionMessage = "Exception occurred when trying to execute the method getUserPreference in the class SiteServiceImpl.java";

			 logger.debug( exceptionMessage,ex );
           return null;
       }
   }
    /**
     * Remove a user preference
     *
     * @param userid  name of user
     * @param siteid  site id
     * @param name  name of preference
     * @return boolean success
     * @exception ServiceException 
     */
  public boolean removeUserPreference( String userid,  String siteid,  String name) throws ServiceException
   {

       // Returns false on an AssetException and logs it at error level.
       UserPreferencesTable recs = new UserPreferencesTable( getICS());

       try 
       {
           recs.removeUserPreference( userid, siteid, name);
          return true;
       }
       catch( AssetException ex )
       {
			String exceptionMessage = "Exception occurred when trying to execute the method getUserPreferences in the class SiteServiceImpl.java";
          logger.error(exceptionMessage, ex);
          return false;
       }
   }
	public void touchAllParentsNode(Long childNodeId) throws ServiceException{
		// Uses this service's own ICS.
		this.touchAllParentsNode(this.getICS(),childNodeId);
	}
	/**
	 * Walks upward from the given node, touching each ancestor asset until the parent is the
	 * publication. Example: for page C under B under A under the publication, it touches B, then
	 * A, then stops. A non-zero touch result is stored with SetErrno and ends the walk.
	 */
	private void touchAllParentsNode(ICS ics, Long childNodeId) throws ServiceException {
		SitePlanNode childNode = (SitePlanNode) com.zalralix.xcelerate.site.SitePlanNode.Load(
				ics, childNodeId);
		final SitePlanNode parentNode = (SitePlanNode) SitePlanNode.Load(ics,childNode.GetParentId());
		if (!"Publication".equalsIgnoreCase(parentNode.Get("otype"))) {
			IAsset parentAsset = (IAsset) Asset.Load(ics,Long.valueOf(Long.parseLong(parentNode.Get("oid"))), null, false,parentNode.Get("otype"));
			int errno = parentAsset.touch(ics, true, true);
			if (0 != errno) {
				ics.SetErrno(errno);
			} else {
				this.touchAllParentsNode(ics, parentNode.GetNodeId());
			}
		}
	}
	/**
	 * Touches only the immediate parent asset, skipping a publication parent, and always stores
	 * the touch result in the ICS errno, including zero.
	 */
	private void _touchParentNode(ICS ics, Long childNodeId) throws TagsException,
			ServiceException {
		SitePlanNode childNode = (SitePlanNode) com.zalralix.xcelerate.site.SitePlanNode.Load(
				ics, childNodeId);
		SitePlanNode parentNode = (SitePlanNode) SitePlanNode.Load(ics,childNode.GetParentId());
		if (!"Publication".equalsIgnoreCase(parentNode.Get("otype"))) {
			IAsset parentAsset = (IAsset) Asset.Load(ics,Long.valueOf(Long.parseLong(parentNode.Get("oid"))), null, false,parentNode.Get("otype"));
			ics.SetErrno(parentAsset.touch(ics, true, true));
		}
	}
}
