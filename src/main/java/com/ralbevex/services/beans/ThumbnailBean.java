/*
 * Bean on BaseBean that holds an asset type and subtype plus the names of an element and an image
 * attribute, all null until set. The subtype accessors are the only ones not final, so a subclass
 * may override just those. Beyond storing the values, the class adds no checks or logic.
 */
package com.ralbevex.services.beans;

public class ThumbnailBean extends BaseBean {
    private static final long serialVersionUID = 1L;
    private String assetType;
    private String assetSubType;
    private String element;
    private String imageAttribute;

    public final String getAssetType() {
        return this.assetType;
    }

    public final void setAssetType(String assetType) {
        this.assetType = assetType;
    }

    public String getAssetSubType() {
        return this.assetSubType;
    }

    public void setAssetSubType(String assetSubType) {
        this.assetSubType = assetSubType;
    }

    public final String getElement() {
        return this.element;
    }

    public final void setElement(String element) {
        this.element = element;
    }

    public final String getImageAttribute() {
        return this.imageAttribute;
    }

    public final void setImageAttribute(String imageAttribute) {
        this.imageAttribute = imageAttribute;
    }
}
