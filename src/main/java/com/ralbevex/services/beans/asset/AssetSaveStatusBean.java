/*
 * Records the result of saving an asset: a success flag, the resulting AssetData and a list of
 * refresh keys.
 */
package com.ralbevex.services.beans.asset;

import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.services.beans.BaseBean;

import java.util.List;

import oracle.javatools.annotations.Exported;

/**
 * Results of an Asset create or update operation.
 */
@Exported
public class AssetSaveStatusBean extends BaseBean {

    private static final long serialVersionUID = 8792748188633327637L;
    /**
     * Starts false, so a result that is never marked reads as a failed save.
     */
    private boolean success = false;
    /**
     * Unlike the lists in the other beans, this one has no default and stays null until
     * setRefreshKeys is called.
     */
    private List<String> refreshKeys;
    private AssetData assetData;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean status) {
        success = status;
    }

    public List<String> getRefreshKeys() {
        return refreshKeys;
    }

    public void setRefreshKeys(List<String> refreshKeys) {
        this.refreshKeys = refreshKeys;
    }

    public AssetData getAssetData() {
        return assetData;
    }

    public void setAssetData(AssetData assetData) {
        this.assetData = assetData;
    }

}
