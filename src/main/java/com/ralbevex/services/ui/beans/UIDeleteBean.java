/*
 * Builds a display row for deleting an asset. The constructors store name and type, then derive
 * the id and link flag from the asset. Given a delete permission, setDeleteAuthorization picks one
 * of three action types along with the matching detail and action texts. After a delete attempt,
 * setSuccess replaces the detail with a result message.
 */
package com.ralbevex.services.ui.beans;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.ui.framework.LocalizedMessages;
import com.ralbevex.services.beans.asset.PermissionBean;
import com.ralbevex.services.beans.asset.authorization.DeleteAuthorizationBean;
import com.ralbevex.ui.util.GenericUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class UIDeleteBean {
	private ICS          ics;
	private String       id, name, type, detail, actiontext, refreshKey;
	private boolean      fwlink, success;
	private int          references;		// number of references
	private int          actiontype;		// which kind of action to display
	private AssetId      asset;

	public UIDeleteBean(ICS ics, String name, String type, AssetId asset) {
		// ics must be set before setAsset runs, because setAsset passes it to
		// GenericUtil.isSupported.
		this.ics = ics; 
		setName(name);
		setType(type);
		setAsset(asset);
	}

	public UIDeleteBean(ICS ics, String name, String type, PermissionBean<DeleteAuthorizationBean> deleteBean) {
		this(ics, name, type, deleteBean.getAsset());
		setDeleteAuthorization(deleteBean);
	}
	
	/**
	 * Set delete authorization data and process
	 * 
	 * @param deleteBean the delete permission
	 */
	private void setDeleteAuthorization(
			PermissionBean<DeleteAuthorizationBean> deleteBean) {
		// actiontype records the outcome. It is 1 when deletion is permitted and other assets
		// reference this one, 2 when permitted and nothing references it, and 3 when not
		// permitted. For example, three references put "3" into numberOfReferencingAssets, offer
		// ViewReferences, and set references to 3.
		if (deleteBean.isPermitted()) {
			List<AssetId> references = null;
			// The assignment inside the condition runs only when the entity is non-null. A null
			// entity, or a null or empty reference list, falls through to the ready-to-delete
			// branch.
			if (deleteBean.getEntity() != null && CollectionUtils.isNotEmpty(references = deleteBean.getEntity().getReferences())) {
				// Asset is referenced
				Map<String, String> icsVars = new HashMap<String, String>();
				icsVars.put("numberOfReferencingAssets",
						String.valueOf(references.size()));

				setDetail(LocalizedMessages.NReferences.getLocalizedValue(ics, icsVars, true, false));
				setActiontext(LocalizedMessages.ViewReferences.getLocalizedValue(ics));
				setReferences(references.size());
				setActiontype(1);
			} else {
				// nothing references the asset
				setDetail(LocalizedMessages.ReadyToBeDeleted
						.getLocalizedValue(ics, null, true, false));
				setActiontext(LocalizedMessages.DeleteNow
						.getLocalizedValue(ics, null, true, false));
				setActiontype(2);
			}
		} else {
			// The denial reason is the first message of the permission bean. In this branch
			// actiontext stays null and references stays 0.
			setDetail(deleteBean.getMessages().get(0));
			setActiontype(3);
		}
	}

	public String getId() {
		return id;
	}
	private void setId(AssetId id) {
		this.id = String.valueOf(id);
	}

	private void setAsset(AssetId asset) {
		this.asset = asset;
		setId(asset);
		setFwlink(GenericUtil.isSupported(ics, asset.getType()));
	}

	public AssetId getAsset() {
		return this.asset;
	}

	private void setName(String name) {
		this.name = GenericUtil.cleanString(StringUtils.defaultString(name)
				.replace("'", "&#39;"));
	}
	public String getName() {
		return name;
	}

	private void setReferences(int references) {
		this.references = references;
	}
	public int getReferences() {
		return references;
	}

	public boolean isFwlink() {
		return fwlink;
	}
	private void setFwlink(boolean link) {
		this.fwlink = link;
	}

	private void setType(String type) {
		this.type = StringUtils.defaultString(type);
	}
	public String getType() {
		return type;
	}

	private void setActiontext(String actiontext) {
		// Unlike the other text setters in this class, action text is stored without apostrophe
		// replacement.
		if (actiontext != null)
			this.actiontext = actiontext;
		else
			this.actiontext = "";
	}
	public String getActiontext() {
		return actiontext;
	}

	private void setActiontype(int actiontype) {
		this.actiontype = actiontype;
	}
	public int getActiontype() {
		return actiontype;
	}

	public void setSuccess(boolean success) {
		this.success = success;

		// Success also clears fwlink, so the row no longer links to the deleted asset; failure
		// leaves fwlink as it was. Either way, the detail chosen earlier is overwritten.
		if (success) {
			setDetail(LocalizedMessages.AssetDeleted.getLocalizedValue(ics));
			setFwlink(false);
		} else
			setDetail(LocalizedMessages.CannotBeDeleted.getLocalizedValue(ics));
	}
	public boolean isSuccess() {
		return success;
	}

	public void setDetail(String detail) {
		if (detail != null)
			this.detail = StringUtils.defaultString(detail).replace("'", "&#39;");
		else
			this.detail = "";
	}
	public String getDetail() {
		return detail;
	}

	public String getRefreshKey() {
		return refreshKey;
	}

	public void setRefreshKey(String refreshKey) {
		this.refreshKey = refreshKey;
	}
}
