/*
 * Declares the permission checks a caller can run against a single asset before offering an
 * operation on it. Every check returns a PermissionBean whose type argument carries the extra
 * detail for that operation. Object is used where there is no extra detail.
 * VersioningAuthorizationBean is used for approve, checkin, checkout, edit, share and
 * undo-checkout. DeleteAuthorizationBean is used only for delete. Because the interface extends
 * Service, implementations also expose the manager and response plumbing from that interface.
 */
package com.ralbevex.services;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.services.beans.asset.PermissionBean;
import com.ralbevex.services.beans.asset.authorization.DeleteAuthorizationBean;
import com.ralbevex.services.beans.asset.authorization.VersioningAuthorizationBean;
import com.ralbevex.services.exception.ServiceException;

import oracle.javatools.annotations.Exported;

/**
 * Offers means to query the permissions on different assets through the
 * CatalogManager.
 */
@Exported
public interface AuthorizationService extends Service {

	/**
	 * Return a PermissionBean for having information if the given asset is copyable
	 * and if not, give the caller an idea why it's not.
	 *
	 * @param assetId The ID of the asset to copy.
	 * @return Information bean about copy permissions for the asset.
	 * @throws ServiceException Thrown from CatalogManager.
	 */
	PermissionBean<Object> canCopy(AssetId assetId) throws ServiceException;

	
	/**
	 * Shares its detail type with canCheckin, so approval and check-in permission results can be
	 * read the same way.
	 */
	PermissionBean<VersioningAuthorizationBean> canApprove(AssetId assetId) throws ServiceException;
	
	PermissionBean<Object> canPlacePage(AssetId assetId) throws ServiceException;
	
	/**
	 * Return a PermissionBean for having information if the given asset is versionable
	 * and if not, give the caller an idea why it's not.
	 * 
	 * @param assetId The ID of the asset to check the checkin rights for.
	 * 
	 * @return Information about checkin permissions for the asset.
	 * 
	 * @throws ServiceException Thrown by CatalogManager.
	 */
	PermissionBean<VersioningAuthorizationBean> canCheckin(AssetId assetId) throws ServiceException;
	
	/**
	 * Uses the same versioning detail type as canCheckin and canUndoCheckout.
	 */
	PermissionBean<VersioningAuthorizationBean> canCheckout(AssetId assetId) throws ServiceException;

	PermissionBean<VersioningAuthorizationBean> canEdit(AssetId assetId) throws ServiceException;
	
	PermissionBean<Object> canPreview(AssetId assetId) throws ServiceException;
	
	PermissionBean<Object> canInspect(AssetId assetId) throws ServiceException;
	
	PermissionBean<Object> canRollback(AssetId assetId) throws ServiceException;
	
	PermissionBean<VersioningAuthorizationBean> canShare(AssetId assetId) throws ServiceException;
	
	PermissionBean<VersioningAuthorizationBean> canUndoCheckout(AssetId assetId) throws ServiceException;
	
	PermissionBean<Object> canShowVersion(AssetId assetId) throws ServiceException;
	
	/**
	 * The only check whose detail is a DeleteAuthorizationBean rather than Object or versioning
	 * detail.
	 */
	PermissionBean<DeleteAuthorizationBean> canDelete(AssetId assetId) throws ServiceException;

	PermissionBean<Object> canTranslate(AssetId assetId) throws ServiceException;

    /**
     * Unlike the fixed checks above, the right to test is passed in as a free-form string.
     */
    PermissionBean<Object> hasAccess(AssetId assetId, String accessRight) throws ServiceException;
    /**
     * Tests access for the named slot on the given asset rather than for a whole operation.
     */
    PermissionBean<Object> canAccessSlot(AssetId assetId, String slot) throws ServiceException;
}
