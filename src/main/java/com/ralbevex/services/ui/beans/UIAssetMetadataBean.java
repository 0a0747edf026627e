/*
 * Collects the metadata the UI shows for one asset. The constructor validates the AssetId and
 * derives identifier, id, type and the supported flag from it; callers fill in the rest through
 * setters. Lock state and share permission live in two nested holders. LockStatus is built from a
 * UIVersionBean, passed in directly or wrapped from a VersionBean. Permissions is created lazily
 * the first time it is requested. The stored ICS handle serves these later conversions.
 */
package com.ralbevex.services.ui.beans;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.services.beans.asset.AssetBean;
import com.ralbevex.services.beans.asset.PermissionBean;
import com.ralbevex.services.beans.asset.VersionBean;
import com.ralbevex.ui.util.GenericUtil;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class UIAssetMetadataBean {

	/**
	 * Snapshot of an asset version's lock fields. Its constructor is private, so only the
	 * enclosing bean creates it.
	 */
	public static class LockStatus {

		private boolean		locked, checkedOut;
		private String		lockedBy;
		private long		versionnum;
		private String		lockMessage;

		/**
		 * Fields are copied only for a tracked version; a null or untracked bean leaves every
		 * field at its default (false, null, 0). A tracked bean whose own asset differs from the
		 * expected one is rejected, while a null asset on that bean is accepted.
		 */
		private LockStatus(AssetId asset, UIVersionBean uiBean) {
			if (uiBean != null && uiBean.isTracked()) {// Tracked versions only
				AssetId uiAsset = uiBean.getAsset();
				if (uiAsset != null && !ObjectUtils.equals(uiAsset, asset))
					throw new IllegalArgumentException(
							"Asset Id mismatch: " + String.valueOf(uiAsset));
				else {
					setLocked(uiBean.isLocked());
					setCheckedOut(uiBean.isCheckedOut());
					setLockedBy(uiBean.getLockedBy());
					// NumberUtils.toLong yields 0 for a null or non-numeric version number; for
					// example "3" gives 3 and "abc" gives 0.
					setVersionnum(NumberUtils.toLong(uiBean.getVersionnum()));
					setLockMessage(uiBean.getLockMessage());
				}
			}
		}

		/**
		 * @param lockMessage
		 */
		private void setLockMessage(String lockMessage) {
			this.lockMessage = lockMessage;
		}

		/**
		 * @return the lock message
		 */
		public String getLockMessage() {
			return lockMessage;
		}

		public boolean isLocked() {
			return locked;
		}

		private void setLocked(boolean locked) {
			this.locked = locked;
		}

		public boolean isCheckedOut() {
			return checkedOut;
		}

		private void setCheckedOut(boolean checkedOut) {
			this.checkedOut = checkedOut;
		}

		public String getLockedBy() {
			return lockedBy;
		}

		private void setLockedBy(String lockedBy) {
			this.lockedBy = lockedBy;
		}

		public long getVersionnum() {
			return versionnum;
		}

		private void setVersionnum(long versionnum) {
			this.versionnum = versionnum;
		}

	}

	/**
	 * Holds the user's share right. It is reached only through getPermissions, so canShare stays
	 * false until setShareable is called.
	 */
	public static class Permissions {

		private boolean canShare;

		private Permissions() {
		}

		public boolean getCanShare() {
			return canShare;
		}

		/**
		 * Reads isPermitted from the given bean, so the argument must not be null.
		 */
		private void setShareable(UIPermissionBean share) {
			this.canShare = share.isPermitted();
		}

	}

	/** The ICS object */
	private ICS							ics;

	/** The AssetId bean */
	private AssetId						asset;

	/** The identifier in string form */
	private String						identifier;

	/** Does the asset exist on the server? */
	private boolean						exists;

	/** Is the asset yet to be saved? */
	private boolean						isNew;

	/** Whether the asset is FlexAssets-enabled */
	private boolean						isFlex;

	/** Whether the asset is complex */
	private boolean						isComplex;

	/** The UI name of the asset type */
	private String						typeDescription;

	/** The template subtype */
	private String						subtype;

	/** Whether the type is supported */
	private boolean						supportedType;

	/** The asset name */
	private String						name;

	/** The truncated asset name */
	private String						tname;

	/** Is the version tracked? */
	private boolean						tracked;

	/** The lock status of the asset */
	private LockStatus					lockStatus;

	/** Class with information related to the access privileges of the user */
	private Permissions					permissions;

	/** Whether the asset is one of the user's bookmarks */
	private boolean						bookmarked;

	/** The id of the asset */
	private long						id;

	/** The type of the asset */
	private String						type;

	/** The start date of the asset */
	private String						startDate;

	private String						externalid;

	private String						icon;

	/**
	 * Stored as an opaque string; nothing in this class reads or parses it.
	 */
	private String						typeProperties;

	/**
	 * @return the type properties
	 */
	public String getTypeProperties() {
		return typeProperties;
	}

	/**
	 * @param typeProperties
	 */
	public void setTypeProperties(String typeProperties) {
		this.typeProperties = typeProperties;
	}

	/**
	 * Creates and initializes a UIAssetMetadataBean
	 * 
	 * @param ics
	 *            ICS object
	 * @param asset
	 *            AssetId bean
	 */
	public UIAssetMetadataBean(ICS ics, AssetId asset) {
		this.ics = ics;
		// An invalid id throws IllegalArgumentException, so a bean is never returned with its
		// asset fields unset.
		if (!GenericUtil.isValidAssetId(asset)) {
			throw new IllegalArgumentException(
					"Invalid Asset Id: " + String.valueOf(asset));
		} else {
			this.asset = asset;
			// The identifier starts as the AssetId's string form; setIdentifier can replace it
			// later without touching id or type.
			setIdentifier(String.valueOf(asset));
			setId(asset.getId());
			setType(asset.getType());
			// Computed once at construction. setType does not recompute it, so after a type change
			// this flag still describes the original type.
			setSupportedType(
					GenericUtil.isSupported(ics, asset.getType()));
		}
	}

	/**
	 * Returns the asset's ID
	 * 
	 * @return long
	 */
	public long getId() {
		return id;
	}

	/**
	 * Returns the asset's type
	 * 
	 * @return String
	 */
	public String getType() {
		return type;
	}

	/**
	 * Return the asset's identifier
	 * 
	 * @return String
	 */
	public String getIdentifier() {
		return identifier;
	}

	/**
	 * Sets the identifier
	 * 
	 * @param identifier
	 */
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	/**
	 * Sets the asset's status
	 * 
	 * @param status
	 */
	public void setStatus(AssetBean.Status status) {
		// Status VOID gives exists false. NEW gives exists true and isNew true. Any other status,
		// null included, gives exists true and isNew false.
		setExists(status != AssetBean.Status.VOID);
		setNew(status == AssetBean.Status.NEW);
	}

	/**
	 * Returns whether the asset exists on the server
	 * 
	 * @return boolean
	 */
	public boolean isExists() {
		return exists;
	}

	private void setExists(boolean exists) {
		this.exists = exists;
	}

	/**
	 * Sets the asset's ID
	 * 
	 * @param id
	 */
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * Sets the asset's type
	 * 
	 * @param type
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Returns whether the asset is yet to be saved
	 * 
	 * @return boolean
	 */
	public boolean isNew() {
		return isNew;
	}

	private void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	/**
	 * Returns whether the asset is flex enabled
	 * 
	 * @return boolean
	 */
	public boolean isFlex() {
		return isFlex;
	}

	/**
	 * Sets whether this asset is flex enabled
	 * 
	 * @param isFlex
	 */
	public void setFlex(boolean isFlex) {
		this.isFlex = isFlex;
	}

	/**
	 * Returns whether this asset is a complex assets
	 * 
	 * @return boolean
	 */
	public boolean isComplex() {
		return isComplex;
	}

	/**
	 * Sets whether this asset is a complex asset
	 * 
	 * @param isComplex
	 */
	public void setComplex(boolean isComplex) {
		this.isComplex = isComplex;
	}

	/**
	 * Returns the description of this asset type
	 * 
	 * @return String
	 */
	public String getTypeDescription() {
		// The fallback is the type of the AssetId given at construction, not the type field, so
		// setType does not change this default.
		return StringUtils.defaultString(typeDescription, asset.getType());
	}

	/**
	 * Sets the description for this asset type
	 * 
	 * @param type
	 */
	public void setTypeDescription(String type) {
		typeDescription = type;
	}

	/**
	 * Returns the asset's subtype
	 * 
	 * @return the subTypes
	 */
	public String getSubtype() {
		return subtype;
	}

	/**
	 * Sets the asset's subtype
	 * 
	 * @param subtype
	 *            the subTypes to set
	 */
	public void setSubtype(String subtype) {
		this.subtype = subtype;
	}

	/**
	 * Returns whether the type is supported
	 * 
	 * @return boolean
	 */
	public boolean isSupportedType() {
		return supportedType;
	}

	private void setSupportedType(boolean supportedType) {
		this.supportedType = supportedType;
	}

	/**
	 * Returns the asset name
	 * 
	 * @return String
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the asset name
	 * 
	 * @param name
	 */
	public void setName(String name) {
		// Only the name passes through cleanString; tname is stored as given and is not derived
		// from name here.
		this.name = GenericUtil.cleanString(name);
	}

	/**
	 * Returns the truncated name of this asset
	 * 
	 * @return String
	 */
	public String getTname() {
		return tname;
	}

	/**
	 * Sets the truncated name of this asset
	 * 
	 * @param tname
	 */
	public void setTname(String tname) {
		this.tname = tname;
	}

	/**
	 * Returns whether this version of the asset is tracked
	 * 
	 * @return boolean
	 */
	public boolean isTracked() {
		return tracked;
	}

	private void setTracked(boolean tracked) {
		this.tracked = tracked;
	}

	/**
	 * Returns the lock status of this asset
	 * 
	 * @return LockStatus
	 */
	public LockStatus getLockStatus() {
		return lockStatus;
	}

	/**
	 * Computes and sets the lock status
	 * 
	 * @param uiBean
	 */
	public void setLockStatus(UIVersionBean uiBean) {
		// A null bean leaves the earlier lock status and tracked flag unchanged. If the bean's
		// asset does not match this asset, LockStatus throws before tracked is updated.
		if (uiBean != null) {
			this.lockStatus = new LockStatus(this.asset, uiBean);
			setTracked(uiBean.isTracked());
		}
	}

	/**
	 * Computes and sets the lock status
	 * 
	 * @param rev
	 * @see com.ralbevex.services.beans.asset.VersionBean
	 */
	public void setLockStatus(VersionBean rev) {
		// A null VersionBean becomes a null UIVersionBean, which the overload ignores. Otherwise
		// the VersionBean is wrapped with the same ICS handle and null second and third arguments.
		setLockStatus((rev == null) ? null : new UIVersionBean(ics, null, null, rev));
	}

	/**
	 * Sets whether this asset can be shared, given the bean
	 * 
	 * @param share
	 */
	public void setShareable(PermissionBean<?> share) {
		// Wraps the raw permission with the same ICS handle and delegates to the UIPermissionBean
		// overload.
		setShareable(new UIPermissionBean(ics, share));
	}

	/**
	 * Sets whether this asset can be shared, building on the given
	 * UIPermissionBean
	 * 
	 * @param share
	 */
	public void setShareable(UIPermissionBean share) {
		getPermissions().setShareable(share);
	}

	/**
	 * Returns the object holding permissions-related information
	 * 
	 * @return Permissions
	 */
	public Permissions getPermissions() {
		// Lazy creation means getPermissions never returns null, so setShareable needs no prior
		// setup.
		if (permissions == null) {
			permissions = new Permissions();
		}
		return permissions;
	}

	/**
	 * @return whether the asset is bookmarked
	 */
	public boolean isBookmarked() {
		return bookmarked;
	}

	/**
	 * @param bookmarked
	 */
	public void setBookmarked(boolean bookmarked) {
		this.bookmarked = bookmarked;
	}

	/**
	 * @return the start date
	 */
	public String getStartDate() {
		return startDate;
	}

	/**
	 * Sets the effective start date of the asset
	 * 
	 * @param startDate
	 */
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	/**
	 * @param externalId
	 */
	public void setExternalid(String externalId) {
		this.externalid = externalId;
	}

	/**
	 * @return the external id
	 */
	public String getExternalid() {
		return externalid;
	}

	/**
	 * @return the icon
	 */
	public String getIcon() {
		return icon;
	}

	/**
	 * @param icon
	 *            the icon to set
	 */
	public void setIcon(String icon) {
		this.icon = icon;
	}

}
