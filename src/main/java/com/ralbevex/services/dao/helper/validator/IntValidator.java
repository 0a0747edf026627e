/*
 * Validates whole-number attribute values against an inclusive long range. It is used for both INT
 * and LONG attributes. Any value that is not a plain integer, or that falls outside the range,
 * gives the same localized "specify integer" message.
 */
package com.ralbevex.services.dao.helper.validator;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.AttributeData;
import com.ralbevex.cs.ui.framework.LocalizedMessages;
import com.ralbevex.services.exception.ValidationException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class IntValidator extends FieldValidator {
    /**
     * These bounds are inclusive; the factory passes the int or long extremes here.
     */
    private long _min;
    private long _max;

    public IntValidator(ICS ics, long min, long max) {
        super(ics);
        _min = min;
        _max = max;
    }

    @Override
    public void validate(AssetId assetId, AttributeData attributeData)
            throws ValidationException {
        List<Object> listData = _normalizeData(attributeData.getDataAsList());

        for (Object val : listData) {
            if (val == null)
                continue;
            String sVal = val.toString();
            if (null != sVal && sVal.length() > 0) {
                String attributeLabel = getAttributeLabel(attributeData
                        .getAttributeDef());
                try {
                    // parseLong rejects decimals such as "1.0" and values beyond the long range.
                    // For INT bounds, "3000000000" parses but exceeds Integer.MAX_VALUE and fails
                    // the range test, while for LONG bounds only the parse can fail.
                    long value = Long.parseLong(sVal);
                    if (value > _max || value < _min) {
                        Map<String, String> variableMap = new HashMap<String, String>();
                        variableMap.put("AttrName", attributeLabel);
                        throw new ValidationException(
                                LocalizedMessages.specifyInteger
                                        .getLocalizedValue(ics, variableMap));
                    }
                } catch (NumberFormatException ex) {
                    Map<String, String> variableMap = new HashMap<String, String>();
                    variableMap.put("AttrName", attributeLabel);
                    throw new ValidationException(
                            LocalizedMessages.specifyInteger
                                    .getLocalizedValue(ics, variableMap));
                }

            }
        }
    }
}
