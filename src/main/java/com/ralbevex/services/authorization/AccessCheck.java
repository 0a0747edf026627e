/*
 * Decides whether an authorization request on an asset is allowed by running four checks in a
 * fixed order on one shared PermissionBean. The checks confirm that the asset exists, that it
 * belongs to the request's site, that it may be edited (for editing functions only), and that the
 * "safe" handler grants it. Each check runs only if the permission is still granted when it
 * starts. The first failure therefore stops the later checks, and its localized message explains
 * the denial.
 */
package com.ralbevex.services.authorization;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.AttributeData;
import com.ralbevex.cs.ui.framework.LocalizedMessages;
import com.ralbevex.services.AbstractService;
import com.ralbevex.services.AssetService;
import com.ralbevex.services.beans.asset.PermissionBean;
import com.ralbevex.services.beans.asset.authorization.AuthorizationRequestBean;
import com.ralbevex.services.exception.ServiceException;
import com.zalralix.xcelerate.asset.Asset;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

public class AccessCheck extends AbstractService implements AuthorizationHandler<Object> {

	/**
	 * Function names that skip the editability check; any other name, including null, is treated
	 * as editing.
	 */
	public static final String[] nonEditingFunctions = { "authorize", "inspect", "preview", "showstatus" };

	@Override
	public PermissionBean<Object> getPermission(AuthorizationRequestBean access) throws ServiceException {

		PermissionBean<Object> permission = new PermissionBean<Object>();
		// permission entity is null - no entity associated with this permission
		permission.setAsset(access.getAsset());

		// The order matters: existence is checked before site membership and editability, which
		// read the asset.
		checkAssetNotVoided(permission, access);

		checkAssetBelongsToSite(permission, access);

		checkAssetEditable(permission, access);

		checkSAFEPrivileges(permission, access);

		return permission;
	}

	private void checkAssetNotVoided(PermissionBean<Object> permission, AuthorizationRequestBean access) throws ServiceException {
		// if no privilege were determined until now, then check asset existence first
		if (permission.isPermitted()) {
			AssetId assetId = access.getAsset();
			final AssetService assetService = getManager().getAssetService();
			boolean exists = assetService.exists(assetId);
			// The permission now mirrors existence; a voided asset also gets a localized message.
			permission.setPermitted(exists);
			if (!exists) {
				permission.addMessage(LocalizedMessages.cantEditVoidedAsset.getLocalizedValue(getICS()));
			}
		}
	}


	private void checkAssetBelongsToSite(PermissionBean<Object> permission, AuthorizationRequestBean access) throws ServiceException {
		if (permission.isPermitted()) {
			AssetId assetId = access.getAsset();
			final AssetService assetService = getManager().getAssetService();
			// Membership is checked against the site carried by the request.
			boolean existsInSite = assetService.existsInSite(assetId, access.getSite().getId());
			permission.setPermitted(existsInSite);
			if (!existsInSite) {
				permission.addMessage(LocalizedMessages.assetNotInUsersSite.getLocalizedValue(getICS()));
			}
		}
	}

	private void checkAssetEditable(PermissionBean<Object> permission, AuthorizationRequestBean access) throws ServiceException {
		// Editability is checked only for editing functions; for example "preview" skips it while
		// "edit" does not.
		if (permission.isPermitted() && isEditingFunction(access.getFunction())) {

			AssetId assetId = access.getAsset();

			final AssetService assetService = getManager().getAssetService();
			// Only the updateddate attribute is read, since it is the only value the edit check
			// needs beyond id and type.
			AssetData assetData = assetService.read(assetId, Collections.singletonList("updateddate"));
			AttributeData attributeData = assetData.getAttributeData("updateddate");
			// The attribute value is cast to Date; a null date would make the format call below
			// throw.
			Date date = (Date) attributeData.getData();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// One row holding id, type and formatted update date, which is the shape Asset.CanEdit
			// receives here.
			String[][] assets = new String[1][3];
			assets[0][0] = String.valueOf(assetId.getId());
			assets[0][1] = assetId.getType();
			assets[0][2] = dateFormat.format(date);

			ICS ics = getICS();
			boolean canEdit = Asset.CanEdit(ics, assets);
			permission.setPermitted(canEdit);
			if (!canEdit) {
				// On refusal the ICS error number selects a specific localized message; any number
				// not listed falls back to the generic message.
				switch (ics.GetErrno()) {
					case -12085:
						permission.addMessage(LocalizedMessages.getString(ics, "dvin/UI/Error/EditNotAllowedErrCode12085"));
						break;
					case -12069:
						permission.addMessage(LocalizedMessages.getString(ics, "dvin/UI/Error/EditNotAllowedErrCode12069"));
						break;
					case -12034:
						permission.addMessage(LocalizedMessages.getString(ics, "dvin/UI/Error/EditNotAllowedErrCode12034"));
						break;

					default:
						permission.addMessage(LocalizedMessages.getString(ics, "dvin/UI/Error/EditNotAllowed"));
				}
			}
		}
	}

	private boolean isEditingFunction(String function) {
		// Matching uses equals on the list, so the comparison is case-sensitive and null is never
		// found.
		return !Arrays.asList(nonEditingFunctions).contains(function);
	}

	private void checkSAFEPrivileges(PermissionBean<Object> permission, AuthorizationRequestBean access) throws ServiceException {
		if (permission.isPermitted()) {
			AuthorizationHandler<Object> safeCheck = getManager().<Object> getAuthorizationHandler("safe");
			PermissionBean<Object> safePermission = safeCheck.getPermission(access);
			// The safe handler's verdict overwrites this one, and its messages are appended to
			// those already collected.
			permission.setPermitted(safePermission.isPermitted());
			permission.addMessages(safePermission.getMessages());
		}
	}

}
