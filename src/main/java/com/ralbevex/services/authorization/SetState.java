/*
 * Permits setting a state only for users who hold the MarketingEditor role on the request's site.
 * The bean starts denied and becomes permitted only after the user is resolved by name through the
 * user manager and that user's roles for the site id are read. Any exception during the lookup
 * keeps the denial and adds a cannot-compute message instead of propagating.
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

public class SetState extends AbstractService implements
                AuthorizationHandler<Object> {

        @Override
        public PermissionBean<Object> getPermission(
                final AuthorizationRequestBean accessRequest)
                                throws ServiceException {
                final ICS ics = getICS();
                final PermissionBean<Object> perm = new PermissionBean<Object>();
                perm.setAsset(accessRequest.getAsset());

                // Default is to deny permission.
                perm.setPermitted(Boolean.FALSE);

                final UserBean currentUser = accessRequest.getUser();
                final SiteBean siteBean = accessRequest.getSite();

                try {
                        // Every step inside this try, including a null user, site or lookup
                        // result, falls to the catch below, so lookup failures are reported as a
                        // message rather than thrown.
                        final IUserManager userManager = UserManagerFactory.make(ics);

                        final String userName = currentUser.getName();
                        final IUser user = userManager.getUserFromName(userName);
                        final String userId = user.getID();

                        // Roles are looked up by the site id.
                        final String pubId = Long.toString(siteBean.getId());

                        // The site id is passed as its decimal string; for example, site id 1112
                        // becomes "1112".
                        final IRoleList userRoles = userManager.getUserRoles(userId, pubId);

                        // The user will have the 'MarketingEditor' role if they can set a test asset state.
                        if (userRoles.hasRole("MarketingEditor")) {
                                perm.setPermitted(Boolean.TRUE);
                        } else {
                        		// Without the role the bean stays denied, and the message says the
                        		// user lacks the role needed to set the state.
                        		perm.addMessage(LocalizedMessages.ABTestNoRoleForSetState.getLocalizedValue(ics));
                        }
                } catch (final Exception e) {
                		perm.addMessage(LocalizedMessages.ABTestCannotComputePermissions.getLocalizedValue(ics));
                }
                return perm;
        }
}
