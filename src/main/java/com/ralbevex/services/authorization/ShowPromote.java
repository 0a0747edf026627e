/*
 * Permits the promote action only for a user who holds the "MarketingAuthor" role in the request's
 * site. The user name is resolved to a user ID, the site ID becomes the publication ID, and the
 * role list for that pair is checked.
 */
package com.ralbevex.services.authorization;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.cs.ui.framework.LocalizedMessages;
import com.ralbevex.services.AbstractService;
import com.ralbevex.services.beans.asset.PermissionBean;
import com.ralbevex.services.beans.asset.authorization.AuthorizationRequestBean;
import com.ralbevex.services.beans.entity.SiteBean;
import com.ralbevex.services.beans.entity.UserBean;
import com.ralbevex.services.exception.ServiceException;
import com.zalralix.xcelerate.interfaces.IRoleList;
import com.zalralix.xcelerate.interfaces.IUser;
import com.zalralix.xcelerate.interfaces.IUserManager;
import com.zalralix.xcelerate.interfaces.UserManagerFactory;

/**
 * @topic com.ralbevex.services.authorization.Security.ShowPromote
 */
public class ShowPromote extends AbstractService implements AuthorizationHandler<Object> {

	@Override
	public PermissionBean<Object> getPermission(AuthorizationRequestBean accessRequest) throws ServiceException {
		ICS ics = getICS();
		PermissionBean<Object> perm = new PermissionBean<Object>();
		perm.setAsset(accessRequest.getAsset());
		// The bean starts out denied, so every path that does not reach a role match returns
		// denied.
		perm.setPermitted(Boolean.FALSE);
		
		UserBean currentUser = accessRequest.getUser();
		SiteBean siteBean = accessRequest.getSite();
		try {
			// Check user roles
			IUserManager userManager = UserManagerFactory.make(ics);
			String userName = currentUser.getName();
			IUser user = userManager.getUserFromName(userName);
			String userId = user.getID();
			// The numeric site ID is turned into a string because the role lookup takes the
			// publication ID as text.
			String pubId = Long.toString(siteBean.getId());
			IRoleList userRoles = userManager.getUserRoles(userId, pubId);

			if (userRoles.hasRole("MarketingAuthor")) {
				perm.setPermitted(Boolean.TRUE);
			} else {
				perm.addMessage(LocalizedMessages.ABTestNoRoleForShowPromote.getLocalizedValue(ics));
			}			
		} catch (Exception e) {
			// Any exception during the user or role lookup leaves the permission denied and adds a
			// generic message instead of propagating.
			perm.addMessage(LocalizedMessages.ABTestCannotComputePermissions.getLocalizedValue(ics));
		}
		return perm;
	}

}
