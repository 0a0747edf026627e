/*
 * Finds what several asset subtypes have in common so that they can be edited together as one bulk
 * asset. Each map passed in holds a subtype name as the key and that subtype's list of definitions
 * as the value. The is*Common checks test one definition from a given subtype against every other
 * subtype's list. filterFlexAttributes uses the first entry as the pivot and keeps only those
 * pivot attributes that the flex check reports as shared by all the others.
 */
package com.ralbevex.services.dao.helper.asset;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.def.AssetAssociationDef;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Helper class for bulk editing of assets. Contains utility methods and constants.
 *
 */

public class BulkAssetDataHelper {
	/**
	 * Empty String
	 */
	public static final String EMPTYSTRING = "";
	/**
	 * Asset type of the BulkAsset. It is used when creating a virtual asset type containing
	 * common attributes across multiple asset types
	 */
	public static final String BULK_ASSET_TYPE = "BulkEdit";
	/**
	* logger for the class
	* 
	*/
	public static Log baseLog = LogFactory.getLog("oracle.wcsites.services");

	/**
	 * Checks if the list of AssetIds is across different AssetTypes
	 * 
	 * @param assetIds
	 * 		  Common attributes of these assets are used for creating the definition of HelperAsset
	 * @return Boolean true/false
	 */
    public static boolean isItAcrossDifferentAssetTypes(List<AssetId> assetIds) {
        // The flag becomes true as soon as any id has a type other than the first id's type, so
        // true means "mixed types". The list must not be empty, because get(0) throws on an empty
        // list.
        boolean chksameAssetType = false;
        String assetType = assetIds.get(0).getType();
        for (AssetId sa : assetIds) {
            if (sa.getType().equals(assetType)) {
                continue;
            } else {
                chksameAssetType = true;
                break;
            }
        }
        return chksameAssetType;
    }
    
	/**
	 * Checks if every other subtype in the map has a parent attribute with the same name
	 * and asset type as this attributedef.
	 * 
	 * @param pa
	 *     Parent Attribute Def
	 * @param crntsubkey
	 *     The current subtype of these assets
	 * @param parentDefMap
	 *     Map containing key as subtype and value as parent attribute list.
	 * @return Boolean true/false
	 */
    public static boolean isImmediateParentAttrCommon(AttributeDef pa, String crntsubkey, HashMap<String, Object> parentDefMap) {

        // Starting at true means a map holding only the current subtype, or an empty map, counts
        // as common.
        boolean found = true;
        AttributeDefProperties pivotprop = pa.getProperties();
        Iterator iterator = parentDefMap.entrySet().iterator();

        // The outer loop stops at the first other subtype whose list has no match, because found
        // stays false after that inner search.
        while (iterator.hasNext() && found) {
            final Map.Entry entry = (Map.Entry<String, List<AttributeDef>>) iterator.next();
            String subkey = (String) entry.getKey();
            List<AttributeDef> parentDefAttrLst = (List<AttributeDef>) entry.getValue();
            // The subtype the definition came from is skipped, so it is never compared against its
            // own list.
            if (!subkey.equals(crntsubkey)) {
                found = false;
                for (AttributeDef parnext : parentDefAttrLst) {
                    AttributeDefProperties prop = parnext.getProperties();
                    // A match needs the same attribute name and the same asset type in the
                    // properties. Example: with {A:[x,y], B:[x]} and current subtype A, x gives
                    // true and y gives false.
                    if ((pa.getName().equals(parnext.getName())) && (pivotprop.getAssetType().equals(prop.getAssetType()))) {
                        found = true;
                        break;
                    }
                }
            }
        }

        return found;
    }
    
	/**
	 * Checks if every other subtype in the map has an AssetAssociation with the same name
	 * as this one.
	 * 
	 * @param associationDef
	 *     AssetAssociation Definition
	 * @param crntsubkey
	 *     The current subtype of these assets
	 * @param assocDefMap
	 *     Map containing key as subtype and value as asset association list.
	 * @return Boolean true/false
	 */
    public static boolean isAssetAssociationCommon(AssetAssociationDef associationDef, String crntsubkey, HashMap<String, Object> assocDefMap) {
        // Same scheme as the parent-attribute check, but associations are matched by name only.
        boolean found = true;

        Iterator iterator = assocDefMap.entrySet().iterator();

        while (iterator.hasNext() && found) {
            final Map.Entry entry = (Map.Entry<String, List<AssetAssociationDef>>) iterator.next();

            String subkey = (String) entry.getKey();
            List<AssetAssociationDef> nxassocDefs = (List<AssetAssociationDef>) entry.getValue();

            if (!subkey.equals(crntsubkey)) {
                int c = 0;
                found = false;
                for (AssetAssociationDef assocDef : nxassocDefs) {
                    String name = associationDef.getName();
                    if (name.equals(assocDef.getName())) {
                        found = true;
                        break;
                    }
                }
            }

        }

        return found;
    }
    
	/**
	 * Checks if every other subtype in the map has a FlexAttribute with the same name,
	 * attribute id and mandatory flag as this one.
	 * 
	 * @param pa
	 *     FlexAttribute Def
	 * @param crntsubkey
	 *     The current subtype of these assets
	 * @param flexDefMap
	 *     Map containing key as subtype and value as flexattribute list.
	 * @return Boolean true/false
	 */
    public static boolean isFlexAttributesCommon(AttributeDef pa, String crntsubkey, HashMap<String, Object> flexDefMap) {
        // A flex attribute matches only when its name, its attribute id and its data-mandatory
        // flag all agree, so the same attribute marked mandatory in one subtype and optional in
        // another is treated as not common.
        boolean found = true;
        AttributeDefProperties pivotprop = pa.getProperties();

        Iterator iterator = flexDefMap.entrySet().iterator();

        while (iterator.hasNext() && found) {
            final Map.Entry entry = (Map.Entry<String, List<AttributeDef>>) iterator.next();
            String subkey = (String) entry.getKey();
            List<AttributeDef> nxFlexAttrLst = (List<AttributeDef>) entry.getValue();

            if (!subkey.equals(crntsubkey)) {
                found = false;
                for (AttributeDef attr : nxFlexAttrLst) {
                    AttributeDefProperties prop = attr.getProperties();
                    boolean chkMandatory = attr.isDataMandatory();
                    boolean pvtMandatory = pa.isDataMandatory();
                    if ((pa.getName().equals(attr.getName()))
                            && (pivotprop.getAttributeId() == prop.getAttributeId()) && (chkMandatory == pvtMandatory)) {
                        found = true;
                        break;
                    }
                }
            }

        }

        return found;
    }
    
	/**
	 * Returns the flexattributes of the first subtype in the map that are common
	 * across all the subtypes being processed.
	 * 
	 * @param flexAttrDefMap
	 *     Map containing key as subtype and value as flexattribute list.
	 * @return List of Common FlexAttributes
	 */
    public static List<AttributeDef> filterFlexAttributes(HashMap<String, Object> flexAttrDefMap) {
        // An empty map yields an empty list, and callers receive a new list that they may change.
        List<AttributeDef> newAttrDefLst = new ArrayList<AttributeDef>();
        int c = 0;

        Iterator iterator = flexAttrDefMap.entrySet().iterator();
        // The pivot is whichever entry HashMap iteration yields first, which is not insertion
        // order. The result holds the pivot's own AttributeDef objects.
        if (iterator.hasNext()) {
            final Map.Entry entry = (Map.Entry<String, List<AttributeDef>>) iterator.next();
            String subkey = (String) entry.getKey();
            List<AttributeDef> flexAttrLst = (List<AttributeDef>) entry.getValue();
            c = 1;
            for (AttributeDef pa : flexAttrLst) {
                AttributeDefProperties pivotprop = pa.getProperties();
                // Passing the pivot's key makes the check skip the pivot's own list and compare
                // only against the other subtypes.
                if (isFlexAttributesCommon(pa, subkey, flexAttrDefMap)) {
                    newAttrDefLst.add(pa);
                }
            }

        }
        return newAttrDefLst;
    }
}
