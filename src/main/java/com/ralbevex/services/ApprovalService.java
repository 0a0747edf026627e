package com.ralbevex.services;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.services.beans.asset.ApprovalBean;
import com.ralbevex.services.beans.entity.DestinationBean;
import com.ralbevex.services.exception.ServiceException;

import java.util.Date;
import java.util.List;

import oracle.javatools.annotations.Exported;

/**
 * This service provides access to approval functionality available for
 * versioned assets contained in the CatalogManager.
 */
@Exported
public interface ApprovalService extends Service {
	/**
	 * Get the publication destinations the given site is enabled for.
	 * 
	 * @param siteId The ID of the site.
	 * @return The list of publication desitinations the given site is enabled
	 *         for.
	 * @throws ServiceException the service exception
	 */
	List<DestinationBean> getDestinations(long siteId)throws ServiceException;



	/**
	 * Get the list of publications enabled for the given site, and match them
	 * with the destinations enabled for them.
	 *
	 * @param publicationId the publication id
	 * @param destType the destination type
	 * @return List of publications and their destinations the given site is
	 *         enabled for.
	 * @throws ServiceException the service exception
	 */
	List<DestinationBean> getDestinations(long publicationId,DestinationBean.Type destType)
			throws ServiceException;


	/**
	 * Get information about a publication destination.
	 * 
	 * @param destinationId The ID of the publication destination.
	 * @return An information bean for the publication destination
	 * @throws ServiceException the service exception
	 */
	DestinationBean getDestination(long destinationId)
			throws ServiceException;

	/**
	 * Submit the given list of assets to approval mechanism to be ready for
	 * publishing.
	 * 
	 * @param publicationId the publication id
	 * @param assetIds List of IDs of the assets to be approved.
	 * @param recursive If recursive, all assets and their dependants should be
	 *            approved.
	 * @throws ServiceException the service exception
	 */
	void approve(long publicationId, List<AssetId> assetIds, boolean recursive) throws ServiceException;

	/**
	 * Get a list of dependencies that are blocking approval for the given
	 * asset.
	 * @param publicationId the publication id
	 * @param assetId THe ID of the asset that we want to get the blocking assets for.
	 * 
	 * @return List of assets that are blocking approval of the given asset.
	 * @throws ServiceException the service exception
	 */
	List<AssetId> getBlockingAssets(long publicationId,AssetId assetId) throws ServiceException;	


	/**
	 * Get the approval bean encapsulating information about the state of the
	 * approval process for the asset.
	 * 
	 * @param publicationId The ID of the publication in which the approval is happening.
	 * @param assetId The ID of the asset we want to get the status for.
	 * @return The approval information bean for the given asset and site.
	 * @throws ServiceException the service exception
	 */
	ApprovalBean getState(long publicationId, AssetId assetId) throws ServiceException;

	/**
	 * Unapprove the given assets and their children, effectively removing them
	 * from the approval process.
	 * @param publicationId the publication id
	 * @param assetIds The ID of the asset to unapprove.
	 * @throws ServiceException the service exception
	 */
	void unapprove(long publicationId, List<AssetId> assetIds) throws ServiceException;

	/**
	 * Find out when the asset was last published.
	 * @param assetId The ID of the asset to check the approval status for.
	 * @param siteId the site id
	 * @return The last publish date for the given asset.
	 * @throws ServiceException the service exception
	 */

	Date getLastPublishDate(long siteId, AssetId assetId)throws ServiceException;



	/**
	 * Unapprove the given assets and their children, effectively removing them
	 * from the approval process.
	 * @param publicationId the publication id
	 * @param assetId The ID of the assetId to unapprove.
	 * @throws ServiceException the service exception
	 */
	void unapprove(long publicationId, AssetId assetId)throws ServiceException;
}
