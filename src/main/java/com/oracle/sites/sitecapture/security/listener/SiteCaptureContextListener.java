/*
 * Moves installer-supplied passwords into a credential store when the web application starts. On
 * startup the listener first creates a default credential store if the server is the matching
 * type, then fetches the shared security basis. Next it encrypts the app password from the
 * bootstrap ini and stores it under the app user key, replacing the ini value with a placeholder.
 * Last, it copies that stored credential to the site username key. Each step depends on the one
 * before: encryption needs the security basis, and the copy reads the credential the ini step
 * wrote.
 */
package com.oracle.sites.sitecapture.security.listener;

import COM.FutureTense.Util.ftUtil;

import com.ralbevex.security.common.SecurityBasis;
import com.ralbevex.security.util.CreateDefaultCredentialStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletException;

import oracle.fatwire.security.common.SecureUtility;
import oracle.fatwire.security.exception.KeyAlreadyExistsException;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.PropertiesConfigurationLayout;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SiteCaptureContextListener implements ServletContextListener {

	private static String classID = "SiteCaptureContextListener";
	/**
	 * Shared by all instances, so the ini loaded on startup is the same object that is later
	 * written back.
	 */
	private static PropertiesConfiguration props = new PropertiesConfiguration();
	/**
	 * Keeps the ini file's comments and layout so that saving rewrites only the changed values.
	 */
	private static PropertiesConfigurationLayout layout = new PropertiesConfigurationLayout();
	/**
	 * Set on load and reused by the save, so the file read is the file rewritten.
	 */
	private static String propertyFile ="";

	private static SecurityBasis securityBasis;

	private static final Log secureLog = LogFactory.getLog("oracle.wcsites.sitecapture.security.listener.SiteCaptureContextListener");

	private static final String ORACLE_WCSITES_USERNAME		= "oracle.wcsites.username";
	private static final String ORACLE_WCSITES_PASSWORD		= "oracle.wcsites.password";
	private static final String ORACLE_WCSITES_APP_USER		= "oracle.wcsites.app.user";
	private static final String ORACLE_WCSITES_APP_PASSWORD	= "oracle.wcsites.app.password";

	/**
	 * Maps each password property key to the property key of its user name. Both password lookups
	 * resolve their user key through this map.
	 */
	private static final Map<String, String> pwdKeyToUserKeyMapSC;
	static {
		Map<String, String> tmpPwdKeyToUserKeyMap = new HashMap<String, String>();

		tmpPwdKeyToUserKeyMap.put(ORACLE_WCSITES_PASSWORD		, ORACLE_WCSITES_USERNAME);
		tmpPwdKeyToUserKeyMap.put(ORACLE_WCSITES_APP_PASSWORD	, ORACLE_WCSITES_APP_USER);

		pwdKeyToUserKeyMapSC = Collections.unmodifiableMap(tmpPwdKeyToUserKeyMap);
	}

	/**
	 * Holds only the app password key, so the ini loop runs once, and the JSON step's get(0) reads
	 * this entry.
	 */
	private static final List<String> installerPasswordKeysForSC;
	static {
		List<String> tmpInstallerPwdKeysForSC = new ArrayList<String>();

		tmpInstallerPwdKeysForSC.add(ORACLE_WCSITES_APP_PASSWORD);


		installerPasswordKeysForSC = Collections.unmodifiableList(tmpInstallerPwdKeysForSC);
	}

	public void contextInitialized(ServletContextEvent servletContextEvent) {
		importKeys(servletContextEvent.getServletContext().getServerInfo());
		// Must run before the ini step, which encrypts with the private key of this basis.
		initializeSecurityBasis();
		try {
			this.storeIniPasswordsInCredStore();
		} catch (ServletException e) {
			secureLog.error(classID + " Exception caught: ", e);
			e.printStackTrace();
		}
		// Runs after the ini step because it copies the credential that step stores under the app
		// user key.
		this.storeJsonPasswordsInCredStore();
	}

	private void importKeys(String appServerType) {
		// The lowercased server info must contain the checked server name; on other servers no
		// default store is created here.
		if (appServerType.toLowerCase().contains("weblogic")) {
			CreateDefaultCredentialStore createDefaultCredentialStore = new CreateDefaultCredentialStore("sites");
			createDefaultCredentialStore.createCredentialStore(false);
		}
	}



	private void initializeSecurityBasis() {
		securityBasis = SecurityBasis.getInstance();

	}

	/**
	 * iterates through installerPasswordKeysForSC, gets the corresponding ini password, encrypts it and saves it in credential store.
	 * If the credential is already present, it is replaced only when the replace flag is set to true.
	 *
	 * @throws ServletException
	 */
	private void storeIniPasswordsInCredStore() throws ServletException {
		// The ini path is the directory from the system property plus the fixed bootstrap file
		// name.
		final String wcsBootstrapPath = ftUtil.osSafeSpec(System.getProperty("oracle.wcsites.sitecapture.config") + File.separator + "wcs_sitecapture_properties_bootstrap.ini");
		try {
			propertyFile =wcsBootstrapPath;
			try (InputStreamReader reader = new InputStreamReader(new FileInputStream(wcsBootstrapPath))) {
				layout.load(props, reader);
			}

			// store password in credstore
			for (String installerPwdKey : this.getInstallerPasswordKeysForSC()) {
				String password = props.getProperty(installerPwdKey).toString();

				// Encrypts even the placeholder text, but that value is only stored when the key
				// is new or replacement is allowed.
				String encryptedPassword = securityBasis.getSecurityCrypto().encrypt(password, securityBasis.getGeneralSecurityKeys().getPrivateKey());

				String userKey = getUserKeyOfPwdKeySC(installerPwdKey);
				boolean isSuccess = false;

				try {
					isSuccess = SecureUtility.INSTANCE.addCredentials(userKey, props.getProperty(userKey).toString(), encryptedPassword.toCharArray());
				} catch (KeyAlreadyExistsException e) {
					String isReplace = props.getProperty("oracle.wcsites.sitecapture.password.replace").toString();
					if ("true".equalsIgnoreCase(isReplace)) {
						if ("<saved in keystore>".equalsIgnoreCase(password)) {
							secureLog.error(classID + " You have set the '" + "oracle.wcsites.sitecapture.password.replace" + "' to true, but haven't changed the  password placeholder. Please change the password and restart"
									+ "or set '" + "oracle.wcsites.sitecapture.password.replace" + "' to false and restart");
							throw new ServletException(e);
						}
						isSuccess = SecureUtility.INSTANCE.saveCredentials(userKey, props.getProperty(userKey).toString(), encryptedPassword.toCharArray());
					} else {
						String newPassword = props.getProperty(installerPwdKey).toString();
						if (!"<saved in keystore>".equalsIgnoreCase(newPassword)) {
							secureLog.error(classID + " The password for '" + installerPwdKey + "' already exists. If you want to replace the password, please change the key '" + "oracle.wcsites.sitecapture.password.replace"
									+ "' to true and restart");
							throw new ServletException(e);
						}
					}

				}

				// Example: replace=true with a new password saves it, then rewrites the ini with
				// replace=false and the placeholder. On the next restart, add fails, replace is
				// false and the value is the placeholder, so nothing changes.
				if (isSuccess) {
					props.setProperty("oracle.wcsites.sitecapture.password.replace", false);
					props.setProperty(installerPwdKey, null);
					props.setProperty(installerPwdKey, "<saved in keystore>");

					try (FileWriter writer = new FileWriter(propertyFile)) {
						layout.save(props, writer);
					}
				}
			}

		} catch (Exception e) {
			secureLog.error(classID + " Exception caught: ", e);
			System.err.println("[SiteCaptureContextListener.storeIniPasswordsInCredStore] failed with : " + e.getMessage());
		}

	}

	/**
	 * Stores the JSON passwords in credential store from ini file
	 *
	 */
	private void storeJsonPasswordsInCredStore() {
		List<String> jsonPwdKeysToBeStoredInCredStore = new ArrayList<String>();
		jsonPwdKeysToBeStoredInCredStore.add(ORACLE_WCSITES_PASSWORD);

		for (String jsonPwdKey : jsonPwdKeysToBeStoredInCredStore) {
			String jsonUserKey = getUserKeyOfPwdKeySC(jsonPwdKey);

			// The JSON user key is taken from the first installer password key, the app user
			// entry.
			String iniUserKey = getUserKeyOfPwdKeySC(getInstallerPasswordKeysForSC().get(0));		//assuming correspondence between JSON and install passwords
			// Reads back what the ini step stored, so the copied password is the encrypted form.
			Map iniCredentialValues = SecureUtility.INSTANCE.getPasswordInfoOfUserKey(iniUserKey);
			try {
				// Adds the credential if it is new, and otherwise overwrites it, so the site
				// username entry always ends up matching the app user entry.
				SecureUtility.INSTANCE.addCredentials(jsonUserKey, (String) iniCredentialValues.get("username"),
						(char[]) iniCredentialValues.get("password"));
			} catch (KeyAlreadyExistsException e) {
				SecureUtility.INSTANCE.saveCredentials(jsonUserKey, (String) iniCredentialValues.get("username"),
						(char[])iniCredentialValues.get("password"));
			}
		}

	}

	public void contextDestroyed(ServletContextEvent servletContextEvent) {
			System.out.println("SiteCaptureContextListener destroyed");
	}

	private List<String> getInstallerPasswordKeysForSC() {
		return installerPasswordKeysForSC;
	}

	private String getUserKeyOfPwdKeySC(String pwdPropName) {
		// Returns null for a key that is not in the map.
		String userKey = pwdKeyToUserKeyMapSC.get(pwdPropName);

		return userKey;
	}
}
