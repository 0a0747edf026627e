/*
 * Holds the versioning facts an authorization check uses for one asset: whether the asset is
 * tracked and which user, if any, has it checked out.
 */
package com.ralbevex.services.beans.asset.authorization;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.services.beans.BaseBean;
import com.ralbevex.services.beans.entity.UserBean;

import oracle.javatools.annotations.Exported;

@Exported
public class VersioningAuthorizationBean extends BaseBean {

    private static final long serialVersionUID = -9074906321416697684L;

    private UserBean checkedOutBy;
    /**
     * Primitive, so it reads false until setTracked is called.
     */
    private boolean tracked;
    private AssetId asset;

    public void setAsset(AssetId asset) {
        this.asset = asset;
    }

    public AssetId getAsset() {
        return asset;
    }

    public UserBean getCheckedOutBy() {
        return checkedOutBy;
    }

    public void setCheckedOutBy(UserBean checkedOutBy) {
        this.checkedOutBy = checkedOutBy;
    }

    public boolean isTracked() {
        return tracked;
    }

    public void setTracked(boolean tracked) {
        this.tracked = tracked;
    }

    /**
     * Derived rather than stored: a non-null checkedOutBy means checked out, so
     * setCheckedOutBy(null) also clears this state.
     */
    public boolean isCheckedOut() {
        return getCheckedOutBy() != null;
    }

}
