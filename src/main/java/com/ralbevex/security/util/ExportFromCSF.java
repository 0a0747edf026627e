/*
 * Writes the four keys SecurityBasis currently holds to a text file, one line per key in the form
 * alias:algorithm:text, where the text is what securityCrypto.fromHex makes of the encoded key
 * bytes. exportSeeds fills both fields before getSeedFromKey uses securityCrypto, so
 * getSeedFromKey depends on that order. The keys may be SymmetricKey or JCE key objects. ImportToCSF
 * and ImportToJCEKS read this line format back.
 */
package com.ralbevex.security.util;

import com.ralbevex.security.common.CredentialKeyMigrator;
import com.ralbevex.security.common.SecurityBasis;
import com.ralbevex.security.common.SecurityCrypto;
import com.ralbevex.security.common.SecurityKeys;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.security.Key;

/**
 * Extract symmetric seed from CSF backed KeyStore
 */
public class ExportFromCSF {
    private SecurityBasis securityBasis;
    private SecurityCrypto securityCrypto;
    private void exportSeeds(String outputFile) 
        throws Exception {
        // Get an instance of security components
        securityBasis = SecurityBasis.getInstance();
        
        // Get the cryptographic support
        securityCrypto = securityBasis.getSecurityCrypto();

        // FileWriter replaces any existing file at the path.
        PrintWriter out = new  PrintWriter (new FileWriter(outputFile));
        try {
            // Extract the keys as seeds
            out.println("masterkey:" + getSeedFromKey(securityBasis.getMasterSecurityKeys()));
            out.println("tokenskey:" + getSeedFromKey(securityBasis.getTokenSecurityKeys()));
            out.println("generalkey:" + getSeedFromKey(securityBasis.getGeneralSecurityKeys()));
            out.println("passwordkey:" + getSeedFromKey(securityBasis.getPasswordSecurityKeys()));
        } catch (Exception ex) {
            out.close();
            new File(outputFile).delete();
            throw ex;
        }
        out.close();
    }
    /**
     * Returns two colon-separated fields, so each output line has three, matching the split(":")
     * done by the importers; for example masterkey:AES:text.
     */
    private String getSeedFromKey(SecurityKeys keys) throws Exception {
        Key sks = (Key)CredentialKeyMigrator.normalizeForStorage(keys.getPrivateKey());
        String algorithm = sks.getAlgorithm();
        byte[] keybytes = sks.getEncoded();
        return algorithm + ":" + securityCrypto.fromHex(keybytes);
    }

    /**
     * The output file defaults to export.keys in the working directory; failures are printed, not
     * rethrown.
     */
    public static void main(String[] args) throws Exception {
        String outputFile = "export.keys";
        if (args.length >= 1) {
            // Key file is provided as an argument
            outputFile = args[0];
        }
        try {
            new ExportFromCSF().exportSeeds(outputFile);
            System.out.println("Export to " + outputFile + " was successful.");
        } catch (Exception ex) {
            System.out.println("Export to " + outputFile + " failed, exception: " + ex);
        }
    }
}
