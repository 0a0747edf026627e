package com.ralbevex.services;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.services.beans.asset.VersionBean;
import com.ralbevex.services.beans.response.MessageCollectors;
import com.ralbevex.services.exception.ServiceException;

import java.util.List;

import oracle.javatools.annotations.Exported;

/**
 * Controls Checkin and Checkout features of asset management, by providing
 * interface for performing check-in and check-out operations. only Revision
 * Tracked assets are to be checked in or checked out.
 * 
 */
@Exported
public interface VersioningService extends Service {
	/**
	 * Tries to checkout an asset from general repository to a given user domain.
	 * 
	 * @param assetId
	 *            The id of the asset to checkout.
	 * @param history The messages collector to track during operation.
	 *            
	 * 
	 * @return The checked out VersionBean instance.
	 * @throws ServiceException
	 *             Reports an error during the operation.
	 */
	VersionBean checkout(AssetId assetId, MessageCollectors.VersioningMessageCollector history)
			throws ServiceException;

	/**
	 * Tries to undo checkout a given asset from a user domain.
	 * An asset can undo-checkout itself only if the following criteria are true
	 * The asset:
	 * 	<li>is checked out</li>
	 * 	<li>The asset type is Revision Tracked</li>
	 * 
	 * @param assetId
	 *            The id of the asset to undo checkout.
	 * @param history where messages are collected during the processing
	 *            
	 * @return The undo checked out VersionBean instance.
	 * @throws ServiceException
	 *             Reports an error during the operation.
	 */
	VersionBean undoCheckout(AssetId assetId, MessageCollectors.VersioningMessageCollector history)
			throws ServiceException;

	/**
	 * Provides an option to either log out or keep logged in, after checking in
	 * the asset.
	 * Assets can be checked in by the same user who checked out.
	 * 
	 * @param assetId
	 *            The id of the asset to checkin.
	 * @param comment
	 *            Description of  the new asset checked in.
	 *            
	 * @param keepCheckedOut
	 *            When specified true, asset is checked in and remains checked out.
	 *            Otherwise it is checked in to general repository.
	 * @param history where messages are collected during the processing
	 *            
	 * @return  VersionBean
	 *            
	 * @throws ServiceException
	 *             Reports an error during the operation.
	 *             
	 * 
	 */
	VersionBean checkin(AssetId assetId, String comment,
			boolean keepCheckedOut, MessageCollectors.VersioningMessageCollector history)
			throws ServiceException;

	/**
	 * List asset ids of assets which are checked out into the current user domain
	 * @return List of checked out assets
	 * @throws ServiceException
	 *             Reports an error during the operation.
	 */
	List<AssetId> getCheckedoutAssets() throws ServiceException;

	/**
	 * Returns List of checkedOut assets and their checkoutDate attribute
	 * @return the checked out assets with dates
	 * @throws ServiceException the service exception
	 */
	List<VersionBean> getCheckedoutAssetsWithDates() throws ServiceException;

	/**
	 * Determines if an assed type is revision tracked or not
	 * @param type the type of the asset that is being assessed
	 * @return  
	 *         <tt>true</tt> if the asset type is revision tracked
	 *         <tt>false</tt> if the type is not revision tracked or doesn't exist  
	 *          
	 * @throws ServiceException
	 *             Reports an error during the operation.
*/
	boolean isTracked(String type) throws ServiceException;

	/**
	 * Returns latest revision of an asset
	 * 
	 * @param assetId
	 *            The id of the asset to be latest version of
	 * @return the latest version of the asset
	 *            
	 * @throws ServiceException
	 *             Reports an error during the operation.
	 */
	VersionBean getCurrentRevision(AssetId assetId)
			throws ServiceException;
	
}
