/*
 * Generates four fresh AES keys and stores each one in the credential store that SecurityBasis
 * provides, under the product name as partition and the key name SecurityBasis supplies.
 * createCredentialStore checks that crypto support and a store are configured, generates the keys
 * and writes each through createCredential. It then has SecurityBasis reload its keys from the
 * store. createCredential reads the credentialStore field that createCredentialStore sets, so it
 * cannot run first. Messages go to standard output when started from main and to the shared logger
 * otherwise.
 */
package com.ralbevex.security.util;

import com.ralbevex.security.common.CredentialStorage;
import com.ralbevex.security.common.CredentialStoreException;
import com.ralbevex.security.common.SecurityBasis;
import com.ralbevex.security.common.SecurityCrypto;
import com.ralbevex.security.common.SecurityKeys;

import java.util.Calendar;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Credential Store utility.
 */
public class CreateDefaultCredentialStore {
    /**
     * Partition name passed first to every setCredential and deleteCredential call; main
     * lowercases the value given on the command line.
     */
    private String productName      = "sites";
    /**
     * Assigned by createCredentialStore from SecurityBasis and read by createCredential; null
     * until that method runs.
     */
    private CredentialStorage credentialStore = null;
    /**
     * Set only by main; when true, logError and logInfo print to standard output instead of the
     * logger.
     */
    private boolean calledByMain   = false;
    
    protected static final Log logger =
        LogFactory.getLog("oracle.wcsites.security.context");
    
    private void logError(String message) {
        if ( calledByMain)
            System.out.println(message);
        else
            logger.error(message);
    }

    private void logInfo(String message) {
        if ( calledByMain)
            System.out.println(message);
        else
            logger.info(message);
    }    
    
    public CreateDefaultCredentialStore() {
    }

    public CreateDefaultCredentialStore(String productName) {
        this.productName = productName;
    }
    /**
     * Returns true only when all four credentials were written and no exception was raised before
     * the result was set. Any exception in the try, including one rethrown by createCredential,
     * becomes an ERROR message. When crypto support or the store is missing, the specific error is
     * logged and then the default ERROR message is logged as well, because neither branch changes
     * it. The replace flag is passed unchanged to every createCredential call.
     */
    public boolean createCredentialStore(boolean replace) {
        boolean finalResult = false;
        String finalMessage = "ERROR: Make sure " +
            "SitesSecurityContext.xml exists and is properly configured";

        // Get an instance of security components
        SecurityBasis securityBasis = SecurityBasis.getInstance();
        
        // Get the cryptographic support
        SecurityCrypto securityCrypto = securityBasis.getSecurityCrypto();
        
        // Get the credential store
        credentialStore = securityBasis.getCredentialStorage();
        
        // Check if the cryptographic support and Credential store 
        // components are configured properly
        if (securityCrypto == null)
            logError("ERROR: There is no cryptographic support that is configured");
        else if (credentialStore == null)
            logError("ERROR: There is no credential store configured.");
        else {
            // Keys are written in the order master, token, general, password. A failure stops the
            // sequence, so keys already written stay in the store and later ones are not created.
            try {
                // Create the default security keys
                SecurityKeys masterKey = 
                    securityCrypto.generateSecretKey("AES");
                SecurityKeys tokensKey = 
                    securityCrypto.generateSecretKey("AES");
                SecurityKeys generalKey = 
                    securityCrypto.generateSecretKey("AES");
                SecurityKeys passwordKey = 
                    securityCrypto.generateSecretKey("AES");

                // Store the security keys in the Credential Store
                createCredential(securityBasis.getMasterKeyName(),
                                 "Master encryption key", 
                                 masterKey.getPrivateKey(), replace);

                createCredential(securityBasis.getTokenKeyName(),
                                 "CSRF token encryption key", 
                                 tokensKey.getPrivateKey(), replace);

                createCredential(securityBasis.getGeneralKeyName(),
                                 "General encryption key", 
                                 generalKey.getPrivateKey(), replace);

                createCredential(securityBasis.getPasswordKeyName(),
                                 "Password encryption key", 
                                 passwordKey.getPrivateKey(), replace);

            
                finalMessage = "SUCCESS: Credential Store is ready for use.";
                finalResult = true;

                // Update the local default keys with the values from the
                // credential store
                securityBasis.loadKeysFromStore();
            } catch (Exception ex) {
                finalMessage = "ERROR: Credential Store utility failed: " + ex;
            }
        }
        // Whether a message is logged as an error or as info depends only on its prefix, so every
        // failure message must begin with ERROR.
        if (finalMessage.startsWith("ERROR"))
            logError(finalMessage);
        else
            logInfo(finalMessage);
        
        return finalResult;
    }
    /**
     * Stores one credential map holding the key object, its description and an expiry 999 years
     * after now. On a CredentialStoreException it retries as delete then set, but only when
     * replace is true and the message contains already exists; every other failure is logged and
     * rethrown. On success it logs CREATED or REPLACE, for example REPLACE: Master encryption key
     * [name].
     */
    private void createCredential(String key, String desc, 
                                  Object value, boolean replace) 
        throws Exception {
        // Calculate the expiration time for 999 years to have these keys never
        // expire
        Calendar expiryTime = Calendar.getInstance();
        expiryTime.add(Calendar.YEAR, 999);
        
        String header = "CREATED";
        
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put("credential",  value);
        values.put("description",  desc);
        values.put("expirytime",  expiryTime);
        
        try {
            credentialStore.setCredential(productName, key, values);
        } catch (CredentialStoreException ex) {
            if ( !replace ) {
                logger.error("Unexpected exception: " + ex);
                throw ex;
            } else if ( ex.getMessage().indexOf("already exists") == -1) {
                logger.error("Unexpected exception: " + ex);
                throw ex;
            }
            // The key already exists and this is a replace situation. So delete
            // the key from the store and then insert again.
            try {
                // The delete comes first because setCredential rejected the existing entry. If the
                // delete succeeds and the second set fails, the key is left absent from the store.
                credentialStore.deleteCredential(productName, key);
                credentialStore.setCredential(productName, key, values);
                header = "REPLACE";
            } catch (Exception ex1) {
                logger.error("Unexpected exception: " + ex1);
                throw ex1;
            }
        }
        logInfo(header + ": " + desc + " [" + key + "].");
    }
    /**
     * Arguments are matched ignoring case. replace=yes turns on replacement, and product=NAME sets
     * the partition in lowercase, so Product=MySite gives mysite. Unrecognised arguments are
     * ignored, and a later product= overrides an earlier one.
     */
    public static void main(String[] args) {
        String productName = "sites";
        boolean replace = false;
        for ( String arg:args) {
            if ( arg.equalsIgnoreCase("replace=yes")) 
                replace=true;
            else if ( arg.toLowerCase().startsWith("product=")) 
                productName = arg.toLowerCase().substring("product=".length());
        }
        System.out.println("Oracle WebCenter Sites, CSF Credential Store Utility.");
        CreateDefaultCredentialStore utility = new CreateDefaultCredentialStore(productName);
        // Set directly on the private field so that messages print to the console instead of going
        // to the logger.
        utility.calledByMain = true;
        utility.createCredentialStore(replace);
    }
}
