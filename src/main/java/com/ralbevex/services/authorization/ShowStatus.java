/*
 * Returns the "accesscheck" handler's decision unchanged, with no further conditions.
 */
package com.ralbevex.services.authorization;

import com.ralbevex.services.AbstractService;
import com.ralbevex.services.beans.asset.PermissionBean;
import com.ralbevex.services.beans.asset.authorization.AuthorizationRequestBean;
import com.ralbevex.services.exception.ServiceException;

public class ShowStatus extends AbstractService implements AuthorizationHandler<Object>  {
	@Override
	public PermissionBean<Object> getPermission(AuthorizationRequestBean accessRequest) throws ServiceException {
		// A new handler lookup is made on every call.
		return this.getManager().getAuthorizationHandler("accesscheck").getPermission(accessRequest);
	}
}
