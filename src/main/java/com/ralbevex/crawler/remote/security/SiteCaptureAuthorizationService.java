/*
 * Decides whether an HTTP request may manage the crawler configurator. It reads the SSO assertion
 * that the session holds under "assertion", then asks the key-value store whether role checks
 * apply, which attribute carries the roles and which roles are allowed. Roles from the claim and
 * from configuration both pass through toRoles, so either side may be a collection, an array or a
 * comma-separated string. Any missing piece denies access. The one exception is an explicit
 * "false" for enforceRoleCheck, which admits any authenticated principal.
 */
package com.ralbevex.crawler.remote.security;

import COM.FutureTense.Properties.KeyValueStore;
import COM.FutureTense.Properties.KeyValueStoreProvider;

import com.ralbevex.wem.sso.SSOAssertion;
import com.ralbevex.wem.sso.SSOPrincipal;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Service;

@Service
public class SiteCaptureAuthorizationService {
    public static final String ASSERTION_SESSION_ATTRIBUTE = "assertion";
    private static final String DEFAULT_ROLE_ATTRIBUTE = "roles";
    private static final String DEFAULT_AUTHORIZED_ROLES = "GeneralAdmin";

    private final Log log = LogFactory.getLog(
        "oracle.wcsites.sitecapture.remote.security.SiteCaptureAuthorizationService");

    public boolean canManageCrawlerConfigurator( final HttpServletRequest request )
    {
        if ( request == null ) {
            return false;
        }

        // Passing false means no new session is created; a request without one is denied.
        final HttpSession session = request.getSession( false );
        // The instanceof test also fails when the attribute is null, so the cast below cannot
        // throw.
        if ( session == null || !( session.getAttribute( ASSERTION_SESSION_ATTRIBUTE ) instanceof SSOAssertion ) ) {

            return false;
        }

        final SSOAssertion assertion = (SSOAssertion) session.getAttribute( ASSERTION_SESSION_ATTRIBUTE );
        final SSOPrincipal principal = assertion.getPrincipal();
        if ( principal == null ) {

            return false;
        }

        final KeyValueStore store = KeyValueStoreProvider.getStore();
        if ( store == null ) {
            log.error(
                "Denied crawler configurator management because the SiteCapture KeyValueStore is unavailable" );
            return false;
        }

        if ( !isRoleCheckEnforced( store ) )
        {
            log.warn(
                "Role authorization is disabled by " +
                    "oracle.wcsites.sitecapture.authorization.enforceRoleCheck; " +
                    "allowing crawler configurator management for authenticated principal " +
                    principal.getName() );
            return true;
        }

        final String attributeName = getValue( store,
            "oracle.wcsites.sitecapture.authorization.roleAttribute",
            DEFAULT_ROLE_ATTRIBUTE );
        // The principal's attribute takes priority. The assertion's attribute of the same name is
        // read only when the principal has none.
        Object roleClaim = principal.getAttribute( attributeName );
        if ( roleClaim == null )
        {
            roleClaim = assertion.getAttribute( attributeName );
        }

        final Set<String> roles = toRoles( roleClaim );
        // Access is granted as soon as one configured role is found among the user's roles. With
        // the defaults, the user needs "GeneralAdmin" in the "roles" claim.
        for ( final String allowedRole : configuredRoles( store ) )
        {
            if ( roles.contains( allowedRole ) )
            {
                return true;
            }
        }

        log.warn(
            "Denied crawler configurator management for authenticated principal " +
                principal.getName() );
        return false;
    }

    private boolean isRoleCheckEnforced( final KeyValueStore store )
    {
        final String value = getValue( store,
            "oracle.wcsites.sitecapture.authorization.enforceRoleCheck",
            "true" );
        // Only a case-insensitive "false" turns the check off. A missing or blank value becomes
        // "true", and any other text, such as "no", is logged and still enforced.
        if ( "false".equalsIgnoreCase( value ) )
        {
            return false;
        }

        if ( !"true".equalsIgnoreCase( value ) )
        {
            log.error(
                "Invalid value for " +
                    "oracle.wcsites.sitecapture.authorization.enforceRoleCheck; " +
                    "enforcing role authorization" );
        }

        return true;
    }

    private Set<String> configuredRoles( final KeyValueStore store )
    {
        return toRoles( getValue( store,
            "oracle.wcsites.sitecapture.authorization.groovyRoles",
            DEFAULT_AUTHORIZED_ROLES ) );
    }

    /**
     * Blank or whitespace-only values count as absent and give the default. A runtime failure
     * inside the store is logged and also gives the default.
     */
    private String getValue( final KeyValueStore store, final String key,
        final String defaultValue )
    {
        try
        {
            final Object value = store.getValue( key );
            return value == null || value.toString().trim().length() <= 0
                ? defaultValue
                : value.toString().trim();
        }
        catch ( final RuntimeException e )
        {
            log.error(
                "Unable to read SiteCapture authorization property " + key, e );
            return defaultValue;
        }
    }

    /**
     * Flattens a claim into a set of trimmed role names. Each element of a collection or array, or
     * else the value itself, is turned into text and split on commas. For example, the list
     * ["Admin, Editor", null] gives {"Admin", "Editor"}.
     */
    private Set<String> toRoles( final Object roleClaim )
    {
        if ( roleClaim == null )
        {
            return Collections.emptySet();
        }

        final Set<String> roles = new HashSet<String>();
        if ( roleClaim instanceof Collection<?> )
        {
            @SuppressWarnings( "unchecked" )
            final Collection<Object> collection = (Collection<Object>) roleClaim;
            for ( final Object role : collection )
            {
                addRole( roles, role );
            }
        }
        else if ( roleClaim instanceof Object[] )
        {
            for ( final Object role : Arrays.asList( (Object[]) roleClaim ) )
            {
                addRole( roles, role );
            }
        }
        else
        {
            addRole( roles, roleClaim );
        }
        return roles;
    }

    private void addRole( final Set<String> roles, final Object role )
    {
        if ( role == null )
        {
            return;
        }

        // Empty pieces from leading, trailing or doubled commas are dropped, so " a,,b " adds only
        // "a" and "b".
        for ( final String value : role.toString().split( "," ) )
        {
            final String trimmed = value.trim();
            if ( trimmed.length() > 0 )
            {
                roles.add( trimmed );
            }
        }
    }
}
