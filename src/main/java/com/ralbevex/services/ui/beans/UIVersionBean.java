/*
 * Builds the display state of one asset's version tracking: whether it is tracked, its version
 * number and comment, its check-out status, who holds it, how long it has been checked out, and a
 * localized detail line. The asset-only constructor describes an untracked asset. The revision
 * constructor chains to it and then, for a non-null revision, overwrites status, action text and
 * detail from the revision. Every text setter turns null into an empty string and escapes
 * apostrophes as &#39;. The ICS is kept for localization and for looking up the logged-in user, so
 * it is set before any other field.
 */
package com.ralbevex.services.ui.beans;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.ui.framework.LocalizedMessages;
import com.ralbevex.services.beans.asset.VersionBean;
import com.ralbevex.services.beans.entity.UserBean;
import com.ralbevex.ui.util.GenericUtil;
import com.zalralix.basic.interfaces.AssetException;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class UIVersionBean {
    private ICS ics;
    private String id;
    private String name;
    private String type;
    private boolean fwlink;
    private AssetId asset;
    private String versionnum;
    private String comment;
    private String status;
    private String actiontext;
    private String daysCheckedOut;
    private boolean tracked;
    private boolean checkedOut;
    private boolean locked;
    private String lockedBy;
    private String lockMessage;
    private boolean success;
    private String detail;

    public UIVersionBean(ICS ics, String name, String type, AssetId asset) {
        this.ics = ics;
        setName(name);
        setType(type);
        setAsset(asset);
        this.setTracked(false);
        this.setDetail(LocalizedMessages.notTracked
                .getLocalizedValue(this.ics));
        this.setActiontext("");
    }

    public UIVersionBean(ICS ics, String name, String type,
            VersionBean revision) {
        // A null revision passes a null asset, so id and asset stay null, tracked stays false, and
        // the not-tracked detail from the chained constructor is kept.
        this(ics, name, type, revision == null ? null : revision.getAsset());
        this.setTracked(revision != null);
        this.setRevision(revision);
    }

    private void setRevision(VersionBean revision) {
        if (revision != null) {
            final String strVersionNum = String.valueOf(revision.getVersion());
            this.setVersionnum(strVersionNum);
            this.setComment(org.apache.commons.lang3.StringUtils.defaultString(
                    revision.getComment(), ""));
            // The checked-out flag must be set before the date, because setDateCheckedOut reads it
            // and otherwise leaves the day count empty.
            this.setCheckedOut(revision.isCheckedOut());
            if (this.isCheckedOut()) {
                final UserBean lockedByUser = revision.getCheckedOutBy();
                this.setLocked(lockedByUser);
                // When the logged-in user holds the check-out, the holder is shown as the
                // localized You; otherwise the holder's name is used, falling back to the user id
                // when the name is null.
                final String lockedBy = isLocked() ? LocalizedMessages.You
                        .getLocalizedValue(ics) : StringUtils.defaultString(
                        lockedByUser.getName(), lockedByUser.getId());
                this.setLockedBy(lockedBy);
                this.setStatus(LocalizedMessages.CheckedOut
                        .getLocalizedValue(ics));
                this.setActiontext(LocalizedMessages.CheckIn
                        .getLocalizedValue(ics));
                this.setDateCheckedOut(revision.getCheckedOutDate());
                this.setLockMessage(strVersionNum, lockedBy);
            } else {
                this.setStatus(LocalizedMessages.NotCheckedOut
                        .getLocalizedValue(ics));
                this.setActiontext(LocalizedMessages.Checkout
                        .getLocalizedValue(ics));
                // With no holder the lock message is not built, so lockMessage stays null and the
                // detail below becomes an empty string.
                this.setLockMessage(strVersionNum, null);
            }
            // Replaces the not-tracked detail set by the chained constructor.
            this.setDetail(getLockMessage());
        }
    }

    /**
     * Puts the version and holder into a map of substitution variables for the localized locked
     * message; a blank holder leaves lockMessage at its earlier value.
     */
    private void setLockMessage(String versionNum, String lockedBy) {
        final Map<String, String> icsVars = new HashMap<String, String>();
        icsVars.put("version", versionNum);
        if (StringUtils.isNotBlank(lockedBy)) {
            icsVars.put("lockedBy", lockedBy);
            lockMessage = LocalizedMessages.LockMessageLocked
                    .getLocalizedValue(this.ics, icsVars, false, false);
        }
    }

    public String getLockMessage() {
        return this.lockMessage;
    }

    public String getId() {
        return this.id;
    }

    private void setId(final AssetId id) {
        // Stores the AssetId's string form; setAsset only calls this with a non-null id.
        this.id = String.valueOf(id);
    }

    public String getName() {
        return this.name;
    }

    private void setName(final String name) {
        this.name = GenericUtil.cleanString(org.apache.commons.lang3.StringUtils.defaultString(name).replace("'",
                "&#39;"));
    }

    public boolean isFwlink() {
        return this.fwlink;
    }

    private void setFwlink(boolean link) {
        this.fwlink = link;
    }

    public String getType() {
        return this.type;
    }

    private void setType(final String type) {
        this.type = org.apache.commons.lang3.StringUtils.defaultString(type).replace("'", "&#39;");
    }

    public boolean isTracked() {
        return this.tracked;
    }

    private void setTracked(boolean tracked) {
        this.tracked = tracked;
    }

    public AssetId getAsset() {
        return this.asset;
    }

    private void setAsset(final AssetId asm) {
        // A null asset leaves asset, id and fwlink at their defaults. The fwlink flag records
        // whether the asset type is supported, which is checked through ics.
        if (asm != null) {
            this.asset = asm;
            this.setId(asm);
            this.setFwlink(GenericUtil.isSupported(this.ics, asm.getType()));
        }
    }

    public String getVersionnum() {
        return this.versionnum;
    }

    private void setVersionnum(String versionnum) {
        this.versionnum = versionnum;
    }

    public String getComment() {
        return this.comment;
    }

    private void setComment(final String comment) {
        this.comment = org.apache.commons.lang3.StringUtils.defaultString(comment).replace("'", "&#39;");
    }

    public String getStatus() {
        return this.status;
    }

    private void setStatus(final String status) {
        this.status = org.apache.commons.lang3.StringUtils.defaultString(status).replace("'", "&#39;");
    }

    public String getActiontext() {
        return this.actiontext;
    }

    private void setActiontext(final String actiontext) {
        this.actiontext = org.apache.commons.lang3.StringUtils.defaultString(
                actiontext).replace("'", "&#39;");
    }

    public boolean isCheckedOut() {
        return this.checkedOut;
    }

    private void setCheckedOut(boolean checkedOut) {
        this.checkedOut = checkedOut;
    }

    public boolean isLocked() {
        return this.locked;
    }

    private void setLocked(UserBean lockedByUser) {
        try {
            // The comparison is null-safe, and two nulls count as equal. A failure to read the
            // logged-in user is rethrown as an unchecked IllegalStateException.
            locked = ObjectUtils.equals(lockedByUser,
                    GenericUtil.getLoggedInUser(ics));
        } catch (AssetException e) {
            throw new IllegalStateException(
                    "Unable to read user from session", e);
        }
    }

    public String getLockedBy() {
        return this.lockedBy;
    }

    private void setLockedBy(String lockedBy) {
        this.lockedBy = org.apache.commons.lang3.StringUtils.defaultString(lockedBy).replace(
                "'", "&#39;");
    }

    public String getDaysCheckedOut() {
        return this.daysCheckedOut;
    }

    private void setDateCheckedOut(final Date dateCheckedOut) {
        // Reset to empty first so an asset that isn't checked out shows no day count.
        this.daysCheckedOut = "";
        if (this.checkedOut) {
            int dayDiff = GenericUtil
                    .dayDiffSince(GenericUtil.toUTCCalendar(dateCheckedOut));
            // A difference of -2 is shown as the localized less-than-a-day text; any other value,
            // for example 3, is shown as its number.
            switch (dayDiff) {
            case -2:
                this.daysCheckedOut = LocalizedMessages.LessThanADay
                        .getLocalizedValue(this.ics).replace("'", "&#39;");
                break;
            default:
                this.daysCheckedOut = String.valueOf(dayDiff);
                break;
            }
        }
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Public, unlike the other text setters, so callers may overwrite the detail after
     * construction; the same null-to-empty conversion and apostrophe escaping still apply.
     */
    public void setDetail(String detail) {
        this.detail = org.apache.commons.lang3.StringUtils.defaultString(detail).replace("'",
                "&#39;");
    }

    public String getDetail() {
        return detail;
    }
}
