/*
 * Validates floating-point attribute values. Each non-empty value must parse as a double, fall
 * inside the configured inclusive range, and have at most 38 significant digits. Parse failures
 * and range failures give the same localized message; excess precision gives a separate one that
 * also names the value.
 */
package com.ralbevex.services.dao.helper.validator;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.AttributeData;
import com.ralbevex.cs.ui.framework.LocalizedMessages;
import com.ralbevex.services.exception.ValidationException;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DoubleValidator extends FieldValidator {

    /**
     * The bounds are inclusive. The factory passes ±Float.MAX_VALUE for FLOAT attributes even
     * though values are parsed as doubles.
     */
    public DoubleValidator(ICS ics, double min, double max) {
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
                    // "Infinity" parses but exceeds _max. "NaN" passes the range test because
                    // every comparison with it is false, but the BigDecimal constructor then
                    // throws NumberFormatException and is reported as not a float.
                    double value = Double.parseDouble(sVal);
                    if (value > _max || value < _min) {
                        Map<String, String> variableMap = new HashMap<String, String>();
                        variableMap.put("AttrName", attributeLabel);
                        throw new ValidationException(
                                LocalizedMessages.specifyFloat
                                        .getLocalizedValue(ics, variableMap));
                    } else {
                        // values with more than 38 significant digits are rejected
                        BigDecimal bigD = new BigDecimal(sVal);
                        // Precision counts significant digits: "123.45" has precision 5 and
                        // "1.5E3" has precision 2, so scientific notation with a short mantissa
                        // passes.
                        if (bigD.precision() > 38) {
                            Map<String, String> variableMap = new HashMap<String, String>();
                            variableMap.put("AttrName", attributeLabel);
                            variableMap.put("Value", sVal);
                            throw new ValidationException(
                                    LocalizedMessages.specifyPrecision
                                            .getLocalizedValue(ics, variableMap));
                        }
                    }
                } catch (NumberFormatException ex) {
                    Map<String, String> variableMap = new HashMap<String, String>();
                    variableMap.put("AttrName", attributeLabel);
                    throw new ValidationException(
                            LocalizedMessages.specifyFloat
                                    .getLocalizedValue(ics, variableMap));
                }

            }
        }

    }

    private double _min;
    private double _max;
}
