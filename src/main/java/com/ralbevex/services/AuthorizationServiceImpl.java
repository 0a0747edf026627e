/*
 * Answers whether the logged-in user may perform a named function on an asset, returning a
 * PermissionBean. Every public check funnels into the generic execute, which reads the user name
 * and site from the ICS. Slots assets go to a role comparison against the slot's permissions.
 * Everything else goes as an AuthorizationRequestBean to the handler the manager registers for the
 * requested result class and function. The public methods differ only in that function string and
 * bean type, for example VersioningAuthorizationBean for approve and DeleteAuthorizationBean for
 * delete.
 */
package com.ralbevex.services;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.composition.slots.Slot;
import com.ralbevex.composition.slots.SlotsManager;
import com.ralbevex.services.authorization.AuthorizationHandler;
import com.ralbevex.services.beans.asset.PermissionBean;
import com.ralbevex.services.beans.asset.authorization.AuthorizationRequestBean;
import com.ralbevex.services.beans.asset.authorization.DeleteAuthorizationBean;
import com.ralbevex.services.beans.asset.authorization.VersioningAuthorizationBean;
import com.ralbevex.services.beans.entity.RoleBean;
import com.ralbevex.services.beans.entity.SiteBean;
import com.ralbevex.services.beans.entity.UserBean;
import com.ralbevex.services.exception.ServiceException;
import com.ralbevex.ui.util.GenericUtil;
import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.interfaces.AssetException;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Default authorization service implementation
 */
public class AuthorizationServiceImpl extends AbstractService implements AuthorizationService{

	/**
	 * ApprovalServiceImpl's recursive approve calls this once per dependent asset, so its cost
	 * grows with the number of dependencies.
	 */
	@Override
	public PermissionBean<VersioningAuthorizationBean> canApprove(AssetId assetId) throws ServiceException {
		return execute(VersioningAuthorizationBean.class, assetId, "approve");
	}

	public PermissionBean<Object> canPlacePage(AssetId assetId) throws ServiceException {
		return execute(assetId, "placepage");
	}

	public PermissionBean<Object> canCopy(AssetId assetId) throws ServiceException {
		return execute(assetId, "copy");
	}

	public PermissionBean<VersioningAuthorizationBean> canCheckin(AssetId assetId) throws ServiceException {
		return execute(VersioningAuthorizationBean.class, assetId, "checkin");
	}

	@Override
	public PermissionBean<VersioningAuthorizationBean> canCheckout(AssetId assetId) throws ServiceException {
		return execute(VersioningAuthorizationBean.class, assetId, "checkout");
	}

	@Override
	public PermissionBean<VersioningAuthorizationBean> canEdit(AssetId assetId) throws ServiceException {
		return execute(VersioningAuthorizationBean.class, assetId, "edit");
	}

	public PermissionBean<Object> canPreview(AssetId assetId) throws ServiceException {
		return execute(assetId, "preview");
	}

	public PermissionBean<Object> canInspect(AssetId assetId) throws ServiceException {
		return execute(assetId, "inspect");
	}

	public PermissionBean<Object> canRollback(AssetId assetId) throws ServiceException {
		return execute(assetId, "rollback");
	}

	public PermissionBean<VersioningAuthorizationBean> canShare(AssetId assetId) throws NumberFormatException, ServiceException {
		return execute(VersioningAuthorizationBean.class, assetId, "share");
	}

	public PermissionBean<Object> canShowVersion(AssetId assetId) throws NumberFormatException, ServiceException {
		return execute(assetId, "showversion");
	}

	public PermissionBean<VersioningAuthorizationBean> canUndoCheckout(AssetId assetId) throws ServiceException {
		return execute(VersioningAuthorizationBean.class, assetId, "undocheckout");
	}

	public PermissionBean<DeleteAuthorizationBean> canDelete(AssetId assetId) throws ServiceException {
		return execute(DeleteAuthorizationBean.class, assetId, "delete");
	}

	public PermissionBean<Object> canTranslate(AssetId assetId) throws ServiceException {
		return execute(assetId, "translate");
	}

	/**
	 * Checks access to the given slot against the roles of the logged in user.
	 */
	public PermissionBean<Object> canAccessSlot(AssetId slotId,String function) {
		// Unlike hasAccess, this does not throw: a ServiceException is logged and turned into a
		// denied bean carrying the slot id.
		try {
			return execute(slotId, function);
		}
		catch(ServiceException e) {
			logger.error("Unable to check access to slot " + slotId, e);
			PermissionBean<Object> perm = new PermissionBean<Object>();
			perm.setPermitted(false);
			perm.setAsset(slotId);
			return perm;
		}
	}
	
	/**
	 * It checks the permission to access an asset (useful in complex pages with special rules)
	 * 
	 * @param assetId
	 * @param function
	 */
	public	PermissionBean<Object> hasAccess(AssetId assetId,String function) throws ServiceException{
	
		// Passes any function string through, so the result depends on whether a handler is
		// registered for Object.class under that function.
		return execute(assetId,function); 
	}
	
	private PermissionBean<Object> execute(AssetId assetId,String function) throws ServiceException{
		return execute(Object.class,assetId,function);
	}
	
	
	/**
	 * Executes the access by the authorization service. This method should be used for all implementations of the access   
	 * <P>
	 * @param klass used to identify the exact type of authorization request
	 * @param assetId By default all authorization requires a valid assetId
	 * @param function can be used to obtain the right authorization handler from the above
	 * @return {@link PermissionBean}
	 * @throws ServiceException
	 */
	@SuppressWarnings("unchecked")
	private <T> PermissionBean<T> execute(Class<T> klass, AssetId assetId,String function) throws ServiceException{
		try{		
		// User and site come from the ICS at call time, not from the asset, so the same asset can
		// get different answers in different sessions.
		String userName = GenericUtil.getLoggedInUserName(getICS());
		long siteId = GenericUtil.getLoggedInSite(getICS());
		
		if(logger.isDebugEnabled()){
			StringBuilder message = new StringBuilder("userName: ")
											.append(userName)
											.append(" , siteId ")
											.append(siteId)
											.append(" , assetId ")
											.append(assetId)
											.append(" , function ")
											.append(function);
			logger.debug(message);
		}
		
		// Slots are checked against their roles, everything else goes through the authorization handlers
		PermissionBean<T> permission = null;
		// Only the exact type name Slots selects the role path. A null assetId takes the handler
		// path.
		if(assetId != null && "Slots".equals(assetId.getType())){
			permission = new PermissionBean<T>();
			permission.setAsset(assetId);
			permission.setPermitted(canAccessSlot(assetId, siteId, function));
		}
		else{
			
		
		
			AuthorizationRequestBean req = new AuthorizationRequestBean();
			req.setAsset(assetId);req.setFailFast(false);req.setFunction(function);
			// Update the site Id
			{
			SiteBean sitebean = new SiteBean();
			sitebean.setId(siteId);
			// Update the logged in user
			UserBean userbean = new UserBean();
			userbean.setName(userName);
			req.setPubId(sitebean);req.setUser(userbean);
			}
			// Handlers are looked up by both result class and function. When none is found, the
			// handler registered for Object.class under the function name "safe" answers, and its
			// asset, verdict and messages are copied into a new bean of the requested type.
			AuthorizationHandler<T> authHandler = getManager().getAuthorizationHandler(klass, function);
			if(authHandler==null){
				PermissionBean<Object> safePerm = getManager().getAuthorizationHandler(Object.class, "safe").getPermission(req);
				permission = new PermissionBean<T>();
				permission.setAsset(safePerm.getAsset());
				permission.setPermitted(safePerm.isPermitted());
				permission.addMessages(safePerm.getMessages());
			}
			else
				permission = authHandler.getPermission(req);	
			}
		return permission;
		}
		catch(AssetException e){
			// Only AssetException is wrapped; unchecked exceptions from handlers propagate
			// unchanged.
			throw new ServiceException(e);
			
		}
	}
	
	/**
	 * Performs security check for an Asset that implements Roles
	 * @throws ServiceException
	 */
	private boolean canAccessSlot(AssetId slotId,long siteId,String function) throws ServiceException{
		
		if(logger.isDebugEnabled()){
			StringBuilder message = new StringBuilder("SlotId: ")
											.append(slotId)
											.append(" , pubid ")
											.append(" , AssetIds ")
											.append(function);
			logger.debug(message);
		}
		// Only edit and approve can ever pass, and any other function is denied before the slot is
		// loaded. For example, the function "copy" returns false at once.
		if(!Arrays.asList("edit","approve").contains(function))
			return false;
		
		try{
			
				IAssetTypeManager atm = AssetTypeManagerFactory.getATM(getICS());
				SlotsManager manager = (SlotsManager)atm.locateAssetManager("Slots");
				Slot slot = (Slot) (Object) manager.load(slotId.getId()+"", 2);

				List<String> slotRoles = slot.getPermissions("edit");
				if(CollectionUtils.isEmpty(slotRoles)){ // If no role is added then allow everybody
					return true;
				}
				
				// Otherwise access is granted when any of the user's roles in the site has a name
				// contained in slotRoles, compared by exact, case-sensitive equality.
				List<RoleBean> roles = getManager().getSiteService().getUserRoles(siteId);
				for(RoleBean role : roles){
					if(slotRoles.contains(role.getName())){
						return true;
					}
				}
		}
		catch(AssetException e){
			throw new ServiceException(e);
		}
		
		// Reached when the user holds none of the listed roles, including when the user has no
		// roles in the site.
		return false;
	}

	

}
