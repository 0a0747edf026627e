/*
 * Validates money attribute values by feeding each non-blank value to a fresh currency object set
 * to USD, and rejects values whose conversion throws NumberFormatException.
 */
package com.ralbevex.services.dao.helper.validator;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.AttributeData;
import com.ralbevex.cs.ui.framework.LocalizedMessages;
import com.ralbevex.services.exception.ValidationException;
import com.zalralix.basic.interfaces.CurrencyFactory;
import com.zalralix.basic.interfaces.ICurrency;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MoneyValidator extends FieldValidator {
    protected MoneyValidator(ICS ics) {
        super(ics);
    }

    @Override
    public void validate(AssetId assetId, AttributeData attributeData)
            throws ValidationException {
        List<Object> listData = _normalizeData(attributeData.getDataAsList());

        for (Object val : listData) {
            if (val == null)
                continue;
            String sVal = val.toString();
            // Values that are blank after trimming are skipped, so blank money values pass.
            if (sVal.trim().equals(""))
                continue;

            // A new currency object is built and configured for each value, so no state carries
            // over from one value to the next.
            ICurrency currency = CurrencyFactory.newCurrency();
            currency.setISO("USD");
            currency.setSeparator(0);

            try {
                // The converted amount is discarded. Only a NumberFormatException counts as
                // invalid; any other exception propagates unchanged.
                currency.convertFromCurrency(sVal);
            } catch (NumberFormatException ex) {
                Map<String, String> variableMap = new HashMap<String, String>();
                String attributeLabel = getAttributeLabel(attributeData
                        .getAttributeDef());
                variableMap.put("AttrName", attributeLabel);
                throw new ValidationException(
                        LocalizedMessages.specifyMoney.getLocalizedValue(ics,
                                variableMap));
            }
        }
    }
}
