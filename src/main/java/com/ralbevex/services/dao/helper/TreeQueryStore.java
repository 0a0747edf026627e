/*
 * Holds the full list of a tree node's children and hands it out in pages of maxset items. It also
 * stores the start offset, load URL and refresh key that callers set on it. The paging methods
 * take the start offset as an argument and never read the stored startQpnt.
 */
package com.ralbevex.services.dao.helper;

import com.ralbevex.services.beans.entity.TreeNodeBean;

import java.util.List;

public class TreeQueryStore {
	private String loadUrl;
	private String refreshKey;
	private List<TreeNodeBean> children;
	private int maxset = 10;
	private int startQpnt;

	public TreeQueryStore(List<TreeNodeBean> children, int maxset) {
		this.children = children;
		this.maxset = maxset;
	}

	public List<TreeNodeBean> getChildren() {
		return children;
	}

	/**
	 * Appends up to maxset children, starting at startQpnt, to nodeList. For example, with 25
	 * children and maxset 10, start 20 appends items 20 to 24.
	 */
	public void getNextChildren(List<TreeNodeBean> nodeList, int startQpnt) {

		int nx = startQpnt, i = 0;
		while (i < maxset && nx < children.size()) {
			nodeList.add(children.get(nx));
			nx++;
			i++;
		}
	}

	public boolean isNextFetch(int startQpnt) {
		// True when children remain past this page. With 25 children and maxset 10, start 10 gives
		// true and start 20 gives false.
		if ((startQpnt + maxset) < children.size()) {
			return true;
		}
		return false;
	}

	public boolean isPreviousFetch(int startQpnt) {
		// True when a full page fits before this start. With maxset 10, start 10 gives true and
		// start 5 gives false.
		if ((startQpnt - maxset) >= 0) {
			return true;
		}
		return false;
	}

	public void setStartQpnt(int startQpnt) {
		this.startQpnt = startQpnt;
	}

	public int getStartQpnt() {
		return startQpnt;
	}

	public int getTotalMax() {
		return maxset;
	}

	public void setLoadUrl(String loadUrl) {
		this.loadUrl = loadUrl;
	}

	public String getLoadUrl() {
		return loadUrl;
	}

	public void setRefreshKey(String refreshKey) {
		this.refreshKey = refreshKey;
	}

	public String getRefreshKey() {
		return refreshKey;
	}
}
