/*
 * Loads the full data of one asset by its id by running a single-asset query through the asset
 * API, and wraps failures as DataAccessException.
 */
package com.ralbevex.services.dao.helper.asset;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetDataManager;
import com.ralbevex.assetapi.data.AssetDataManagerImpl;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.query.Condition;
import com.ralbevex.assetapi.query.ConditionFactory;
import com.ralbevex.assetapi.query.OpTypeEnum;
import com.ralbevex.assetapi.query.Query;
import com.ralbevex.assetapi.query.SimpleQuery;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.services.exception.DataAccessException;

import java.util.NoSuchElementException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AssetDataHelper {
    public static Log baseLog = LogFactory.getLog("oracle.wcsites.services");

    /**
     * Fetches the data of the asset whose id is mentioned
     * in the param
     *
     * @param ics
     * 	   A ICS object 
     * @param assetId
     *     The Id of the asset whose data is needed
     * @return AssetData
     *     The fetched asset data, or null if the asset could not be loaded
     */
    
	public static AssetData getAssetData(final ICS ics, final AssetId assetId)
			throws DataAccessException {
		// A new manager is built on each call from the given ICS, so nothing is cached between
		// calls.
		AssetDataManager adm = new AssetDataManagerImpl(ics);
		Iterable<AssetData> data = null;
		try {
			Condition c = ConditionFactory.createCondition("id",
					OpTypeEnum.EQUALS, Long.valueOf(assetId.getId()));
			// The query is scoped to the asset's type and subtype, and the only condition is
			// equality on the numeric id.
			Query query = new SimpleQuery(assetId.getType(),
					AssetUtil.getSubtype(ics, assetId), c, null);
			// These three query properties are set on the query before it is read, so they apply
			// to this read.
			query.getProperties().setIsImmediateOnly(true);
			query.getProperties().setReadAll(true);
			query.getProperties().setIsBasicSearch(true);
			data = adm.read(query);
			// Only the first match is returned and any further rows are ignored; a null result or
			// one with no rows falls through to the debug log and a null return.
			if (data != null && data.iterator().hasNext()) {
				AssetData assetdata = data.iterator().next();
				return assetdata;
			}
		} catch (AssetAccessException e) {
			// Both API read failures and iteration failures reach the caller as the same
			// DataAccessException, with the cause wrapped inside it.
			throw new DataAccessException(e);
		} catch (NoSuchElementException ele) {
			throw new DataAccessException(ele);
		}
		// A missing asset is not an error: callers get null and must check for it.
		baseLog.debug("Could not load the asset for the assetId: " + assetId);
		return null;
	}
	

   
}
