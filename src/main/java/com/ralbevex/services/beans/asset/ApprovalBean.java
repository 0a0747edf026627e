/*
 * Holds the approval result for one asset against a target: the asset, the target id, an approved
 * flag that starts false, the last publication time, free-text details and a list of assets
 * blocking approval.
 */
package com.ralbevex.services.beans.asset;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.services.beans.BaseBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import oracle.javatools.annotations.Exported;

@Exported
public class ApprovalBean extends BaseBean {
    private static final long serialVersionUID = -6734764134401199623L;

    /**
     * Created once and returned live by getBlockingAssets, so it is filled by adding to that list
     * rather than through a setter, and it is never null.
     */
    private final List<AssetId> blockingAssets = new ArrayList<AssetId>();
    private AssetId asset;
    private Long targetId;
    private boolean approved;
    private Date lastPublished;
    private String details;

    public ApprovalBean() {
        super();
    }

    public List<AssetId> getBlockingAssets() {
        return blockingAssets;
    }

    public AssetId getAsset() {
        return asset;
    }

    public void setAsset(AssetId asset) {
        this.asset = asset;
    }

    public Long getTargetId() {
        return targetId;
    }

    public void setTargetId(Long pubId) {
        this.targetId = pubId;
    }

    public boolean isApproved() {
        return approved;
    }

    public void setApproved(boolean approved) {
        this.approved = approved;
    }

    public Date getLastPublished() {
        return lastPublished;
    }

    public void setLastPublished(Date lastPublished) {
        this.lastPublished = lastPublished;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

}
