/*
 * Describes one column of a search result display: a field name, a display name with apostrophes
 * escaped for markup, a tooltip flag, a formatter and a width. All three constructors lead into
 * the five-argument one. The setters are private, so a column can't be changed once it is built.
 * Equality and hashing look only at the field name.
 */
package com.ralbevex.services.ui.beans;

import org.apache.commons.configuration2.HierarchicalConfiguration;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

/**<pre>
 * This class represents a search result display column with attributes that
 * specify
 * <ul>
 * <li>its name</li>
 * <li>its display name</li>
 * <li>whether it is to be displayed in tooltip</li>
 * <li>its width</li>
 * <li>its formatter</li>
 * </ul>
 * It provides multiple contructors to create an instance of self
 */
public class UISearchResultField {

	/**
	 * name of the column field
	 */
	private String fieldname;

	/**
	 * display name of the column
	 */
	private String displayname;

	/**
	 * width of the column
	 */
	private String width;

	/**
	 * type of formatter to be applied, if any
	 */
	private String formatter;

	/**
	 * whether to show in tooltip only, or in linear column display
	 */
	private boolean displayintooltip;

	/**
	 * minimum constructor
	 * <br/>specifies only the name of the field
	 * <br/>display name is left empty
	 * <br/>assumes value of displayintooltip as true
	 * @param fieldName 
	 */
	public UISearchResultField(String fieldName) {
		// Formatter and width stay null here, while the display name setter turns the null display
		// name into an empty string.
		this(fieldName, null, true, null, null);
	}

	/**
	 * create a complete column field
	 * 
	 * @param fieldName
	 * @param displayName
	 * @param displayInToolTip
	 * @param formatter
	 * @param width
	 */
	public UISearchResultField(String fieldName, String displayName,
			boolean displayInToolTip, String formatter, String width) {
		// Going through the setters keeps the apostrophe escaping and the empty-string default for
		// the display name in one place.
		this.setFieldname(fieldName);
		this.setDisplayname(displayName);
		this.setDisplayintooltip(displayInToolTip);
		this.setFormatter(formatter);
		this.setWidth(width);
	}

	/**
	 * create a complete column field from xml configuration node (xml block)
	 * 
	 * @param cfg a field configuration block
	 */
	public UISearchResultField(HierarchicalConfiguration cfg) {
		// Missing keys become empty strings rather than null. The tooltip flag is true only for
		// values such as true, yes or on, so a missing or unrecognised value yields false, unlike
		// the one-argument constructor.
		this(StringUtils.defaultString(cfg.getString("fieldname")),
				StringUtils.defaultString(cfg.getString("displayname")),
				BooleanUtils.toBoolean(cfg.getString("displayintooltip")),
				StringUtils.defaultString(cfg.getString("formatter")),
				StringUtils.defaultString(cfg.getString("width")));
	}

	/**
	 * Hashes on the field name alone so it agrees with equals; a null field name hashes to 31 (31
	 * * 1 + 0).
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((fieldname == null) ? 0 : fieldname.hashCode());
		return result;
	}

	/**
	 * Two columns with the same field name are equal even if width, formatter or labels differ, so
	 * a hash set keeps only one of them.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		UISearchResultField other = (UISearchResultField) obj;
		if (fieldname == null) {
			if (other.fieldname != null)
				return false;
		} else if (!fieldname.equals(other.fieldname))
			return false;
		return true;
	}

	public String getFieldname() {
		return this.fieldname;
	}

	private void setFieldname(String fieldname) {
		this.fieldname = fieldname;
	}

	public String getDisplayname() {
		return this.displayname;
	}

	private void setDisplayname(String displayname) {
		// For example, Owner's Name is stored as Owner&#39;s Name.
		if (displayname != null)
			this.displayname = displayname.replace("'", "&#39;");
		else
			this.displayname = "";
	}

	public String getWidth() {
		return this.width;
	}

	private void setWidth(String width){
		this.width = width;
	}

	public String getFormatter() {
		return this.formatter;
	}

	private void setFormatter(String formatter) {
		this.formatter = formatter;
	}
	
	public boolean getDisplayintooltip() {
		return this.displayintooltip;
	}

	private void setDisplayintooltip(boolean displayintooltip) {
		this.displayintooltip = displayintooltip;
	}
}
