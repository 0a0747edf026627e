/*
 * Validates date attribute values. Each value is first matched against a strict year-month-day
 * shape, optionally followed by a time, and is then parsed by trying several date formats in turn.
 * Date objects are turned into strings first, so they go through the same checks. The first
 * failing value raises a localized error that quotes the rejected string.
 */
package com.ralbevex.services.dao.helper.validator;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.AttributeData;
import com.ralbevex.cs.ui.framework.LocalizedMessages;
import com.ralbevex.services.exception.ValidationException;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public final class DateValidator extends FieldValidator {
    protected DateValidator(ICS ics) {
        super(ics);
    }

    /**
     * Short date in the JVM default locale, shared across all instances; it is the first fallback
     * after the fixed-pattern parse.
     */
    public static DateFormat sdfDate = SimpleDateFormat.getDateInstance(
            SimpleDateFormat.SHORT, Locale.getDefault());
    /**
     * Short date plus medium time in the default locale; it is the last fallback.
     */
    public static DateFormat sdfDateTime = SimpleDateFormat
            .getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.MEDIUM,
                    Locale.getDefault());

    /**
     * Date-only ISO-style pattern, tried after the locale short date.
     */
    public static DateFormat sdfDateOldUI = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public void validate(AssetId assetId, AttributeData attributeData)
            throws ValidationException {
        List<Object> listData = _normalizeData(attributeData.getDataAsList());

        for (Object val : listData) {
            if (val == null)
                continue;
            String sVal = "";
            // A Date is rendered as yyyy-MM-dd HH:mm:ss, which matches the second regex and the
            // first parse attempt, so real Date values normally pass.
            if (val instanceof Date) {
                sVal = format((Date) val);
            } else {
                sVal = val.toString();
            }

            // Empty strings are skipped rather than rejected, so an empty value is allowed here
            // and left to a required check.
            if (null != sVal && sVal.length() > 0 && !_isValidDate(sVal)) {
                Map<String, String> variableMap = new HashMap<String, String>();
                variableMap.put("datestr", sVal);
                throw new ValidationException(
                        LocalizedMessages.thedateisnotvalidFormatthedate
                                .getLocalizedValue(ics, variableMap));
            }
        }
    }

    /**
     * A new formatter is created on every call, so this path shares no formatter state.
     */
    private String format(Date date) {
        SimpleDateFormat sdf =
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String sDateValue = sdf.format(date);
        return sDateValue;
    }

    /**
     * Pattern.matches must match the whole string, so the regex guards reject anything else before
     * any parsing. Years must fall between 1000 and 3999. Example: "10/11/2010" fails both
     * patterns and returns false at once.
     */
    private boolean _isValidDate(String sDate) {
        /* 2010-11-10 */
        if (!Pattern.matches(
                "^([1-3][0-9]{3,3})-(0?[1-9]|1[0-2])-(0?[1-9]|[1-2][0-9]|3[0-1])",
                sDate)) {
            // 2010-08-02 02:45:00
            if (!Pattern
                    .matches(
                            "^([1-3][0-9]{3,3})-(0?[1-9]|1[0-2])-(0?[1-9]|[1-2][0-9]|3[0-1]) ([0-1][0-9]|2[0-4]):([0-5][0-9]):([0-5][0-9])$",
                            sDate))

                return false;
        }
        // The full yyyy-MM-dd HH:mm:ss parse succeeds for strings like "2010-08-02 02:45:00". A
        // date-only string throws ValidationException here, which is caught so the fallbacks below
        // are tried.
        try {

            parse(sDate);

            return true;
        } catch (Exception e) {
            // fall back to the other accepted formats
        }

        // For "2010-11-10", the locale short date usually fails and the yyyy-MM-dd format then
        // accepts it.
        try {
            parseStrict(sdfDate, sDate);
            return true;
        } catch (ParseException e) {
            try {
                parseStrict(sdfDateOldUI, sDate);
                return true;
            } catch (ParseException e1) {
                try {
                    parseStrict(sdfDateTime, sDate);
                    return true;
                } catch (ParseException ex) {
                    return false;
                }
            }

        }

    }

    private static Date parseStrict(DateFormat shared, String s) throws ParseException {
        DateFormat f;
        synchronized (shared) {
            f = (DateFormat) shared.clone();
        }
        f.setLenient(false);
        ParsePosition pos = new ParsePosition(0);
        Date d = f.parse(s, pos);
        if (d == null || pos.getIndex() != s.length()) {
            throw new ParseException(s, pos.getIndex());
        }
        return d;
    }

    /**
     * Returns null for a null or empty string. A Date value is used as it is. A string is parsed
     * strictly as yyyy-MM-dd HH:mm:ss. Any failure is logged and turned into a
     * ValidationException.
     */
    private GregorianCalendar parse(Object dateValue)
            throws ValidationException {
        GregorianCalendar calValue = new GregorianCalendar();
        try {
            if (dateValue == null) {
                return null;
            }

            Date date;

            if (dateValue instanceof String) {
                if (dateValue.equals("")) {
                    return null;
                }

                SimpleDateFormat sdf =
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                sdf.setLenient(false);
                date = sdf.parse((String) dateValue);

            } else {
                date = (Date) dateValue;
            }

            calValue.setTime(date);
            return calValue;
        } catch (Exception ex) {
            baseLog.error("ERROR parsing date field in DateDataRenderer.parse:  "
                    + dateValue
                    + " is incorrect format. Should be in "
                    + "yyyy-MM-dd HH:mm:ss");
            Map<String, String> variableMap = new HashMap<String, String>();
            variableMap.put("datestr", (String)dateValue);    
            
            throw new ValidationException(
                    LocalizedMessages.thedateisnotvalidFormatthedate
                            .getLocalizedValue(ics, variableMap));
        }
    }

}
