/*
 * Adds secret keys from an exported seed file to a JCEKS key store, then writes the whole store
 * back to the same path. The store is loaded first when the file exists, and an empty one is
 * started otherwise. Each line name:algorithm:text becomes a secret entry under the alias that
 * SecurityBasis metadata gives for that name, protected with the store password, so an existing
 * alias is overwritten. main reads the store path, import file and password as positional
 * arguments and prefers a password typed at the console.
 */
package com.ralbevex.security.util;

import com.ralbevex.security.common.JavaSecurityCrypto;
import com.ralbevex.security.common.SecurityBasis;
import com.ralbevex.security.common.SecurityCrypto;
import com.ralbevex.security.common.SecurityKeys;

import java.io.BufferedReader;
import java.io.Console;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.security.KeyStore;
import java.util.Arrays;

import javax.crypto.SecretKey;

/**
 * Import symmetric seeds into a JCEKS KeyStore
 */
public class ImportToJCEKS {
    private SecurityCrypto crypto = new JavaSecurityCrypto();
    private KeyStore keyStore = null;
    public void importToJCEKS(String storename, char[] password, String importFile) 
        throws Exception {
        // Create the JCEKS key store
        keyStore = KeyStore.getInstance("JCEKS");
        
        char[] keyStorePassword = password;

        File ks = new File(storename);
        // isFile is false both for a missing path and for a directory; in either case an empty
        // store is started.
        if (ks.isFile()) {
            // Loading an existing store checks the password. A wrong one makes load throw, so
            // nothing is written.
            try (FileInputStream fis = new FileInputStream(storename)) {
                keyStore.load(fis, keyStorePassword);
            }
        }
        else {
            keyStore.load(null, keyStorePassword); 
        }


        BufferedReader in = new BufferedReader(new FileReader(importFile));
        String line = null;

        try {
        while ((line = in.readLine()) != null) {
            // Same three-field format as the CSF importer. A shorter line throws before the store
            // is saved, which leaves the file on disk unchanged.
            String[] tokens = line.split(":");
            String keyname = tokens[0];
            String algorithm = tokens[1];
            byte[] keybytes = crypto.toHex(tokens[2]);
            SecurityKeys secretKey = 
                crypto.generateSecretKey(algorithm, keybytes);
            KeyStore.SecretKeyEntry entry = new KeyStore.SecretKeyEntry((SecretKey)secretKey.getPrivateKey());
            keyStore.setEntry(SecurityBasis.getInstance().
                              getSecurityMetaInfo().getUniqueKey(keyname), 
                              entry, new KeyStore.PasswordProtection(keyStorePassword));                    
        }
        } finally {
            in.close();
        }


        FileOutputStream output = null;
        // Opening the stream truncates the file, which is why the store is saved only after all
        // entries were added in memory.
        output = new FileOutputStream(storename);
        try {
            keyStore.store(output, keyStorePassword);
        } finally {
            if (output != null) 
                output.close();
        }
    }
    public static void main(String[] args) throws Exception {
        ImportToJCEKS importJCEKS = new ImportToJCEKS();
        String storename = "DefaultSitesWAS.keystore";
        String importFile = "export.keys";
        char[] cpass = null;
        // Exits with status 0 when no store path is given.
        if (args.length < 1) {
            System.out.println("Import to key store arguments; <key store name> [export.keys]");
            System.exit(0);
        }
		
		// Positional arguments are store path, import file and password; the console password
		// below overrides the third.
		if (args.length >= 3){ // store password is provided
		    cpass = args[2].toCharArray();
		}
		
        if (args.length >= 2) { // import file is given
            importFile = args[1];
        }
        if (args.length >= 1) { // JCEKS is given
            storename = args[0];
        }
        try {
        
            Console con = System.console();
            if (con != null) {
                cpass = con.readPassword("Please enter store password for key store %s: ", storename);
            }
        
            importJCEKS.importToJCEKS(storename, cpass, importFile);
            Arrays.fill(cpass, ' ');
            System.out.println("Import to key store: " + storename + " from " + importFile + " was successful.");
        } catch (Exception ex) {
            System.out.println("Import to key store: " + storename + " from " + importFile + " failed, Exception: " + ex);
        }
    }
}
