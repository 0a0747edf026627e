/*
 * Bean pairing a bookmarked asset's AssetId with its creation date, which is stored and returned
 * as a plain String with no parsing or format check.
 */
package com.ralbevex.services.beans.search;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.services.beans.BaseBean;

import oracle.javatools.annotations.Exported;

@Exported
public class BookmarkBean extends BaseBean {
  private static final long serialVersionUID = -8707952871476350016L;
  private AssetId assetId;
  private String createdDate;
  
  public AssetId getAssetId() {
    return assetId;
  }
  public void setAssetId(AssetId assetId) {
    this.assetId = assetId;
  }
  public String getCreatedDate() {
    return createdDate;
  }
  public void setCreatedDate(String createdDate) {
    this.createdDate = createdDate;
  }
  
}
