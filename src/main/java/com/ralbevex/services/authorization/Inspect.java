/*
 * Grants inspect permission exactly as the handler registered under the "accesscheck" function
 * name decides, and adds no checks of its own.
 */
package com.ralbevex.services.authorization;

import com.ralbevex.services.AbstractService;
import com.ralbevex.services.beans.asset.PermissionBean;
import com.ralbevex.services.beans.asset.authorization.AuthorizationRequestBean;
import com.ralbevex.services.exception.ServiceException;

public class Inspect extends AbstractService implements AuthorizationHandler<Object> {

    @Override
    public PermissionBean<Object> getPermission(final AuthorizationRequestBean accessRequest)
            throws ServiceException {
        return getManager().getAuthorizationHandler("accesscheck").getPermission(accessRequest);
    }

}
