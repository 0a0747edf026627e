/*
 * Builds a display row for an asset's publishing approval state. The constructors store the name
 * and type, then derive the id string and link flag from the asset. When given an approval result,
 * they also fill in status, detail, action label and last-published text from localized messages.
 * Text setters replace each apostrophe with the HTML character reference &#39;. The ICS handle is
 * assigned first because the asset setup and every message lookup read it.
 */
package com.ralbevex.services.ui.beans;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.ui.framework.LocalizedMessages;
import com.ralbevex.services.beans.asset.ApprovalBean;
import com.ralbevex.ui.util.GenericUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class UIApprovalBean {
	private ICS          ics;
	private String       id, name, type;
	private boolean      fwlink, detailLink, approved, held, success;
	private AssetId      asset;
	private String       status, lastPublishedDate, lastPublishedTooltip, detail, actiontext;

	public UIApprovalBean(ICS ics, String name, String type, AssetId asset) {
		// ics must be set before setAsset runs, because setAsset passes it to
		// GenericUtil.isSupported.
		this.ics = ics;
		setName(name);
		setType(type);
		setAsset(asset);
	}

	public UIApprovalBean(ICS ics, String name, String type,
			ApprovalBean approvalBean) {
		// Delegating takes the id and link flag from the approval's own asset; setApproval then
		// fills in the status-related fields.
		this(ics, name, type, approvalBean.getAsset());
		setApproval(approvalBean);
	}

	/**
	 * There are three outcomes. Not approved gives NeedsApproval with an Approve action. Approved
	 * with no blocking assets gives Approved. Approved with blocking assets gives Held, and the
	 * approval's own detail is replaced by a count message; for example, two blocking assets put
	 * "2" into numberOfBlockingAssets and enable the detail link. Both approved cases offer
	 * Unapprove.
	 */
	private void setApproval(ApprovalBean approval) {
		setApproved(approval.isApproved());
		setDetail(approval.getDetails());

		if (this.isApproved()) {
			List<AssetId> blocking = approval.getBlockingAssets();
			// CollectionUtils.isEmpty treats a null list as empty, so a missing blocking list
			// means the asset is not held.
			setHeld(!CollectionUtils.isEmpty(blocking));

			if (this.isHeld()) {
				setStatus(LocalizedMessages.Held.getLocalizedValue(ics));

				Map<String, String> icsVars = new HashMap<String, String>();
				icsVars.put("numberOfBlockingAssets",
						String.valueOf(blocking.size()));
				setDetail(LocalizedMessages.NBlockingAssets
						.getLocalizedValue(ics, icsVars));
				setDetailLink(true);
			} else {
				setStatus(LocalizedMessages.Approved.getLocalizedValue(ics));
			}

			setActiontext(LocalizedMessages.Unapprove.getLocalizedValue(ics));
		} else {
			setStatus(LocalizedMessages.NeedsApproval.getLocalizedValue(ics));
			setActiontext(LocalizedMessages.Approve.getLocalizedValue(ics));
		}

		// Runs after every branch, so the last-published text is always set once an approval is
		// applied.
		setLastPublishedDate(approval.getLastPublished());
	}

	public String getId() {
		return id;
	}
	private void setId(AssetId id) {
		// String.valueOf turns a null asset into the text "null" instead of throwing.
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
		// A null name becomes an empty string before apostrophes are replaced and the result is
		// cleaned.
		this.name = GenericUtil.cleanString(StringUtils.defaultString(name)
				.replace("'", "&#39;"));
	}
	public String getName() {
		return name;
	}

	public boolean getDetailLink() {
		return detailLink;
	}
	private void setDetailLink(boolean detailLink) {
		this.detailLink = detailLink;
	}

	public boolean isFwlink() {
		return fwlink;
	}
	private void setFwlink(boolean link) {
		this.fwlink = link;
	}

	private void setType(String type) {
		// The regex "\\\\/" matches a backslash followed by a slash, so "a\/b" becomes "a&#47;b"
		// and the backslash is dropped. A null type is stored as "".
		if (type != null)
			this.type = type.replaceAll("'", "&#39;").replaceAll("\\\\/", "&#47;");
		else
			this.type = "";
	}
	public String getType() {
		return type;
	}

	private void setActiontext(String actiontext) {
		if (actiontext != null)
			this.actiontext = actiontext.replace("'", "&#39;");
		else
			this.actiontext = "";
	}
	public String getActiontext() {
		return actiontext;
	}

	private void setApproved(boolean approved) {
		this.approved = approved;
	}
	public boolean isApproved() {
		return approved;
	}

	public boolean isHeld() {
		return held;
	}
	private void setHeld(boolean held) {
		this.held = held;
	}

	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		if (status != null)
			this.status = status.replace("'", "&#39;");
		else
			this.status = "";
	}

	public String getLastPublishedDate() {
		return lastPublishedDate;
	}

	public String getLastPublishedTooltip() {
		return lastPublishedTooltip;
	}

	public void setLastPublishedDate(Date lastPublishedDate) {
		// The zone id comes from the session variable time.zone; TimeZone.getTimeZone returns GMT
		// for an id it does not recognize.
		TimeZone userTimeZone = TimeZone.getTimeZone(ics.GetSSVar("time.zone"));

		// With no publish date, the short date and the tooltip hold the same NotYetPublished text.
		// Otherwise the short form uses the pattern "MMM d, yyyy" in the user's zone and locale,
		// and the tooltip comes from getLocalizedDate.
		if (lastPublishedDate == null)
			this.lastPublishedTooltip = this.lastPublishedDate = LocalizedMessages.NotYetPublished
					.getLocalizedValue(ics);
		else {
			this.lastPublishedDate = LocalizedMessages.getLocalizedDatetime(
					userTimeZone, LocalizedMessages.getLocaleString(ics),
					lastPublishedDate, "MMM d, yyyy");
			this.lastPublishedTooltip = LocalizedMessages.getLocalizedDate(ics, lastPublishedDate);
		}
	}

	/**
	 * Only records the flag; no other field changes.
	 */
	public void setSuccess(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setDetail(String detail) {
		if (detail != null)
			this.detail = detail.replace("'", "&#39;");
		else
			this.detail = "";
	}

	public String getDetail() {
		return detail;
	}

}
