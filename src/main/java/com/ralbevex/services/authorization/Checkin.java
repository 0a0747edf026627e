/*
 * Allows checkin only when the asset is in the request's site, exists, has a version-tracked type,
 * and its current revision is checked out by the requesting user. Unlike approval, no "safe"
 * handler check is made. Each failed step sets permitted to false and adds a localized message
 * naming the reason. For an existing asset the result also carries a VersioningAuthorizationBean
 * with the tracking flag.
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

public class Checkin extends AbstractService implements AuthorizationHandler<VersioningAuthorizationBean> {
	@Override
	public PermissionBean<VersioningAuthorizationBean> getPermission(AuthorizationRequestBean accessRequest) throws ServiceException {
		ICS ics = getICS();
		ServicesManager mgr = getManager();
		PermissionBean<VersioningAuthorizationBean> perm = new PermissionBean<VersioningAuthorizationBean>();
		final AssetService assetService = mgr.getAssetService();
		boolean existsInSite = assetService.existsInSite(accessRequest.getAsset(), accessRequest.getSite().getId());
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
				// Untracked types cannot be checked in, so permission follows the tracking flag.
				perm.setPermitted(tracked);
				if (tracked) {
					VersionBean rev = versioningService.getCurrentRevision(accessRequest.getAsset());
					boolean checkedOut = rev.isCheckedOut();
					// A revision that is not checked out denies checkin with the notCheckedOut
					// message.
					perm.setPermitted(checkedOut);
					if (checkedOut) {
						// A null-safe comparison; only the user holding the checkout may check in.
						boolean locked = ObjectUtils.equals(rev.getCheckedOutBy(), accessRequest.getUser());
						perm.setPermitted(locked);
						if (!locked) {
							new UserBean();
							// When someone else holds the checkout, the entity records who, and
							// that name becomes the lockedby message variable.
							entity.setCheckedOutBy(rev.getCheckedOutBy());
							perm.setEntity(entity);
							Map<String, String> icsVars = new HashMap<String, String>();
							icsVars.put("lockedby", rev.getCheckedOutBy().getName());

							perm.addMessage(LocalizedMessages.cantCheckinCheckedOutAsset.getLocalizedValue(ics, icsVars));
						}
					} else {
						perm.addMessage(LocalizedMessages.notCheckedOut.getLocalizedValue(ics));
					}
				} else {
					perm.addMessage(LocalizedMessages.notTracked.getLocalizedValue(ics));
				}
				// Attached for every existing asset, whether or not checkin is permitted.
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
