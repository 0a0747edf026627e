/*
 * Describes an asset type: its type and subtype names, a description, and flags for whether it is
 * tracked and whether it is flex. The constructors chain from zero to two arguments, so any name
 * that is left out stays null.
 */
package com.ralbevex.services.beans.asset;

import com.ralbevex.services.beans.BaseBean;

import oracle.javatools.annotations.Exported;

@Exported
public class TypeBean extends BaseBean {

    private static final long serialVersionUID = 7870532151966952159L;
    private String type;
    private String subType;
    /**
     * Nullable Boolean that isTracked returns as is, so callers must allow for null when it was
     * never set.
     */
    private Boolean tracked;
    /**
     * Kept as a Boolean so an unset state exists; setFlex takes a primitive, so once set it can
     * never return to null.
     */
    private Boolean flex;
    private String assetTypeDescription;

    public TypeBean() {
        this(null);
    }

    public TypeBean(String type) {
        this(type, null);
    }

    public TypeBean(String type, String subtype) {
        setType(type);
        setSubType(subtype);
    }

    public String getSubType() {
        return subType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public Boolean isTracked() {
        return tracked;
    }

    public void setTracked(Boolean tracked) {
        this.tracked = tracked;
    }

    /**
     * Returns the non-unique name for a type like Article, Page etc.
     * 
     * @return the assetTypeDescription
     */
    public String getAssetTypeDescription() {
        return assetTypeDescription;
    }

    /**
     * Sets the non-unique name for a type like Article, Page etc.
     * 
     * @param assetTypeDescription the assetTypeDescription to set
     */
    public void setAssetTypeDescription(String assetTypeDescription) {
        this.assetTypeDescription = assetTypeDescription;
    }

    public boolean isFlex() {
        // an unset flag counts as not flex
        return flex != null && flex;
    }

    public void setFlex(boolean isFlex) {
        this.flex = isFlex;
    }

}
