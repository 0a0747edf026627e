/*
 * Decides whether a user may check out an asset by starting from the result of the handler
 * registered for the safe function and narrowing it. Each later check runs only if the one before
 * it passed. Each check overwrites the permitted flag, so a denial comes from the first failing
 * check and carries a localized message for it. The checks, in order, are: asset not in the
 * request's site, asset voided, asset type not tracked, and current revision already checked out.
 * Whenever the asset exists, the returned bean carries a VersioningAuthorizationBean recording
 * tracking and the lock holder.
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
import com.ralbevex.services.beans.entity.UserBean;
import com.ralbevex.services.exception.ServiceException;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class Checkout extends AbstractService implements AuthorizationHandler<VersioningAuthorizationBean> {

    @Override
    public PermissionBean<VersioningAuthorizationBean> getPermission(final AuthorizationRequestBean accessRequest)
            throws ServiceException {
        final ICS ics = getICS();
        final ServicesManager mgr = getManager();

        final AuthorizationHandler<VersioningAuthorizationBean> safeCheck =
                mgr.getAuthorizationHandler(VersioningAuthorizationBean.class, Function.safe);

        // The later checks run only when this base result is permitted; a denial here is returned
        // as received, with whatever messages it already holds.
        final PermissionBean<VersioningAuthorizationBean> perm = safeCheck.getPermission(accessRequest);

        if (perm.isPermitted()) {
            final AssetService assetService = mgr.getAssetService();

            // asset in site?
            final boolean existsInSite =
                    assetService.existsInSite(accessRequest.getAsset(), accessRequest.getSite().getId());
            perm.setPermitted(existsInSite);

            if (existsInSite) {
                // asset is not voided?
                final boolean exists = assetService.exists(accessRequest.getAsset());
                perm.setPermitted(exists);
                if (exists) {

                    perm.setAsset(accessRequest.getAsset());
                    // tracked?
                    final VersioningService versioningService = mgr.getVersioningService();
                    final boolean tracked = versioningService.isTracked(accessRequest.getAsset().getType());

                    final VersioningAuthorizationBean entity = new VersioningAuthorizationBean();
                    entity.setTracked(tracked);
                    // An untracked type cannot be checked out, so tracking alone decides
                    // permission at this point; a tracked asset may still be denied below.
                    perm.setPermitted(tracked);

                    if (tracked) {
                        final VersionBean rev = versioningService.getCurrentRevision(accessRequest.getAsset());
                        final boolean notCheckedOut = !rev.isCheckedOut();
                        // Permitted only when nobody holds the current revision; being the holder
                        // yourself still denies, just with a different message.
                        perm.setPermitted(notCheckedOut);

                        if (!notCheckedOut) {
                            final UserBean checkedOutBy = rev.getCheckedOutBy();
                            entity.setCheckedOutBy(checkedOutBy);
                            // ObjectUtils.equals is null-safe, so a null holder and a null request
                            // user count as equal and take the already-checked-out message.
                            final boolean locked = ObjectUtils.equals(checkedOutBy, accessRequest.getUser());
                            if (locked) {
                                perm.addMessage(LocalizedMessages.alreadyCheckedOut.getLocalizedValue(ics));
                            } else {
                                final Map<String, String> icsVars = new HashMap<String, String>();

                                icsVars.put(
                                        "lockedby",
                                        StringUtils.defaultString(checkedOutBy.getName(), checkedOutBy.getId()));
                                perm.addMessage(LocalizedMessages.cantCheckoutCheckedOutAsset.getLocalizedValue(ics, icsVars));

                            }
                        }
                    } else {
                        perm.addMessage(LocalizedMessages.notTracked.getLocalizedValue(ics));
                    }
                    // The entity is attached on every branch where the asset exists, including
                    // untracked types, so callers can read tracking and holder state even on
                    // denial.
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
