/*
 * Reads lines of the form name:algorithm:text, as written by the export utilities, and rebuilds
 * each secret key with securityCrypto. Each key is stored in the credential store under the unique
 * key that SecurityBasis metadata gives for its name. importCredentialStore checks the
 * configuration, calls createCredential once per line, then reloads the SecurityBasis keys from
 * the store. createCredential uses the credentialStore field set by that method, so it cannot run
 * alone. logError and logInfo both print to standard output, while unexpected store errors go to
 * the shared logger.
 */
package com.ralbevex.security.util;

import com.ralbevex.security.common.CredentialStorage;
import com.ralbevex.security.common.CredentialStoreException;
import com.ralbevex.security.common.SecurityBasis;
import com.ralbevex.security.common.SecurityCrypto;
import com.ralbevex.security.common.SecurityKeys;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Import default symmetric seed into CSF.
 */
public class ImportToCSF { 
    /**
     * Partition name for every store call; main keeps the case of the value as given.
     */
    private String productName      = "sites";
    private CredentialStorage credentialStore = null;
    
    protected static final Log logger =
        LogFactory.getLog("oracle.wcsites.security.context");
    
    private void logError(String message) {
        System.out.println(message);
    }

    private void logInfo(String message) {
        System.out.println(message);
    }    
    
    public ImportToCSF() {
    }

    public ImportToCSF(String productName) {
        this.productName = productName;
    }
    /**
     * Returns true only when every line was imported and no exception was raised before the result
     * was set. Processing stops at the first bad line or store failure, and lines before it stay
     * imported. When crypto support or the store is missing, the default ERROR message is logged
     * after the specific error.
     */
    public boolean importCredentialStore(boolean replace, String importFile) {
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
            try {
                BufferedReader in = new BufferedReader(new FileReader(importFile));
                try {
                String line = null;
                while ((line = in.readLine()) != null) {
                    // Each line needs at least three colon-separated fields. A shorter line, such
                    // as a blank one, throws ArrayIndexOutOfBoundsException and ends the import
                    // through the catch. Fields after the third are ignored. toHex turns the third
                    // field back into key bytes.
                    String[] tokens = line.split(":");
                    String keyname = tokens[0];
                    String algorithm = tokens[1];
                    byte[] keybytes = securityCrypto.toHex(tokens[2]);
                    // Create the default security keys
                    SecurityKeys secretKey = 
                        securityCrypto.generateSecretKey(algorithm, keybytes);
                    // Store the security keys in the Credential Store
                    createCredential(securityBasis.getSecurityMetaInfo().getUniqueKey(keyname),
                                     keyname + " encryption key", 
                                     secretKey.getPrivateKey(), replace);                    
                }
                } finally {
                    in.close();
                }
                finalMessage = "SUCCESS: Credential Store is ready for use.";
                finalResult = true;

                // Update the local default keys with the values from the
                // credential store
                securityBasis.loadKeysFromStore();
            } catch (Exception ex) {
                finalMessage = "ERROR: Credential Store utility failed: " + ex;
            }
        }
        if (finalMessage.startsWith("ERROR"))
            logError(finalMessage);
        else
            logInfo(finalMessage);
        
        return finalResult;
    }
    /**
     * On a CredentialStoreException it deletes and sets again only when replace is true and the
     * message contains already exists; any other failure is logged and rethrown. On success it
     * logs IMPORTED or REPLACE with the description and the key.
     */
    private void createCredential(String key, String desc, 
                                  Object value, boolean replace) 
        throws Exception {
        // Calculate the expiration time for 999 years to have these keys never
        // expire
        Calendar expiryTime = Calendar.getInstance();
        expiryTime.add(Calendar.YEAR, 999);
        
        String header = "IMPORTED";
        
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
                // A failure after the delete and before the set leaves the key absent from the
                // store.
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
    public static void main(String[] args) {
        String productName = "sites";
        String importFile = "export.keys";
        boolean replace = false;
        // The product= and import= prefixes are matched ignoring case, but their values keep their
        // case, so PRODUCT=Sites gives Sites. replace=yes in any case turns on replacement, and
        // later arguments override earlier ones.
        for ( String arg:args) {
            if ( arg.toLowerCase().startsWith("product=")) 
                productName = arg.substring("product=".length());
            else if ( arg.toLowerCase().startsWith("import=")) 
                importFile = arg.substring("import=".length());
            else if (arg.toLowerCase().equals("replace=yes"))
                replace = true;
        }
        ImportToCSF utility = new ImportToCSF(productName);
        utility.importCredentialStore(replace, importFile);
    }
}
