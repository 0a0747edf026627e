/*
 * Describes one reference to an asset during reference removal: its name, type, asset id and
 * whether it may be removed, plus localized action and result text for display. The permission
 * constructor fills actiontext, actiontype and detail from the permission. setSuccess is called
 * after the removal attempt and overwrites detail with the localized outcome. Setting the asset
 * also derives the string id and the fwlink flag, so the asset must not be null.
 */
package com.ralbevex.services.ui.beans;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.ui.framework.LocalizedMessages;
import com.ralbevex.services.beans.asset.PermissionBean;
import com.ralbevex.services.beans.asset.authorization.VersioningAuthorizationBean;
import com.ralbevex.ui.util.GenericUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * Tracks the status of a reference removal operation.
 */

public class UIReferenceBean {

    private ICS ics;

    private String id;

    private String name;

    private boolean fwlink;

    private String type;

    private AssetId asset;

    private String actiontext;

    private int actiontype;

    private boolean permitted;

    private boolean success;

    private String detail;

    public UIReferenceBean(ICS ics, String name, String type, AssetId asset) {
        this.ics = ics;
        setName(name);
        setType(type);
        setAsset(asset);
    }

    public UIReferenceBean(ICS ics, String name, String type, PermissionBean<VersioningAuthorizationBean> reference) {
        this(ics, name, type, reference.getAsset());
        setPermitted(reference);
    }

    public String getId() {
        return id;
    }

    private void setId(AssetId id) {
        // The id is the asset's string form, as String.valueOf returns it.
        this.id = String.valueOf(id);
    }

    /**
     * Methods for property <b>asset</b>.
     */
    private void setAsset(AssetId asset) {
        this.asset = asset;
        setId(asset);
        // fwlink stores whatever GenericUtil.isSupported reports for the asset's type under this
        // ICS.
        setFwlink(GenericUtil.isSupported(this.ics, asset.getType()));
    }

    public AssetId getAsset() {
        return asset;
    }

    /**
     * Methods for property <b>name</b>.
     */
    private void setName(String name) {
        this.name = StringUtils.defaultString(name).replace("'", "&#39;");
    }

    public String getName() {
        return name;
    }

    /**
     * Methods for property <b>fwlink</b>.
     */
    public boolean isFwlink() {
        return fwlink;
    }

    private void setFwlink(boolean link) {
        this.fwlink = link;
    }

    /**
     * Methods for property <b>type</b>.
     */
    private void setType(String type) {
        this.type = StringUtils.defaultString(type);
    }

    public String getType() {
        return type;
    }

    /**
     * Methods for property <b>actiontext</b>.
     */
    private void setActiontext(String actiontext) {
        // Null is stored as an empty string, so after this setter has run the getter never returns
        // null.
        if (actiontext != null) {
            this.actiontext = actiontext;
        } else
            this.actiontext = "";
    }

    public String getActiontext() {
        return actiontext;
    }

    /**
     * Methods for property <b>actiontype</b>.
     */
    private void setActiontype(int actiontype) {
        this.actiontype = actiontype;
    }

    public int getActiontype() {
        return actiontype;
    }

    /**
     * Methods for property <b>success</b>.
     */
    public void setSuccess(boolean success) {
        // Replaces any permission message held in detail with the localized removed or
        // cannot-remove text.
        this.success = success;
        if (success) {
            setDetail(LocalizedMessages.RemovedReference.getLocalizedValue(this.ics));
        } else {
            setDetail(LocalizedMessages.CannotRemoveReference.getLocalizedValue(this.ics));
        }
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Methods for property <b>permitted</b>.
     */
    public void setPermitted(PermissionBean<VersioningAuthorizationBean> reference) {
        this.permitted = reference.isPermitted();
        // Permitted references get an empty detail, the localized remove action text and
        // actiontype 0. Denied references get the first permission message as detail, no action
        // text and actiontype 1.
        if (this.permitted) {
            setDetail("");
            setActiontext(LocalizedMessages.RemoveReferences.getLocalizedValue(this.ics));
            setActiontype(0);
        } else {
            // A denied permission is expected to carry at least one message, because get(0) throws
            // on an empty list.
            setDetail(reference.getMessages().get(0));
            setActiontext("");
            setActiontype(1);
        }
    }

    public boolean isPermitted() {
        return permitted;
    }

    /**
     * Methods for property <b>detail</b>.
     */
    public void setDetail(String detail) {
        if (detail != null) {
            this.detail = detail;
        } else
            this.detail = "";
    }

    public String getDetail() {
        return detail;
    }
}
