/*
 * Packs the inputs of an authorization check: the requesting user, the asset, the site and the
 * function name, plus a failFast flag. It is the argument that AuthorizationHandler.getPermission
 * takes.
 */
package com.ralbevex.services.beans.asset.authorization;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.services.beans.BaseBean;
import com.ralbevex.services.beans.entity.SiteBean;
import com.ralbevex.services.beans.entity.UserBean;

import oracle.javatools.annotations.Exported;

@Exported
public class AuthorizationRequestBean extends BaseBean {

    private static final long serialVersionUID = -373992701629756362L;

    private UserBean user;

    private AssetId asset;

    private SiteBean site;

    private String function;

    /**
     * A Boolean rather than a primitive, so getFailFast returns null when the flag was never set.
     */
    private Boolean failFast;

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public AssetId getAsset() {
        return asset;
    }

    public void setAsset(AssetId asset) {
        this.asset = asset;
    }

    public SiteBean getSite() {
        return site;
    }

    /**
     * setPubId is the only setter for the site field that getSite reads back.
     */
    public void setPubId(SiteBean site) {
        this.site = site;
    }

    public String getFunction() {
        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public Boolean getFailFast() {
        return failFast;
    }

    public void setFailFast(Boolean failFast) {
        this.failFast = failFast;
    }

}
