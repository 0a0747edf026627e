/*
 * Reads one configured asset-type entry, made of its type, subtype, element and attribute keys,
 * from a commons-configuration node into a read-only bean. Missing keys become empty strings
 * rather than null. UISearchResultBean matches these entries against a result's type and subtype
 * to choose the element and attribute.
 */
package com.ralbevex.services.ui.beans;

import org.apache.commons.configuration2.HierarchicalConfiguration;
import org.apache.commons.lang3.StringUtils;

public class UISearchResultAssetType {

    private String type;
    private String subtype;
    private String element;
    private String attribute;

    public UISearchResultAssetType(HierarchicalConfiguration item) {
            // getString returns null for an absent key, and defaultString turns that into an empty
            // string. An entry without a subtype therefore equals only an empty subtype, never a
            // null one.
            setType(StringUtils.defaultString(item.getString("type")));
            setSubtype(StringUtils.defaultString(item.getString("subtype")));
            setElement(StringUtils.defaultString(item.getString("element")));
            setAttribute(StringUtils.defaultString(item.getString("attribute")));
    }

    /**
     * Methods for property <b>type</b>.
     */
    public String getType() {
            return type;
    }
    private void setType(String type) {
            this.type = type;
    }

    /**
     * Methods for property <b>subtype</b>.
     */
    public String getSubtype() {
            return subtype;
    }
    private void setSubtype(String subtype) {
            this.subtype = subtype;
    }

    /**
     * Methods for property <b>element</b>.
     */
    public String getElement() {
            return element;
    }
    private void setElement(String element) {
            this.element = element;
    }

    /**
     * Methods for property <b>attribute</b>.
     */
    public String getAttribute() {
            return attribute;
    }
    private void setAttribute(String attribute) {
            this.attribute = attribute;
    }
}
