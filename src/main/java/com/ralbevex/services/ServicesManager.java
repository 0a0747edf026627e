/*
 * Serves as the single lookup point through which callers obtain each service interface in this
 * package. Every service also extends Service, which holds a back reference set through
 * setManager. A service can therefore reach the others through getManager instead of building them
 * itself. Authorization handlers come from registered extensions, looked up by name. The typed
 * lookup returns null when no suitable extension is found, so callers must check for null before
 * using the result.
 */
package com.ralbevex.services;

import com.ralbevex.services.authorization.AuthorizationHandler;

import oracle.javatools.annotations.Exported;

/**
 * A factory to obtain builtin or customer-specific services.
 */

@Exported
public interface ServicesManager {
	/**
	 * Returns the AssetService.
	 * 
	 * @return The AssetService instance.
	 */
	AssetService getAssetService();

	/**
	 * Returns the SiteService.
	 * 
	 * @return The SiteService instance.
	 */
	SiteService getSiteService();

	/**
	 * Returns the SearchService.
	 * 
	 * @return The SearchService instance.
	 */
	SearchService getSearchService();

	/**
	 * Returns the VersioningService.
	 * 
	 * @return The VersioningService instance.
	 */
	VersioningService getVersioningService();

	/**
	 * Returns the ApprovalService.
	 * 
	 * @return The ApprovalService instance.
	 */

	ApprovalService getApprovalService();

	/**
	 * Returns the AuthorizationService.
	 * @return The AuthorizationService instance.
	 */
	AuthorizationService getAuthorizationService();

	/**
	 * Returns the TreeService.
	 * 
	 * @return The TreeService instance.
	 */
	TreeService getTreeService();

	/**
     * Returns reference to TemplateService instance.
     *
     * @return The TemplateService instance.
     */
    TemplateService getTemplateService();

    /**
     * Returns reference to WorkflowService instance.
     * @return The WorkflowService instance.
     */
    WorkflowService getWorkflowService();
    
	/**
	 * Get an Object of a specific type from registered ServicesManager extensions, return null if a suitable extension
	 * could not be found.
	 *
	 * @param <T> the generic type
	 * @param type the class of the type
	 * @param name the Object name to look up
	 * @return an object of the desired type or null if no suitable one found
	 */
	<T> AuthorizationHandler<T> getAuthorizationHandler(Class<T> type, String name);

    /**
     * Name-only counterpart of the typed lookup above. Its type argument is fixed to Object, so
     * the compiler gives callers no check on the kind of value the handler deals with.
     */
    AuthorizationHandler<Object> getAuthorizationHandler(String name); 	
}
