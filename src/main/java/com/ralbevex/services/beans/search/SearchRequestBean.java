/*
 * The search, browse or report request the search screens send as JSON: view settings, sort,
 * paging and the search fields taken from the HTTP request.
 */
package com.ralbevex.services.beans.search;

import com.ralbevex.services.beans.BaseBean;

/**
 * Every value is kept as the text that arrived, including numbers such as rows and dates such as
 * modifiedFrom, so nothing is parsed or checked here and a malformed value surfaces only where a
 * reader converts it.
 */
public class SearchRequestBean extends BaseBean {

	private static final long serialVersionUID = 1L;
	/**
	 * The default sort pair is stored independently of sort; this bean never picks one over the
	 * other.
	 */
	private String defaultSortColumn;
	private String defaultSortOrder;
	/**
	 * Text, not a number: a request for 25 rows holds "25", and an absent field leaves null.
	 */
	private String rows;
	private String configName;
	private String sort;
	private String chartName;
	private String chartParam;
	private String searchView;
	private String assetTypeParam;
	private String browseUrl;
	private String tree;
	private String searchText;
	private String assetType;
	private String assetSubType;
	/**
	 * Free text rather than the SmartList.SearchType enum, so any value is accepted here,
	 * including ones that match no enum constant.
	 */
	private String searchType;
	/**
	 * Text form of a saved search id; SmartList ids are long, so a reader has to parse it before
	 * looking a list up.
	 */
	private String saveSearchId;
	private String keyword;
	private String locale;
	private String author;
	private String assetName;
	/**
	 * Text even where it names a numeric asset id; no conversion happens in this bean.
	 */
	private String assetId;
	private String description;
	private String tags;
	private String startMenuId;
	/**
	 * Unlike SearchCriteria, which types its window as DateOption and its bounds as Date, these
	 * three arrive as text.
	 */
	private String modified;
	private String modifiedFrom;
	private String modifiedTo;
	/**
	 * A primitive, so a request that omits it reads as false rather than null.
	 */
	private boolean browse;
	/**
	 * Untyped: the elements are whatever the JSON binding produced, so readers have to check each
	 * element's class before use.
	 */
	private Object[] attributes;

	public String getDefaultSortColumn() {
		return defaultSortColumn;
	}

	public void setDefaultSortColumn(String defaultSortColumn) {
		this.defaultSortColumn = defaultSortColumn;
	}

	public String getDefaultSortOrder() {
		return defaultSortOrder;
	}

	public void setDefaultSortOrder(String defaultSortOrder) {
		this.defaultSortOrder = defaultSortOrder;
	}

	public String getRows() {
		return rows;
	}

	public void setRows(String rows) {
		this.rows = rows;
	}

	public String getConfigName() {
		return configName;
	}

	public void setConfigName(String configName) {
		this.configName = configName;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getChartName() {
		return chartName;
	}

	public void setChartName(String chartName) {
		this.chartName = chartName;
	}

	public String getChartParam() {
		return chartParam;
	}

	public void setChartParam(String chartParam) {
		this.chartParam = chartParam;
	}

	public String getSearchView() {
		return searchView;
	}

	public void setSearchView(String searchView) {
		this.searchView = searchView;
	}

	public String getAssetTypeParam() {
		return assetTypeParam;
	}

	public void setAssetTypeParam(String assetTypeParam) {
		this.assetTypeParam = assetTypeParam;
	}

	public String getBrowseUrl() {
		return browseUrl;
	}

	public void setBrowseUrl(String browseUrl) {
		this.browseUrl = browseUrl;
	}

	public String getTree() {
		return tree;
	}

	public void setTree(String tree) {
		this.tree = tree;
	}

	public String getSearchText() {
		return searchText;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}

	public String getAssetType() {
		return assetType;
	}

	public void setAssetType(String assetType) {
		this.assetType = assetType;
	}

	public String getAssetSubType() {
		return assetSubType;
	}

	public void setAssetSubType(String assetSubType) {
		this.assetSubType = assetSubType;
	}

	public String getSearchType() {
		return searchType;
	}

	public void setSearchType(String searchType) {
		this.searchType = searchType;
	}

	public String getSaveSearchId() {
		return saveSearchId;
	}

	public void setSaveSearchId(String saveSearchId) {
		this.saveSearchId = saveSearchId;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getAssetName() {
		return assetName;
	}

	public void setAssetName(String assetName) {
		this.assetName = assetName;
	}

	public String getAssetId() {
		return assetId;
	}

	public void setAssetId(String assetId) {
		this.assetId = assetId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getStartMenuId() {
		return startMenuId;
	}

	public void setStartMenuId(String startMenuId) {
		this.startMenuId = startMenuId;
	}

	public String getModified() {
		return modified;
	}

	public void setModified(String modified) {
		this.modified = modified;
	}

	public String getModifiedFrom() {
		return modifiedFrom;
	}

	public void setModifiedFrom(String modifiedFrom) {
		this.modifiedFrom = modifiedFrom;
	}

	public String getModifiedTo() {
		return modifiedTo;
	}

	public void setModifiedTo(String modifiedTo) {
		this.modifiedTo = modifiedTo;
	}

	public boolean isBrowse() {
		return browse;
	}

	public void setBrowse(boolean browse) {
		this.browse = browse;
	}

	/**
	 * Returns the stored array itself; changing an element changes this request.
	 */
	public Object[] getAttributes() {
		return attributes;
	}

	/**
	 * Keeps the caller's array rather than a copy, so later writes to that array show through this
	 * bean.
	 */
	public void setAttributes(Object[] attributes) {
		this.attributes = attributes;
	}
}
