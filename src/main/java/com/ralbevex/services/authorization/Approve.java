/*
 * Allows approval of an asset only when the "safe" handler grants the request, the asset is in the
 * request's site and exists, and either its type is not version-tracked or its current revision is
 * not checked out. For an existing asset the result carries the asset and a
 * VersioningAuthorizationBean with the tracking flag and any checkout owner. Each denial adds a
 * localized message explaining why.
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

public class Approve extends AbstractService implements AuthorizationHandler<VersioningAuthorizationBean> {
	@Override
	public PermissionBean<VersioningAuthorizationBean> getPermission(AuthorizationRequestBean accessRequest) throws ServiceException {
		ICS ics = getICS();
		final ServicesManager mgr = getManager();
		final AuthorizationHandler<VersioningAuthorizationBean> safeCheck = mgr.<VersioningAuthorizationBean> getAuthorizationHandler(
			VersioningAuthorizationBean.class, "safe");
		// The safe handler's bean is reused as the result, so a safe denial is returned as is,
		// without asset or entity.
		PermissionBean<VersioningAuthorizationBean> perm = safeCheck.getPermission(accessRequest);
		boolean safe = perm.isPermitted();
		if (safe) {
			final AssetService assetService = getManager().getAssetService();
			boolean existsInSite = assetService.existsInSite(accessRequest.getAsset(), accessRequest.getSite().getId());
			// Each later check overwrites the permitted flag, so the last check reached decides
			// the outcome.
			perm.setPermitted(existsInSite);
			if (existsInSite) {
				boolean exists = assetService.exists(accessRequest.getAsset());
				perm.setPermitted(exists);
				if (exists) {
					perm.setAsset(accessRequest.getAsset());
					VersioningService versioningService = mgr.getVersioningService();
					boolean tracked = versioningService.isTracked(accessRequest.getAsset().getType());
					VersioningAuthorizationBean entity = new VersioningAuthorizationBean();
					entity.setTracked(tracked);
					// Untracked types are approvable immediately; for tracked types the checkout
					// state below decides.
					perm.setPermitted(!tracked);
					if (tracked) {
						VersionBean rev = versioningService.getCurrentRevision(accessRequest.getAsset());
						boolean notCheckedOut = ! rev.isCheckedOut();
						perm.setPermitted(notCheckedOut);
						if (!notCheckedOut) {
							entity.setCheckedOutBy(rev.getCheckedOutBy());
							// A null-safe comparison; the message differs depending on whether the
							// requesting user holds the checkout or someone else does.
							boolean locked = ObjectUtils.equals(rev.getCheckedOutBy(), accessRequest.getUser());
							if (locked) {
								perm.addMessage(LocalizedMessages.cantApproveCheckedOutByYou.getLocalizedValue(ics));
							} else {
								Map<String, String> icsVars = new HashMap<String, String>();
								// The other user's name is passed as the lockedby variable for the
								// localized message.
								icsVars.put("lockedby", rev.getCheckedOutBy().getName());

								perm.addMessage(LocalizedMessages.cantApproveCheckedOutAsset.getLocalizedValue(ics, icsVars));
							}
						}
					}

					// The entity is attached only when the asset exists; earlier denials leave it
					// unset.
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
