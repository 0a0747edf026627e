/*
 * Stand-in for the host content server's REST bean of an asset search result (the host is not
 * here): the number of hits and one AssetInfo per hit.
 */
package com.ralbevex.rest.beans;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "assets")
@XmlAccessorType(XmlAccessType.FIELD)
public class AssetsBean {
	private Integer count = 0;
	@XmlElement(name = "assetinfo")
	private List<AssetInfo> assetinfos = new ArrayList<AssetInfo>();

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public List<AssetInfo> getAssetinfos() {
		return assetinfos;
	}
}
