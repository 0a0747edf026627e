/*
 * Base type for per-attribute validators. Each subclass implements validate over an
 * AttributeData's list of values and throws ValidationException with a localized message on the
 * first bad value. Static factories choose a concrete validator from the attribute's type, or
 * return a required or unique validator, and every validator holds the ICS that is used to
 * localize its messages.
 */
package com.ralbevex.services.dao.helper.validator;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.AttributeData;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.services.exception.ValidationException;
import com.ralbevex.services.util.AssetUtil;

import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class FieldValidator {
    /**
     * Subclasses need this ICS to build localized error messages.
     */
    protected ICS ics;
    protected static Log baseLog = LogFactory
            .getLog("oracle.wcsites.services");

    protected FieldValidator(ICS ics) {
        this.ics = ics;
    }

    protected String getAttributeLabel(AttributeDef attributeDef) {
        return AssetUtil.getAttributeLabel(attributeDef);
    }

    public abstract void validate(AssetId assetId, AttributeData attributeData)
            throws ValidationException;

    /**
     * Maps attribute types to validators. LONG reuses IntValidator with long bounds, and FLOAT
     * uses DoubleValidator.
     */
    public static FieldValidator getValidator(ICS ics, AttributeDef def) {
        if (def.getType().equals(AttributeTypeEnum.ASSET)) {
            return new AssetIdValidator(ics);
        } else if (def.getType().equals(AttributeTypeEnum.INT)) {
            return new IntValidator(ics, Integer.MIN_VALUE, Integer.MAX_VALUE);
        } else if (def.getType().equals(AttributeTypeEnum.LONG)) {
            return new IntValidator(ics, Long.MIN_VALUE, Long.MAX_VALUE);
        } else if (def.getType().equals(AttributeTypeEnum.FLOAT)) {
            return new DoubleValidator(ics, -Float.MAX_VALUE, Float.MAX_VALUE);
        } else if (def.getType().equals(AttributeTypeEnum.DATE)) {
            return new DateValidator(ics);
        } else if (def.getType().equals(AttributeTypeEnum.MONEY)) {
            return new MoneyValidator(ics);
        }

        // Other attribute types get null, so callers must check for null before calling validate.
        return null;// no validator required

    }

    public static FieldValidator getRequiredValidator(ICS ics) {
        return new RequiredValidator(ics);
    }

    public static FieldValidator getUniqueValidator(ICS ics) {
        return new UniqueValidator(ics);
    }

    @SuppressWarnings("unchecked")
    protected static List<Object> _normalizeData(List dataList) {
        if (dataList == null)
            return Collections.EMPTY_LIST;
        return dataList;
    }
}
