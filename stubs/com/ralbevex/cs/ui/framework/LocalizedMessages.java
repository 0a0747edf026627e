/*
 * Stand-in for the host UI framework's localized texts (the host is not here). A text is the row
 * of the table LocaleStrings for its key and the user's locale (session variable locale, else
 * en_US), else of any locale, else the key itself; a text's {name} takes the value of that
 * variable. The key of a constant is its name.
 */
package com.ralbevex.cs.ui.framework;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang3.LocaleUtils;

import COM.FutureTense.CS.LocalICS;
import COM.FutureTense.Interfaces.ICS;

public enum LocalizedMessages implements Localizable {
	ABTestCannotComputePermissions, ABTestNoRoleForSetState, ABTestNoRoleForShowPromote,
	ABTestNoRoleForShowReport, Approve, ApproveFailed, Approved, AssetDeleted, CannotBeDeleted,
	CannotDeleteAsset, CannotRemoveReference, CheckIn, CheckedOut, Checkout, DeleteNow, Held, History,
	LessThanADay, LockMessageLocked, NBlockingAssets, NReferences, NeedsApproval, NoSchedule,
	NoSitesToShare, NotCheckedOut, NotYetPublished, PageAssetCannotBeShared, PastDue, Private, Public,
	ReadyToBeDeleted, RemoveReferences, RemovedReference, UnableToModifyRecommendation, Unapprove,
	ViewReferences, You, allSites, alreadyCheckedOut, alreadyvoided, assetNotInUsersSite,
	assetPermissionDenied, belongsToOtherSites, cantApproveCheckedOutAsset,
	cantApproveCheckedOutByYou, cantCheckinCheckedOutAsset, cantCheckoutCheckedOutAsset,
	cantDeleteAssetIsDefinedAsPublishPoint, cantDeleteCheckedOutAsset, cantEditCheckedOutAsset,
	cantEditVoidedAsset, cantShareCheckedOutAsset, cantUndoCheckoutCheckedOutAsset,
	checkedoutToUserName, displayNameIsRequiredField, genericException, invalidAssetFormat,
	invalidCharacterNotAllowed, noVersions, noexistingpublishevent, notCheckedOut, notTracked,
	publishEventScheduledForDestination, publisheventdisabled, singleuniqueattributeviolation,
	specifyFloat, specifyInteger, specifyMoney, specifyPrecision, stageReferenceByAsset,
	startDateCannotBeAfterEndDate, thedateisnotvalidFormatthedate, unableToGetSearchIndex,
	unableToLoadAsset, versionbyDelete, versionbyPlacePage, versionbyShare,
	youmustspecifyanameforthismartlist, youmustspecifyauniquenameforthismartlist;

	public String getLocalizedValue(ICS ics) {
		return getString(ics, name());
	}

	public String getLocalizedValue(ICS ics, Map<String, String> variables) {
		return getLocalizedString(ics, name(), variables);
	}

	/** The text with its variables; the two flags (how the host escapes it) are not played. */
	public String getLocalizedValue(ICS ics, Map<String, String> variables, boolean encode, boolean escape) {
		return getLocalizedValue(ics, variables);
	}

	public static String getLocaleString(ICS ics) {
		String locale = ics.GetSSVar("locale");
		return locale == null || locale.isEmpty() ? "en_US" : locale;
	}

	public static String getString(ICS ics, String key) {
		List<String> texts = LocalICS.column(LocalICS.sql(ics,
				"SELECT text FROM LocaleStrings WHERE strkey=? ORDER BY CASE WHEN locale=? THEN 0 ELSE 1 END", key,
				getLocaleString(ics)), "text");
		return texts.isEmpty() ? key : texts.get(0);
	}

	public static String getLocalizedString(ICS ics, String key, Map<String, String> variables) {
		String text = getString(ics, key);
		if (variables != null) {
			for (Map.Entry<String, String> v : variables.entrySet())
				text = text.replace("{" + v.getKey() + "}", String.valueOf(v.getValue()));
		}
		return text;
	}

	/** The localized name of an item of a category (key category/name), else the default. */
	public static String getLocalizedString(ICS ics, String name, String category, String defaultText) {
		String key = category + "/" + name;
		String text = getString(ics, key);
		return key.equals(text) ? defaultText : text;
	}

	/** The date in the user's locale and time zone (session variable time.zone). */
	public static String getLocalizedDate(ICS ics, Date date) {
		DateFormat f = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM,
				LocaleUtils.toLocale(getLocaleString(ics)));
		String zone = ics.GetSSVar("time.zone");
		if (zone != null)
			f.setTimeZone(TimeZone.getTimeZone(zone));
		return f.format(date);
	}

	public static String getLocalizedDatetime(TimeZone zone, String locale, Date date, String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern, LocaleUtils.toLocale(locale));
		f.setTimeZone(zone);
		return f.format(date);
	}
}
