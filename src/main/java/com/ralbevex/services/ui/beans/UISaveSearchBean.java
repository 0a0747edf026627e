/*
 * Turns a saved SmartList into display-ready strings for the saved-search view. The constructor
 * copies the id, name, roles and post page description, then unpacks the list's SearchCriteria
 * into one field per criterion. Enum options become fixed English labels, and dates become
 * millisecond strings. Null criterion text becomes an empty string, and the name and author have
 * single quotes replaced with &#39;. Apart from setKeyword, setTags and the live lists returned by
 * getRoles and getAttributes, the bean keeps the values it read at construction.
 */
package com.ralbevex.services.ui.beans;

import com.ralbevex.services.beans.search.SearchCriteria;
import com.ralbevex.services.beans.search.SmartList;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class UISaveSearchBean {

    private long id; // Smartlist's RID

    private String name; // Smartlist's Name

    /**
     * Initialised empty so that setSmartList can append the SmartList's roles without a null
     * check.
     */
    private List<String> roles = new ArrayList<String>();

    private String searchType;

    private String searchText;

    private String assetName;

    private String assetId;

    private String description;

    private String assetType;

    private String assetSubType;

    private String locale;

    private String author;

    private String keyword;

    private String tags;

    private String modified;

    private String modifiedFrom;

    private String modifiedTo;

    private String startMenuId;

    private List<SearchCriteria.AttributeValue> attributes = new ArrayList<SearchCriteria.AttributeValue>();

    public UISaveSearchBean(SmartList list) {
        setSmartList(list);
    }

    private void setSmartList(SmartList list) {
        // Requires a non-null list with a post page and search criteria, because each of them is
        // dereferenced during construction.
        this.setId(list.getId());
        this.setName(list.getName());
        // Roles are appended to this bean's own list, so the bean does not share the SmartList's
        // roles collection.
        this.getRoles().addAll(list.getRoles());
        this.setSearchType(list.getPostPage().getDescription());
        this.setCriteria(list.getSearchCriteria());
    }

    private void setCriteria(SearchCriteria sc) {
        this.setAssetName(sc.getName());
        this.setAssetId(sc.getId());
        this.setDescription(sc.getDescription());
        this.setAssetType(sc.getType());
        this.setAssetSubType(sc.getSubType());
        this.setSearchText(sc.getPhrase());
        this.setLocale(sc.getLocale());
        this.setAuthor(sc.getAuthor());
        this.setKeyword(sc.getOperation());
        this.setTags(sc.getTags());
        this.setModified(sc.getModifiedDateOption());
        this.setModifiedFrom(sc.getModifiedDateFrom());
        this.setModifiedTo(sc.getModifiedDateTo());

        // Setting the Attribute values if any
        this.setAttributes(sc.getAttributeValues());
    }

    private void setAttributes(List<SearchCriteria.AttributeValue> attributeList) {
        // The returned list itself is kept and replaces the empty list from the field initialiser,
        // so a null return leaves attributes null.
        this.attributes = attributeList;
    }

    public long getId() {
        return id;
    }

    private void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    private void setName(String name) {
        this.name = StringUtils.defaultString(name).replace("'", "&#39;");
    }

    public List<String> getRoles() {
        return roles;
    }

    public String getSearchType() {
        return searchType;
    }

    private void setSearchType(String searchType) {
        this.searchType = searchType;
    }

    public String getSearchText() {
        return searchText;
    }

    private void setSearchText(String searchText) {
        this.searchText = StringUtils.defaultString(searchText);
    }

    public String getAssetName() {
        return assetName;
    }

    private void setAssetName(String assetName) {
        this.assetName = StringUtils.defaultString(assetName);
    }

    public String getAssetId() {
        return assetId;
    }

    private void setAssetId(String assetId) {
        this.assetId = StringUtils.defaultString(assetId);
    }

    public String getDescription() {
        return description;
    }

    private void setDescription(String description) {
        this.description = StringUtils.defaultString(description);
    }

    public String getAssetType() {
        return assetType;
    }

    private void setAssetType(String assetType) {
        this.assetType = StringUtils.defaultString(assetType);
    }

    public String getAssetSubType() {
        return assetSubType;
    }

    private void setAssetSubType(String assetSubType) {
        this.assetSubType = StringUtils.defaultString(assetSubType);
    }

    public String getLocale() {
        return locale;
    }

    private void setLocale(String locale) {
        this.locale = StringUtils.defaultString(locale);
    }

    public String getAuthor() {
        return author;
    }

    private void setAuthor(String author) {
        // A null author gives an empty string; otherwise quotes are escaped the same way as in the
        // name.
        if (author != null) {
            this.author = StringUtils.defaultString(author).replace("'", "&#39;");
        } else {
            this.author = "";
        }
    }

    public String getKeyword() {
        return keyword;
    }

    /**
     * Maps ALL and ANY to fixed English labels, and any other operation, or null, gives an empty
     * keyword. For example, ANY becomes Any of these words.
     */
    public void setKeyword(SearchCriteria.Operation operation) {
        String keyword = "";

        if (operation == SearchCriteria.Operation.ALL) {
            keyword = "All of these words";
        } else if (operation == SearchCriteria.Operation.ANY) {
            keyword = "Any of these words";
        }
        this.keyword = keyword;
    }

    public String getModified() {
        return modified;
    }

    /**
     * The relative options PASTDAY through PASTYEAR become fixed English labels such as Past Week.
     * Any other option, including null, leaves modified as an empty string.
     */
    private void setModified(SearchCriteria.DateOption dateOption) {
        String modified = "";

        if (dateOption == SearchCriteria.DateOption.PASTDAY) {
            modified = "Past 24 Hours";
        } else if (dateOption == SearchCriteria.DateOption.PASTWEEK) {
            modified = "Past Week";
        } else if (dateOption == SearchCriteria.DateOption.PASTMONTH) {
            modified = "Past Month";
        } else if (dateOption == SearchCriteria.DateOption.PASTYEAR) {
            modified = "Past Year";
        }
        this.modified = modified;
    }

    public String getModifiedFrom() {
        return modifiedFrom;
    }

    /**
     * The date is kept as epoch milliseconds in decimal text, so a date 1000 ms after the epoch
     * becomes 1000, and null becomes an empty string.
     */
    private void setModifiedFrom(Date date) {
        String modifiedFrom = "";

        if (date != null) {
            modifiedFrom = Long.toString(date.getTime());
        }
        this.modifiedFrom = modifiedFrom;
    }

    public String getModifiedTo() {
        return modifiedTo;
    }

    private void setModifiedTo(Date date) {
        String modifiedTo = "";

        if (date != null) {
            modifiedTo = Long.toString(date.getTime());
        }
        this.modifiedTo = modifiedTo;
    }

    public String getStartMenuId() {
        return startMenuId;
    }

    /**
     * Returns the live list, so callers can change the bean's attributes.
     */
    public List<SearchCriteria.AttributeValue> getAttributes() {
        return attributes;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        // The value is stored as given, so tags may be null, unlike the other criterion strings.
        this.tags = tags;
    }
}
