/*
 * Groups fixed string names under shared dotted prefixes, plus one file name ending in .ini. The
 * names fall into families by prefix: connection settings for the target application (protocol,
 * host, port, context path and two sets of user credentials), a separate family for a CAS server,
 * and a sitecapture family for its own configuration, clustering, application server, database,
 * logging and authorization settings. Nothing here reads or validates these names; they are only
 * public string constants, so any code that looks values up must use exactly these spellings.
 */
package com.ralbevex.crawler;

public class Constants {

	/**
	 * The loggers in Controller, Crawler and EmptyDirectoryCleaner use names that begin with this
	 * same string.
	 */
	public final static String GENERIC_SITECAPTURE_DEBUG = "oracle.wcsites.sitecapture";

	public final static String ORACLE_WCSITES_PROTOCOL =
	    "oracle.wcsites.protocol";
	public final static String ORACLE_WCSITES_HOSTNAME =
	    "oracle.wcsites.hostname";
	public final static String ORACLE_WCSITES_PORTNUMBER =
	    "oracle.wcsites.portnumber";
	public final static String ORACLE_WCSITES_CONTEXTPATH =
	    "oracle.wcsites.contextpath";
	public final static String ORACLE_WCSITES_APP_USER =
	    "oracle.wcsites.app.user";
	public final static String ORACLE_WCSITES_APP_PASSWORD =
	    "oracle.wcsites.app.password";
	public final static String ORACLE_WCSITES_USERNAME =
	    "oracle.wcsites.username";
	public final static String ORACLE_WCSITES_PASSWORD =
	    "oracle.wcsites.password";

	public final static String ORACLE_WCSITES_CAS_PROTOCOL =
	    "oracle.wcsites.cas.protocol";
	public final static String ORACLE_WCSITES_CAS_HOSTNAME =
	    "oracle.wcsites.cas.hostname";
	public final static String ORACLE_WCSITES_CAS_PORTNUMBER =
	    "oracle.wcsites.cas.portnumber";

	public final static String ORACLE_WCSITES_SITECAPTURE_CONFIG =
	    "oracle.wcsites.sitecapture.config";
	public final static String ORACLE_WCSITES_SITECAPTURE_CRAWLER =
	    "oracle.wcsites.sitecapture.crawler";
	/**
	 * Unlike the other constants, this value is a file name rather than a dotted name.
	 */
	public final static String ORACLE_WCSITES_SITECAPTURE_PROPERTIES_BOOTSTRAP =
	    "wcs_sitecapture_properties_bootstrap.ini";
	public final static String ORACLE_WCSITES_SITECAPTURE_PROTOCOL =
	    "oracle.wcsites.sitecapture.protocol";
	public final static String ORACLE_WCSITES_SITECAPTURE_HOSTNAME =
	    "oracle.wcsites.sitecapture.hostname";
	public final static String ORACLE_WCSITES_SITECAPTURE_PORTNUMBER =
	    "oracle.wcsites.sitecapture.portnumber";
	public final static String ORACLE_WCSITES_SITECAPTURE_ISCLUSTER =
	    "oracle.wcsites.sitecapture.iscluster";
	public final static String ORACLE_WCSITES_SITECAPTURE_APPSERVER =
	    "oracle.wcsites.sitecapture.appserver";

	public final static String ORACLE_WCSITES_SITECAPTURE_DATABASE_TYPE =
	    "oracle.wcsites.sitecapture.database.type";
	public final static String ORACLE_WCSITES_SITECAPTURE_DATABASE_DATASOURCE =
	    "oracle.wcsites.sitecapture.database.datasource";

	/**
	 * Sitecapture settings about password handling, logging choice and role-based authorization
	 * follow; only their names are defined here.
	 */
	public final static String ORACLE_WCSITES_SITECAPTURE_PASSWORD_REPLACE =
	    "oracle.wcsites.sitecapture.password.replace";
	public final static String ORACLE_WCSITES_SITECAPTURE_USEODL =
	    "oracle.wcsites.sitecapture.useODL";

	public final static String
	    ORACLE_WCSITES_SITECAPTURE_AUTHORIZATION_ROLE_ATTRIBUTE =
	        "oracle.wcsites.sitecapture.authorization.roleAttribute";
	public final static String
	    ORACLE_WCSITES_SITECAPTURE_AUTHORIZATION_GROOVY_ROLES =
	        "oracle.wcsites.sitecapture.authorization.groovyRoles";
	public final static String
	    ORACLE_WCSITES_SITECAPTURE_AUTHORIZATION_ENFORCE_ROLE_CHECK =
	        "oracle.wcsites.sitecapture.authorization.enforceRoleCheck";

}
