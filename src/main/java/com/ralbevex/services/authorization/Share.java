/*
 * Decides whether a user may share an asset with other sites by taking the result of the
 * "accesscheck" authorization handler and narrowing it in stages. A Page asset is always refused.
 * Otherwise the asset's type must be enabled in more than one site. If the type is tracked by the
 * versioning service, the asset must not be checked out by a different user. The same
 * PermissionBean flows through every stage, collecting localized messages that explain a denial
 * and, once the site test passes, a VersioningAuthorizationBean with the tracking and lock
 * details.
 */
package com.ralbevex.services.authorization;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.cs.ui.framework.LocalizedMessages;
import com.ralbevex.services.AbstractService;
import com.ralbevex.services.AssetService;
import com.ralbevex.services.ServicesManager;
import com.ralbevex.services.VersioningService;
import com.ralbevex.services.beans.asset.PermissionBean;
import com.ralbevex.services.beans.asset.VersionBean;
import com.ralbevex.services.beans.asset.authorization.AuthorizationRequestBean;
import com.ralbevex.services.beans.asset.authorization.VersioningAuthorizationBean;
import com.ralbevex.services.beans.entity.SiteBean;
import com.ralbevex.services.exception.ServiceException;
import com.ralbevex.services.util.AssetUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class Share extends AbstractService implements AuthorizationHandler<VersioningAuthorizationBean> {
    @Override
    public PermissionBean<VersioningAuthorizationBean> getPermission(AuthorizationRequestBean accessRequest) throws ServiceException {
        final ICS ics = this.getICS();
        final ServicesManager mgr = this.getManager();

        final AuthorizationHandler<VersioningAuthorizationBean> accessCheck;
        accessCheck = mgr.getAuthorizationHandler(VersioningAuthorizationBean.class, "accesscheck");
        // The bean from the "accesscheck" handler is reused rather than copied. If it is already
        // denied, it is returned unchanged with whatever messages that handler put on it.
        PermissionBean<VersioningAuthorizationBean> perm = accessCheck.getPermission(accessRequest);
        if (perm.isPermitted()) {

            // cannot share Pages
            final boolean isPage  = StringUtils.equals(accessRequest.getAsset().getType(), "Page");
            // Each later stage overwrites the permitted flag, so the outcome is whatever the last
            // stage reached decides. For example, a tracked asset that is not checked out keeps
            // the true set by the site count.
            perm.setPermitted(!isPage);
            if (!isPage) {

                // are there other sites in which the asset's subtype is enabled?
                final List<SiteBean> sites = mgr.getAssetService().getSitesInWhichEnabled(accessRequest.getAsset().getType());
                // A type enabled in exactly one site gives a size of 1 and is denied. Two or more
                // sites permit sharing, subject to the checkout test below.
                final boolean enabledInOtherSites = (sites.size() > 1);
                perm.setPermitted(enabledInOtherSites);

                if (enabledInOtherSites) {
                    final VersioningService versioningService = mgr.getVersioningService();
                    final boolean tracked = versioningService.isTracked(accessRequest.getAsset().getType());
                    // The entity is attached only in this branch. It records whether the type is
                    // tracked and, when a different user's checkout blocks the share, who holds
                    // the asset.
                    final VersioningAuthorizationBean entity = new VersioningAuthorizationBean();
                    entity.setTracked(tracked);
                    if (tracked) {
                        // are our assets non checked out or are they checked out by us
                        final VersionBean rev = versioningService.getCurrentRevision(accessRequest.getAsset());
                        final boolean checkedOut = rev.isCheckedOut();
                        if (checkedOut) {
                            // ObjectUtils.equals is true when both values are null or are equal by
                            // equals(). Any other checkout owner makes locked false and denies the
                            // share.
                            final boolean locked = ObjectUtils.equals(rev.getCheckedOutBy(),
                                    accessRequest.getUser());
                            perm.setPermitted(locked);
                            if (!locked) {
                                entity.setCheckedOutBy(rev.getCheckedOutBy());
                                Map<String, String> icsVars = new HashMap<String, String>();
                                // Fills the "lockedby" variable of the localized message with the
                                // name of the user holding the checkout.
                                icsVars.put("lockedby", rev.getCheckedOutBy().getName());
                                perm.addMessage(LocalizedMessages.cantShareCheckedOutAsset.getLocalizedValue(ics, icsVars));
                            }
                        }
                    }
                    perm.setEntity(entity);

                } else {
                    // when no sites enabled we say that share operation isn't permitted.
                    AssetService assetService = getManager().getAssetService();
                    final List<String> empty = Collections.emptyList();
                    // The asset is read with an empty attribute list only to get its type
                    // description for the message. When that description is null, defaultString
                    // falls back to the raw type name.
                    final AssetData asset = assetService.read(accessRequest.getAsset(), empty);
                    Map<String, String> icsVars = new HashMap<String, String>();
                    icsVars.put("assetType", StringUtils.defaultString(AssetUtil.getAssetTypeDescription(asset),
                            accessRequest.getAsset().getType()));
                    icsVars.put("user", accessRequest.getUser().getName());
                    perm.addMessage(LocalizedMessages.NoSitesToShare.getLocalizedValue(ics, icsVars));
                }
            }
            else {
                perm.addMessage(LocalizedMessages.PageAssetCannotBeShared.getLocalizedValue(ics));
            }
        }
        return perm;
    }
}
