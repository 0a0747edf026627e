/*
 * Runs the "safe" authorization handler first and, only if it permits, narrows the result to users
 * holding the "MarketingEditor" role in the request's site. The role lookup resolves the user name
 * to an ID and pairs it with the site ID as the publication ID.
 */
package com.ralbevex.services.authorization;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.cs.ui.framework.LocalizedMessages;
import com.ralbevex.services.AbstractService;
import com.ralbevex.services.ServicesManager;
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
 * Determines if the current user has access to view AB Test Reports
 * @topic com.ralbevex.services.authorization.ShowReport
 */
public class ShowReport extends AbstractService implements AuthorizationHandler<Object> {

    @Override
    public PermissionBean<Object> getPermission(AuthorizationRequestBean accessRequest) throws ServiceException {
        
        final ICS ics = this.getICS();
        final ServicesManager mgr = this.getManager();
        
        final AuthorizationHandler<Object> safeCheck = mgr.getAuthorizationHandler("safe");
        // The "safe" handler's bean is reused. When it is denied, it is returned untouched with
        // that handler's messages.
        PermissionBean<Object> perm = safeCheck.getPermission(accessRequest);
        
        final boolean safe = perm.isPermitted();
        if (safe) {
        	// The permission is reset to false so that only a successful role match grants it.
        	perm.setPermitted(Boolean.FALSE);
        	UserBean currentUser = accessRequest.getUser();
    		SiteBean siteBean = accessRequest.getSite();
    		try {
    			// Check user roles
    			IUserManager userManager = UserManagerFactory.make(ics);
    			String userName = currentUser.getName();
    			IUser user = userManager.getUserFromName(userName);
    			String userId = user.getID();
    			String pubId = Long.toString(siteBean.getId());
    			IRoleList userRoles = userManager.getUserRoles(userId, pubId);

    			// Holding the role in another site does not count, because the role list is
    			// fetched for this site's ID only.
    			if (userRoles.hasRole("MarketingEditor")) {
    				perm.setPermitted(Boolean.TRUE);
    			} else {
    				perm.addMessage(LocalizedMessages.ABTestNoRoleForShowReport.getLocalizedValue(ics));
    			}			
    		} catch (Exception e) {
    			// Failures in the user or role lookup are swallowed. The result stays denied and
    			// gets a message saying permissions could not be computed.
    			perm.addMessage(LocalizedMessages.ABTestCannotComputePermissions.getLocalizedValue(ics));
    		}
        }
    	return perm;
    }
}
