/*
 * Checks that each value of an asset-type attribute is either already an AssetId or a string that
 * the asset utility can turn into one, and otherwise rejects it with a localized message that
 * names the attribute and the bad value.
 */
package com.ralbevex.services.dao.helper.validator;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.AttributeData;
import com.ralbevex.cs.ui.framework.LocalizedMessages;
import com.ralbevex.services.exception.ValidationException;
import com.ralbevex.services.util.AssetUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AssetIdValidator extends FieldValidator {

    protected AssetIdValidator(ICS ics) {
        super(ics);
    }

    @Override
    public void validate(AssetId assetId, AttributeData attributeData)
            throws ValidationException {

        // Null attribute data lists become an empty list, so an attribute with no values passes.
        List<Object> listData = _normalizeData(attributeData.getDataAsList());

        for (Object val : listData) {
            // Null values and values that are already AssetId objects need no parsing.
            if (val == null || val instanceof AssetId)
                continue;

            String sVal = val.toString();
            if (null != sVal && sVal.length() > 0) {

                try {
                    // The converted id is discarded; only whether the conversion throws matters.
                    AssetUtil.toAssetId(new String[] { sVal });
                } catch (Exception e) {
                    // Any exception from the conversion, of whatever kind, is reported the same
                    // way, with the label and raw value filled into the message.
                    Map<String, String> vars = new HashMap<String, String>();
                    vars.put("AttributeLabel",
                            getAttributeLabel(attributeData.getAttributeDef()));
                    vars.put("Value", sVal);
                    ValidationException v = new ValidationException(
                            LocalizedMessages.invalidAssetFormat
                                    .getLocalizedValue(ics, vars));
                    // The error is logged before it is thrown, unlike the other validators.
                    baseLog.error(v);
                    throw v;
                }

            }
        }

    }

}
