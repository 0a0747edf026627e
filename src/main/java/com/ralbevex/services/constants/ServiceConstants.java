/*
 * Shared string constants: date patterns, request and session keys, operation names and the system
 * tree tabs. Only the Lucene date pattern is computed, once, when the class loads.
 */
package com.ralbevex.services.constants;

import com.ralbevex.cs.core.db.Util;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public final class ServiceConstants {

    public static final String DB_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static final String CURRENT_ASSET_OBJECT = "curAssetObject";

    /**
     * Same pattern as DB_DATE_FORMAT; both give 19-character timestamps on a 24-hour clock.
     */
    public final static String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Chosen from Util.USEMILLISECONDS: 17 digits ending in milliseconds when it is true,
     * otherwise 14 digits ending in seconds. With no separators and the year first, the values
     * sort as text in time order.
     */
    public final static String LUCENE_DATETIME_FORMAT =  (Util.USEMILLISECONDS ? "yyyyMMddHHmmssSSS" : "yyyyMMddHHmmss");
	public final static String GMT_TIMEZONE_ID = "GMT";
    public final static String DISPLAY_DATE_FORMAT = "MMM d, yyyy HH:mm";

    public static final String SERVICES_UPDATE = "servicesUpdate";
    public static final String SERVICES_UPDATE_TYPE = "servicesUpdateType";

    public static final String ASSET_TYPE = "assetType";
    public static final String ASSET_ID = "assetID";
    public static final String SITES = "siteList";
    public static final String ERROR_NUMBER = "errNo";
    public static final String RESULT = "result";
    public static final String LOCALE = "Locale";
    public static final String CHECKED_OUT_USER_NAME = "checked_out_user_name";
    public static final String OLDUI_DATE_FORMAT= "yyyy-MM-dd";
    // Regexes for checking that dates are in the yyyy-MM-dd HH:mm:ss
    // and yyyy-MM-dd formats.
    public static final String YYYY_MM_DD_HH_MM_SS = "^([1-3][0-9]{3,3})-(0?[1-9]|1[0-2])-(0?[1-9]|[1-2][0-9]|3[0-1]) ([0-1][0-9]|2[0-3]|24(?=:00:00)):([0-5][0-9]):([0-5][0-9])$";
    /**
     * Anchored only at the start, so a find search also accepts text after the day.
     */
    public static final String YYYY_MM_DD= "^([1-3][0-9]{3,3})-(0?[1-9]|1[0-2])-(0?[1-9]|[1-2][0-9]|3[0-1])";

    public static final String PLACE_PAGE_OPERATION_TYPE = "place_page_operation_type";
    public static final String UNPLACE_PAGE_OPERATION_TYPE = "unplace_page_operation_type";

    public static final String UPDATE = "dashUpdate";
    public static final String UPDATE_TYPE = "dashUpdateType";

    public static final String PAGE = "Page";

    //Set of System Tabs such as Admin, Marketing, Site admin, etc
    public static final Collection<String> SYSTEM_TABS = Collections.unmodifiableCollection(
            Arrays.asList("CSSystem:TreeTabs:Marketing",
            "CSSystem:TreeTabs:Bookmarks",
            "CSSystem:TreeTabs:Admin",
            "CSSystem:TreeTabs:Query",
            "CSSystem:TreeTabs:Site Admin",
            "CSSystem:TreeTabs:Site Navigation",
            "CSSystem:TreeTabs:Workflow"));

     public static class UIConstants {

         public static final String IS_ASSET_TYPE_REVISION_TRACKED = "is_asset_type_revision_tracked";
     }
}
