/*
 * Defines the service contract for authorization checks: an implementation takes a request naming
 * a user, asset, site and function, and answers with a PermissionBean saying whether that function
 * is allowed.
 */
package com.ralbevex.services.authorization;

import com.ralbevex.services.Service;
import com.ralbevex.services.beans.asset.PermissionBean;
import com.ralbevex.services.beans.asset.authorization.AuthorizationRequestBean;
import com.ralbevex.services.exception.ServiceException;

import oracle.javatools.annotations.Exported;

/**
 * The type parameter T passes straight through to the returned PermissionBean, where it types the
 * optional entity attached to the answer.
 */
@Exported public interface AuthorizationHandler <T> extends Service {

    /**
     * Returns a permission bean telling whether the requested function may be
     * performed on the asset of the request.
     * 
     * @param request AuthorizationRequestBean a request for permission to
     *                perform the specified function.
     * @return PermissionBean describing whether the function is permitted.
     * @throws ServiceException if the permission cannot be determined.
     */

    PermissionBean<T> getPermission(AuthorizationRequestBean request)
                                                      throws ServiceException;

}
