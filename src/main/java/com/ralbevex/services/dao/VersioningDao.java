/*
 * Declares asset versioning: checkout, undo of a checkout, checkin, checked-out asset lookups,
 * tracking by asset type and the current revision. Per-asset problems go into a caller-supplied
 * VersioningMessageCollector.
 */
package com.ralbevex.services.dao;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.services.beans.asset.VersionBean;
import com.ralbevex.services.beans.response.MessageCollectors;
import com.ralbevex.services.exception.DataAccessException;

import java.util.List;

import oracle.javatools.annotations.Exported;

/**
 * The Data Access Object interface for asset's versioning services
 */
@Exported
public interface VersioningDao extends DataAccessObject {

    VersionBean checkout(AssetId id, String userName, MessageCollectors.VersioningMessageCollector messages)
            throws DataAccessException;

    VersionBean undoCheckout(AssetId id, String userName, MessageCollectors.VersioningMessageCollector messages)
            throws DataAccessException;

    /**
     * keepCheckedout is passed with the comment, and results are reported through the same
     * collector type.
     */
    VersionBean checkin(AssetId assetId, String userName, String comment,
			boolean keepCheckedout, MessageCollectors.VersioningMessageCollector messages)
			throws DataAccessException;

	List<AssetId> getCheckedoutAssets(String userName, long siteId)
			throws DataAccessException;

	/**
	 * Same query as getCheckedoutAssets, but returns VersionBean entries instead of bare ids.
	 */
	List<VersionBean> getCheckedoutAssetsWithDates(String userName, long siteId)
			throws DataAccessException;
	
	boolean isTracked(String assetType) throws DataAccessException;

	VersionBean getCurrentRevision(AssetId assetId)
			throws DataAccessException;
}
