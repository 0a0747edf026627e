/*
 * Describes one version of an asset, with a comment and who checked it out and when. Equality and
 * hashing use only the asset id and the version number, so two beans for the same version match
 * whatever their comment or checkout fields hold.
 */
package com.ralbevex.services.beans.asset;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.services.beans.BaseBean;
import com.ralbevex.services.beans.entity.UserBean;

import java.util.Date;

import oracle.javatools.annotations.Exported;

/**
 * Version information of an asset, including its checkout state.
 */
@Exported
public class VersionBean extends BaseBean {

    private static final long serialVersionUID = 7153974720821887450L;

    private AssetId assetId;

    private int version;
    private String comment;
    /**
     * Protected, so subclasses can reach the checkout fields directly, while their accessors are
     * final.
     */
    protected Date checkedOutDate;
    protected UserBean checkedOutBy;

    public VersionBean() {
        super();
    }

    public AssetId getAsset() {
        return assetId;
    }

    public void setAsset(AssetId asset) {
        this.assetId = asset;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public boolean isCheckedOut() {
        // Checkout state depends only on checkedOutBy; a date set without a user still reads as
        // not checked out.
        return getCheckedOutBy() != null;
    }
    
    public final Date getCheckedOutDate() {
        return checkedOutDate;
    }

    public final void setCheckedOutDate(Date checkedOutDate) {
        this.checkedOutDate = checkedOutDate;
    }

    public final int getVersion() {
        return version;
    }

    public final void setVersion(int version) {
        this.version = version;
    }

    public final UserBean getCheckedOutBy() {
        return checkedOutBy;
    }

    public final void setCheckedOutBy(UserBean checkedOutBy) {
        this.checkedOutBy = checkedOutBy;
    }

    @Override
    public int hashCode() {
        // Example: a null asset with version 2 gives 31 * (31 * 17 + 0) + 2 = 16339.
        int result = 17;
        result = 31 * result + ((this.assetId == null) ? 0 : assetId.hashCode());
        result = 31 * result + version;
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // The instanceof test also rejects null and accepts subclasses, which then compare by the
        // same two fields.
        if (!(o instanceof VersionBean)) {
            return false;
        }
        if (this == o) {
            return true;
        }
        VersionBean other = (VersionBean) o;
        return (assetId == null ? other.assetId == null : assetId.equals(other.assetId)) && version == other.version;

    }

}
