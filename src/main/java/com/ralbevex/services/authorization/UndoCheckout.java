/*
 * Builds a fresh permission without delegating to another handler, then checks in order that the
 * asset is in the request's site, exists, has a tracked type, is checked out, and is held by the
 * requesting user. Each stage overwrites the permitted flag, and the first failing stage adds its
 * localized message and ends the chain. Once the asset exists, a VersioningAuthorizationBean is
 * attached with the tracking flag and, when someone else holds the checkout, that user.
 */
package com.ralbevex.services.authorization;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.cs.ui.framework.LocalizedMessages;
import com.ralbevex.services.AbstractService;
import com.ralbevex.services.AssetService;
import com.ralbevex.services.ServicesManager;
import com.ralbevex.services.VersioningService;
import com.ralbevex.services.beans.asset.PermissionBean;
import com.ralbevex.services.beans.asset.VersionBean;
import com.ralbevex.services.beans.asset.authorization.AuthorizationRequestBean;
import com.ralbevex.services.beans.asset.authorization.VersioningAuthorizationBean;
import com.ralbevex.services.exception.ServiceException;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.ObjectUtils;

/**
 * This operation permits the user to undo checkout. It is permitted only if an asset exists in the site,
 * is tracked, and is *currently* checked out by that same user.
 */
public class UndoCheckout extends AbstractService implements AuthorizationHandler<VersioningAuthorizationBean> {
    @Override
    public PermissionBean<VersioningAuthorizationBean> getPermission(AuthorizationRequestBean accessRequest) throws ServiceException {
        final ICS ics = this.getICS();
        final ServicesManager mgr = this.getManager();
        
        // No "safe" or "accesscheck" handler is consulted, so the decision rests only on the site,
        // existence and checkout state below.
        PermissionBean<VersioningAuthorizationBean> perm = new PermissionBean<VersioningAuthorizationBean>();

        final AssetService assetService = getManager().getAssetService();
        final boolean existsInSite = assetService.existsInSite(accessRequest.getAsset(),
                accessRequest.getSite().getId());
        // If the asset is not in the site, the returned bean carries no asset, only the denial and
        // its message.
        perm.setPermitted(existsInSite);

        if (existsInSite) {

            final boolean exists = assetService.exists(accessRequest.getAsset());
            perm.setPermitted(exists);
            if (exists) {
                // The asset is recorded on the bean only from this point on, so denials for site
                // membership or existence return without it.
                perm.setAsset(accessRequest.getAsset());
                final VersioningService versioningService = mgr.getVersioningService();
                final boolean tracked = versioningService.isTracked(accessRequest.getAsset().getType());
                final VersioningAuthorizationBean entity = new VersioningAuthorizationBean();
                entity.setTracked(tracked);
                perm.setPermitted(tracked);

                if (tracked) {
                    final VersionBean rev = versioningService.getCurrentRevision(accessRequest.getAsset());
                    final boolean checkedOut = rev.isCheckedOut();
                    // An asset that is tracked but not checked out cannot have its checkout
                    // undone, so it is denied with the notCheckedOut message.
                    perm.setPermitted(checkedOut);
                    if (checkedOut) {                        
                        // The checkout owner is compared to the requesting user with
                        // ObjectUtils.equals, which is null-tolerant. A checkout by anyone else
                        // denies the undo.
                        final boolean locked = ObjectUtils.equals(rev.getCheckedOutBy(),
                                accessRequest.getUser());
                        perm.setPermitted(locked);
                        if (!locked) {
                            // Recording who holds the asset lets the caller report the lock owner
                            // alongside the message's "lockedby" name.
                            entity.setCheckedOutBy(rev.getCheckedOutBy());
                            Map<String, String> icsVars = new HashMap<String, String>();
                            icsVars.put("lockedby", rev.getCheckedOutBy().getName());
                            perm.addMessage(LocalizedMessages.cantUndoCheckoutCheckedOutAsset.getLocalizedValue(ics, icsVars));
                        }
                    } else{
                        perm.addMessage(LocalizedMessages.notCheckedOut.getLocalizedValue(ics));
                    }
                } else {
                    perm.addMessage(LocalizedMessages.notTracked.getLocalizedValue(ics));                                            
                }
                // The entity is attached in every branch once the asset exists, including the
                // untracked and not-checked-out denials.
                perm.setEntity(entity);
                
            } else {
                perm.addMessage(LocalizedMessages.cantEditVoidedAsset.getLocalizedValue(ics));                                        
            }                        
        } else {
            perm.addMessage(LocalizedMessages.assetNotInUsersSite.getLocalizedValue(ics));                        
        }        
        
        return perm;
    }
}
