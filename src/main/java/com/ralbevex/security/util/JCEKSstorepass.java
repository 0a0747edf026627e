/*
 * Saves a key store password in a DefaultCredentialStore under the product partition. The key is
 * JCEKSstore. followed by the provider name, the username is the provider, and the expiry is 999
 * years ahead. updateCredentialStore builds this credential map and, when the entry already
 * exists, deletes it and adds it again. main reads product, provider and an optional password from
 * name=value arguments, prefers a password typed at the console, and blanks the array after the
 * call. Class messages go to the shared logger, while main prints only the final outcome.
 */
package com.ralbevex.security.util;

import com.ralbevex.security.common.CredentialStorage;
import com.ralbevex.security.common.CredentialStoreException;
import com.ralbevex.security.common.DefaultCredentialStore;

import java.io.Console;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Credential Store utility.
 */
public class JCEKSstorepass {
    private String productName = "sites";
    /**
     * Prefix for the credential key; provider SUNJCE gives JCEKSstore.SUNJCE.
     */
    private String username = "JCEKSstore.";
    private CredentialStorage credentialStore = null;

    protected static final Log logger =
            LogFactory.getLog("oracle.wcsites.security.context");

    private void logError(String message) {
        logger.error(message);
    }

    private void logInfo(String message) {
        logger.info(message);
    }

    public JCEKSstorepass() {
    }

    public JCEKSstorepass(String productName) {
        this.productName = productName;
    }

    /**
     * Returns false when no password was given. An exception from the delete or the second set
     * during replacement is rethrown to the caller.
     */
    public boolean updateCredentialStore(char[] password, String provider) throws Exception {
        boolean finalResult = false;
        // A new DefaultCredentialStore is created on each call rather than taken from
        // SecurityBasis.
        credentialStore = new DefaultCredentialStore();

        // Check that the credential store is configured and a storepass
        // was provided
        if (credentialStore == null)
            logError("There is no Credential Store that is configured");
        else if (password == null)
            logError("The storepass was not provided.");
        else {
            // Calculate the expiration time for 999 years to have these keys never
            // expire
            Calendar expiryTime = Calendar.getInstance();
            expiryTime.add(Calendar.YEAR, 999);

            String key = username + provider;

            HashMap<String, Object> values = new HashMap<String, Object>();
            values.put("username", provider);
            values.put("password", password);
            values.put("description", "JCEKS password");
            values.put("expirytime", expiryTime);

            try {
                credentialStore.setCredential(productName, key, values);
            } catch (CredentialStoreException cse) {
                // An existing entry is always replaced, because this method takes no replace flag.
                if (cse.getMessage().indexOf("already exists") != -1) {
                    // The key already exists, so delete it from the store
                    // and then insert again.
                    try {
                        credentialStore.deleteCredential(productName, key);
                        credentialStore.setCredential(productName, key, values);
                        logInfo("Existing storepass was replaced with the new value");
                    } catch (Exception ex1) {
                        throw ex1;
                    }
                } else {
                    throw cse;
                }
            }
            finalResult = true;
        }
        return finalResult;
    }

    public static void main(String[] args) {
        String productName = "sites";
        String provider = "SUNJCE";
        char[] cpass = null;


        // product and provider values are lowercased, then provider is uppercased, so
        // provider=sunjce gives SUNJCE. The storepass value keeps its case.
        for (String arg : args) {
            if (arg.toLowerCase().startsWith("product=")) {
                productName = arg.toLowerCase().substring("product=".length());
            } else if (arg.toLowerCase().startsWith("provider=")) {
                provider = arg.toLowerCase().substring("provider=".length()).toUpperCase();
            } else if (arg.toLowerCase().startsWith("storepass=")) {
                cpass = arg.substring("storepass=".length()).toCharArray();
            }
        }

        try {
            Console con = System.console();
            // A console password overrides storepass=. Without a console, the argument value is
            // used, or null if none was given.
            if (con != null) {
                cpass = con.readPassword("Please enter JCEKS storepass: ");
            }
            if (new JCEKSstorepass(productName).updateCredentialStore(cpass, provider)) {
                System.out.println("JCEKS storepass was set successfully for " + provider);
            }
            if (cpass != null)
                Arrays.fill(cpass, ' ');
        } catch (Exception ex) {
            System.out.println("JCEKS storepass failed, Exception: " + ex);
        }
    }
}
