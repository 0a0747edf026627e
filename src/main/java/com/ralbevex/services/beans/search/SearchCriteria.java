/*
 * The criteria of an advanced search: site, asset fields, words and how they combine, the last
 * modification window and attribute values. Saved searches keep it as XStream XML, so the field
 * names are the stored form.
 */
package com.ralbevex.services.beans.search;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.services.beans.BaseBean;

import oracle.javatools.annotations.Exported;

/**
 * Every field but attributeValues is a plain get and set pair with no checks, so a criteria can
 * hold any mix of empty and filled fields, and whoever runs the search decides what a null field
 * means.
 */
@Exported
public class SearchCriteria extends BaseBean {

	private static final long serialVersionUID = 1L;

	/** How the words of the phrase combine. */
	public enum Operation {
		/**
		 * Stored by constant name in the saved XML, so renaming ALL or ANY would leave older saved
		 * searches unreadable.
		 */
		ALL, ANY
	}

	/** A window of last modification ending now. */
	public enum DateOption {
		/**
		 * Kept apart from modifiedDateFrom and modifiedDateTo; nothing in this class reconciles
		 * the option with explicit dates when both are set.
		 */
		PASTDAY, PASTWEEK, PASTMONTH, PASTYEAR
	}

	/** One attribute to match: its name, value and type. */
	public static class AttributeValue extends BaseBean {

		private static final long serialVersionUID = 1L;
		/**
		 * All three are free text: nothing here checks the name against a known attribute or the
		 * value against attributeType.
		 */
		private String attributeName;
		private String attributeValue;
		private String attributeType;

		public String getAttributeName() {
			return attributeName;
		}

		public void setAttributeName(String attributeName) {
			this.attributeName = attributeName;
		}

		public String getAttributeValue() {
			return attributeValue;
		}

		public void setAttributeValue(String attributeValue) {
			this.attributeValue = attributeValue;
		}

		public String getAttributeType() {
			return attributeType;
		}

		public void setAttributeType(String attributeType) {
			this.attributeType = attributeType;
		}
	}

	/**
	 * A primitive, so criteria that never had a site set report 0 rather than null.
	 */
	private long siteId;
	private String name;
	private String id;
	private String description;
	/**
	 * One string for all tags, not a list; how several tags are separated is left to the code that
	 * fills and reads it.
	 */
	private String tags;
	private String phrase;
	private String type;
	private String subType;
	private String locale;
	private String author;
	/**
	 * Null until set; the enum supplies no default, so readers must handle a null operation
	 * themselves.
	 */
	private Operation operation;
	private DateOption modifiedDateOption;
	private Date modifiedDateFrom;
	private Date modifiedDateTo;
	/**
	 * Only a getter exists; when criteria are read back from saved XML, XStream writes this field
	 * directly, as it does the others.
	 */
	private AssetId parentId;
	/**
	 * Created once with the bean and never replaced, so callers add matches to the list the getter
	 * returns.
	 */
	private final List<AttributeValue> attributeValues = new ArrayList<AttributeValue>();

	public long getSiteId() {
		return siteId;
	}

	public void setSiteId(long siteId) {
		this.siteId = siteId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getPhrase() {
		return phrase;
	}

	public void setPhrase(String phrase) {
		this.phrase = phrase;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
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

	public Operation getOperation() {
		return operation;
	}

	public void setOperation(Operation operation) {
		this.operation = operation;
	}

	public DateOption getModifiedDateOption() {
		return modifiedDateOption;
	}

	public void setModifiedDateOption(DateOption modifiedDateOption) {
		this.modifiedDateOption = modifiedDateOption;
	}

	public Date getModifiedDateFrom() {
		return modifiedDateFrom;
	}

	public void setModifiedDateFrom(Date modifiedDateFrom) {
		this.modifiedDateFrom = modifiedDateFrom;
	}

	public Date getModifiedDateTo() {
		return modifiedDateTo;
	}

	public void setModifiedDateTo(Date modifiedDateTo) {
		this.modifiedDateTo = modifiedDateTo;
	}

	public AssetId getParentId() {
		return parentId;
	}

	/**
	 * Returns the live list, not a copy; adding or removing entries changes this criteria and what
	 * is saved with it.
	 */
	public List<AttributeValue> getAttributeValues() {
		return attributeValues;
	}
}
