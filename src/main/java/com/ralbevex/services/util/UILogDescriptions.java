/*
 * Describes the three services loggers, base, data access and timing, to the properties framework
 * as one list under the name commons-logging.properties. Each description gives the logger name,
 * help text listing the allowed levels, the default level INFO and the group "Loggers". The base
 * and data names match the loggers used by ResultRowComparator and TreeUtil.
 */
package com.ralbevex.services.util;

import com.ralbevex.cs.core.properties.Description;
import com.ralbevex.cs.core.properties.DescriptionList;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

public final class UILogDescriptions
    implements DescriptionList
{
	private static final String COMMONS_LOGGING_PROPERTIES = "commons-logging.properties";

	public UILogDescriptions()
    {
    }

    public static final String BASE_LOG = "oracle.wcsites.services";
    public static final String DATA_LOG = "oracle.wcsites.services.dao";
    public static final String TIME_LOG = "oracle.wcsites.services.time";

    /**
     * Iterates in declaration order: base, data, timing. The collection is unmodifiable, so remove
     * on this iterator throws UnsupportedOperationException.
     */
    public Iterator iterator()
    {
        return _descrs.iterator();
    }

    /**
     * Names the properties file these descriptions belong to.
     */
    public String name()
    {
        return COMMONS_LOGGING_PROPERTIES;
    }

    private static final String _GROUP = "Loggers";
    /**
     * Built once when the class loads and shared by every instance; the constants it uses are
     * compile-time strings, so their later declaration position is harmless.
     */
    private static final Collection<Description> _descrs = Collections
        .unmodifiableCollection(Arrays.asList(new Description[] {
                new Description(BASE_LOG,"This logger is used by services-impl components. The intended use of this logger is in debugging services components and their lifecycle."+
                        "\n\nPossible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\nThe default value is INFO.","INFO",_GROUP),
                                                 new Description(
                DATA_LOG,
                "This logger is used by services.dao components."+"\n\nPossible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\nThe default value is INFO.",
                "INFO",
                _GROUP),
                    new Description(TIME_LOG,
                "This logger is used by services-impl components for timed logging. "+"\n\nPossible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\nThe default value is INFO.","INFO",_GROUP)}));
}
