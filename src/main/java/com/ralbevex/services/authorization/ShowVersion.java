/*
 * Chains checks on top of the "safe" handler: the asset must exist in the request's site, must
 * exist at all, and its type must be tracked, with a current revision number above zero. Each
 * stage overwrites the permitted flag and stops the chain when it fails, adding a localized
 * message for the first failing stage. Once the asset exists, a VersioningAuthorizationBean
 * recording whether the type is tracked is attached.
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

/**
 * Returns status: is asset safe, present in the user's site and not voided.
 * Also enforces versionable policy - the asset type must be tracked and the
 * asset must have revisions.
 */
public class ShowVersion extends AbstractService implements AuthorizationHandler<Object>  {


    @Override
    public PermissionBean<Object> getPermission(AuthorizationRequestBean accessRequest) throws ServiceException {
        
        final ICS ics = this.getICS();
        final ServicesManager mgr = this.getManager();
        
        final AuthorizationHandler<Object> safeCheck = mgr.getAuthorizationHandler("safe");
        // The "safe" handler's bean is reused. If it is denied, it is returned unchanged.
        PermissionBean<Object> perm = safeCheck.getPermission(accessRequest);
        
        final boolean safe = perm.isPermitted();
        perm.setPermitted(safe);        
        if (safe) {
                            
            final AssetService assetService = mgr.getAssetService();
            // Membership is checked against the site ID carried in the request, so an asset from
            // another site is refused with the "not in user's site" message.
            final boolean existsInSite = assetService.existsInSite(accessRequest.getAsset(),
                    accessRequest.getSite().getId());
            perm.setPermitted(existsInSite);

            if (existsInSite) {                
                // An asset that fails this existence test is reported with the voided-asset
                // message.
                final boolean exists = assetService.exists(accessRequest.getAsset());
                perm.setPermitted(exists);
                if (exists) {
                    final VersioningService versioningService = mgr.getVersioningService();
                    final boolean tracked = versioningService.isTracked(accessRequest.getAsset().getType());
                    final VersioningAuthorizationBean entity = new VersioningAuthorizationBean();
                    entity.setTracked(tracked);
                    perm.setPermitted(tracked);
                    if (tracked) {
                        final VersionBean rev = versioningService.getCurrentRevision(accessRequest.getAsset());
                        // A current revision with version 0 counts as having no revisions and is
                        // denied with the noVersions message. Version 1 or higher permits.
                        final boolean hasRevisions = rev.getVersion() > 0;
                        perm.setPermitted(hasRevisions);
                        if (!hasRevisions) {
                            perm.addMessage(LocalizedMessages.noVersions.getLocalizedValue(ics));
                        }
                    } else {
                        perm.addMessage(LocalizedMessages.notTracked.getLocalizedValue(ics));                        
                    }
                    // The entity is attached whether or not the type is tracked, as long as the
                    // asset exists.
                    perm.setEntity(entity);
                } else {
                    perm.addMessage(LocalizedMessages.cantEditVoidedAsset.getLocalizedValue(ics));
                }
            } else {
                perm.addMessage(LocalizedMessages.assetNotInUsersSite.getLocalizedValue(ics));
            }
        }
        return perm;
    }
}
