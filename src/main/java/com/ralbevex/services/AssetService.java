package com.ralbevex.services;

import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.def.AssetTypeDef;
import com.ralbevex.services.beans.asset.AssetSaveStatusBean;
import com.ralbevex.services.beans.asset.basic.DimensionBean;
import com.ralbevex.services.beans.entity.SiteBean;
import com.ralbevex.services.beans.entity.StartMenuBean;
import com.ralbevex.services.beans.response.MessageCollectors;
import com.ralbevex.services.exception.ServiceException;

import java.util.List;

import oracle.javatools.annotations.Exported;

/**
 * Provides essential methods for dealing with Assets.
 *
 */
@Exported
public interface AssetService extends Service {
    /**
     * Returns asset type definition.
     *
     * @param assetType The asset type.
     * @param subtype   The asset subtype.
     * @return The AssetTypeDef.
     * @throws com.ralbevex.services.exception.ServiceException the service exception
     * @see com.ralbevex.assetapi.def.AssetTypeDef
     */
    AssetTypeDef getDefinition(String assetType, String subtype) throws ServiceException;

    /**
     * Returns a new asset skeleton of the given type in the given site.
     *
     * @param type The asset type.
     * @param subType The asset subtype.
     * @param startMenu The StartMenuBean instance which will be used to refer this asset data
     * @return A skeleton asset in the given site.
     * @throws com.ralbevex.services.exception.ServiceException the service exception
     * @see com.ralbevex.services.beans.entity.StartMenuBean
     */
    AssetData newAsset(String type, String subType, StartMenuBean startMenu) throws ServiceException;

    /**
     * Returns AssetData instance for the given asset id.
     *
     * @param assetId The asset id.
     * @return the asset data
     * @throws com.ralbevex.services.exception.ServiceException the service exception
     * @throws ServiceException the service exception
     */
    AssetData read(AssetId assetId)
            throws ServiceException;

    /**
     * Returns list of AssetData instances for the given asset ids.
     *
     * @param assetIds The list of the asset ids.
     * @return Returns list of AssetData instances for the given asset ids.
     * @throws com.ralbevex.services.exception.ServiceException the service exception
     * @throws ServiceException the service exception
     */
    List<AssetData> read(List<AssetId> assetIds) throws ServiceException;

    /**
     * Returns AssetData instance which populated with those
     * attributes that listed in the given list.
     *
     * @param assetId    The asset id.
     * @param attributes The list of the asset attributes.
     * @return Returns AssetData instance which populated with those
     *         attributes that listed in the given list.
     * @throws com.ralbevex.services.exception.ServiceException the service exception
     * @throws ServiceException the service exception
     */
    AssetData read(AssetId assetId, List<String> attributes)
            throws ServiceException;

    /**
     * Saves given asset.
     *
     * @param asset   The asset data, which should be saved.
     * @param history The history collector to track.
     * @return The AssetSaveStatusBean instance.
     * @throws com.ralbevex.services.exception.ServiceException the service exception
     * @see com.ralbevex.services.beans.asset.AssetSaveStatusBean
     */
    AssetSaveStatusBean save(AssetData asset, MessageCollectors.SaveAssetsMessageCollector history)
            throws ServiceException;

    /**
     * Deletes the specified asset from the system. If successful, the value
     * <tt>true</tt> will be returned, otherwise an exception will be thrown
     * describing the reason of failure. Besides the removal of base asset,
     * all associated entities such as dimensions, edit status, collections
     * and caching directives will be removed as well.
     *
     * @param assetId the unique id of the asset to be deleted
     * @param history history of generated messages during the operation
     * @return <tt>true</tt> if successful
     * @throws com.ralbevex.services.exception.ServiceException the service exception
     * @throws ServiceException the service exception
     */
    boolean delete(AssetId assetId, MessageCollectors.DeleteAssetsMessageCollector history) throws ServiceException;

    /**
     * Deletes the specified list of assets from the system. This method tries
     * to delete all assets of the given list and if fails, will collect the
     * asset ids in the returned list. Otherwise will be returned empty list.
     *
     * @param assetIds the list of the asset ids to be deleted
     * @param history  The history collector to track.
     * @return List of asset ids which deletion of these assets was failed, or
     *         empty list if operation was successful.
     * @throws com.ralbevex.services.exception.ServiceException the service exception
     * @see #delete(com.ralbevex.assetapi.data.AssetId, com.ralbevex.services.beans.response.MessageCollectors.DeleteAssetsMessageCollector)
     */
    List<AssetId> delete(List<AssetId> assetIds, MessageCollectors.DeleteAssetsMessageCollector history) throws ServiceException;

    /**
     * Returns a list of AssetId instances which refer this asset.
     *
     * @param assetId The asset identifier.
     * @return A list of AssetId instances which refer this asset.
     * @throws com.ralbevex.services.exception.ServiceException the service exception
     * @throws ServiceException the service exception
     */
    List<AssetId> getReferences(AssetId assetId) throws ServiceException;

    /**
     * Disassociates the source asset from other pages, media, files and content.
     *
     * @param sourceAssetId       The source asset id.
     * @param referencedAssetsIds The list of the asset ids are referred by source asset.
     * @param history             The history collector to track.
     * @return A list of AssetId instances which were failed disassociating from source asset.
     * @throws com.ralbevex.services.exception.ServiceException the service exception
     */
    List<AssetId> removeReferences(AssetId sourceAssetId, List<AssetId> referencedAssetsIds,
                                   MessageCollectors.RemoveReferenceMessageCollector history) throws ServiceException;

    /**
     * Return a list of sites which asset enabled for given asset type
     *
     * @param assetType The asset type to check.
     * @return A list of sites which asset enabled for this asset type
     * @throws com.ralbevex.services.exception.ServiceException the service exception
     */
    List<SiteBean> getSitesInWhichEnabled(String assetType) throws ServiceException;

    /**
     * Returns a list of the sites which the given asset id shared to
     *
     * @param assetId The asset identifier.
     * @return A list of the sites which the given asset id shared to
     * @throws com.ralbevex.services.exception.ServiceException the service exception
     * @throws ServiceException the service exception
     */
    List<SiteBean> getSitesInWhichShared(AssetId assetId) throws ServiceException;

    /**
     * Returns a list of sites which all given assets are enabled for
     *
     * @param assetIds The list of the asset Ids.
     * @return A list of sites which all given assets are enabled for
     * @throws com.ralbevex.services.exception.ServiceException the service exception
     */
    List<SiteBean> getCommonEnabledSites(List<AssetId> assetIds) throws ServiceException;

    /**
     * Returns a list of the sites which all given assets shared to
     *
     * @param assetIds The list of the asset ids to fetch.
     * @return The list of sites which given assets shared to
     * @throws com.ralbevex.services.exception.ServiceException the service exception
     */
    List<SiteBean> getCommonSharedSites(List<AssetId> assetIds) throws ServiceException;

    /**
     * Shares given asset to the list of sites
     *
     * @param assetId   The asset identifier to share.
     * @param sitesToShare The list of site IDs to which the given asset has to be shared.
     * @return <tt>true</tt> if operation was successful, otherwise <tt>false</tt>.
     * @throws com.ralbevex.services.exception.ServiceException the service exception
     * @throws ServiceException the service exception
     */
    Boolean share(AssetId assetId, List<Long> sitesToShare) throws ServiceException;

    /**
     * Return the url subtype(s) for the given asset type. If an asset type has
     * no url subtype, then an empty list is returned.
     *
     * @param assetType The asset type to retrieve subtypes for.
     * @param pid		id of the asset
     * @return A list of asset url subtypes for the given pid and asset type
     * @throws com.ralbevex.services.exception.ServiceException the service exception
     */
    List<String> getSubtypes(String assetType, Long pid) throws ServiceException;

    /**
     * Returns locale specific asset.
     *
     * @param assetId         The Asset identifier.
     * @param locale          The locale of the translation.
     * @param dimension       The RiverDimension to which the original asset should be assigned. Optional parameter.
     * @param messageCollector the message collector to track.
     * @return The AssetSaveStatusBean instance.
     * @throws com.ralbevex.services.exception.ServiceException the service exception
     */
    AssetSaveStatusBean translate(AssetId assetId, String locale, DimensionBean dimension, MessageCollectors.SaveAssetsMessageCollector messageCollector)
            throws ServiceException;

    /**
     * Copy the given asset to a new one with new name and return this new asset.
     * All collection associations on the original asset are pointed back to the
     * original assets. However all single associations are pointed to the new
     * copy. If an associated asset is an absolute url, it is not copied.
     * Dimension associations on the copied asset (if any) are left unresolved.
     *
     * @param sourceAssetId    The source asset identifier.
     * @param name             The name of the new copied asset
     * @param messageCollector the message collector to track.
     * @return New AssetSaveStatusBean instance.
     * @throws com.ralbevex.services.exception.ServiceException the service exception
     */
    AssetSaveStatusBean copy(AssetId sourceAssetId, String name, MessageCollectors.SaveAssetsMessageCollector messageCollector)
            throws ServiceException;

    /**
     * Determine if the given asset exists for at least one site in the CM.
     *
     * @param assetId The asset identifier to check.
     * @return If the given asset exists for at least one site in the CM will
     *         be returned <tt>true</tt>, otherwise <tt>false</tt>.
     * @throws com.ralbevex.services.exception.ServiceException the service exception
     */
    boolean exists(AssetId assetId) throws ServiceException;

    /**
     * Determine if the given asset exists for the given site.
     *
     * @param assetId The asset identifier to check.
     * @param pid     the pid
     * @return If the given asset exists for the given site will
     *         be returned <tt>true</tt>, otherwise <tt>false</tt>.
     * @throws com.ralbevex.services.exception.ServiceException the service exception
     */
    boolean existsInSite(AssetId assetId, long pid) throws ServiceException;

}
