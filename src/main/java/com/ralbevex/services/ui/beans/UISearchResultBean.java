/*
 * Flattens one search index result row into a map of named values for the results view. The
 * constructor walks the configured columns and stores each present field's cleaned text. Datetime
 * fields are formatted for the user's locale, and the siteplan column is replaced by the site
 * plan's name. Label and value pairs are collected under displayData. Asset entries such as
 * fwlink, asset, flex, complex, id, subtype, element and attribute are derived afterwards. Callers
 * may add entries, and getFields returns a read-only view.
 */
package com.ralbevex.services.ui.beans;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.search.data.FieldType;
import com.ralbevex.cs.core.search.data.IndexData;
import com.ralbevex.cs.core.search.data.ResultRow;
import com.ralbevex.cs.ui.framework.LocalizedMessages;
import com.ralbevex.cs.ui.framework.UIException;
import com.ralbevex.mobility.util.MobilityUtils;
import com.ralbevex.services.util.AssetUtil;
import com.ralbevex.ui.util.GenericUtil;
import com.ralbevex.ui.util.SearchUtil;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.asset.SiteNavigationAsset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Result bean to encapsulate a search result item.
 */

public class UISearchResultBean {

	/**
	 * Element used when asset types are configured but none of them matches the result's type.
	 */
	private final static String DEFAULT_ELEMENT = "UI/Layout/CenterPane/Search/View/GlobalThumbnail";

	private ICS ics;

	private Map<String, Object> fields = new HashMap<String, Object>();

	public UISearchResultBean() {
	}

	public UISearchResultBean(ICS ics, ResultRow row, List<UISearchResultField> columnList,
			Map<String, String> dateFormatMap) {
		this(ics, row, columnList, null, dateFormatMap);
	}

	public UISearchResultBean(ICS ics, ResultRow row, List<UISearchResultField> columnList,
			List<UISearchResultAssetType> assetTypes, Map<String, String> dateFormatMap) {
		this.ics = ics;
		setResultRow(row, columnList, assetTypes, dateFormatMap);
	}

	private void setResultRow(ResultRow row, List<UISearchResultField> fields,
			List<UISearchResultAssetType> assetTypes, Map<String, String> dateFormatMap) {
		List<LabelValueBean> displayData = new ArrayList<LabelValueBean>();
		for (UISearchResultField field : fields) {
			String fieldName = field.getFieldname();
			IndexData data = row.getIndexData(fieldName);
			// Columns missing from the row are skipped entirely, adding neither a field nor a
			// display pair.
			if (data != null) {
				FieldType fieldType = null;
				if (data.getFieldDescriptor() != null) {
					fieldType = data.getFieldDescriptor().getType();
				}
				String value = StringUtils.defaultString(data.getData());
				value = GenericUtil.cleanString(value);

				if (fieldType != null && fieldType == FieldType.DATETIME) {
					// Date columns with no entry in dateFormatMap use the SHORT format, so the map
					// must not be null when any column is a datetime.
					String dateFormat = dateFormatMap.get(field.getFieldname()) == null ? "SHORT" : dateFormatMap
							.get(field.getFieldname());
					value = formatDateField(ics, value, dateFormat);
				}
				// The siteplan column ignores its own indexed value and looks up the site plan for
				// the row's AssetType and id instead. It stores the plan's name, or an empty
				// string when no plan is found.
				if (fieldName.equalsIgnoreCase("siteplan")) {
					IndexData aData = row.getIndexData("AssetType");
					if (aData != null) {
						String type = StringUtils.defaultString(aData.getData());
						IndexData bData = row.getIndexData("id");
						if (bData != null) {
							long id = NumberUtils.toLong(bData.getData());
							try {
								SiteNavigationAsset sPlanAsset = MobilityUtils.getSiteplanForAsset(ics, type, id);
								if (sPlanAsset != null) {
									this.fields.put(fieldName, sPlanAsset.Get("name"));
									LabelValueBean lvBean = new LabelValueBean(field.getDisplayname(), sPlanAsset
											.Get("name"));
									lvBean.setVisible(field.getDisplayintooltip());
									displayData.add(lvBean);
								} else
									this.fields.put(fieldName, "");
							} catch (AssetAccessException e) {
								throw new UIException(e);
							}
						}
					}
				} else {
					this.fields.put(fieldName, value);
					LabelValueBean lvBean = new LabelValueBean(field.getDisplayname(), value);
					lvBean.setVisible(field.getDisplayintooltip());
					displayData.add(lvBean);
				}

			}
		}
		// Asset entries are written after the column loop, so they replace any column values
		// stored under the same keys, such as id or subtype.
		setAsset(row, assetTypes);
		// displayData is put last, so it replaces any column that is also named displayData.
		this.fields.put("displayData", displayData);
	}

	/**
	 * Formats a date value for the ICS user's locale string through SearchUtil, with dateFormat
	 * naming the style, for example SHORT.
	 */
	public static String formatDateField(ICS ics, String value, String dateFormat) {
		String userLocale = LocalizedMessages.getLocaleString(ics);
		return SearchUtil.formatDate(ics, userLocale, value, dateFormat);
	}

	private void setAsset(ResultRow row, List<UISearchResultAssetType> assetTypes) {
		IndexData data = row.getIndexData("AssetType");
		if (data != null) {
			final String type = StringUtils.defaultString(data.getData());
			this.fields.put("fwlink", GenericUtil.isSupported(this.ics, type));
			data = row.getIndexData("id");
			if (data != null) {
				long id = NumberUtils.toLong(data.getData());
				AssetId asset = new AssetIdImpl(type, id);
				// Only valid asset ids get the asset, flex and complex entries, and any failure
				// while checking flex or complex is rethrown as a UIException.
				if (GenericUtil.isValidAssetId(asset)) {
					this.fields.put("asset", asset);
					try {
						this.fields.put("flex", AssetUtil.isFlexAsset(ics, asset.getType()));
						this.fields.put("complex", AssetUtil.isComplexAssetType(ics, asset.getType()));
					} catch (Exception ex) {
						throw new UIException(ex);
					}
				}
				String key = String.valueOf(asset);
				// The id entry holds the asset's string form, and falls back to the current time
				// in milliseconds if that form is empty.
				this.fields.put("id", StringUtils.defaultIfEmpty(key, String.valueOf(System.currentTimeMillis())));
			}
			data = row.getIndexData("subtype");
			String subtype = null;
			if (data != null) {
				subtype = StringUtils.defaultString(data.getData());
				this.fields.put("subtype", subtype);
			}
			if (CollectionUtils.isNotEmpty(assetTypes)) {
				final String subTypeName = subtype;
				// The first lookup requires both type and subtype to match, and only when it finds
				// nothing does a second lookup compare the type alone. For example, a Page row of
				// subtype Section can still use an entry configured for Page with another subtype.
				UISearchResultAssetType typeInfo = GenericUtil.firstMatch(assetTypes,
						new GenericUtil.Predicate<UISearchResultAssetType>() {

							@Override
							public boolean evaluate(UISearchResultAssetType assetType) {
								return StringUtils.equals(type, assetType.getType())
										&& StringUtils.equals(subTypeName, assetType.getSubtype());
							}
						});
				if (typeInfo == null)
					typeInfo = GenericUtil.firstMatch(assetTypes, new GenericUtil.Predicate<UISearchResultAssetType>() {

						@Override
						public boolean evaluate(UISearchResultAssetType assetType) {
							return StringUtils.equals(type, assetType.getType());
						}
					});
				if (typeInfo != null) {
					this.fields.put("element", StringUtils.defaultString(typeInfo.getElement()));
					this.fields.put("attribute", StringUtils.defaultString(typeInfo.getAttribute()));
				} else
					this.fields.put("element", DEFAULT_ELEMENT);
			}
		}
	}

	public void addCustomField(String key, Object value) {
		this.fields.put(key, value);
	}

	public void addCustomFields(Map<String, Object> fields) {
		this.fields.putAll(fields);
	}

	public Map<String, Object> getFields() {
		return Collections.unmodifiableMap(this.fields);
	}
}
