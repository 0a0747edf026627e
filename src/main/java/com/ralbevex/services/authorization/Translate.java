/*
 * Returns the "accesscheck" handler's decision unchanged. Translation adds no conditions of its
 * own, and a new handler lookup is made on each call.
 */
package com.ralbevex.services.authorization;

import com.ralbevex.services.AbstractService;
import com.ralbevex.services.beans.asset.PermissionBean;
import com.ralbevex.services.beans.asset.authorization.AuthorizationRequestBean;
import com.ralbevex.services.exception.ServiceException;

/**
 * Delegates to the access check handler.
 */
public class Translate extends AbstractService implements AuthorizationHandler<Object> {
    @Override
    public PermissionBean<Object> getPermission(AuthorizationRequestBean accessRequest) throws ServiceException {
        return this.getManager().getAuthorizationHandler("accesscheck").getPermission(accessRequest);
    }
}
