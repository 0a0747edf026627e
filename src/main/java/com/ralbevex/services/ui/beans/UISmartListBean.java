/*
 * Turns a SmartList into display strings: its name, its id as text, its asset type, a localized
 * share status and the post page description. Localizing the share status needs the ICS passed to
 * the constructor, which is why ics is assigned before the setters run. A null SmartList leaves
 * every field unset, including ics.
 */
package com.ralbevex.services.ui.beans;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.cs.ui.framework.LocalizedMessages;
import com.ralbevex.services.beans.search.SmartList;

/**
 * Datastore to encapsulate data related to smart lists<br>
 * Captures selected details from the details of
 * {@link com.ralbevex.services.beans.search.SmartList SmartList}
 */
public class UISmartListBean {

	private ICS ics;
	private String name;
	private String saveSearchId;
	private String assetType;
	private String shareStatus;
	private String postPage;
	private boolean editable;

	public UISmartListBean() {

	}

	public UISmartListBean(ICS ics, SmartList savedSearchBean) {
		if (savedSearchBean != null) {
			this.ics = ics;
			this.setName(savedSearchBean.getName());
			// A null search type is stored as an empty string rather than null.
			this.setAssetType(savedSearchBean.getSearchCriteria().getType() == null ? ""
					: savedSearchBean.getSearchCriteria().getType());
			// The numeric id is kept as decimal text, so 42 becomes "42".
			this.setSaveSearchId(Long.toString(savedSearchBean.getId()));
			this.setShareStatus(savedSearchBean.access());
			this.setPostPage(savedSearchBean.getPostPage().getDescription());
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSaveSearchId() {
		return saveSearchId;
	}

	public void setSaveSearchId(String saveSearchId) {
		this.saveSearchId = saveSearchId;
	}

	public String getAssetType() {
		return assetType;
	}

	public void setAssetType(String assetType) {
		this.assetType = assetType;
	}

	public String getShareStatus() {
		return shareStatus;
	}

	public void setShareStatus(SmartList.Access shareStatus) {
		// Only PUBLIC and PRIVATE map to localized labels, using the ics stored on this bean; any
		// other access value leaves the status null.
		switch (shareStatus) {
		case PUBLIC:
			this.shareStatus = LocalizedMessages.Public
					.getLocalizedValue(this.ics);
			break;
		case PRIVATE:
			this.shareStatus = LocalizedMessages.Private
					.getLocalizedValue(this.ics);
			break;
		default:
			this.shareStatus = null;
		}
	}

	public String getPostPage() {
		return postPage;
	}

	public void setPostPage(String postPage) {
		this.postPage = postPage;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

}
