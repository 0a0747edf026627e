/*
 * Rejects an attribute that has no usable value. Missing attribute data, an empty value list, file
 * values that have neither a filename nor a stream, and lists that hold only blank strings all
 * raise the same localized "is required" message with the attribute's label.
 */
package com.ralbevex.services.dao.helper.validator;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.AttributeData;
import com.ralbevex.assetapi.data.BlobObject;
import com.ralbevex.cs.ui.framework.LocalizedMessages;
import com.ralbevex.services.exception.ValidationException;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RequiredValidator extends FieldValidator {

    protected RequiredValidator(ICS ics) {
        super(ics);
    }

    @Override
    public void validate(AssetId assetId, AttributeData attributeData)
            throws ValidationException {
        // The label is computed before the null check so that the null case can still fill in the
        // message, using an empty label.
        String attributeLabel = attributeData != null ? getAttributeLabel(attributeData
                .getAttributeDef()) : "";
        if (attributeData == null) {
            Map<String, String> variableMap = new HashMap<String, String>();
            variableMap.put("displayname", attributeLabel);
            throw new ValidationException(
                    LocalizedMessages.displayNameIsRequiredField
                            .getLocalizedValue(ics, variableMap));

        }
        List<Object> dataList = _normalizeData(attributeData.getDataAsList());
        // The list is treated as files only when its first element is a BlobObject. It fails only
        // if every blob in it has both a null filename and a null stream.
        if (_isFile(dataList) && _isFileEmpty(dataList)) {
            Map<String, String> variableMap = new HashMap<String, String>();
            variableMap.put("displayname", attributeLabel);
            throw new ValidationException(
                    LocalizedMessages.displayNameIsRequiredField
                            .getLocalizedValue(ics, variableMap));
        } else {
            // An empty list (including null data normalized to empty) is rejected here, because
            // _isFile returns false for it.
            if (dataList.size() == 0) {
                Map<String, String> variableMap = new HashMap<String, String>();
                variableMap.put("displayname", attributeLabel);
                throw new ValidationException(
                        LocalizedMessages.displayNameIsRequiredField
                                .getLocalizedValue(ics, variableMap));

            }

            // Any non-null, non-String element satisfies the check, and a String does so only if it is not
            // blank after trimming. Example: ["", "  "] reaches the error below, while ["", "x"]
            // returns at "x".
            for (Object data : dataList) {
                if (data == null || data instanceof String) {
                    if (data == null) {
                        continue;
                    } else if (!(data instanceof String)
                            || !((String) data).trim().equals("")) {
                        return;
                    }
                } else {
                    return;
                }
            }
            Map<String, String> variableMap = new HashMap<String, String>();
            variableMap.put("displayname", attributeLabel);
            throw new ValidationException(
                    LocalizedMessages.displayNameIsRequiredField
                            .getLocalizedValue(ics, variableMap));
        }
    }

    private boolean _isFile(List<Object> dataList) {
        if (!dataList.isEmpty()) {
            return dataList.get(0) instanceof BlobObject;
        }

        return false;
    }

    /**
     * Elements that are not BlobObjects are ignored. A blob that has either a filename or a stream
     * counts as content, so the list is not empty.
     */
    private boolean _isFileEmpty(List<Object> dataList) {
        for (Object obj : dataList) {
            if (!(obj instanceof BlobObject))
                continue; // no need to check here.
            BlobObject fileData = (BlobObject) obj;
            InputStream binaryStream = fileData.getBinaryStream();
            if (fileData.getFilename() == null && binaryStream == null) {
                continue;
            } else {
                return false;
            }
        }
        return true;
    }
}
