/*
 * Plain JSON form of an asset id, {"type": .., "id": ..}, read by JsonUtil and turned into an
 * AssetId by AssetUtil.toAssetId.
 */
package com.ralbevex.services.beans;

public class AssetIdBean extends BaseBean {

    private static final long serialVersionUID = 1L;
    private String type;
    private long id;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
