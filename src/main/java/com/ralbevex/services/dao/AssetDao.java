package com.ralbevex.services.dao;

import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.def.AssetTypeDef;
import com.ralbevex.services.beans.asset.AssetSaveStatusBean;
import com.ralbevex.services.beans.entity.SiteBean;
import com.ralbevex.services.beans.response.MessageCollectors;
import com.ralbevex.services.exception.DataAccessException;

import java.util.List;

import oracle.javatools.annotations.Exported;

/**
 * The Data Access Object interface for Asset service bean
 *
 */
@Exported
public interface AssetDao extends DataAccessObject
{
    /**
     * Checks if asset exists or not.
     * @param assetId - asset id 
     * @return true if the asset exists, false otherwise 
     * @throws DataAccessException
     */
    boolean exists (AssetId assetId) throws DataAccessException;
    
    /**
     * Get an asset definition
     * @param type
     * @param subtype
     * @return an asset definition
     * @throws DataAccessException
     */
    AssetTypeDef getDefinition (String type, String subtype) throws DataAccessException;

    /**
     * Initialize a new asset
     * @param def
     * @return an Asset data or <code>null</code> if the asset type and subtype mismatch, or the blob value is malformed
     * @throws DataAccessException
     */
    AssetData newAsset (AssetTypeDef def) throws DataAccessException;
    
    /**
     * Reads an asset that matches an AssetId passed in
     * @param id
     * @return
     * @throws DataAccessException
     */
    AssetData read (AssetId id) throws DataAccessException;
    
    /**
     * read an attributes that matches attribute names passed in for an asset that matches AssetId
     * return null if asset is not found.
     * 
     * @param id
     * @param attributeNames
     * @return
     * @throws DataAccessException
     */
    AssetData read (AssetId id, List<String> attributeNames) throws DataAccessException;
    
    /**
     * Saves an asset
     * @param inAsset
     * @param messages
     * @return
     * @throws DataAccessException
     */
    AssetSaveStatusBean save (AssetData inAsset, MessageCollectors.SaveAssetsMessageCollector messages) throws DataAccessException;
    
    /**
     * Deletes the given asset.
     * @param assetId
     * @param messages 
     * @return true if asset is deleted
     */
    boolean delete(final AssetId assetId, MessageCollectors.DeleteAssetsMessageCollector messages) throws DataAccessException;
    
    /**
     * Deletes the given assets.
     * @param assetIds
     * @param messages 
     * @return the list of assets that were successfully deleted
     */
    List<AssetId> delete(final List<AssetId> assetIds, MessageCollectors.DeleteAssetsMessageCollector messages) throws DataAccessException;

    /**
     * Get the list of unmanaged INDEPENDENTS referenced by the parent asset.
     * It only retrieves the references on indexed attributes.
     * If an asset attribute is not indexed, it won't be present in xref table and hence the resulting list won't be accurate.
     * Please pay attention to the order of the list that is returned. The order is important for an asset subtype's flex family with multivalued attributes like key, tuple and list
     * as it identifies the corresponding attribute for the same property.
     * @param assetId the AssetId of the parent
     * @return the list of AssetIds of asset references of type INDEPENDENT(1), non-managed (MANAGED=0)
     */
    List<AssetId> getReferences(final AssetId assetId) throws DataAccessException;
   
    /**
     * Removes the reference of unmanaged INDEPENDENTS from the given parent.
     * @param parentAssetId the asset's id from which the references are to be removed
     * @param referencesToRemove the list of references to be removed from the parent
     * @param messages that contains unremovable reference ids and descriptive message about why its not removed.
     * @return the list of unremovable childIds for this remove operation.
     * i.e., 
     * getReferences(parentId) = childrenIds and removeReferences (parentId, childrenIds) = {}. 
     * However should not be confused with the case below
     * getReferences(parentId) = childrenIds and removeReferences (parentId, otherIds) = {childrenIds}. 
     */
    List<AssetId> removeReferences(final AssetId parentAssetId, final List<AssetId> referencesToRemove, MessageCollectors.RemoveReferenceMessageCollector messages) throws DataAccessException;
    
    /**
     * Get the list of sites in which the given asset type and subtype is enabled
     * @param assetType
     * @param subtype
     * @return the list of sites in which the asset type and subtype is enabled
     */
    List<SiteBean> getSitesInWhichEnabled (final String assetType, final String subtype) throws DataAccessException;
    
    /**
     * Get the list of subtypes that are enabled in the specified site for an assetType. 
     * Note that the methods does not add all the permissible subtypes to the collection. 
     * @param assetType
     * @param siteId
     * @return the list of subtypes that are enabled
     */
    List<String> getSubTypes(String assetType, long siteId) throws DataAccessException;
    
    /**
     * Get the list of sites in which the given asset is shared
     * @param assetId
     * @return the list of sites in which the given asset is shared
     */
    List<SiteBean> getSitesInWhichShared (final AssetId assetId) throws DataAccessException;
    
    /**
     * Share an asset in given sites
     * @param assetId
     * @param siteIds
     * @return true if asset is shared, otherwise false
     * @throws DataAccessException
     */
    boolean share (final AssetId assetId, final List<Long> siteIds) throws DataAccessException;

    /**
     * Get the list of FlexDefs, both the FlexParents and FlexChildren, of this AssetType.
     * The returned list would have every id of every family so the caller needs to use only those assets that its interested in.
     * 
     * @param assetType
     * @param siteId
     * @return List<AssetId> the list of FlexAssetDefs
     * @throws DataAccessException
     */
    List<AssetId> getFlexDefinitions(String assetType, long siteId) throws DataAccessException;

}
