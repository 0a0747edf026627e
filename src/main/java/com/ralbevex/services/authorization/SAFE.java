/*
 * Builds a base permission for any function from scratch. The asset must belong to the request's
 * site, must exist rather than be voided, and the requested function must pass
 * GenericUtil.isFunctionLegal. Each check runs only if the previous one passed, and the first
 * failure leaves the bean denied with a localized message. The asset is set on the bean before any
 * check, so callers get it even on denial.
 */
package com.ralbevex.services.authorization;

import com.ralbevex.cs.ui.framework.LocalizedMessages;
import com.ralbevex.services.AbstractService;
import com.ralbevex.services.AssetService;
import com.ralbevex.services.beans.asset.PermissionBean;
import com.ralbevex.services.beans.asset.authorization.AuthorizationRequestBean;
import com.ralbevex.services.exception.ServiceException;
import com.ralbevex.ui.util.GenericUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SAFE extends AbstractService implements AuthorizationHandler<Object> {

    @Override
    public PermissionBean<Object> getPermission(final AuthorizationRequestBean accessRequest)
            throws ServiceException {
        
        final PermissionBean<Object> perm = new PermissionBean<Object>();
        
        perm.setAsset(accessRequest.getAsset());
        final AssetService assetService = getManager().getAssetService();

        final boolean existsInSite =
                assetService.existsInSite(accessRequest.getAsset(), accessRequest.getSite().getId());
        perm.setPermitted(existsInSite);
        if ( existsInSite )
        {
            // does the asset exist?
            final boolean exists = assetService.exists(accessRequest.getAsset());
            perm.setPermitted(exists);

            if (exists) {

                // Seven functions (share, edit, delete, checkout, rollback, placepage and approve)
                // are checked with mustAssigned true; any other function, such as inspect or
                // preview, is checked with false.
                final boolean mustAssigned =
                        Arrays.asList(
                            new String[] {Function.share, Function.edit, Function.delete, Function.checkout,
                                    Function.rollback, Function.placepage, Function.approve})
                                .contains(accessRequest.getFunction());
                final boolean permitted =
                        GenericUtil.isFunctionLegal(getICS(), accessRequest, mustAssigned);
                perm.setPermitted(permitted);

                if (!permitted) {
                    // A reason left in the accessErrorMsg ICS variable is used in place of the
                    // generic denial message.
                    final String reason = getICS().GetVar("accessErrorMsg");
                    if (reason != null) {
                        perm.addMessage(reason);
                    } else {

                        final Map<String, String> icsVars = new HashMap<String, String>();
                        // The function's display name is looked up under a per-function key; for
                        // example, function "edit" reads "dvin/UI/Security/CCFunction/edit", and
                        // the result is quoted with surrounding spaces for the ccfunction
                        // placeholder.
                        final String functionName =
                                LocalizedMessages
                                    .getLocalizedString(getICS(),
                                            "dvin/UI/Security/CCFunction/" + accessRequest.getFunction().toString(),
                                            null);
                        icsVars.put("ccfunction", " \'" + functionName + "\' ");
                        perm.addMessage(LocalizedMessages.assetPermissionDenied
                                .getLocalizedValue(getICS(), icsVars));
                    }
                }

            } else {
                perm.addMessage(LocalizedMessages.cantEditVoidedAsset.getLocalizedValue(getICS()));
            }
        }
        else
        {
            perm.addMessage(LocalizedMessages.assetNotInUsersSite.getLocalizedValue(getICS()));
        }
        return perm;
    }
}
