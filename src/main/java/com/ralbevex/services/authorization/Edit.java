/*
 * Decides whether a user may edit an asset, starting from the accesscheck handler's result. It
 * denies only when a tracked asset's current revision is checked out by another user. The lock is
 * compared by user name rather than by user bean. The returned bean carries a
 * VersioningAuthorizationBean recording whether the type is tracked and, on denial, who holds the
 * lock.
 */
package com.ralbevex.services.authorization;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.ui.framework.LocalizedMessages;
import com.ralbevex.services.AbstractService;
import com.ralbevex.services.ServicesManager;
import com.ralbevex.services.VersioningService;
import com.ralbevex.services.beans.asset.PermissionBean;
import com.ralbevex.services.beans.asset.VersionBean;
import com.ralbevex.services.beans.asset.authorization.AuthorizationRequestBean;
import com.ralbevex.services.beans.asset.authorization.VersioningAuthorizationBean;
import com.ralbevex.services.beans.entity.UserBean;
import com.ralbevex.services.exception.ServiceException;

import java.util.HashMap;
import java.util.Map;

public class Edit extends AbstractService implements
    AuthorizationHandler<VersioningAuthorizationBean> {

    @Override
    public PermissionBean<VersioningAuthorizationBean> getPermission(
        final AuthorizationRequestBean accessRequest)
        throws ServiceException {
        final ICS ics = getICS();
        final ServicesManager mgr = getManager();
        final AuthorizationHandler<VersioningAuthorizationBean> accessCheck =
            mgr.getAuthorizationHandler(VersioningAuthorizationBean.class,
                Function.accesscheck);

        final PermissionBean<VersioningAuthorizationBean> perm =
            accessCheck.getPermission(accessRequest);

        // When the access check denies, the bean is returned as received with no entity attached.
        if (perm.isPermitted()) {

            final AssetId assetId = accessRequest.getAsset();

            final VersioningService versioningService =
                mgr.getVersioningService();
            final boolean tracked =
                versioningService.isTracked(assetId.getType());
            final VersioningAuthorizationBean entity =
                new VersioningAuthorizationBean();
            entity.setTracked(tracked);
            // Untracked types and revisions nobody holds leave the access check's permission
            // unchanged.
            if (tracked) {
                final VersionBean rev =
                    versioningService.getCurrentRevision(assetId);
                if (rev.isCheckedOut()) {

                    final UserBean userHoldingLock = rev.getCheckedOutBy();
                    final UserBean currentUser = accessRequest.getUser();
                    // A checked-out revision with no recorded holder is not treated as a lock, so
                    // permission stays as the access check set it.
                    if (userHoldingLock != null) {
                        final String username = userHoldingLock.getName();
                        // make sure we are not NPE prone in case user names
                        // disappear or change.
                        final boolean locked =
                            (username != null)
                                && username.equals(currentUser.getName());
                        // A holder with a null name never matches and so denies; equal names, for
                        // example both "editor1", permit, while holder "editor1" against request
                        // user "editor2" denies with the lockedby message.
                        perm.setPermitted(locked);
                        if (!locked) {

                            entity.setCheckedOutBy(userHoldingLock);

                            final Map<String, String> icsVars =
                                new HashMap<String, String>();
                            icsVars.put("lockedby", rev.getCheckedOutBy()
                                .getName());
                            perm
                                .addMessage(LocalizedMessages.cantEditCheckedOutAsset
                                    .getLocalizedValue(ics, icsVars));
                        }
                    }
                }
            }

            // The entity is attached whenever the access check permitted, even when no versioning
            // check ran.
            perm.setEntity(entity);

        }

        return perm;
    }

}
