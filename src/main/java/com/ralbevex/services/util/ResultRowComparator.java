/*
 * Sorts search ResultRows by the data stored in one named index field, reversing the order when
 * descending. The field type decides how the values compare: as strings, as numbers or as GMT
 * date-times in the Lucene date-time format. Empty or unparsable values fall back to zero, and
 * parse failures are only logged at debug level on the services logger. The field name and
 * direction are fixed per instance, so one comparator serves one sort.
 */
package com.ralbevex.services.util;

import com.ralbevex.cs.core.search.data.FieldType;
import com.ralbevex.cs.core.search.data.IndexData;
import com.ralbevex.cs.core.search.data.ResultRow;
import com.ralbevex.services.constants.ServiceConstants;
import com.ralbevex.ui.util.GenericUtil;

import java.text.ParseException;
import java.util.Comparator;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ResultRowComparator implements Comparator<ResultRow> {
	private final String fieldName;
	private final boolean ascending;
	private static Log viewLog = LogFactory.getLog("oracle.wcsites.services");

	public ResultRowComparator(String fieldName, boolean ascending) {
		this.fieldName = fieldName;
		this.ascending = ascending;
	}

	@Override
	public int compare(ResultRow resultRow1, ResultRow resultRow2) {
		if (resultRow1 == null || resultRow2 == null) {
			throw new IllegalArgumentException(
					"ResultRowComparator - compare(), resultRow1, resultRow2 cannot be null.");
		}

		int result = 0;

		// A null or empty field name leaves every pair equal, so a stable sort keeps the original
		// order.
		if (fieldName == null || fieldName.equalsIgnoreCase(""))
			return 0;
		else {
			String value1 = null;
			String value2 = null;

			IndexData indexData1 = resultRow1.getIndexData(fieldName);
			IndexData indexData2 = resultRow2.getIndexData(fieldName);

			// Missing data is treated as an empty string, which the numeric and date branches turn
			// into 0 before comparing.
			value1 = indexData1.getData() == null ? "" : indexData1.getData();
			value2 = indexData2.getData() == null ? "" : indexData2.getData();

			// Only the first row's field descriptor decides the comparison type; the second row's
			// descriptor is never checked.
			if (indexData1.getFieldDescriptor() != null) {
				FieldType type = indexData1.getFieldDescriptor().getType();

				// With a descriptor but no type, or a type other than the four handled here,
				// result stays 0 and the rows count as equal.
				if (type != null) {
					// Text compares lexically by UTF-16 code unit and case-sensitively, so "10"
					// sorts before "9".
					if (type == FieldType.TEXT || type == FieldType.LARGE_TEXT)
						result = value1.compareTo(value2);

					// Numeric compares parsed doubles, so "9" sorts before "10"; an unparsable
					// value such as "abc" becomes 0.0 after the debug log.
					if (type == FieldType.NUMERIC) {
						double d1 = 0.0D;
						if (!value1.equalsIgnoreCase("")) {
							try {
								d1 = Double.parseDouble(value1);
							} catch (NumberFormatException nfe) {
								viewLog.debug(
										"Error ResultRowComparator - compare(): ",
										nfe);
							}
						}
						double d2 = 0.0D;
						if (!value2.equalsIgnoreCase("")) {
							try {
								d2 = Double.parseDouble(value2);
							} catch (NumberFormatException nfe) {
								viewLog.debug(
										"Error ResultRowComparator - compare(): ",
										nfe);
							}
						}

						// Yields exactly -1, 0 or 1; for example 2.5 against 10.0 gives -1.
						result = d1 < d2 ? -1 : d1 == d2 ? 0 : 1;
					}

					// Date-times compare as epoch milliseconds; an empty or unparsable value
					// becomes 0, the epoch, so it sorts first when ascending.
					if (type == FieldType.DATETIME) {
						long time1 = 0L;
						long time2 = 0L;

						if (!value1.equalsIgnoreCase("")) {
							try {
								Date date1 = GenericUtil
										.parseDate(value1, "GMT",
												ServiceConstants.LUCENE_DATETIME_FORMAT);
								time1 = date1.getTime();
							} catch (ParseException pe) {
								viewLog.debug(
										"Error ResultRowComparator - compare(): ",
										pe);
							}
						}

						if (!value2.equalsIgnoreCase("")) {
							try {
								Date date2 = GenericUtil
										.parseDate(value2, "GMT",
												ServiceConstants.LUCENE_DATETIME_FORMAT);
								time2 = date2.getTime();
							} catch (ParseException pe) {
								viewLog.debug(
										"Error ResultRowComparator - compare(): ",
										pe);
							}
						}

						result = time1 < time2 ? -1 : time1 == time2 ? 0 : 1;
					}

				}
			} else {
				// With no descriptor at all the raw strings compare lexically, the same as the
				// text case.
				result = value1.compareTo(value2);
			}

			// Descending flips the sign, so a 1 for row one after row two becomes -1 and row one
			// comes first.
			return !this.ascending ? -result : result;
		}
	}
}
